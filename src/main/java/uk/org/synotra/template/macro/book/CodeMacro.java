/*
 * Renders the code macro as an XHTML div of class code that holds an optional title, a pre element
 * with the body, and an optional label. parseMacro hands the body to AbstractParser.verbatim
 * instead of parsing it as markup. When the var or number argument is given, the block gets a
 * unique id from the context. That id numbers the title and label, and with var it is also
 * published as context properties.
 */
package uk.org.synotra.template.macro.book;

import java.io.IOException;

import org.w3c.dom.Element;

import uk.org.synotra.annotations.Copyright;
import uk.org.synotra.annotations.License;
import uk.org.synotra.template.Parser;
import uk.org.synotra.template.TemplateException;
import uk.org.synotra.template.annotations.Argument;
import uk.org.synotra.template.annotations.Macro;
import uk.org.synotra.template.annotations.MacroBody;
import uk.org.synotra.template.macro.AbstractMacro;
import uk.org.synotra.template.model.MacroNode;
import uk.org.synotra.template.services.html.XHtmlRenderer;
import uk.org.synotra.template.util.AbstractParser;
import uk.org.synotra.util.io.BufferedCharReader;
import uk.org.synotra.util.string.StringUtils;

@Macro( name = "code",
        description = "Display program code",
        author = "Alex Writer",
        body = MacroBody.REQUIRED,
        arguments = {
                    @Argument( name = "title",
                               description = "optional title for the code",
                               optional = true ),
                    @Argument( name = "label",
                               description = "optional label for the code",
                               optional = true ),
                    @Argument( name = "var",
                               description = "property name to set the reference in",
                               optional = true ),
                    @Argument( name = "number",
                               description = "number the title or label",
                               optional = true )
        } )
@Copyright( author = "Alex Writer" )
@License( name = "GPL", version = "3 + Class Path Excemption" )
public class CodeMacro
        extends AbstractMacro
{

    // The cast requires the parser to be an AbstractParser; the body is passed to its verbatim
    // method along with 0 and the terminator.
    @Override
    public void parseMacro( Parser parser,
                            MacroNode node,
                            BufferedCharReader content,
                            String terminator )
            throws IOException,
                   TemplateException
    {
        ( (AbstractParser) parser ).verbatim( node, 0, terminator );
    }

    @Override
    protected void visit( XHtmlRenderer visitor,
                          MacroNode node )
    {
        String title = node.get( "title" );
        String label = node.get( "label" );
        String var = node.get( "var" );

        int idn = 0;
        String id = null;
        // Numbering is on when var is non-empty, or when number is present at all, even with an
        // empty value.
        boolean showVar = StringUtils.isStringNotEmpty( var ) || node.get( "number" ) != null;
        if( showVar ) {
            idn = visitor.getContext().getUniqueId( "code" );
            id = "code" + idn;
            if( StringUtils.isStringNotEmpty( var ) ) {
                // With var="listing", the number is stored under listing and the element id, such
                // as code3, under listingRef.
                visitor.getContext().setProperty( var, idn );
                visitor.getContext().setProperty( var + "Ref", id );
            }
        }

        // Every addElement descends into the new element and each moveUp returns to its parent.
        // The finally blocks therefore keep the outer div and the pre closed even if rendering the
        // children throws.
        Element e = visitor.addElement( "div" );
        e.setAttribute( "class", "code" );
        if( showVar ) {
            e.setAttribute( "id", id );
        }
        try {

            if( StringUtils.isStringNotEmpty( title ) ) {
                Element te = visitor.addElement( "div" );
                te.setAttribute( "class", "codeTitle" );
                // With numbering on, idn 3 and title Main give "3 - Main". Otherwise the format
                // uses only the second argument and the number is ignored.
                visitor.addTextNode( showVar ? "%1$d - %2$s" : "%2$s", idn, title );
                visitor.moveUp();
            }

            visitor.addElement( "pre" );
            try {
                visitor.visitChildren( node );
            }
            finally {
                visitor.moveUp();
            }

            if( StringUtils.isStringNotEmpty( label ) ) {
                Element le = visitor.addElement( "div" );
                le.setAttribute( "class", "codeLabel" );
                visitor.addTextNode( showVar ? "%1$d - %2$s" : "%2$s", idn, label );
                visitor.moveUp();
            }

        }
        finally {
            visitor.moveUp();
        }

    }
}
