/*
 * Draws one graph node as a filled, outlined box with its text centred inside. The visitor-facing
 * render casts the visitor to ComponentRenderer and the node to GraphNode, and asks GraphBounds
 * for the node's rectangle. It then passes all of these to the protected render, which does the
 * drawing. Colours come from the node's properties "background", "colour" and "border", and each
 * falls back to a default when unset.
 */
package uk.org.synotra.template.graph.renderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import uk.org.synotra.template.graph.GraphRenderer;
import uk.org.synotra.template.graph.component.ComponentRenderer;
import uk.org.synotra.template.graph.layout.GraphBounds;
import uk.org.synotra.template.model.graph.GraphNode;
import uk.org.synotra.util.graphics.ColorFactory;
import uk.org.synotra.util.graphics.TextAlignment;
import uk.org.synotra.util.node.Node;
import uk.org.synotra.util.string.StringUtils;
import uk.org.synotra.util.visitor.Visitor;

public class BoxRenderer
        implements GraphRenderer.SubRenderer
{

    protected final Color getForeground( GraphNode node,
                                         final Color defaultValue )
    {
        return getColour( node, "colour", defaultValue );
    }

    protected final Color getBackground( GraphNode node,
                                         final Color defaultValue )
    {
        return getColour( node, "background", defaultValue );
    }

    protected final Color getBorder( GraphNode node,
                                     final Color defaultValue )
    {
        return getColour( node, "border", defaultValue );
    }

    /**
     * Reads the property as a string. A null or empty value returns defaultValue at once;
     * otherwise the string and the same default go to ColorFactory.decode. For example, a node
     * with no "background" property gets Color.WHITE from getBackground.
     */
    protected final Color getColour( GraphNode node,
                                     String key,
                                     final Color defaultValue )
    {
        String colour = node.getProperties().getString( key );
        if( StringUtils.isStringNotEmpty( colour ) ) {
            return ColorFactory.decode( colour, defaultValue );
        }
        return defaultValue;
    }

    @Override
    public <T> T render( Visitor visitor,
                         Node node,
                         Graphics2D graphics )
    {
        // Class.cast throws ClassCastException if the visitor is not a ComponentRenderer, and in
        // the same way the node must be a GraphNode.
        ComponentRenderer renderer = ComponentRenderer.class.cast( visitor );
        GraphBounds bounds = GraphBounds.getInstance( visitor, node );
        GraphNode graphNode = GraphNode.class.cast( node );
        Rectangle2D rect = bounds.getRectangle2D( renderer );
        return render( renderer, bounds, graphNode, graphics, rect );
    }

    protected <T> T render( ComponentRenderer renderer,
                            GraphBounds bounds,
                            GraphNode graphNode,
                            Graphics2D graphics,
                            Rectangle2D rect )
    {
        // Extract colours
        final Color bg = getBackground( graphNode, Color.WHITE );
        final Color fg = getForeground( graphNode, Color.BLACK );
        final Color bd = getBorder( graphNode, Color.BLACK );

        System.out.printf( "node render bg=%s fg=%s bd=%s text=%s rect=%s\n", bg, fg, bd, graphNode.getText(), rect );

        graphics.setColor( bg );
        graphics.setBackground( bg );

        // The fill comes first so that the text and the border drawn after it stay visible on top
        // of the background.
        graphics.fill( rect );

        graphics.setColor( fg );

        // If drawing the text throws StringIndexOutOfBoundsException, the text is dropped, but the
        // border below is still drawn.
        try {
            TextAlignment.CENTER.drawString( graphics, graphNode.getText(), rect );
        }
        catch( StringIndexOutOfBoundsException sioobe ) {
            // ignore
        }

        graphics.setColor( bd );
        graphics.draw( rect );

        return null;
    }

}
