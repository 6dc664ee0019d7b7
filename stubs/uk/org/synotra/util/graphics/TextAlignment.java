// Stand-in for the maker's util library (not available here), written from this project's calls.
package uk.org.synotra.util.graphics;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Horizontal alignment of text; {@link #CENTRE} is the same as {@link #CENTER}.
 */
public enum TextAlignment
{

    LEFT,
    RIGHT,
    CENTER,
    CENTRE;

    /**
     * Draws each '\n'-separated line of the text inside the rectangle, aligned horizontally as this
     * constant names, with the block of lines centred vertically. Null or empty text draws nothing.
     */
    public void drawString( Graphics2D g, String text, Rectangle2D rect )
    {
        if( g == null || rect == null || text == null || text.isEmpty() )
        {
            return;
        }
        FontMetrics fm = g.getFontMetrics();
        String[] lines = text.split( "\r?\n", -1 );
        double y = rect.getY() + (rect.getHeight() - lines.length * fm.getHeight()) / 2 + fm.getAscent();
        for( String line : lines )
        {
            double x;
            switch( this )
            {
                case RIGHT:
                    x = rect.getMaxX() - fm.stringWidth( line );
                    break;
                case CENTER:
                case CENTRE:
                    x = rect.getX() + (rect.getWidth() - fm.stringWidth( line )) / 2;
                    break;
                default:
                    x = rect.getX();
            }
            if( !line.isEmpty() )
            {
                g.drawString( line, (float) x, (float) y );
            }
            y += fm.getHeight();
        }
    }

}
