/*
 * GraphNode is a tree node that carries a text string and a string property map. Its accept routes
 * to visitGraphNode on a GraphVisitor, on a GraphRenderer, or on the GraphVisitor that the context
 * provides, in the same order Graph uses.
 */
package uk.org.synotra.template.model.graph;

import uk.org.synotra.template.graph.GraphRenderer;
import uk.org.synotra.template.model.ModelVisitor;
import uk.org.synotra.util.collections.map.VariableMap;
import uk.org.synotra.util.node.AbstractNode;

public class GraphNode
        extends AbstractNode<ModelVisitor>
{

    /**
     * Final and created with the node; getProperties hands out this live map, so callers fill it
     * in place rather than replacing it.
     */
    private final VariableMap<String> properties = new VariableMap<String>();
    private String text;

    public VariableMap<String> getProperties() {
        return properties;
    }

    public String getText() {
        return text;
    }

    public void setText( String text ) {
        this.text = text;
    }

    @Override
    protected void toStringImpl( StringBuilder sb ) {
        // Appends after whatever the caller already wrote; a null text prints as "null" inside the
        // quotes, because StringBuilder appends null that way.
        sb
                .append( ",text=\"" )
                .append( getText() )
                .append( '"' );
        sb.append( ",properties=" ).append( getProperties() );
        super.toStringImpl( sb );
    }

    @Override
    public <T> T accept( ModelVisitor visitor ) {
        // The GraphVisitor check comes first, so a visitor that is both kinds is treated as a
        // GraphVisitor.
        if( visitor instanceof GraphVisitor ) {
            return ((GraphVisitor) visitor).visitGraphNode( visitor, this );
        } else if( visitor instanceof GraphRenderer ) {
            return ((GraphRenderer) visitor).visitGraphNode( visitor, this );
        } else {
            return GraphVisitor.getInstance( visitor ).visitGraphNode( visitor, this );
        }
    }

}
