// Stand-in for the maker's util library (not available here), written from this project's calls.
package uk.org.synotra.util.node;

import java.util.ArrayList;

import uk.org.synotra.util.visitor.Visitor;

/**
 * A visitor carrying a context of type C.
 */
public abstract class NodeVisitor<C>
        implements Visitor
{

    private C context;

    public C getContext()
    {
        return context;
    }

    public void setContext( C context )
    {
        this.context = context;
    }

    /**
     * Accepts the visitor on every child of node, in order.
     *
     * @return the first non-null result
     */
    public static <T> T visitChildren( Visitor visitor, Node node )
    {
        T ret = null;
        for( Object child : new ArrayList<>( node.getChildren() ) ) {
            T cRet = (T) ( (Node) child ).accept( visitor );
            if( ret == null ) {
                ret = cRet;
            }
        }
        return ret;
    }

    public <T> T visitChildren( Node node )
    {
        return visitChildren( this, node );
    }

}
