// Stand-in for the maker's util library (not available here), written from this project's calls.
package uk.org.synotra.util.string;

/**
 * String helpers.
 */
public final class StringUtils
{

    private StringUtils()
    {
    }

    /**
     * True for null or "".
     */
    public static boolean isStringEmpty( String s )
    {
        return s == null || s.length() == 0;
    }

    public static boolean isStringNotEmpty( String s )
    {
        return !isStringEmpty( s );
    }

    /**
     * The text after the last '.' of the path's last segment, or "" when there is none.
     */
    public static String getFileSuffix( String path )
    {
        if( path == null )
        {
            return "";
        }
        int dot = path.lastIndexOf( '.' );
        int sep = Math.max( path.lastIndexOf( '/' ), path.lastIndexOf( '\\' ) );
        return dot > sep ? path.substring( dot + 1 ) : "";
    }

    /**
     * The path without "." + suffix at its end; the path unchanged when it does not end so.
     */
    public static String baseName( String path, String suffix )
    {
        if( path == null || suffix == null )
        {
            return path;
        }
        String end = "." + suffix;
        return path.endsWith( end ) ? path.substring( 0, path.length() - end.length() ) : path;
    }

    /**
     * Folds each run of white space to one space and trims the ends; null stays null.
     */
    public static String normalise( String s )
    {
        return s == null ? null : s.replaceAll( "\\s+", " " ).trim();
    }

    /**
     * As {@link #normalise(String)}, but line feeds are kept: runs of other white space fold to
     * one space, and spaces beside a line feed or at either end are dropped. Null stays null.
     */
    public static String normaliseKeepLinefeed( String s )
    {
        if( s == null )
        {
            return null;
        }
        String r = s.replaceAll( "[\\s&&[^\\n]]+", " " );
        return r.replaceAll( " ?\n ?", "\n" ).replaceAll( "^ | $", "" );
    }

    /**
     * A string of n copies of c ("" when n is not positive).
     */
    public static String padString( char c, int n )
    {
        return n > 0 ? String.valueOf( c ).repeat( n ) : "";
    }

}
