package uk.org.synotra.template.services.tex.layout;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import uk.org.synotra.template.model.ModelVisitor;
import uk.org.synotra.template.model.math.Block;
import uk.org.synotra.template.model.math.Functions;
import uk.org.synotra.util.graphics.TextAlignment;
import uk.org.synotra.util.node.Node;
import uk.org.synotra.util.node.NodeVisitor;

/**
 * Drawing pass: it paints each node into the rectangles a LayoutVisitor has already computed and
 * positions nothing itself.
 */
public class ImageVisitor
        extends LayoutVisitor
{

    public ImageVisitor()
    {
    }

    public ImageVisitor( LayoutVisitor layout )
    {
        // Takes the layout's rectangles so drawing reuses the positions computed in the layout
        // pass.
        map.putAll( layout.getRectangleMap() );
        setGraphics( layout.getGraphics() );
    }

    /**
     * Draw the content on {@link #graphics}. The area is found using {@code node} and the default rectangle
     * map ({@link #map}).
     *
     * @param node Node to render
     * @param content the content to draw
     * @return Rectangle used to draw content
     */
    @Override
    protected Rectangle text( Node<ModelVisitor> node,
                              String content )
    {
        Rectangle bounds = map.get( node );
        System.out.println( "IV text " + node + " " + content + " " + bounds );
        TextAlignment.CENTER.drawString( graphics, content, bounds );
        return bounds;
    }

    /**
     * Visit a Group node, only rendering the children
     *
     * @param <T> type of return
     * @param visitor calling visitor
     * @param node node being visited
     * @return return value
     */
    @Override
    public <T> T visitGroup(
            ModelVisitor visitor,
            Block.Group node )
    {
        // Children draw themselves from the map, so no group positioning is repeated here.
        return NodeVisitor.visitChildren( visitor, node );
    }

    /*
     * Draw the radical sign to the left of and above the body, then render the body.
     */
    @Override
    public <T> T visitSqrt(
            ModelVisitor visitor,
            Functions.Sqrt node )
    {
        // Example: bounds x=10, y=20, height=16 and body x=26, width=30 give x1=12, x2=18, x3=24,
        // x4=56, y1=34, y2=27, y3=20. The tick runs from (10,27) down to (18,34), up to (24,20),
        // then along the bar over the body.
        Rectangle bounds = rightOfPrevious( node );
        Node<ModelVisitor> body = node.getLastChild();
        Rectangle bodyRect = map.get( body );
        int x0 = bounds.x;
        int x1 = x0 + 2;
        int x3 = bodyRect.x - 2;
        int x4 = x3 + bodyRect.width + 2;
        int x2 = x1 + (x3 - x1) / 2;
        int y1 = bounds.y + bounds.height - 2;
        int y3 = bounds.y;
        int y2 = y3 + (y1 - y3) / 2;

        // Draws on a copy so the thicker stroke does not carry over to the shared graphics. The
        // finally block disposes the copy even if drawing throws.
        Graphics2D g = (Graphics2D) graphics.create();
        try
        {
            g.setStroke( new BasicStroke( 1.5f ) );
            g.drawLine( x0, y2, x1, y2 );
            g.drawLine( x1, y2, x2, y1 );
            g.drawLine( x2, y1, x3, y3 );
            g.drawLine( x3, y3, x4, y3 );
        }
        finally
        {
            g.dispose();
        }

        return body.accept( visitor );
    }

    /*

      x
     ---
      x
     
     */
    @Override
    public <T> T visitOver(
            ModelVisitor visitor,
            Functions.Over node )
    {
        T ret = null;
        boolean first = true;
        for( Node<ModelVisitor> child: node.getChildren() )
        {
            System.out.printf("\n\nover child %s\n\n", map.get( child ) );
            T cRet = child.accept( visitor );
            // Keeps the first non-null child result.
            if( ret == null )
            {
                ret = cRet;
            }
            if( first )
            {
                // Draw line below first bit
                first = false;
                // The line sits on the bottom edge of the first child. Layout gave every child the
                // common width, so the line spans the whole fraction.
                Rectangle r = map.get( child );
                int y = r.y + r.height;
                graphics.drawLine( r.x, y, r.x + r.width, y );
            }
        }

        return ret;
    }

}
