package uk.org.synotra.template.services.text;

import java.io.IOException;

import net.jcip.annotations.ThreadSafe;

import uk.org.synotra.template.TemplateException;
import uk.org.synotra.template.model.Section;
import uk.org.synotra.template.model.SubSection;
import uk.org.synotra.template.util.AbstractParser;
import uk.org.synotra.util.node.Node;

/**
 * Text
 */
@ThreadSafe
public class TextParser
    extends AbstractParser
{
    public final static String EXPANSION_ENABLED = "expansion.enabled";
    public final static String INCLUDE_LINEBREAKS = "include.linebreaks";
    /**
     * Minimum lookahead of 2 characters, needed for the "\r\n" and "${" checks.
     */
    private final static int LAS = 2;

    private boolean expansionEnabled = false;
    private boolean includeLineBreaks = false;

    /**
     * Prepare the parser to run.
     *
     * @param node {@link Node} to parse
     * @return {@link Node}
     */
    @Override
    protected Node parseStart( final Node node )
        throws IOException, TemplateException
    {
        // Hints are read once per parse and default to false.
        this.expansionEnabled = getParsingHint( EXPANSION_ENABLED, false );
        this.includeLineBreaks = getParsingHint( INCLUDE_LINEBREAKS, false );
        return node;
    }

    @Override
    protected void parse( final Node node )
        throws IOException, TemplateException
    {
        boolean ret = false;
        // The loop stops once lineBreak or expansion returns true.
        while( !ret && buffer.getAvailable() > 0 )
        {
            // Lookahead is at least 2 characters and long enough for the longest terminator.
            char[] LA = new char[Math.max( LAS, maxTerminatorLength )];
            int las = buffer.copy( LA, LA.length );
            // If nothing could be copied, the loop stops even though characters were reported
            // available.
            if( las == 0 )
            {
                break;
            }

            // If node is terminating then stop
            if( isTerminator( LA ) )
            {
                return;
            }

            // Handle cr & lf
            if( !includeLineBreaks && LA[0] == '\n' )
            {
                ret = lineBreak( node, 1 );
                continue;
            }
            if( !includeLineBreaks && LA[0] == '\r' )
            {
                // A CRLF pair is consumed as a single break. A lone CR is consumed as one
                // character.
                if( las > 1 && LA[1] == '\n' )
                {
                    ret = lineBreak( node, 2 );
                }
                else
                {
                    ret = lineBreak( node, 1 );
                }
                continue;
            }

            // Handle ${...}
            if( expansionEnabled && las > 1 && LA[0] == '$' && LA[1] == '{' )
            {
                ret = expansion( node );
                continue;
            }

            // Use the default and add this to the current node.
            addChar( node, LA[0] );
        }
    }

    /*
     * Outside a Section a line break stops parsing of this node; inside one it is
     * consumed and added as a LineBreak child.
     */
    private boolean lineBreak( Node node,
                               int forward )
        throws IOException, TemplateException
    {
        if( !(node instanceof Section) )
        {
            // Returns without moving forward, so the break stays in the buffer for the enclosing
            // parser.
            return true;
        }
        buffer.moveForward( forward );
        add( node, new SubSection.LineBreak() );
        return false;
    }

}
