/*
 * Base for the layout passes in LayoutFactory. Visits of both a Graph and a GraphNode go to the
 * single layout method, and bounds are fetched through the parent visitor, so every pass reads and
 * writes the same per-node GraphBounds.
 */
package uk.org.synotra.template.graph.layout;

import uk.org.synotra.template.model.ModelVisitor;
import uk.org.synotra.template.model.graph.Graph;
import uk.org.synotra.template.model.graph.GraphNode;
import uk.org.synotra.template.model.graph.GraphVisitor;
import uk.org.synotra.util.node.Node;

public abstract class AbstractLayoutVisitor
        extends GraphVisitor
{

    protected final ModelVisitor parentVisitor;

    public AbstractLayoutVisitor( ModelVisitor parentVisitor )
    {
        this.parentVisitor = parentVisitor;
        // Taking the parent's context makes getContext in subclasses return that same context, so
        // references stored there, such as debugLayout's buffer, live alongside the cached bounds.
        setContext( parentVisitor.getContext() );
    }

    protected final GraphBounds getBounds( Node<ModelVisitor> node )
    {
        // Looks up or creates the node's box in the parent visitor's context, so repeated calls
        // for one node return the same object.
        return GraphBounds.getInstance( parentVisitor, node );
    }

    protected abstract <T> T layout( final ModelVisitor visitor,
                                     final Node<ModelVisitor> node );

    @Override
    public <T> T visitGraph( final ModelVisitor visitor,
                             final Graph node )
    {
        return layout( visitor, node );
    }

    @Override
    public <T> T visitGraphNode( final ModelVisitor visitor,
                                 final GraphNode node )
    {
        return layout( visitor, node );
    }

}
