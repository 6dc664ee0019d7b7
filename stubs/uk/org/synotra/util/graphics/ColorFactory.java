// Stand-in for the maker's util library (not available here), written from this project's calls.
package uk.org.synotra.util.graphics;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Turns colour names and "#rrggbb" into {@link Color}s.
 */
public final class ColorFactory
{

    /**
     * The public static Color constants of {@link Color}, keyed by lower-case name without '_'.
     */
    private static final Map<String, Color> NAMES = new HashMap<>();

    static
    {
        for( Field f : Color.class.getFields() )
        {
            if( Modifier.isStatic( f.getModifiers() ) && f.getType() == Color.class )
            {
                try
                {
                    NAMES.put( key( f.getName() ), (Color) f.get( null ) );
                }
                catch( IllegalAccessException ex )
                {
                    // public fields are always readable
                }
            }
        }
    }

    private ColorFactory()
    {
    }

    private static String key( String name )
    {
        return name.replace( "_", "" ).toLowerCase( Locale.ROOT );
    }

    /**
     * Decodes a {@link Color} constant name (any case, '_' ignored, e.g. "red", "lightGray",
     * "LIGHT_GRAY") or "#rrggbb"; the fallback for null or anything else.
     */
    public static Color decode( String s, Color fallback )
    {
        if( s == null )
        {
            return fallback;
        }
        String v = s.trim();
        if( v.matches( "#[0-9a-fA-F]{6}" ) )
        {
            return Color.decode( v );
        }
        Color c = NAMES.get( key( v ) );
        return c != null ? c : fallback;
    }

}
