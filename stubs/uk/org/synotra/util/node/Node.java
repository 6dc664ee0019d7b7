// Stand-in for the maker's util library (not available here), written from this project's calls.
package uk.org.synotra.util.node;

import java.util.List;

import uk.org.synotra.util.visitor.Visitor;

/**
 * A node of an ordered tree, visited by V.
 */
public interface Node<V extends Visitor>
{

    <T> T accept( V visitor );

    Node<V> getParent();

    /**
     * @return the next sibling, or null
     */
    Node<V> getNext();

    /**
     * @return the previous sibling, or null
     */
    Node<V> getPrevious();

    /**
     * @return the child at index, or null when the index is out of range
     */
    Node<V> getChildAt( int index );

    int childCount();

    List<Node<V>> getChildren();

    Node<V> getFirstChild();

    Node<V> getLastChild();

    /**
     * @return the index within the parent, or -1 without a parent
     */
    int getIndex();

    boolean isLeaf();

    boolean canHaveChildren();

    /**
     * Appends child to this node.
     *
     * @return the child
     */
    Node<V> add( Node<V> child );

}
