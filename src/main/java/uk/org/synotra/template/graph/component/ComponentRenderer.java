/*
 * Draws a component graph by returning one BoxRenderer for every node, so every node is drawn as a
 * box whatever its type.
 */
package uk.org.synotra.template.graph.component;

import uk.org.synotra.template.graph.GraphRenderer;
import uk.org.synotra.template.graph.layout.GraphBounds;
import uk.org.synotra.template.graph.renderer.BoxRenderer;
import uk.org.synotra.template.model.MacroNode;
import uk.org.synotra.template.model.ModelVisitor;
import uk.org.synotra.util.node.Node;
import uk.org.synotra.util.visitor.Visitor;

public class ComponentRenderer
        extends GraphRenderer
{

    /**
     * One instance is created per ComponentRenderer and shared by all nodes it draws.
     */
    private GraphRenderer.SubRenderer renderer = new BoxRenderer();

    public ComponentRenderer( ModelVisitor parentVisitor,
                              double width,
                              double height,
                              MacroNode node,
                              GraphBounds bounds )
    {
        super( parentVisitor, width, height, node, bounds );
    }

    @Override
    protected SubRenderer getRenderer( Visitor visitor,
                                       Node node )
    {
        // Neither the visitor nor the node is consulted; the same box renderer is returned each
        // time.
        return renderer;
    }

}
