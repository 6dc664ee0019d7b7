package uk.org.synotra.template.graph.component;

import uk.org.synotra.template.graph.GraphLayout;
import uk.org.synotra.template.graph.layout.LayoutFactory;
import uk.org.synotra.template.model.MacroNode;
import uk.org.synotra.template.model.ModelVisitor;
import uk.org.synotra.template.model.graph.Graph;

/**
 * ComponentGraph Layout manager
 */
public enum ComponentLayout
        implements GraphLayout
{

    TOPDOWN {
        @Override
        public void layout(ModelVisitor visitor, final MacroNode node)
        {
            final Graph graph = (Graph) node.getFirstChild();

            // Child widths are grown to hold their own children first, then siblings are made
            // equal width, then stretched to fill the macro node. Placement runs after this so
            // left offsets use the final widths.
            LayoutFactory.ensureChildrenContainChildrenHorizontally(visitor, node);
            LayoutFactory.ensureChildrenAreSameSizeHorizontally(visitor, graph);
            LayoutFactory.expandChildrenHorizontallyToFitParent(visitor, node);
            // Expanding can leave a box narrower than its children, so every box is widened again
            // to at least the summed width of its children before placement.
            LayoutFactory.ensureChildrenContainChildrenHorizontally(visitor, node);

            // The graph's own children are placed side by side, then each level below its parent.
            LayoutFactory.layoutLeftToRight(visitor, node);
            LayoutFactory.layoutTopLeftToBottomRight(visitor, graph);

            LayoutFactory.ensureNodeContainChildren(visitor, graph);

            System.out.println(LayoutFactory.debugLayout(visitor, graph));
        }

    },
    BOTTOMUP {
        @Override
        public void layout(ModelVisitor visitor, final MacroNode node)
        {
            // BOTTOMUP reuses the whole top-down layout and then mirrors the vertical positions of
            // the graph's children.
            TOPDOWN.layout(visitor, node);
            LayoutFactory.invertVertically(visitor, node.getFirstChild());
        }

    };

    @Override
    public GraphLayout getLayout(String layout)
    {
        try {
            // An unknown or null name is not an error; it prints the stack trace and falls back to
            // TOPDOWN.
            return valueOf(layout);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return TOPDOWN;
        }
    }

    @Override
    public void layout(ModelVisitor visitor, MacroNode node)
    {
    }
}
