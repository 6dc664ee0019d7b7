/*
 * Reads a table macro's body line by line into a TableBlock.Table under the macro node, with one
 * row per line that starts with '|' and one cell per run of text ended by '|'. Lines without a
 * leading '|' are skipped. Rendering visits the built children.
 */
package uk.org.synotra.template.macro.book;

import java.io.IOException;

import uk.org.synotra.annotations.Copyright;
import uk.org.synotra.annotations.License;
import uk.org.synotra.template.Parser;
import uk.org.synotra.template.TemplateException;
import uk.org.synotra.template.annotations.Macro;
import uk.org.synotra.template.annotations.MacroBody;
import uk.org.synotra.template.macro.AbstractMacro;
import uk.org.synotra.template.model.MacroNode;
import uk.org.synotra.template.model.ModelVisitor;
import uk.org.synotra.template.model.TableBlock;
import uk.org.synotra.template.model.TextNode;
import uk.org.synotra.util.graphics.TextAlignment;
import uk.org.synotra.util.io.BufferedCharReader;
import uk.org.synotra.util.node.NodeVisitor;

/**
 * A table, as CsvParser builds it and WikiRenderer writes it: one row a line, "| a |h b |", where
 * 'h' marks a heading cell and the padding gives the alignment (" x |" left, "  x |" right,
 * "  x  |" centre).
 */
@Macro( name = "table",
        description = "Display a table",
        author = "Alex Writer",
        body = MacroBody.REQUIRED )
@Copyright( author = "Alex Writer" )
@License( name = "GPL", version = "3 + Class Path Excemption" )
public class TableMacro
        extends AbstractMacro
{

    @Override
    public void parseMacro( Parser parser,
                            MacroNode node,
                            BufferedCharReader content,
                            String terminator )
            throws IOException,
                   TemplateException
    {
        TableBlock.Table table = (TableBlock.Table) node.add( new TableBlock.Table() );
        // Both \n and \r\n end a line, so a '\r' never sits in a cell.
        for( String line : getBody( content, terminator ).toString().split( "\r?\n" ) ) {
            if( !line.startsWith( "|" ) ) {
                continue;
            }
            TableBlock.Row row = table.addRow();
            StringBuilder cell = null;
            boolean heading = false;
            for( int i = 1; i < line.length(); i++ ) {
                char c = line.charAt( i );
                // A cell starts at the first character after a '|'. An 'h' there marks a heading
                // and is not kept, so "|h b |" gives the heading " b ". Text after the last '|'
                // never reaches addCell and is dropped.
                if( cell == null ) {
                    cell = new StringBuilder();
                    heading = c == 'h';
                    if( heading ) {
                        continue;
                    }
                }
                // A backslash makes the next character literal, so "\|" puts a '|' inside a cell.
                // A backslash that ends the line is kept as itself.
                if( c == '\\' && i + 1 < line.length() ) {
                    cell.append( line.charAt( ++i ) );
                }
                else if( c == '|' ) {
                    addCell( row, cell.toString(), heading );
                    cell = null;
                }
                else {
                    cell.append( c );
                }
            }
        }
    }

    private void addCell( TableBlock.Row row,
                          String cell,
                          boolean heading )
    {
        TableBlock.Cell c = heading ? row.addHeading() : row.addCell();
        // A blank cell still takes its place in the row, but gets no text or alignment.
        if( !cell.trim().isEmpty() ) {
            c.add( TextNode.create( cell.trim() ) );
            // Alignment comes from the untrimmed padding: " x " is LEFT (one leading space), "  x
            // " is RIGHT and "  x  " is CENTER.
            c.setAlignment( !cell.startsWith( "  " ) ? TextAlignment.LEFT
                            : cell.endsWith( "  " ) ? TextAlignment.CENTER : TextAlignment.RIGHT );
        }
    }

    @Override
    public <T> T visitMacro( ModelVisitor visitor,
                             MacroNode node )
    {
        return NodeVisitor.visitChildren( visitor, node );
    }

}
