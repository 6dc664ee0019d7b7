/*
 * GraphVisitor supplies default graph-visiting behaviour for visitors that know nothing about
 * graphs. getInstance lets Graph and GraphNode find one: the visitor itself, a copy cached per
 * TemplateContext, or a context-free fallback.
 */
package uk.org.synotra.template.model.graph;

import java.util.HashMap;
import java.util.Map;

import uk.org.synotra.template.TemplateContext;
import uk.org.synotra.template.model.ModelVisitor;

public class GraphVisitor extends ModelVisitor {

    public static final String GRAPHVISITOR_KEY = "graphVisitor";
    /**
     * Shared fallback with no context, returned when the visitor has no context to cache an
     * instance in.
     */
    public static final GraphVisitor NULL_VISITOR = new GraphVisitor();

    public static GraphVisitor getInstance( ModelVisitor visitor ) {
        if( visitor instanceof GraphVisitor ) {
            return (GraphVisitor) visitor;
        } else {
            TemplateContext ctx = visitor.getContext();
            if( ctx != null ) {
                // The value stored under GRAPHVISITOR_KEY must be a GraphVisitor, or this cast
                // throws.
                GraphVisitor gv = (GraphVisitor) ctx.getProperty( GRAPHVISITOR_KEY );
                // Built at most once per context, so later lookups through the same context reuse
                // this instance.
                if( gv == null ) {
                    gv = new GraphVisitor();
                    gv.setContext( ctx );
                    ctx.setProperty( GRAPHVISITOR_KEY, gv );
                }
                return gv;
            }
            return NULL_VISITOR;
        }
    }

    private Map<Object, Object> props = new HashMap<Object, Object>();

    protected GraphVisitor() {
    }

    public <T> T visitGraph( ModelVisitor visitor, Graph node ) {
        // The original visitor is passed on rather than this object, so traversal of the children
        // stays with the caller's visitor.
        return visitChildren( visitor, node );
    }

    public <T> T visitGraphNode( ModelVisitor visitor, GraphNode node ) {
        return visitChildren( visitor, node );
    }

}
