/*
 * Parses RFC4180 style CSV into a table model: parseStart wraps a new Table in a "table" macro
 * node and returns it, and parse then recurses from table to row to cell over a small lookahead
 * window on the shared buffer. A level returns without consuming input it does not own, such as a
 * comma inside a cell or an unquoted line break, and its caller then handles that same character.
 */
package uk.org.synotra.template.services.csv;

import java.io.IOException;

import net.jcip.annotations.ThreadSafe;

import uk.org.synotra.template.TemplateException;
import uk.org.synotra.template.model.MacroNode;
import uk.org.synotra.template.model.ModelVisitor;
import uk.org.synotra.template.model.Section;
import uk.org.synotra.template.model.SubSection;
import uk.org.synotra.template.model.TableBlock;
import uk.org.synotra.template.util.AbstractParser;
import uk.org.synotra.util.node.Node;

/**
 * Simple RFC4180 compliant parser
 */
@ThreadSafe
public class CsvParser
        extends AbstractParser
{

    /**
     * Max lookahead
     */
    private static final int LAS = 2;
    /**
     * True between an opening and a closing quote; it decides whether commas and line breaks are
     * data or separators, and it carries across the table, row and cell levels.
     */
    private boolean inQuote;

    @Override
    protected Node<ModelVisitor> parseStart(Node<ModelVisitor> node)
            throws IOException, TemplateException
    {
        Node<ModelVisitor> tableMacro = node.add(new MacroNode("table"));
        TableBlock.Table table = (TableBlock.Table) tableMacro.add(new TableBlock.Table());
        inQuote = false;
        return table;
    }

    @Override
    protected void parse(Node<ModelVisitor> node)
            throws IOException, TemplateException
    {
        boolean ret = false;
        while( !ret && buffer.getAvailable() > 0 )
        {
            // Large enough for a two-character lookahead (CRLF or a doubled quote) and for a whole
            // terminator; copy reads without consuming, and las is smaller near the end of input.
            char[] LA = new char[Math.max(LAS, maxTerminatorLength)];
            int las = buffer.copy(LA, LA.length);

            if( las == 0 )
            {
                return;
            }

            if( node instanceof TableBlock.Table && isTerminator(LA) )
            {
                return;
            }

            if( LA[0] == '\n' )
            {
                ret = lineBreak(node, 1);
            }
            else if( las > 1 && LA[0] == '\r' && LA[1] == '\n' )
            {
                ret = lineBreak(node, 2);
            }
            else if( !inQuote && LA[0] == ',' && !( node instanceof TableBlock.Table ) )
            {
                // Only the row consumes a comma. A cell returns on it, so the row skips it and
                // starts the next cell, which may be empty. A leading comma gives an empty first cell.
                if( node instanceof TableBlock.Row )
                {
                    if( node.childCount() > 0 )
                    {
                        buffer.moveForward( 1 );
                    }
                    parse(node, new TableBlock.Cell());
                }
                else
                {
                    return;
                }
            }
            else if( LA[0] == '"' && (!inQuote || las == 1 || (las > 1 && LA[1] != '"')) )
            {
                inQuote = !inQuote;
                buffer.moveForward( 1 );
            }
            else if( node instanceof TableBlock.Table )
            {
                parse(node, new TableBlock.Row());
            }
            else if( node instanceof TableBlock.Row )
            {
                parse(node, new TableBlock.Cell());
            }
            else if( inQuote && las > 1 && LA[0] == '"' && LA[1] == '"' )
            {
                addChar(node, '"');
                buffer.moveForward( 1 );
            }
            else
            {
                addChar(node, LA[0]);
            }
        }
    }

    /**
     * Returns true when this level must hand the break back to its caller without consuming it.
     * Unquoted, cells and rows return until the table consumes the break as the row separator;
     * quoted, levels return until a Section consumes it and stores a LineBreak.
     */
    private boolean lineBreak(Node<ModelVisitor> node, int forward)
            throws IOException, TemplateException
    {
        if( inQuote )
        {
            if( node instanceof Section )
            {
                buffer.moveForward( forward );
                add(node, new SubSection.LineBreak());
            }
            else
            {
                return true;
            }
        }
        else
        {
            if( node instanceof TableBlock.Table )
            {
                buffer.moveForward( forward );
            }
            else
            {
                return true;
            }
        }
        return false;
    }

}
