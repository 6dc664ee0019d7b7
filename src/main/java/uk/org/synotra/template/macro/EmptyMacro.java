/*
 * Base for macros that take no body. The final parseMacro reads nothing, leaves the reader
 * position unchanged and adds no children to the node, so subclasses only supply rendering.
 */
package uk.org.synotra.template.macro;

import java.io.IOException;

import uk.org.synotra.template.Parser;
import uk.org.synotra.template.TemplateException;
import uk.org.synotra.template.model.MacroNode;
import uk.org.synotra.util.io.BufferedCharReader;

/**
 * A Macro with no body
 */
public abstract class EmptyMacro
        extends AbstractMacro
{

    @Override
    public final void parseMacro( Parser parser,
                                  MacroNode node,
                                  BufferedCharReader content,
                                  String terminator )
            throws IOException,
                   TemplateException
    {
        // There is no body, so do nothing
    }

}
