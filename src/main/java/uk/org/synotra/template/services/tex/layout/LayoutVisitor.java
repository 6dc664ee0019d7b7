package uk.org.synotra.template.services.tex.layout;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import uk.org.synotra.template.model.ModelVisitor;
import uk.org.synotra.template.model.math.Block;
import uk.org.synotra.template.model.math.Functions;
import uk.org.synotra.template.model.math.MathVisitor;
import uk.org.synotra.template.model.math.Symbol;
import uk.org.synotra.template.model.math.Term;
import uk.org.synotra.template.util.RectangleMap;
import uk.org.synotra.util.node.Node;
import uk.org.synotra.util.node.NodeVisitor;

/**
 * Layout pass: it computes a rectangle for each node in the map, which ImageVisitor later draws
 * from.
 */
public class LayoutVisitor
        extends MathVisitor
{
    /**
     * Default display font
     */
    protected Font font;
    /**
     * Font metrics using {@link #font}
     */
    protected FontMetrics metrics;
    /**
     * The rectangle map
     */
    protected final RectangleMap map = new RectangleMap();
    /**
     * Graphics used to render the text.
     */
    protected Graphics2D graphics;

    public LayoutVisitor()
    {
    }

    public Graphics2D getGraphics()
    {
        return graphics;
    }

    public void setGraphics( Graphics2D graphics )
    {
        this.graphics = graphics;
        // Font and metrics are replaced from the graphics, so setFont or setFontMetrics must be
        // called after this to override them.
        this.font = graphics.getFont();
        this.metrics = graphics.getFontMetrics();
    }

    public Font getFont()
    {
        return font;
    }

    public void setFont( Font font )
    {
        // Metrics are not recomputed here, so widths are still measured with the previous metrics.
        this.font = font;
    }

    public FontMetrics getFontMetrics()
    {
        return metrics;
    }

    public void setFontMetrics( FontMetrics metrics )
    {
        this.metrics = metrics;
    }

    public RectangleMap getRectangleMap()
    {
        return map;
    }

    /**
     * Only places a node whose rectangle is still unset, meaning all fields are zero or less. A
     * rectangle that is already set is returned as it is. Edits go to the rectangle taken from the
     * map.
     */
    protected Rectangle rightOfPrevious( Node<ModelVisitor> node )
    {
        Rectangle bounds = map.get( node );
        int sep = metrics.charWidth( ' ' );
        if( bounds.x <= 0 && bounds.y <= 0 && bounds.width <= 0 && bounds.height <= 0 )
        {
            if( node.getIndex() > 0 )
            {
                Rectangle prev = map.get( node.getPrevious() );
                // Example: previous x=10, width=30 and a space 4 wide give x=44.
                bounds.x = Math.max( bounds.x, prev.x + prev.width + sep );
                bounds.y = prev.y;
                bounds.height = Math.max( bounds.height, prev.height );
            }
            else
            {
                Node<ModelVisitor> parent = node.getParent();
                if (parent == null)
                {
                    // The root has nothing to place against, so its rectangle stays unset.
                    return bounds;
                }
                
                Rectangle prev = map.get( parent );
                
                if( parent instanceof Functions.Over )
                {
                    // A first child of Over is placed below the parent's rectangle and copies its
                    // size.
                    bounds.x = prev.x;
                    bounds.y = prev.y + prev.height;
                    
                    bounds.width = prev.width;
                    bounds.height = prev.height;
                }
                else if (parent instanceof Block.Group)
                {
                    // A first child of a Group starts at the group's origin and takes its height.
                    // Its width is left to its content.
                    bounds.x = prev.x;
                    bounds.y = prev.y;
                    
                    bounds.height = prev.height;
                }
                else
                {
                    bounds.x = Math.max( bounds.x, prev.x + prev.width + sep );
                    bounds.y = prev.y;
                }
            }
        }
        return bounds;
    }

    /**
     * Calculate and initialise the rectangle for this text node.
     *
     * @param node Node to render
     * @param content the content to draw
     * @return Rectangle used to draw content
     */
    protected Rectangle text( Node<ModelVisitor> node,
                              String content )
    {
        Rectangle bounds = rightOfPrevious( node );
        // Width and height only grow and never shrink. The height adds the maximum descent on top
        // of getHeight.
        bounds.width = Math.max( bounds.width, metrics.stringWidth( content ) );
        bounds.height = Math.max( bounds.height, metrics.getHeight() + metrics.getMaxDescent() );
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
        Rectangle bounds = null;

        // Bounds have been preset if required so skip this - unless its a parent symbol
        Node<ModelVisitor> par = node.getParent();
        // Over and Sqrt position their children themselves, so the map rectangle is used as it is.
        if( par instanceof Functions.Over || par instanceof Functions.Sqrt )
        {
            bounds = map.get( node );
        }
        else
        {
            bounds = rightOfPrevious( node );
        }

        if( !node.isLeaf() )
        {

            int width = 0;
            int maxHeight = 0;
            for( Node<ModelVisitor> child: node.getChildren() )
            {
                Rectangle childBounds = map.get( child );
                child.accept( visitor );
                // Adds a space after each child, and the subtraction below removes the last one.
                // Example: widths 10 and 20 with a space of 4 give 38. isLeaf guarantees at least
                // one child.
                width += childBounds.width + metrics.charWidth( ' ' );
                maxHeight = Math.max( maxHeight, childBounds.height );
            }
            width -= metrics.charWidth( ' ' );

            bounds.width = Math.max( bounds.width, width );
            bounds.height = Math.max( bounds.height, maxHeight );

            // Centres the children when the group is larger than its content. Negative offsets are
            // clamped to 0.
            int y = bounds.y + Math.max( 0, (bounds.height - maxHeight) / 2 );
            int x = bounds.x + Math.max( 0, (bounds.width - width) / 2 );
            for( Node<ModelVisitor> child: node.getChildren() )
            {
                Rectangle childBounds = map.get( child );
                childBounds.x = x;
                childBounds.y = y;
                // render after the move, so the child's own content follows it
                child.accept( visitor );
                // Every child is given the height of the tallest one.
                childBounds.height = maxHeight;

                x += childBounds.width + metrics.charWidth( ' ' );
            }

        }

        return null;
    }

    /**
     * Visit a Term node
     *
     * @param <T> type of return
     * @param visitor calling visitor
     * @param node node being visited
     * @return return value
     */
    @Override
    public <T> T visitTerm(
            ModelVisitor visitor,
            Term node )
    {
        text( node, node.getContent() );
        return null;
    }

    /**
     * Visit a PM node. Very simple, just lay out a plus-minus sign using the current {@link #metrics}
     *
     * @param <T> type of return
     * @param visitor calling visitor
     * @param node node being visited
     * @return return value
     */
    @Override
    public <T> T visitPM(
            ModelVisitor visitor,
            Symbol.PM node )
    {
        text( node, "±" );
        return null;
    }

   

    /*
     * Lay out the body to the right of and below the radical sign.
     */
    @Override
    public <T> T visitSqrt(
            ModelVisitor visitor,
            Functions.Sqrt node )
    {
        Rectangle bounds = rightOfPrevious( node );
        Node<ModelVisitor> body = node.getLastChild();
        Rectangle bodyRect = map.get( body );

        // The body is laid out first so its size is known. It is visited again after being moved
        // so its own children follow.
        body.accept( visitor );

        System.out.println( bounds );

        bodyRect.y = bounds.y + 2;
        // Example: bounds x=10, y=20 and a body 30 wide and 16 high put the body at (26,22),
        // making the bounds at least 48 wide and 18 high. ImageVisitor's radical spans that gap.
        bodyRect.x = bounds.x + bodyRect.height;

        bounds.height = Math.max( bounds.height, bodyRect.height + 2 );
        bounds.width = Math.max( bounds.width, bodyRect.height + bodyRect.width + 2 );

        System.out.println( "sqrt 1 " + bounds );
        body.accept( visitor );
        System.out.println( "sqrt 2 " + bounds );

        return null;
    }

    /*
     * 
      x
      --  
      x
     
     */
    @Override
    public <T> T visitOver(
            ModelVisitor visitor,
            Functions.Over node )
    {
        Rectangle bounds = rightOfPrevious( node );
        // Children are laid out first so their sizes are known before stacking.
        T ret = NodeVisitor.visitChildren( visitor, node );

        // Some extra sanity checking just in case we are not initialised as yet but we
        // always update width & height as some of the children may have increased them
        int maxWidth = 0;
        int maxHeight = 0;
        for( Node<ModelVisitor> child: node.getChildren() )
        {
            Rectangle childBounds = map.get( child );
            maxWidth = Math.max( maxWidth, childBounds.width );
            maxHeight = Math.max( maxHeight, childBounds.height );
        }
        // The padding is added once: on a later visit the children already have this width.
        if( maxWidth != bounds.width )
        {
            maxWidth += 4;
        }

        // Second pass is the position them all as the maxWidth/maxHeight for them now set
        int y = bounds.y;
        for( Node<ModelVisitor> child: node.getChildren() )
        {
            Rectangle childBounds = map.get( child );
            childBounds.x = bounds.x;
            childBounds.y = y;
            // Every child gets the same width and height so the rows line up.
            childBounds.width = maxWidth;
            childBounds.height = maxHeight;

            // Render now
            child.accept( visitor );

            // Leaves a 3-pixel gap between stacked children.
            y += childBounds.height + 3;
        }
        bounds.width = maxWidth;
        bounds.height = y - 3 - bounds.y;
        return ret;
    }

}
