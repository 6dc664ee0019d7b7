/*
 * Turns each reference macro into an inline superscript that shows the reference's name, and
 * collects its body into a References section. visit picks the id, registers a
 * Section.VisitorCallback on the node and emits the marker. The callback's visitFirst opens a
 * references div with a title, its visit writes one entry and its visitLast closes the div. The
 * marker's href and the entry's id are the same name, which links them.
 */
package uk.org.synotra.template.macro.book;

import org.w3c.dom.Element;

import uk.org.synotra.annotations.Copyright;
import uk.org.synotra.annotations.License;
import uk.org.synotra.template.TemplateContext;
import uk.org.synotra.template.annotations.Argument;
import uk.org.synotra.template.annotations.Macro;
import uk.org.synotra.template.annotations.MacroBody;
import uk.org.synotra.template.macro.BodyMacro;
import uk.org.synotra.template.macro.MacroConstants;
import uk.org.synotra.template.model.MacroNode;
import uk.org.synotra.template.model.ModelVisitor;
import uk.org.synotra.template.model.Section;
import uk.org.synotra.template.services.html.XHtmlRenderer;
import uk.org.synotra.util.string.StringUtils;

@Macro( name = "reference",
        description = "Add a reference",
        author = "Alex Writer",
        body = MacroBody.REQUIRED,
        arguments = {
                    @Argument( name = "name",
                               description = "name of this reference. If absent it will be ref#",
                               optional = true ),
                    @Argument( name = "link",
                               description = "optional link to the reference",
                               optional = true )
        } )
@Copyright( author = "Alex Writer" )
@License( name = "GPL", version = "3 + Class Path Excemption" )
public class ReferenceMacro
        extends BodyMacro
{

    @Override
    protected void visit( XHtmlRenderer visitor,
                          MacroNode node )
    {
        TemplateContext ctx = visitor.getContext();

        // A number is taken from the reference counter even when a name is given. If getUniqueId
        // returns 4, an unnamed reference becomes Ref4.
        int refn = ctx.getUniqueId( "reference" );

        String name = node.get( "name" );
        if( StringUtils.isStringEmpty( name ) ) {
            name = "Ref" + refn;
        }
        // The id is the whole name, so references that share a prefix keep their own ids.
        final String refId = name;

        // The callback captures node and refId and acts only for XHtmlRenderer visitors. Its
        // weight comes from MacroConstants.REFERENCE_WEIGHT, which MacroConstants provides for
        // ordering callbacks across macros.
        Section.VisitorCallback cb = new Section.VisitorCallback()
        {

            @Override
            public <T> T visit( int index,
                                ModelVisitor visitor )
            {
                if( visitor instanceof XHtmlRenderer ) {
                    visitCallback( index, XHtmlRenderer.class.cast( visitor ), node, refId );
                }
                return null;
            }

            @Override
            public void visitFirst( ModelVisitor visitor )
            {
                if( visitor instanceof XHtmlRenderer ) {
                    ReferenceMacro.this.visitFirst( XHtmlRenderer.class.cast( visitor ), node );
                }
            }

            @Override
            public void visitLast( ModelVisitor visitor )
            {
                if( visitor instanceof XHtmlRenderer ) {
                    ReferenceMacro.this.visitLast( XHtmlRenderer.class.cast( visitor ), node );
                }
            }

            @Override
            public int getWeight()
            {
                return MacroConstants.REFERENCE_WEIGHT;
            }

        };

        // Add callback at this node
        int index = 1 + node.addCallback( ctx, cb );

        // For an unnamed reference numbered 4, this produces <sup class="reference">[<a
        // href="#Ref4">Ref4</a>]</sup>, showing the name rather than a number.
        Element e = visitor.addElement( "sup" );
        e.setAttribute( "class", "reference" );
        visitor.addTextNode( "[" );

        Element ae = visitor.addElement( "a" );
        ae.setAttribute( "href", "#" + refId );
        visitor.addTextNode( refId );
        visitor.moveUp();

        visitor.addTextNode( "]" );
        visitor.moveUp();
    }

    private void visitFirst( XHtmlRenderer visitor,
                             MacroNode node )
    {
        Element e = visitor.addElement( "div" );
        e.setAttribute( "class", "references" );

        // The references div stays open after the title is added, so entries nest inside it until
        // visitLast moves up.
        Element te = visitor.addElement( "div" );
        te.setAttribute( "class", "referencesTitle" );
        visitor.addTextNode( "References" );
        visitor.moveUp();
    }

    private void visitLast( XHtmlRenderer visitor,
                            MacroNode node )
    {
        visitor.moveUp();
    }

    private void visitCallback( int index,
                                XHtmlRenderer visitor,
                                MacroNode node,
                                String refId )
    {

        Element e = visitor.addElement( "div" );
        // Entry classes alternate with the index, with index 0 getting the odd variant, and the
        // first id div is marked top instead.
        if( index % 2 == 0 ) {
            e.setAttribute( "class", "reference odd" );
        }
        else {
            e.setAttribute( "class", "reference even" );
        }
        e.setAttribute( "id", refId );

        try {

            Element se = visitor.addElement( "div" );
            if( index == 0 ) {
                se.setAttribute( "class", "referenceId top" );
            }
            else if( index % 2 == 0 ) {
                se.setAttribute( "class", "referenceId odd" );
            }
            else {
                se.setAttribute( "class", "referenceId even" );
            }

            String link = node.get( "link" );
            // The link, possibly null, is stored in the context before the body is rendered, so
            // content inside this entry can read the current reference's link. Each entry
            // overwrites it.
            visitor.getContext().setProperty( "referenceLink", link );

            // Without a link the name is plain text; with one it is wrapped in an anchor to that
            // link.
            if( StringUtils.isStringEmpty( link ) ) {
                visitor.addTextNode( refId );
            }
            else {
                Element le = visitor.addElement( "a" );
                le.setAttribute( "href", link );
                visitor.addTextNode( refId );
                visitor.moveUp();
            }
            // Closes the referenceId div; the anchor, if any, was already closed above.
            visitor.moveUp();

            Element ce = visitor.addElement( "div" );
            if( index % 2 == 0 ) {
                ce.setAttribute( "class", "referenceBody odd" );
            }
            else {
                ce.setAttribute( "class", "referenceBody even" );
            }

            try {
                // The reference's body is rendered here in the references section, not at the
                // marker.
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
