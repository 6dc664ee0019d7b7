/*
 * Writes a model tree out as wiki text, using the same markers WikiParser reads for headings,
 * lists, inline formatting and macros. Each visit method prints its opening markup to getOut(),
 * hands the node's children back to this visitor through NodeVisitor.visitChildren, and prints any
 * closing markup in a finally block so the pair stays balanced even if a child throws. Text
 * content passes through escape so that literal markup characters are not read back as formatting.
 */
package uk.org.synotra.template.services.wiki;

import java.io.PrintWriter;

import uk.org.synotra.template.model.Lists;
import uk.org.synotra.template.model.MacroNode;
import uk.org.synotra.template.model.ModelVisitor;
import uk.org.synotra.template.model.SubSection;
import uk.org.synotra.template.model.TableBlock;
import uk.org.synotra.template.model.TextNode;
import uk.org.synotra.template.util.StreamRenderer;
import uk.org.synotra.util.graphics.TextAlignment;
import uk.org.synotra.util.node.Node;
import uk.org.synotra.util.node.NodeVisitor;
import uk.org.synotra.util.string.StringUtils;

public class WikiRenderer
    extends StreamRenderer
{

    /**
     * Pairs of literal markup and its escaped form; escape applies them in this order, each one to
     * the result of the previous.
     */
    private final static String[][] FORMATS = new String[][]{
            { "*", "\\*" },
            { "--", "-\\-" },
            { "__", "_\\_" },
            { "~~", "~\\~" },
            { "{", "\\{" },
            { "}", "\\}" },
            { "|", "\\|" }
    };

    @Override
    public <T> T visitText( TextNode node )
    {
        getOut().print( escape( node.getContent() ) );

        return null;
    }

    @Override
    public <T> T visitLineBreak( Node<ModelVisitor> node )
    {
        // Two breaks in a row would otherwise write an empty line, which WikiParser reads as a new
        // paragraph; the space keeps that line non-empty so it parses back as a line break.
        if ( node.getPrevious() instanceof SubSection.LineBreak ) {
            getOut().print( ' ' );
        }
        getOut().println();
        return null;
    }

    /**
     * Example: "a--b*c" becomes "a-\-b\*c", since "*" is replaced first and then "--" becomes
     * "-\-".
     */
    public static String escape( String source )
    {
        String escaped = source;

        for ( String[] fmt: FORMATS ) {
            if ( escaped.contains( fmt[0] ) ) {
                escaped = escaped.replace( fmt[0], fmt[1] );
            }
        }

        return escaped;
    }

    private <T> T visitFormat( Node<ModelVisitor> node, String code )
    {
        PrintWriter out = getOut();

        out.print( code );
        try {
            return NodeVisitor.visitChildren( this, node );
        } finally {
            out.print( code );
        }
    }

    @Override
    public <T> T visitBold( Node<ModelVisitor> node )
    {
        return visitFormat( node, "*" );
    }

    @Override
    public <T> T visitItalic( Node<ModelVisitor> node )
    {
        return visitFormat( node, "~~" );
    }

    @Override
    public <T> T visitStrike( Node<ModelVisitor> node )
    {
        return visitFormat( node, "--" );
    }

    @Override
    public <T> T visitUnderline( Node<ModelVisitor> node )
    {
        return visitFormat( node, "__" );
    }

    @Override
    public <T> T visitMacro( MacroNode node )
    {
        PrintWriter out = getOut();
        out.print( '{' );
        out.print( node.getName() );
        // Example: name "toc" with arguments "a" and "b|c" prints "{toc a|b\|c}".
        if ( node.hasArguments() ) {
            // The first argument is separated from the name by a space, the rest by '|'
            boolean first = true;
            for ( String arg: node.getArguments() ) {
                out.print( first ? ' ' : '|' );
                first = false;
                out.print( arg.replace( "|", "\\|" ) );
            }
        }
        out.print( '}' );

        // A macro with children gets a closing "{name}" after its body, the same string WikiParser
        // passes to parseMacro to mark the end of that body.
        if ( !node.isLeaf() ) {
            try {
                return NodeVisitor.visitChildren( this, node );
            } finally {
                out.print( '{' );
                out.print( node.getName() );
                out.print( '}' );
            }
        }
        return null;
    }

    @Override
    public <T> T visitTable( TableBlock.Table node )
    {
        getOut().println();
        return NodeVisitor.visitChildren( this, node );
    }

    @Override
    public <T> T visitTableRow( TableBlock.Row node )
    {
        // Rows with no cells print nothing, not even the leading '|'; each cell closes itself with
        // its own '|'.
        if ( !node.isLeaf() ) {
            getOut().print( '|' );
            try {
                return NodeVisitor.visitChildren( this, node );
            } finally {
                getOut().println();
            }
        }
        return null;
    }

    @Override
    public <T> T visitTableCell( TableBlock.Cell node )
    {
        PrintWriter out = getOut();
        TextAlignment alignment = node.getAlignment();
        // Left-aligned cells get one leading space and all others get two; trailing padding is one
        // space for left or right and two otherwise, so a right-aligned "x" prints "  x |".
        if ( alignment == TextAlignment.LEFT ) {
            out.print( ' ' );
        } else {
            out.print( "  " );
        }
        try {
            return NodeVisitor.visitChildren( this, node );
        } finally {
            if ( alignment == TextAlignment.LEFT || alignment == TextAlignment.RIGHT ) {
                out.print( ' ' );
            } else {
                out.print( "  " );
            }
            out.print( '|' );
        }
    }

    @Override
    public <T> T visitTableHeading( TableBlock.Heading node )
    {
        // A heading cell is the plain cell output prefixed with 'h', for example "h x |" for a
        // left-aligned cell holding "x".
        getOut().print( 'h' );
        return visitTableCell( node );
    }

    @Override
    public <T> T visitHeading( SubSection.HeadingNode node )
    {
        // A heading begins its own line, and its level is written as that many '1' characters.
        startLine();
        getOut().print( StringUtils.padString( '1', node.getLevel() ) + " " );
        try {
            return NodeVisitor.visitChildren( this, node );
        } finally {
            getOut().println();
        }
    }

    @Override
    public <T> T visitBulletPoint( Lists.BulletPoint node )
    {
        return visitList( node, node.getLevel(), '*', " " );
    }

    @Override
    public <T> T visitNumberedList( Lists.NumberedList node )
    {
        return visitList( node, node.getLevel(), '1', ". " );
    }

    /**
     * Writes level copies of marker and then end, for example a level-2 numbered item as "11. "
     * and a level-3 bullet as "*** ".
     */
    private <T> T visitList( Node<ModelVisitor> node, int level, char marker, String end )
    {
        PrintWriter out = getOut();

        startLine();
        for ( int i = 0; i < level; i++ ) {
            out.print( marker );
        }
        out.print( end );
        try {
            return NodeVisitor.visitChildren( this, node );
        } finally {
            startLine();
        }
    }

}
