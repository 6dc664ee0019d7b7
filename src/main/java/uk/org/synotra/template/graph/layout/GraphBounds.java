package uk.org.synotra.template.graph.layout;

import java.awt.geom.Rectangle2D;

import uk.org.synotra.template.TemplateContext;
import uk.org.synotra.template.graph.component.ComponentRenderer;
import uk.org.synotra.template.model.ModelVisitor;
import uk.org.synotra.template.model.graph.GraphNode;
import uk.org.synotra.util.node.Node;
import uk.org.synotra.util.visitor.Visitor;

/**
 * Holds the bounds & location of Box
 */
public class GraphBounds
{

    /**
     * Caches one GraphBounds per node in the template context, keyed by the node itself, so every
     * layout pass and the renderer see the same mutable box. The first call for a node creates a 1
     * by 1 box at the origin. A node that is not a GraphNode, such as the Graph, gets a box with
     * no node attached. The visitor must be a ModelVisitor or the cast throws.
     */
    public static GraphBounds getInstance( Visitor visitor,
                                           Node node )
    {
        TemplateContext ctx = ( (ModelVisitor) visitor ).getContext();
        GraphBounds gb = (GraphBounds) ctx.getReference( node );
        if (gb == null) {
            if (node instanceof GraphNode) {
                gb = new GraphBounds( (GraphNode) node );
            }
            else {
                gb = new GraphBounds( null );
            }
            ctx.setReference( node, gb );
        }
        return gb;
    }
    private GraphNode node;
    /**
     * Position and size are in layout units, not pixels; getRectangle2D scales them.
     */
    private double left, top, width, height;

    private GraphBounds( GraphNode node )
    {
        this.node = node;
        // Starts every box at 1 by 1, never zero, so the summing passes in LayoutFactory give each
        // leaf a width and height of one unit.
        reset();
    }

    public void reset()
    {
        top = 0d;
        left = 0d;
        height = 1d;
        width = 1d;
    }

    public GraphNode getNode()
    {
        return node;
    }

    public double getHeight()
    {
        return height;
    }

    public void setHeight( double height )
    {
        this.height = height;
    }

    public double getLeft()
    {
        return left;
    }

    public void setLeft( double left )
    {
        this.left = left;
    }

    public double getTop()
    {
        return top;
    }

    public void setTop( double top )
    {
        this.top = top;
    }

    public double getWidth()
    {
        return width;
    }

    public void setWidth( double width )
    {
        this.width = width;
    }

    public double getRight()
    {
        return left + width;
    }

    public double getBottom()
    {
        return top + height;
    }

    public void setSize( double width,
                         double height )
    {
        this.width = width;
        this.height = height;
    }

    public void setLocation( double left,
                             double top )
    {
        this.left = left;
        this.top = top;
    }

    /**
     * Moves left and top to the smaller of the two, then sets width and height so that right and
     * bottom reach the larger of the two. Example: this at left 0, width 1 and gb at left 2, width 3
     * gives right 1 < 5, so width grows to 5.
     */
    public void add( GraphBounds gb )
    {
        // Right and bottom are computed before left and top change, because getRight and getBottom
        // read the current left and top.
        double right = Math.max( getRight(), gb.getRight() );
        double bottom = Math.max( getBottom(), gb.getBottom() );
        left = Math.min( left, gb.left );
        top = Math.min( top, gb.top );

        width = right - left;
        height = bottom - top;
    }

    @Override
    public String toString()
    {
        // Prints position and size with two decimals plus the node's text, or null for a box
        // without a node; debugLayout writes one of these per line.
        return String.format( "GraphBounds (%.2f,%.2f)x(%.2f,%.2f) %s",
                              left,
                              top,
                              width,
                              height,
                              node == null ? null : node.getText()
        );
    }

    public Rectangle2D getRectangle2D( final ComponentRenderer renderer )
    {

        // Scales layout units to pixels by the renderer's per-unit factors; for example, left 2
        // with a width delta of 50 gives x 100.
        return new Rectangle2D.Double( getLeft() * renderer.getDeltaW(),
                                       getTop() * renderer.getDeltaH(),
                                       getWidth() * renderer.getDeltaW(),
                                       getHeight() * renderer.getDeltaH() );
    }

}
