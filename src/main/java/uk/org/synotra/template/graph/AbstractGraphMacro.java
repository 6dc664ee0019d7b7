/*
 * Turns a macro's body text into a Graph tree, then lays it out and draws it when the macro is
 * visited. In the body, '(' opens a node and ')' closes it; nodes can nest, and '[' starts a
 * node's key=value properties, separated by '|' and ended by ']'. A backslash escapes the
 * character after it, and the terminator string ends the body. At visit time the layout named by
 * the "layout" property, or the default, positions the tree. The subclass's renderer then visits
 * the children before the call goes on to the base macro.
 */
package uk.org.synotra.template.graph;

import java.io.IOException;

import uk.org.synotra.template.Parser;
import uk.org.synotra.template.TemplateException;
import uk.org.synotra.template.graph.layout.GraphBounds;
import uk.org.synotra.template.macro.AbstractMacro;
import uk.org.synotra.template.model.MacroNode;
import uk.org.synotra.template.model.ModelVisitor;
import uk.org.synotra.template.model.graph.Graph;
import uk.org.synotra.template.model.graph.GraphNode;
import uk.org.synotra.util.io.BufferedCharReader;
import uk.org.synotra.util.node.NodeVisitor;
import uk.org.synotra.util.string.ParserUtils;
import uk.org.synotra.util.string.StringUtils;
import uk.org.synotra.util.visitor.Visitor;

/**
 * Base class for a Graph based macro.
 *
 */
public abstract class AbstractGraphMacro
    extends AbstractMacro
{

    @Override
    public final void parseMacro( final Parser parser,
                                  final MacroNode node,
                                  final BufferedCharReader content,
                                  final String terminator )
        throws IOException, TemplateException
    {
        // The Graph becomes a child of the macro node, which is why getGraphBounds later reads it
        // from getFirstChild.
        Graph graph = (Graph) node.add( new Graph() );

        parseGraph( graph, parser, content, terminator );
    }

    private void parseGraph( final Graph graph,
                             final Parser parser,
                             final BufferedCharReader content,
                             final String terminator )
        throws IOException, TemplateException
    {
        // The lookahead must hold the whole terminator for the startsWith test, and at least two
        // characters so an escape and the character it protects are seen together.
        int LAS = Math.max( 2, terminator.length() );
        char[] LA = new char[LAS];
        int las = 0;

        // Each pass peeks at up to LAS characters, with las as the count copied. The loop moves
        // the reader forward itself and ends when input runs out or the terminator is met.
        while( content.getAvailable() > 0 && (las = content.copy( LA, LAS )) > 0 ) {
            if( LA[0] == '\\' && las > 1 ) {
                // Outside any node an escaped pair is skipped and dropped, so text between nodes
                // never reaches the model.
                content.moveForward( 2 );
            }
            else if( LA[0] == '(' ) {
                content.moveForward( 1 );
                GraphNode n = (GraphNode) graph.add( new GraphNode() );
                parseNode( n, parser, content, terminator );
            }
            else if( ParserUtils.startsWith( LA, 0, terminator ) ) {
                // Only this top level consumes the terminator. Nested parseNode and parseProperty
                // calls stop in front of it so that control returns here.
                content.moveForward( terminator.length() );
                break;
            }
            else {
                content.moveForward( 1 );
            }
        }
    }

    private void parseNode( final GraphNode node,
                            final Parser parser,
                            final BufferedCharReader content,
                            final String terminator )
        throws IOException, TemplateException
    {
        StringBuilder text = new StringBuilder();

        int LAS = Math.max( 2, terminator.length() );
        char[] LA = new char[LAS];
        int las = 0;

        while( content.getAvailable() > 0 && (las = content.copy( LA, LAS )) > 0 ) {
            // A backslash with nothing after it fails this test and falls through to the later
            // branches, so at the end of input it is kept as plain text.
            if( LA[0] == '\\' && las > 1 ) {
                text.append( LA[1] );
                content.moveForward( 2 );
            }
            else if( LA[0] == '(' ) {
                content.moveForward( 1 );
                GraphNode n = (GraphNode) node.add( new GraphNode() );
                parseNode( n, parser, content, terminator );
            }
            else if( LA[0] == ')' ) {
                content.moveForward( 1 );
                break;
            }
            else if( LA[0] == '[' ) {
                content.moveForward( 1 );
                // Properties are attached to the current node and do not add to its text; after
                // ']' the node's text continues.
                parseProperty( node, parser, content, terminator );
            }
            else if( ParserUtils.startsWith( LA, 0, terminator ) ) {
                // Stop without consuming the terminator
                break;
            }
            else {
                text.append( LA[0] );
                content.moveForward( 1 );
            }
        }

        // The text is set once the node closes, so text before and after child nodes is joined.
        // For example, "(a(b)c)" gives the outer node "ac" and the child "b".
        node.setText( StringUtils.normaliseKeepLinefeed( text.toString() ) );
    }

    private void parseProperty( final GraphNode node,
                                final Parser parser,
                                final BufferedCharReader content,
                                final String terminator )
        throws IOException, TemplateException
    {
        StringBuilder text = new StringBuilder();
        // The key stays null until the first '='. Later '=' characters become part of the value,
        // so "[k=a=b]" stores k -> "a=b".
        String key = null;

        int LAS = Math.max( 2, terminator.length() );
        char[] LA = new char[LAS];
        int las = 0;

        while( content.getAvailable() > 0 && (las = content.copy( LA, LAS )) > 0 ) {
            if( LA[0] == '\\' && las > 1 ) {
                text.append( LA[1] );
                content.moveForward( 2 );
            }
            else if( LA[0] == '=' && key == null ) {
                key = text.toString();
                text.setLength( 0 );
                content.moveForward( 1 );
            }
            else if( LA[0] == '|' ) {
                // The separator resets the key to null, so the next pair needs its own '='.
                key = setProperty( node, key, text, content );
            }
            else if( LA[0] == ']' ) {
                key = setProperty( node, key, text, content );
                // terminate loop
                break;
            }
            else if( ParserUtils.startsWith( LA, 0, terminator ) ) {
                // terminate loop
                break;
            }
            else {
                text.append( LA[0] );
                content.moveForward( 1 );
            }
        }
    }

    /**
     * Stores one pair and consumes the '|' or ']' that triggered it. An empty value falls back to
     * the key, so "[w=3|flag=]" stores w -> "3" and flag -> "flag".
     */
    private String setProperty( final GraphNode node,
                                final String key,
                                final StringBuilder value,
                                final BufferedCharReader content )
        throws IOException
    {
        node.getProperties().put( StringUtils.normalise( key ),
                                  StringUtils.normaliseKeepLinefeed( value.length() == 0 ? key : value.toString() ) );
        value.setLength( 0 );
        content.moveForward( 1 );
        // Returning null lets the caller clear its key with the same assignment.
        return null;
    }

    /**
     * Yields 0 when the "width" property is missing, empty or not an integer (for example "12px").
     * The GraphRenderer constructor treats 0 as unset and derives that side from the bounds.
     */
    protected final int getImageWidth( final MacroNode node )
    {
        int width = 0;
        String strWidth = node.get( "width" );
        if( StringUtils.isStringNotEmpty( strWidth ) ) {
            try {
                width = Integer.parseInt( strWidth );
            }
            catch( Exception ex ) {
                width = 0;
            }
        }

        return width;
    }

    /**
     * The first child is the Graph that parseMacro added, so the bounds cover the parsed tree.
     */
    protected final GraphBounds getGraphBounds( final Visitor visitor, final MacroNode node )
    {
        return GraphBounds.getInstance( visitor, node.getFirstChild() );
    }

    /**
     * Same rule as getImageWidth for the "height" property: a missing or unreadable value gives 0.
     */
    protected final int getImageHeight( final MacroNode node )
    {
        int height = 0;
        String strHeight = node.get( "height" );
        if( StringUtils.isStringNotEmpty( strHeight ) ) {
            try {
                height = Integer.parseInt( strHeight );
            }
            catch( Exception ex ) {
                height = 0;
            }
        }

        return height;
    }

    @Override
    public <T> T visitMacro( final ModelVisitor visitor,
                             final MacroNode node )
    {
        // Without children there is no parsed graph, so neither layout nor rendering runs, and
        // null is returned without calling the base method.
        if( node.isLeaf() ) {
            return null;
        }

        // The layout runs before the renderer is obtained and before any child is visited.
        layout( visitor, node );

        GraphRenderer renderer = getGraphRenderer( visitor, node );

        // Render the graph
        NodeVisitor.visitChildren( renderer, node );

        return super.visitMacro( visitor, node );
    }

    protected abstract GraphRenderer getGraphRenderer( final ModelVisitor visitor, final MacroNode node );

    protected void layout( final ModelVisitor visitor, final MacroNode node )
    {
        // Try getting layout from the node if possible. If not use the default
        GraphLayout layout = getDefaultLayout();
        String strLayout = node.get( "layout" );
        if( StringUtils.isStringNotEmpty( strLayout ) ) {
            // A non-empty "layout" value is passed to the default layout's getLayout, which
            // chooses the layout used instead of the default.
            layout = layout.getLayout( strLayout );
        }

        // Layout the tree
        layout.layout( visitor, node );
    }

    protected abstract GraphLayout getDefaultLayout();
}
