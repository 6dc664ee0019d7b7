/*
 * Static type test that matches a node or its immediate parent only.
 */
package uk.org.synotra.template.model;

import uk.org.synotra.util.node.Node;

public final class NodeUtils
{

    private NodeUtils()
    {
    }

    public static boolean isInstanceOf( Node node, Class<? extends Node> clazz )
    {
        if( node == null ) {
            return false;
        }
        // isAssignableFrom accepts subclasses; only one parent level is checked, never
        // grandparents, and a null node gives false.
        if( clazz.isAssignableFrom( node.getClass() ) ) {
            return true;
        }
        Node parent = node.getParent();
        if( parent == null ) {
            return false;
        }
        return clazz.isAssignableFrom( parent.getClass() );
    }
}
