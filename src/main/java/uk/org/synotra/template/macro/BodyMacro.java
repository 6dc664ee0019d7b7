/*
 * Base for macros whose body is template markup. parseMacro parses the content into a new
 * Section.Block child of the macro node up to the terminator, then steps the reader forward by the
 * terminator's length. The method is final, so subclasses can only change how the node is
 * rendered.
 */
package uk.org.synotra.template.macro;

import java.io.IOException;

import uk.org.synotra.template.Parser;
import uk.org.synotra.template.TemplateException;
import uk.org.synotra.template.model.MacroNode;
import uk.org.synotra.template.model.Section;
import uk.org.synotra.util.io.BufferedCharReader;

/**
 * A Macro that parses it's body.
 */
public abstract class BodyMacro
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
        parser.parse( node.add( new Section.Block() ), content, terminator );
        content.moveForward( terminator.length() );
    }

}
