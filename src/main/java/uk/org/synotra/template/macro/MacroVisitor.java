package uk.org.synotra.template.macro;

import java.io.IOException;

import uk.org.synotra.template.Parser;
import uk.org.synotra.template.TemplateException;
import uk.org.synotra.template.model.MacroNode;
import uk.org.synotra.template.model.ModelVisitor;
import uk.org.synotra.util.io.BufferedCharReader;

public interface MacroVisitor
{

    /**
     * Parse this macro's body.
     *
     * <p>
     * If there is no body, then this should simply do nothing.
     * <p>
     * If this Macro accepts a body, then parse the content into the macro node.
     *
     * @param parser     the parser instance
     * @param node       the macro node
     * @param content    reader containing the content
     * @param terminator the terminator to stop parsing at
     *
     * @throws IOException
     * @throws TemplateException
     */
    void parseMacro( Parser parser,
                     MacroNode node,
                     BufferedCharReader content,
                     String terminator )
            throws IOException,
                   TemplateException;

    <T> T visitMacro( ModelVisitor visitor,
                      MacroNode node );

}
