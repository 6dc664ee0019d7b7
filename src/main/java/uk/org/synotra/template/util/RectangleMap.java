package uk.org.synotra.template.util;

import java.awt.Rectangle;
import java.util.HashMap;

import uk.org.synotra.util.node.Node;

/**
 * Rectangles by node. A node without one gets a new empty rectangle, kept for later calls.
 */
public class RectangleMap
        extends HashMap<Node<?>, Rectangle>
{

    private static final long serialVersionUID = 1L;

    @Override
    public Rectangle get( Object node )
    {
        return computeIfAbsent( (Node<?>) node, n -> new Rectangle() );
    }

}
