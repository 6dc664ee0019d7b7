// Stand-in for the maker's util library (not available here), written from this project's calls.
package uk.org.synotra.util.collections.map;

import java.util.LinkedHashMap;

/**
 * A map of named values that can be read back as text.
 */
public class VariableMap<K>
        extends LinkedHashMap<K, Object>
{

    private static final long serialVersionUID = 1L;

    /**
     * The value for the key as a String, or null when there is none.
     */
    public String getString( K key )
    {
        Object value = get( key );
        return value == null ? null : String.valueOf( value );
    }

}
