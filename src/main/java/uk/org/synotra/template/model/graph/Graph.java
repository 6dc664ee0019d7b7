/*
 * Graph is a section whose accept hands itself to visitGraph: directly when the visitor is a
 * GraphVisitor or GraphRenderer, otherwise through the GraphVisitor shared by the visitor's
 * context.
 */
package uk.org.synotra.template.model.graph;

import uk.org.synotra.template.graph.GraphRenderer;
import uk.org.synotra.template.model.ModelVisitor;
import uk.org.synotra.template.model.Section;

public class Graph extends Section {

    @Override
    public <T> T accept(final ModelVisitor visitor) {
        if( visitor instanceof GraphVisitor ) {
            return ((GraphVisitor) visitor).visitGraph( visitor, this );
        } else if( visitor instanceof GraphRenderer ) {
            return ((GraphRenderer) visitor).visitGraph( visitor, this );
        } else {
            // getInstance creates and stores that shared GraphVisitor on first use, or returns
            // NULL_VISITOR when the visitor has no context.
            return GraphVisitor.getInstance( visitor ).visitGraph( visitor, this );
        }
    }

}
