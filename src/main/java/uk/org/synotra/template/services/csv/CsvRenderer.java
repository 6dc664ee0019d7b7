/*
 * Writes the table model as CSV: visitTable marks rendering as inside a table, each row renders
 * its cells one at a time into a fresh StringWriter held in the writer field, and the text, line
 * break and paragraph visitors append to that writer. The row then escapes each cell's text, joins
 * the cells with commas and ends the line. Text outside a table is dropped.
 */
package uk.org.synotra.template.services.csv;

import java.io.PrintWriter;
import java.io.StringWriter;

import uk.org.synotra.template.model.ModelVisitor;
import uk.org.synotra.template.model.TableBlock;
import uk.org.synotra.template.model.TextNode;
import uk.org.synotra.template.util.StreamRenderer;
import uk.org.synotra.util.node.Node;
import uk.org.synotra.util.node.NodeVisitor;

/**
 * Simple renderer for CsvService
 */
public class CsvRenderer
        extends StreamRenderer
{

    private boolean inTable = false;
    private StringWriter writer;

    @Override
    protected void init()
    {
        inTable = false;
        writer = null;
    }

    @Override
    public <T> T visitTable(TableBlock.Table node)
    {
        inTable = true;
        try {
            return NodeVisitor.visitChildren(this, node);
        } finally {
            inTable = false;
        }
    }

    @Override
    public <T> T visitTableRow(TableBlock.Row node)
    {
        PrintWriter out = getOut();
        // Ret is used to catch a break in a cell.
        // We really should return the first non null return from the cells.
        T ret = null;

        // Not the 1st cell in the row (the separator goes before every later cell)
        boolean notFirst = false;
        for( Node<ModelVisitor> child: node.getChildren() )
        {
            // Each cell gets its own buffer, so the text visitors, which write to this field,
            // collect exactly that cell's content.
            writer = new StringWriter();
            T cRet = child.accept(this);
            if( ret == null )
            {
                ret = cRet;
            }
            String content = writer.toString();
            // A cell containing a quote is always quoted with its quotes doubled, e.g. say "hi"
            // becomes "say ""hi"""; otherwise quoting is needed only for a comma, a newline, or a
            // leading or trailing space.
            boolean escape = content.indexOf( '\"' ) > -1;
            if( escape )
            {
                content = content.replace( "\"", "\"\"" );
            }
            else
            {
                escape = content.indexOf( ',' ) > -1 || content.indexOf( '\n' ) > -1
                         || content.startsWith( " " ) || content.endsWith( " " );
            }
            if( notFirst )
            {
                out.print( ',' );
            }
            else
            {
                notFirst = true;
            }

            if( escape )
            {
                out.print( '\"' );
            }
            out.print( content );
            if( escape )
            {
                out.print( '\"' );
            }
        }
        out.println();
        return ret;
    }

    @Override
    public <T> T visitText(TextNode node)
    {
        if( inTable )
        {
            writer.write( node.getContent() );
        }
        return null;
    }

    @Override
    public <T> T visitLineBreak(Node<ModelVisitor> node)
    {
        if( inTable )
        {
            writer.write( '\n' );
        }
        return null;
    }

    @Override
    public <T> T visitParagraph(Node<ModelVisitor> node)
    {
        visitChildren( node );
        if( inTable )
        {
            // Each paragraph ends with a newline, so a cell holding a paragraph is quoted by the
            // row.
            writer.write( '\n' );
        }
        return null;
    }

}
