/*
 * Base for macros that reads raw body text up to a terminator and renders only for XHtmlRenderer
 * visitors. Other visitors are ignored, and visitMacro always returns null. Subclasses override
 * the empty visit hook to emit their HTML.
 */
package uk.org.synotra.template.macro;

import java.io.IOException;

import uk.org.synotra.template.TemplateException;
import uk.org.synotra.template.model.MacroNode;
import uk.org.synotra.template.model.ModelVisitor;
import uk.org.synotra.template.services.html.XHtmlRenderer;
import uk.org.synotra.util.io.BufferedCharReader;
import uk.org.synotra.util.string.ParserUtils;

public abstract class AbstractMacro
        implements MacroVisitor
{

    public final StringBuilder getBody( BufferedCharReader content,
                                        String terminator )
            throws IOException,
                   TemplateException
    {
        StringBuilder sb = new StringBuilder();

        // LA is a look-ahead window as long as the terminator. Each pass either finds the
        // terminator at the window's start, consumes it and stops, or appends one character and
        // steps forward one. With terminator "}}" and input "ab}}c", the result is "ab" and the
        // reader is left at "c".
        char[] LA = new char[terminator.length()];
        while( content.getAvailable() > 0 ) {
            final int c = content.copy( LA, LA.length );
            if( c == 0 ) {
                // Missing terminator, so return what we have
                return sb;
            }
            else if( ParserUtils.startsWith( LA, 0, terminator ) ) {
                content.moveForward( terminator.length() );
                return sb;
            }

            sb.append( LA[0] );
            content.moveForward( 1 );
        }

        return sb;
    }

    @Override
    public <T> T visitMacro( ModelVisitor visitor,
                             MacroNode node )
    {
        if( visitor instanceof XHtmlRenderer ) {
            visit( XHtmlRenderer.class.cast( visitor ), node );
        }
        return null;
    }

    protected void visit( XHtmlRenderer visitor,
                          MacroNode node )
    {
    }

}
