/*
 * Renders the note macro as a div of class note. It contains an optional noteTitle div, shown only
 * when the title argument is non-empty, and a noteBody div that holds the parsed body. The
 * try/finally blocks make sure both the body div and the outer div are closed even if rendering
 * the children throws.
 */
package uk.org.synotra.template.macro.book;

import org.w3c.dom.Element;

import uk.org.synotra.annotations.Copyright;
import uk.org.synotra.annotations.License;
import uk.org.synotra.template.annotations.Argument;
import uk.org.synotra.template.annotations.Macro;
import uk.org.synotra.template.annotations.MacroBody;
import uk.org.synotra.template.macro.BodyMacro;
import uk.org.synotra.template.model.MacroNode;
import uk.org.synotra.template.services.html.XHtmlRenderer;
import uk.org.synotra.util.string.StringUtils;

@Macro( name = "note",
        description = "Display a note",
        author = "Alex Writer",
        body = MacroBody.REQUIRED,
        arguments = @Argument( name = "title",
                               description = "optional title for a note",
                               optional = true ) )
@Copyright( author = "Alex Writer" )
@License( name = "GPL", version = "3 + Class Path Excemption" )
public class NoteMacro
        extends BodyMacro
{

    @Override
    protected void visit( XHtmlRenderer visitor,
                          MacroNode node )
    {
        String title = node.get( "title" );

        Element e = visitor.addElement( "div" );
        e.setAttribute( "class", "note" );
        try {

            if( StringUtils.isStringNotEmpty( title ) ) {
                Element te = visitor.addElement( "div" );
                te.setAttribute( "class", "noteTitle" );
                visitor.addTextNode( title );
                visitor.moveUp();
            }

            Element te = visitor.addElement( "div" );
            te.setAttribute( "class", "noteBody" );
            try {
                // Children are rendered inside noteBody, so the note's body appears in place,
                // unlike footnotes and references.
                visitor.visitChildren( node );
            }
            finally {
                visitor.moveUp();
            }

        }
        finally {
            visitor.moveUp();
        }

    }
}
