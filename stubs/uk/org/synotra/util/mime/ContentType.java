// Stand-in for the maker's util library (not available here), written from this project's calls.
package uk.org.synotra.util.mime;

/**
 * A MIME type with its default file suffix.
 */
public enum ContentType
{

    TEXT_PLAIN( "text/plain", "txt" ),
    TEXT_HTML( "text/html", "html" ),
    TEXT_CSV( "text/csv", "csv" ),
    TEXT_WIKI( "text/x-wiki", "wiki" ),
    TEXT_TEX( "text/x-tex", "tex" );

    private final String mimeType;
    private final String defaultSuffix;

    private ContentType( String mimeType, String defaultSuffix )
    {
        this.mimeType = mimeType;
        this.defaultSuffix = defaultSuffix;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    /**
     * The suffix, without a leading '.', of files of this type.
     */
    public String getDefaultSuffix()
    {
        return defaultSuffix;
    }

    /**
     * The content type whose default suffix is the given one (ignoring case), or null when there
     * is none.
     */
    public static ContentType getSuffix( String suffix )
    {
        if( suffix != null )
        {
            for( ContentType type : values() )
            {
                if( type.defaultSuffix.equalsIgnoreCase( suffix ) )
                {
                    return type;
                }
            }
        }
        return null;
    }

}
