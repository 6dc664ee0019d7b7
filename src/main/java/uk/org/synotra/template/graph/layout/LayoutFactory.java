/*
 * Static layout passes over a graph model tree, each built as an anonymous AbstractLayoutVisitor
 * whose layout method reads and changes the GraphBounds cached per node. Sizing passes (contain,
 * same size, expand) adjust widths or heights, placement passes set left and top from the parent's
 * box, and resetLayout and debugLayout restore or print the boxes. All passes change the same
 * shared boxes, so the result depends on call order: sizes are settled before placement, as
 * ComponentLayout.TOPDOWN does. Most passes are started through NodeVisitor.visitChildren on node;
 * the ensureNode passes and debugLayout start with node.accept.
 */
package uk.org.synotra.template.graph.layout;

import uk.org.synotra.template.TemplateContext;
import uk.org.synotra.template.model.ModelVisitor;
import uk.org.synotra.util.node.Node;
import uk.org.synotra.util.node.NodeVisitor;
import uk.org.synotra.util.string.StringUtils;

public final class LayoutFactory
{

    /**
     * Holds only static passes and is never instantiated.
     */
    private LayoutFactory()
    {
    }

    public static <T> T resetLayout( ModelVisitor visitor,
                                     Node<ModelVisitor> node )
    {
        return NodeVisitor.visitChildren(
                new AbstractLayoutVisitor( visitor )
        {
            @Override
            protected <T> T layout( ModelVisitor visitor,
                                    Node<ModelVisitor> node )
            {
                // Returns the box to 1 by 1 at the origin, the state of a fresh GraphBounds, so a
                // later layout starts from the same sizes as the first.
                getBounds( node ).reset();
                if (!node.isLeaf()) {
                    // Leaves have no children, so the reset stops there.
                    NodeVisitor.visitChildren( visitor, node );
                }
                return null;
            }
        }, node );
    }

    public static StringBuilder debugLayout( ModelVisitor visitor,
                                             Node<ModelVisitor> node )
    {
        return node.accept( new AbstractLayoutVisitor( visitor )
        {
            // Indent level of the node being printed: one space per level below the starting node.
            private int depth = 0;

            private StringBuilder getStringBuilder()
            {
                TemplateContext ctx = getContext();
                // The buffer is stored in the context under this visitor instance, so every node
                // this pass visits appends to one builder.
                StringBuilder sb = (StringBuilder) ctx.getReference( this );
                if (sb == null) {
                    sb = new StringBuilder();
                    ctx.setReference( this, sb );
                }
                return sb;
            }

            @Override
            protected <T> T layout( ModelVisitor visitor,
                                    Node<ModelVisitor> node )
            {
                final StringBuilder sb = getStringBuilder();
                if (depth > 0) {
                    sb.append( StringUtils.padString( ' ', depth ) );
                }
                sb.append( getBounds( node ) ).append( '\n' );
                if (!node.isLeaf()) {
                    depth++;
                    try {
                        visitChildren( visitor, node );
                    }
                    finally {
                        // Restored in finally so that an exception thrown in a subtree does not
                        // leave the indent wrong.
                        depth--;
                    }
                }
                // Every call returns the same shared builder, so the outermost accept hands back
                // the whole printed tree.
                return (T) sb;
            }
        } );
    }

    public static <T> T ensureChildrenContainChildren( ModelVisitor visitor,
                                                       Node<ModelVisitor> node )
    {
        return NodeVisitor.visitChildren( new AbstractLayoutVisitor( visitor )
        {
            @Override
            protected <T> T layout( ModelVisitor visitor,
                                    Node<ModelVisitor> node )
            {
                // Grows each inner node's box with add until it covers every child's box in both
                // position and size. Each child is passed to the visitor before its box is added,
                // so the child's own children can be folded into it first. Leaves keep their box.
                if (!node.isLeaf()) {
                    final GraphBounds gb = getBounds( node );
                    for (final Node<ModelVisitor> child : node.getChildren()) {
                        child.accept( visitor );
                        gb.add( getBounds( child ) );
                    }
                }
                return null;
            }
        }, node );
    }

    public static <T> T ensureNodeContainChildren( ModelVisitor visitor,
                                                   Node<ModelVisitor> node )
    {
        return node.accept( new AbstractLayoutVisitor( visitor )
        {
            
            @Override
            protected <T> T layout( ModelVisitor visitor,
                                    Node<ModelVisitor> current )
            {
                if (!current.isLeaf()) {
                    // The box grown here is that of node, the argument of
                    // ensureNodeContainChildren, not of current. At every level reached, the
                    // children's boxes are added into that one outer box, which ends up enclosing
                    // all of them.
                    final GraphBounds gb = getBounds( node );
                    for (final Node<ModelVisitor> child : current.getChildren()) {
                        child.accept( visitor );
                        gb.add( getBounds( child ) );
                    }
                }
                return null;
            }
        } );
    }

    public static <T> T ensureChildrenContainChildrenHorizontally( ModelVisitor visitor,
                                                                   Node<ModelVisitor> node )
    {
        return NodeVisitor.visitChildren( new AbstractLayoutVisitor( visitor )
        {
            @Override
            protected <T> T layout( ModelVisitor visitor,
                                    Node<ModelVisitor> node )
            {
                // Runs post-order: each child goes through this same pass before its width is
                // read, so widths add up from the leaves. For example, three leaves of width 1
                // give their parent width 3, and two such parents give theirs 6.
                if (!node.isLeaf()) {
                    final GraphBounds gb = getBounds( node );
                    double w = 0;
                    for (final Node<ModelVisitor> child : node.getChildren()) {
                        child.accept( this );
                        w += getBounds( child ).getWidth();
                    }

                    // Width only grows: a node already wider than the sum of its children keeps
                    // its width.
                    gb.setWidth( Math.max( gb.getWidth(), w ) );
                }
                return null;
            }
        }, node );
    }

    public static <T> T ensureNodeContainsChildrenHorizontally( ModelVisitor visitor,
                                                                Node<ModelVisitor> node )
    {
        return node.accept( new AbstractLayoutVisitor( visitor )
        {
            @Override
            protected <T> T layout( ModelVisitor visitor,
                                    Node<ModelVisitor> node )
            {
                // Acts on node alone and does not visit the children, so their widths must already
                // be final. The node's width becomes the larger of its own width and their sum.
                if (!node.isLeaf()) {
                    final GraphBounds gb = getBounds( node );
                    double w = 0;
                    for (final Node<ModelVisitor> child : node.getChildren()) {
                        w += getBounds( child ).getWidth();
                    }

                    gb.setWidth( Math.max( gb.getWidth(), w ) );
                }
                return null;
            }
        } );
    }

    public static <T> T ensureChildrenContainChildrenVertically( ModelVisitor visitor,
                                                                 Node<ModelVisitor> node )
    {
        return NodeVisitor.visitChildren( new AbstractLayoutVisitor( visitor )
        {
            @Override
            protected <T> T layout( ModelVisitor visitor,
                                    Node<ModelVisitor> node )
            {
                // Same as the horizontal pass but sums heights, fitting children stacked one above
                // another as layoutTopToBottom places them.
                if (!node.isLeaf()) {
                    final GraphBounds gb = getBounds( node );
                    double h = 0;
                    for (final Node<ModelVisitor> child : node.getChildren()) {
                        child.accept( this );
                        h += getBounds( child ).getHeight();
                    }

                    gb.setHeight( Math.max( gb.getHeight(), h ) );
                }
                return null;
            }
        }, node );
    }

    public static <T> T ensureNodeContainsChildrenVertically( ModelVisitor visitor,
                                                              Node<ModelVisitor> node )
    {
        return node.accept( new AbstractLayoutVisitor( visitor )
        {
            @Override
            protected <T> T layout( ModelVisitor visitor,
                                    Node<ModelVisitor> node )
            {
                // Reads only the direct children's heights as they stand, without recursing.
                if (!node.isLeaf()) {
                    final GraphBounds gb = getBounds( node );
                    double h = 0;
                    for (final Node<ModelVisitor> child : node.getChildren()) {
                        h += getBounds( child ).getHeight();
                    }

                    gb.setHeight( Math.max( gb.getHeight(), h ) );
                }
                return null;
            }
        } );
    }

    public static <T> T ensureChildrenAreSameSize( ModelVisitor visitor,
                                                   Node<ModelVisitor> node )
    {
        return NodeVisitor.visitChildren( new AbstractLayoutVisitor( visitor )
        {
            @Override
            protected <T> T layout( ModelVisitor visitor,
                                    Node<ModelVisitor> node )
            {
                // Children are visited before measuring, then every child gets the largest width
                // and the largest height among its siblings. For example, sizes 1x2 and 3x1 both
                // become 3x2, so siblings may grow but none shrink.
                if (!node.isLeaf()) {
                    double w = 0, h = 0;
                    for (final Node<ModelVisitor> child : node.getChildren()) {
                        child.accept( visitor );
                        final GraphBounds cgb = getBounds( child );
                        w = Math.max( w, cgb.getWidth() );
                        h = Math.max( h, cgb.getHeight() );
                    }

                    for (final Node<ModelVisitor> child : node.getChildren()) {
                        getBounds( child ).setSize( w, h );
                    }
                }
                return null;
            }
        }, node );
    }

    public static <T> T ensureThisNodesChildrenAreSameSize( ModelVisitor visitor,
                                                            Node<ModelVisitor> node )
    {
        return NodeVisitor.visitChildren( new AbstractLayoutVisitor( visitor )
        {
            @Override
            protected <T> T layout( ModelVisitor visitor,
                                    Node<ModelVisitor> node )
            {
                // Like ensureChildrenAreSameSize, but children are not visited first, so their
                // sizes are read as earlier passes left them.
                if (!node.isLeaf()) {
                    double w = 0, h = 0;
                    for (final Node<ModelVisitor> child : node.getChildren()) {
                        final GraphBounds cgb = getBounds( child );
                        w = Math.max( w, cgb.getWidth() );
                        h = Math.max( h, cgb.getHeight() );
                    }

                    for (final Node<ModelVisitor> child : node.getChildren()) {
                        getBounds( child ).setSize( w, h );
                    }
                }
                return null;
            }
        }, node );
    }

    public static <T> T ensureChildrenAreSameSizeHorizontally( ModelVisitor visitor,
                                                               Node<ModelVisitor> node )
    {
        return NodeVisitor.visitChildren( new AbstractLayoutVisitor( visitor )
        {
            @Override
            protected <T> T layout( ModelVisitor visitor,
                                    Node<ModelVisitor> node )
            {
                // Width only: each group of siblings takes its widest member's width, and heights
                // are left as they are.
                if (!node.isLeaf()) {
                    double w = 0;
                    for (final Node<ModelVisitor> child : node.getChildren()) {
                        child.accept( visitor );
                        w = Math.max( w, getBounds( child ).getWidth() );
                    }

                    for (final Node<ModelVisitor> child : node.getChildren()) {
                        getBounds( child ).setWidth( w );
                    }
                }
                return null;
            }
        }, node );
    }

    public static <T> T ensureThisNodesChildrenAreSameSizeHorizontally( ModelVisitor visitor,
                                                                        Node<ModelVisitor> node )
    {
        return NodeVisitor.visitChildren( new AbstractLayoutVisitor( visitor )
        {
            @Override
            protected <T> T layout( ModelVisitor visitor,
                                    Node<ModelVisitor> node )
            {
                if (!node.isLeaf()) {
                    double w = 0;
                    for (final Node<ModelVisitor> child : node.getChildren()) {
                        w = Math.max( w, getBounds( child ).getWidth() );
                    }

                    for (final Node<ModelVisitor> child : node.getChildren()) {
                        getBounds( child ).setWidth( w );
                    }
                }
                return null;
            }
        }, node );
    }

    public static <T> T ensureChildrenAreSameSizeVertically( ModelVisitor visitor,
                                                             Node<ModelVisitor> node )
    {
        return NodeVisitor.visitChildren( new AbstractLayoutVisitor( visitor )
        {
            @Override
            protected <T> T layout( ModelVisitor visitor,
                                    Node<ModelVisitor> node )
            {
                // Height only: each group of siblings takes its tallest member's height, and
                // widths are left as they are.
                if (!node.isLeaf()) {
                    double h = 0;
                    for (final Node<ModelVisitor> child : node.getChildren()) {
                        child.accept( visitor );
                        h = Math.max( h, getBounds( child ).getHeight() );
                    }

                    for (final Node<ModelVisitor> child : node.getChildren()) {
                        getBounds( child ).setHeight( h );
                    }
                }
                return null;
            }
        }, node );
    }

    public static <T> T ensureThisNodesChildrenAreSameSizeVertically( ModelVisitor visitor,
                                                                      Node<ModelVisitor> node )
    {
        return NodeVisitor.visitChildren( new AbstractLayoutVisitor( visitor )
        {
            @Override
            protected <T> T layout( ModelVisitor visitor,
                                    Node<ModelVisitor> node )
            {
                if (!node.isLeaf()) {
                    double h = 0;
                    for (final Node<ModelVisitor> child : node.getChildren()) {
                        h = Math.max( h, getBounds( child ).getHeight() );
                    }

                    for (final Node<ModelVisitor> child : node.getChildren()) {
                        getBounds( child ).setHeight( h );
                    }
                }
                return null;
            }
        }, node );
    }

    public static <T> T layoutLeftToRight( ModelVisitor visitor,
                                           Node<ModelVisitor> node )
    {
        return NodeVisitor.visitChildren( new AbstractLayoutVisitor( visitor )
        {
            @Override
            protected <T> T layout( ModelVisitor visitor,
                                    Node<ModelVisitor> node )
            {
                // Each child starts where its previous sibling ends, beginning at the parent's
                // left. For example, a parent at left 4 with children of width 2 and 3 puts them
                // at 4 and 6. Only left changes.
                if (!node.isLeaf()) {
                    final GraphBounds gb = getBounds( node );
                    double left = gb.getLeft();
                    for (final Node<ModelVisitor> child : node.getChildren()) {
                        final GraphBounds cgb = getBounds( child );
                        cgb.setLeft( left );
                        left += cgb.getWidth();
                        // The child is visited only after its left is set, so its own children
                        // line up from its new position.
                        child.accept( visitor );
                    }
                }
                return null;
            }
        }, node );
    }

    public static <T> T layoutTopToBottom( ModelVisitor visitor,
                                           Node<ModelVisitor> node )
    {
        return NodeVisitor.visitChildren( new AbstractLayoutVisitor( visitor )
        {
            @Override
            protected <T> T layout( ModelVisitor visitor,
                                    Node<ModelVisitor> node )
            {
                if (!node.isLeaf()) {
                    final GraphBounds gb = getBounds( node );
                    // Children are stacked starting at the parent's bottom. For example, a parent
                    // at top 0 with height 1 and children of heights 1 and 2 gives them tops 1 and
                    // 2. Left is unchanged.
                    double bottom = gb.getBottom();
                    for (final Node<ModelVisitor> child : node.getChildren()) {
                        final GraphBounds cgb = getBounds( child );
                        cgb.setTop( bottom );
                        bottom += cgb.getHeight();
                        child.accept( visitor );
                    }
                }
                return null;
            }
        }, node );
    }

    /**
     * Layout a set of child nodes left to right, each placed
     * directly below its parent node
     *
     * @param <T>     return type
     * @param visitor
     * @param node    parent node
     * @return result from visitor
     */
    public static <T> T layoutTopLeftToBottomRight( ModelVisitor visitor,
                                                    Node<ModelVisitor> node )
    {
        return NodeVisitor.visitChildren( new AbstractLayoutVisitor( visitor )
        {
            @Override
            protected <T> T layout( ModelVisitor visitor,
                                    Node<ModelVisitor> node )
            {
                if (!node.isLeaf()) {
                    final GraphBounds gb = getBounds( node );
                    // All children share one top, the parent's bottom, and run rightwards from the
                    // parent's left. For example, a parent at (0,0) with height 1 and children of
                    // widths 2 and 3 places them at (0,1) and (2,1).
                    final double bottom = gb.getBottom();
                    double left = gb.getLeft();
                    for (final Node<ModelVisitor> child : node.getChildren()) {
                        final GraphBounds cgb = getBounds( child );
                        cgb.setLocation( left, bottom );
                        left += cgb.getWidth();
                        // Visiting after placement lets each level be placed relative to the level
                        // above, which has already moved.
                        child.accept( visitor );
                    }
                }
                return null;
            }
        }, node );
    }

    /**
     * Invert the vertical layout of nodes, so node at top goes to bottom
     *
     * @param <T>     return type
     * @param visitor
     * @param node    parent node
     * @return result from visitor
     */
    public static <T> T invertVertically( ModelVisitor visitor,
                                          Node<ModelVisitor> node )
    {
        // Places the tree top-down first, so the mirroring below always starts from a fresh
        // top-left layout.
        layoutTopLeftToBottomRight( visitor, node );
        return NodeVisitor.visitChildren( new AbstractLayoutVisitor( visitor )
        {

            // Runs during construction, after the superclass constructor has set parentVisitor, so
            // getBounds works here. Here node is the method argument, and its bottom is the line
            // that every box is mirrored against.
            private final double bottom = getBounds( node ).getBottom();

            @Override
            protected <T> T layout( ModelVisitor visitor,
                                    Node<ModelVisitor> node )
            {
                final GraphBounds gb = getBounds( node );
                // Mirrors the box so its distance from bottom equals its old distance from zero.
                // For example, with bottom 10, a box at top 2 with height 3 moves to top 5, and
                // its bottom lands at 8.
                gb.setTop( bottom - gb.getTop() - gb.getHeight() );

                // There is no leaf check here, so every node reached is mirrored, leaves included.
                NodeVisitor.visitChildren( visitor, node );

                return null;
            }
        }, node );
    }

    /**
     * Expand nodes horizontally so children fill the parent
     *
     * @param <T>     return type
     * @param visitor
     * @param node    parent node
     * @return result from visitor
     */
    public static <T> T expandChildrenHorizontallyToFitParent( ModelVisitor visitor,
                                                               Node<ModelVisitor> node )
    {
        return NodeVisitor.visitChildren( new AbstractLayoutVisitor( visitor )
        {
            @Override
            protected <T> T layout( ModelVisitor visitor,
                                    Node<ModelVisitor> node )
            {
                if (node.isLeaf()) {
                    // A leaf takes an equal share of its parent's width: a parent 6 wide with 3
                    // children gives each leaf 2. The parent has at least this leaf as a child, so
                    // the divisor is never zero.
                    getBounds( node ).setWidth( getBounds( node.getParent() ).getWidth() / node.getParent().childCount() );
                }
                else {
                    // Total width of children
                    double w = 0;
                    for (Node<ModelVisitor> child : node.getChildren()) {
                        // Children are expanded first, then their widths are summed.
                        child.accept( visitor );
                        w += getBounds( child ).getWidth();
                    }
                    final GraphBounds gb = getBounds( node );

                    // Only a node wider than its children together splits its width evenly, and
                    // the split can also shrink a child. For example, a node 10 wide with children
                    // 1 and 6 sums to 7, so both become 5, making the second narrower than before.
                    if (gb.getWidth() > w) {
                        w = gb.getWidth() / node.childCount();
                        for (Node<ModelVisitor> child : node.getChildren()) {
                            getBounds( child ).setWidth( w );
                            // Each child is visited again with its new width, so its own children
                            // spread across it.
                            child.accept( visitor );
                        }
                    }
                }
                return null;
            }
        }, node );
    }

    /**
     * Expand nodes horizontally so children fill the parent
     *
     * @param <T>     return type
     * @param visitor
     * @param node    parent node
     * @return result from visitor
     */
    public static <T> T expandThisNodesChildrenHorizontallyToFitParent( ModelVisitor visitor,
                                                                        Node<ModelVisitor> node )
    {
        return NodeVisitor.visitChildren( new AbstractLayoutVisitor( visitor )
        {
            @Override
            protected <T> T layout( ModelVisitor visitor,
                                    Node<ModelVisitor> node )
            {
                // Like expandChildrenHorizontallyToFitParent, but without recursing into children
                // and without a leaf case, so leaves keep their width.
                if (!node.isLeaf()) {
                    // Total width of children
                    double w = 0;
                    for (Node<ModelVisitor> child : node.getChildren()) {
                        w += getBounds( child ).getWidth();
                    }
                    final GraphBounds gb = getBounds( node );

                    if (gb.getWidth() > w) {
                        w = gb.getWidth() / node.childCount();
                        for (Node<ModelVisitor> child : node.getChildren()) {
                            getBounds( child ).setWidth( w );
                        }
                    }
                }
                return null;
            }
        }, node );
    }
}
