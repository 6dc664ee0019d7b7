// Stand-in for the maker's util library (not available here), written from this project's calls.
package uk.org.synotra.util.io;

import java.io.IOException;
import java.io.Reader;

/**
 * Holds the whole input of a reader, with a position that copy looks ahead from without moving.
 */
public class BufferedCharReader
{

    private final char[] data;
    private int position;

    public BufferedCharReader( Reader reader )
            throws IOException
    {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        for( int n = reader.read( buf ); n >= 0; n = reader.read( buf ) ) {
            sb.append( buf, 0, n );
        }
        data = sb.toString().toCharArray();
    }

    /**
     * @return the number of characters not yet moved past
     */
    public int getAvailable()
    {
        return data.length - position;
    }

    /**
     * @return the length of the whole input, at least what is available
     */
    public int getLimit()
    {
        return data.length;
    }

    /**
     * Copies up to length characters from the position into dest, without moving on.
     *
     * @return the number of characters copied
     */
    public int copy( char[] dest, int length )
    {
        int n = Math.min( Math.min( length, dest.length ), getAvailable() );
        System.arraycopy( data, position, dest, 0, n );
        return n;
    }

    /**
     * Moves on count characters, stopping at the end of the input.
     */
    public void moveForward( int count )
    {
        position = Math.min( data.length, position + count );
    }

    /**
     * @return the character at the position, or '\0' at the end
     */
    public char getCurrent()
    {
        return position < data.length ? data[position] : '\0';
    }

}
