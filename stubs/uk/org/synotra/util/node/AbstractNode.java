// Stand-in for the maker's util library (not available here), written from this project's calls.
package uk.org.synotra.util.node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.org.synotra.util.visitor.Visitor;

/**
 * Base node holding its parent and an ordered list of children. Equality is identity.
 */
public abstract class AbstractNode<V extends Visitor>
        implements Node<V>
{

    private AbstractNode<V> parent;
    private final List<Node<V>> children = new ArrayList<>();

    @Override
    public Node<V> getParent()
    {
        return parent;
    }

    @Override
    public Node<V> getNext()
    {
        return parent == null ? null : parent.getChildAt( getIndex() + 1 );
    }

    @Override
    public Node<V> getPrevious()
    {
        return parent == null ? null : parent.getChildAt( getIndex() - 1 );
    }

    @Override
    public Node<V> getChildAt( int index )
    {
        return index < 0 || index >= children.size() ? null : children.get( index );
    }

    @Override
    public int childCount()
    {
        return children.size();
    }

    @Override
    public List<Node<V>> getChildren()
    {
        return Collections.unmodifiableList( children );
    }

    @Override
    public Node<V> getFirstChild()
    {
        return getChildAt( 0 );
    }

    @Override
    public Node<V> getLastChild()
    {
        return getChildAt( children.size() - 1 );
    }

    @Override
    public int getIndex()
    {
        return parent == null ? -1 : parent.children.indexOf( this );
    }

    @Override
    public boolean isLeaf()
    {
        return children.isEmpty();
    }

    @Override
    public boolean canHaveChildren()
    {
        return true;
    }

    /**
     * @throws UnsupportedOperationException when this node cannot have children
     */
    @Override
    public Node<V> add( Node<V> child )
    {
        if( !canHaveChildren() ) {
            throw new UnsupportedOperationException( getClass().getName() + " cannot have children" );
        }
        children.add( child );
        ( (AbstractNode<V>) child ).parent = this;
        return child;
    }

    /**
     * Hook for subclasses to add their fields to {@link #toString()}, each starting with ','.
     */
    protected void toStringImpl( StringBuilder sb )
    {
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder( getClass().getSimpleName() );
        sb.append( "[children=" ).append( children.size() );
        toStringImpl( sb );
        return sb.append( ']' ).toString();
    }

}
