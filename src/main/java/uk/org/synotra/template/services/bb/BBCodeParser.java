/*
 * BBCodeParser turns bulletin-board markup into a node tree. parse reads a lookahead window from
 * the buffer and turns newlines into LineBreak nodes and [b], [i], [s] and [u] into formatting
 * nodes. It sends every other character to addChar. Each tag handler swaps in its closing tag as
 * the terminator, parses the tag's content recursively into a new child, then restores the old
 * terminator. A true result from a handler ends the current level of parsing and hands control
 * back to the enclosing one.
 */
package uk.org.synotra.template.services.bb;

import java.io.IOException;

import net.jcip.annotations.ThreadSafe;

import uk.org.synotra.template.TemplateException;
import uk.org.synotra.template.model.Formatting;
import uk.org.synotra.template.model.Section;
import uk.org.synotra.template.model.SubSection;
import uk.org.synotra.template.model.TextNode;
import uk.org.synotra.template.util.AbstractParser;
import uk.org.synotra.util.node.Node;

@ThreadSafe
public class BBCodeParser
        extends AbstractParser
{

    /**
     * Minimum lookahead, enough for CRLF and the three-character opening tags.
     */
    private static final int LAS = 6;
    private boolean inQuote;

    @Override
    protected void parse( Node node )
            throws IOException, TemplateException {
        // Becomes true when a handler says this level must stop, for example at a line break
        // outside a section or paragraph.
        boolean ret = false;
        while( !ret && buffer.getAvailable() > 0 ) {
            // Sized to the longer of LAS and the longest terminator, so that isTerminator can see
            // a whole closing tag.
            char[] LA = new char[ Math.max( LAS, maxTerminatorLength ) ];
            // Near the end of the input fewer characters are copied, so las guards every index
            // read below.
            int las = buffer.copy( LA, LA.length );
            if( las == 0 ) {
                return;
            }
            // The terminator is left unconsumed here; the tag handler that set it steps over it
            // with skipTerminator.
            if( isTerminator( LA ) ) {
                return;
            }
            // CRLF is tested first so it makes one break, not two.
            if( las > 1 && LA[ 0 ] == '\r' && LA[ 1 ] == '\n' ) {
                ret = lineBreak( node, 2 );
            } else if( LA[ 0 ] == '\n' || LA[ 0 ] == '\r' ) {
                ret = lineBreak( node, 1 );
            } else if( las > 2 && LA[ 0 ] == '[' && LA[ 2 ] == ']' ) {
                switch( LA[ 1 ] ){
                    case 'b':
                        ret = bold( node );
                        break;
                    case 'i':
                        ret = italic( node );
                        break;
                    case 's':
                        ret = strike( node );
                        break;
                    case 'u':
                        ret = underline( node );
                        break;
                    // An unknown tag such as [x] is not parsed; its '[' is treated as ordinary
                    // text.
                    default:
                        addChar( node, LA[ 0 ] );
                }
            } else {
                addChar( node, LA[ 0 ] );
            }
        }
    }

    /**
     * Inside bold text, for example, a newline returns true without being consumed, so the bold
     * level ends and the enclosing section adds the break.
     */
    private boolean lineBreak( Node node, int forward )
            throws IOException, TemplateException {
        if( node instanceof Section
            || node instanceof SubSection.Paragraph ) {
            buffer.moveForward( forward );
            add( node, new SubSection.LineBreak() );
            return false;
        }

        // Not in a section or paragraph, so hand back to the enclosing parse
        return true;
    }

    /**
     * Skips the three-character [b], parses the content into a new Bold child up to [/b], then
     * skips the four-character closing tag if the content ended there. The old terminator is
     * restored even on failure, so [b][i]x[/i][/b] closes each level correctly.
     */
    private boolean bold( final Node node )
            throws IOException, TemplateException {
        // Tags cannot open inside a text node, so control returns to the parent, which reads the
        // same [b] again.
        if( node instanceof TextNode ) {
            return true;
        }
        // Steps over the three-character opening tag "[b]".
        buffer.moveForward( 3 );
        // Saved so that nested tags restore the outer closing tag when they finish.
        String[] oldTerminator = terminator;
        try {
            setTerminator( "[/b]" );
            parse( node, new Formatting.Bold() );
            // Reached only when the inner parse returned normally; the finally block still
            // restores the terminator on an exception.
            skipTerminator();
            return false;
        } finally {
            setTerminator( oldTerminator );
        }
    }

    private boolean italic( final Node node )
            throws IOException, TemplateException {
        if( node instanceof TextNode ) {
            return true;
        }
        buffer.moveForward( 3 );
        String[] oldTerminator = terminator;
        try {
            setTerminator( "[/i]" );
            parse( node, new Formatting.Italic() );
            skipTerminator();
            return false;
        } finally {
            setTerminator( oldTerminator );
        }
    }

    private boolean underline( final Node node )
            throws IOException, TemplateException {
        if( node instanceof TextNode ) {
            return true;
        }
        buffer.moveForward( 3 );
        String[] oldTerminator = terminator;
        try {
            setTerminator( "[/u]" );
            parse( node, new Formatting.Underline() );
            skipTerminator();
            return false;
        } finally {
            setTerminator( oldTerminator );
        }
    }

    private boolean strike( final Node node )
            throws IOException, TemplateException {
        if( node instanceof TextNode ) {
            return true;
        }
        buffer.moveForward( 3 );
        String[] oldTerminator = terminator;
        try {
            setTerminator( "[/s]" );
            parse( node, new Formatting.Strike() );
            skipTerminator();
            return false;
        } finally {
            setTerminator( oldTerminator );
        }
    }

    /**
     * Steps over the closing tag only when the inner parse stopped at it, not at a line break or
     * the end of the input, so no text is dropped.
     */
    private void skipTerminator() {
        // The window is as long as the longest terminator, so isTerminator compares the full tag.
        char[] LA = new char[ maxTerminatorLength ];
        buffer.copy( LA, LA.length );
        if( isTerminator( LA ) ) {
            buffer.moveForward( maxTerminatorLength );
        }
    }

}
