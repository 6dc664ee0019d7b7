/*
 * Registers the componentGraph macro, which requires a body and takes an anchor name. It supplies
 * the two things AbstractGraphMacro asks its subclasses for: the layout used when none is chosen,
 * and the renderer that draws the laid-out graph.
 */
package uk.org.synotra.template.graph.component;

import uk.org.synotra.annotations.Copyright;
import uk.org.synotra.annotations.License;
import uk.org.synotra.template.annotations.Argument;
import uk.org.synotra.template.annotations.Macro;
import uk.org.synotra.template.annotations.MacroBody;
import uk.org.synotra.template.graph.AbstractGraphMacro;
import uk.org.synotra.template.graph.GraphLayout;
import uk.org.synotra.template.graph.GraphRenderer;
import uk.org.synotra.template.model.MacroNode;
import uk.org.synotra.template.model.ModelVisitor;

@Macro( name = "componentGraph",
        description = "Generates a component graph",
        author = "Sam Sample",
        arguments = @Argument( name = "name", description = "anchor name" ),
        body = MacroBody.REQUIRED )
@Copyright( author="Sam Sample" )
@License( name="GPL", version="3 + Class Path Excemption")
public class ComponentMacro
        extends AbstractGraphMacro
{

    @Override
    protected GraphLayout getDefaultLayout()
    {
        // TOPDOWN places each level of boxes directly below its parent, while BOTTOMUP runs
        // TOPDOWN and then mirrors the result vertically.
        return ComponentLayout.TOPDOWN;
    }

    @Override
    protected GraphRenderer getGraphRenderer( ModelVisitor visitor,
                                              MacroNode node )
    {
        // The renderer gets the image size and the overall graph bounds;
        // GraphBounds.getRectangle2D later multiplies layout units by the renderer's deltas.
        return new ComponentRenderer( visitor,
                                      getImageWidth( node ),
                                      getImageHeight( node ),
                                      node,
                                      getGraphBounds( visitor, node ) );
    }
}
