/*
 * Turns each footnote macro into an inline superscript link and defers its body to a separate
 * footnotes section. visit registers a Section.VisitorCallback on the node, then emits only the
 * marker. The callback's visitFirst opens the footnotes div, its visit writes one entry and its
 * visitLast closes the div, so they must run in that order around the entries. The entry's id and
 * the marker's href share the refId built here, which ties the two together.
 */
package uk.org.synotra.template.macro.book;

import org.w3c.dom.Element;

import uk.org.synotra.annotations.Copyright;
import uk.org.synotra.annotations.License;
import uk.org.synotra.template.TemplateContext;
import uk.org.synotra.template.annotations.Macro;
import uk.org.synotra.template.annotations.MacroBody;
import uk.org.synotra.template.macro.BodyMacro;
import uk.org.synotra.template.macro.MacroConstants;
import uk.org.synotra.template.model.MacroNode;
import uk.org.synotra.template.model.ModelVisitor;
import uk.org.synotra.template.model.Section;
import uk.org.synotra.template.services.html.XHtmlRenderer;

@Macro( name = "footnote",
        description = "Add a footnote",
        author = "Alex Writer",
        body = MacroBody.REQUIRED )
@Copyright( author = "Alex Writer" )
@License( name = "GPL", version = "3 + Class Path Excemption" )
public class FootNoteMacro
        extends BodyMacro
{

    @Override
    protected void visit( XHtmlRenderer visitor,
                          MacroNode node )
    {
        TemplateContext ctx = visitor.getContext();

        // Each footnote takes a fresh id from the context's footnote counter, such as footnote4,
        // used both as the entry's id and as the marker's link target.
        final String refId = "footnote" + ctx.getUniqueId( "footnote" );

        // The anonymous callback captures node and refId, so when it runs later it renders this
        // footnote's own body. It acts only for XHtmlRenderer visitors.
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
                    FootNoteMacro.this.visitFirst( XHtmlRenderer.class.cast( visitor ), node );
                }
            }

            @Override
            public void visitLast( ModelVisitor visitor )
            {
                if( visitor instanceof XHtmlRenderer ) {
                    FootNoteMacro.this.visitLast( XHtmlRenderer.class.cast( visitor ), node );
                }
            }

            @Override
            public int getWeight()
            {
                return MacroConstants.FOOTNOTE_WEIGHT;
            }

        };

        // Add callback at this node
        int index = 1 + node.addCallback( ctx, cb );

        // Produces <sup class="footnote">[<a href="#footnote4">2</a>]</sup>. The displayed number
        // is one more than addCallback's return, like visitCallback, which prints its index plus
        // one.
        Element e = visitor.addElement( "sup" );
        e.setAttribute( "class", "footnote" );
        visitor.addTextNode( "[" );

        Element ae = visitor.addElement( "a" );
        ae.setAttribute( "href", "#" + refId );
        visitor.addTextNode( "%d", index );
        visitor.moveUp();

        visitor.addTextNode( "]" );
        visitor.moveUp();
    }

    private void visitFirst( XHtmlRenderer visitor,
                             MacroNode node )
    {
        Element e = visitor.addElement( "div" );
        e.setAttribute( "class", "footnotes" );
    }

    private void visitLast( XHtmlRenderer visitor,
                            MacroNode node )
    {
        // Closes the footnotes div that visitFirst left open, so the two calls must be paired.
        visitor.moveUp();
    }

    private void visitCallback( int index,
                                XHtmlRenderer visitor,
                                MacroNode node,
                                String refId )
    {

        Element e = visitor.addElement( "div" );
        // Entry classes alternate with the index: index 0 gets the odd variant, index 1 even, and
        // so on.
        if( index % 2 == 0 ) {
            e.setAttribute( "class", "footnote odd" );
        }
        else {
            e.setAttribute( "class", "footnote even" );
        }
        e.setAttribute( "id", refId );

        try {

            Element se = visitor.addElement( "div" );
            // The first entry's number div is marked top instead of taking the alternating class.
            if( index == 0 ) {
                se.setAttribute( "class", "footnoteId top" );
            }
            else if( index % 2 == 0 ) {
                se.setAttribute( "class", "footnoteId odd" );
            }
            else {
                se.setAttribute( "class", "footnoteId even" );
            }
            visitor.addTextNode( "%d", index + 1 );
            visitor.moveUp();

            Element ce = visitor.addElement( "div" );
            if( index % 2 == 0 ) {
                ce.setAttribute( "class", "footnoteBody odd" );
            }
            else {
                ce.setAttribute( "class", "footnoteBody even" );
            }

            try {
                // The footnote's body is rendered here, inside the footnotes section, and not at
                // the marker's position.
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
