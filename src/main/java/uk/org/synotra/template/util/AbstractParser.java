package uk.org.synotra.template.util;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import uk.org.synotra.template.Parser;
import uk.org.synotra.template.TemplateException;
import uk.org.synotra.template.model.Formatting;
import uk.org.synotra.template.model.ModelVisitor;
import uk.org.synotra.template.model.Section;
import uk.org.synotra.template.model.TextNode;
import uk.org.synotra.util.io.BufferedCharReader;
import uk.org.synotra.util.node.Node;
import uk.org.synotra.util.string.ParserUtils;

/**
 * Base for parsers: the buffer, the terminators that end the current level, and the rules that
 * every parser shares.
 */
public abstract class AbstractParser
        implements Parser
{

    protected BufferedCharReader buffer;
    protected String[] terminator;
    protected int maxTerminatorLength;
    private final Map<String, Object> hints = new HashMap<>();
    /**
     * The TextNode that the current run of characters goes into; null once a terminator ends it.
     */
    private TextNode text;

    @Override
    public Section parse( Reader reader )
            throws IOException,
                   TemplateException
    {
        buffer = new BufferedCharReader( reader );
        setTerminator();
        Section.Document document = new Section.Document();
        parse( parseStart( document ) );
        return document;
    }

    @Override
    public void parse( Node node, BufferedCharReader content, String terminator )
            throws IOException,
                   TemplateException
    {
        String[] oldTerminator = this.terminator;
        buffer = content;
        try {
            setTerminator( terminator );
            parse( node );
        }
        finally {
            setTerminator( oldTerminator );
        }
    }

    /**
     * Prepares a parse of the whole input.
     *
     * @return the node to parse into
     */
    protected Node<ModelVisitor> parseStart( Node<ModelVisitor> node )
            throws IOException,
                   TemplateException
    {
        return node;
    }

    /**
     * Parses into node until the input, a terminator or a rule of the parser ends it.
     */
    protected abstract void parse( Node<ModelVisitor> node )
            throws IOException,
                   TemplateException;

    protected void parse( Node<ModelVisitor> parent, Node<ModelVisitor> child )
            throws IOException,
                   TemplateException
    {
        add( parent, child );
        parse( child );
    }

    protected Node<ModelVisitor> add( Node<ModelVisitor> parent, Node<ModelVisitor> child )
    {
        return parent.add( child );
    }

    /**
     * Adds c to the run of text at the end of node and moves one character on.
     */
    protected void addChar( Node<ModelVisitor> node, char c )
    {
        if( text == null || node.getLastChild() != text ) {
            text = new TextNode();
            node.add( text );
        }
        text.getBuffer().append( c );
        buffer.moveForward( 1 );
    }

    /**
     * True when the lookahead starts with a terminator, which also ends the current run of text.
     */
    protected boolean isTerminator( char[] lookahead )
    {
        if( terminator != null ) {
            for( String t : terminator ) {
                if( ParserUtils.startsWith( lookahead, 0, t ) ) {
                    text = null;
                    return true;
                }
            }
        }
        return false;
    }

    protected void setTerminator( String... terminator )
    {
        this.terminator = terminator;
        maxTerminatorLength = 0;
        if( terminator != null ) {
            for( String t : terminator ) {
                maxTerminatorLength = Math.max( maxTerminatorLength, t.length() );
            }
        }
    }

    /**
     * Reads "${name}" into an Expansion holding the TextNode name. Without a closing '}' the '$'
     * is text.
     */
    protected boolean expansion( Node<ModelVisitor> node )
    {
        char[] chars = new char[buffer.getAvailable()];
        buffer.copy( chars, chars.length );
        int end = ParserUtils.find( chars, 2, new char[]{ '}' } );
        if( end < 0 ) {
            addChar( node, '$' );
            return false;
        }
        Formatting.Expansion expansion = new Formatting.Expansion();
        expansion.add( TextNode.create( String.valueOf( chars, 2, end - 2 ) ) );
        add( node, expansion );
        buffer.moveForward( end + 1 );
        return false;
    }

    /**
     * Skips skip characters, then keeps the text up to end, unparsed, as one TextNode and steps
     * over end. Without end the rest of the input is kept.
     */
    public boolean verbatim( Node<ModelVisitor> node, int skip, String end )
    {
        buffer.moveForward( skip );
        char[] chars = new char[buffer.getAvailable()];
        buffer.copy( chars, chars.length );
        int pos = ParserUtils.find( chars, 0, end.toCharArray() );
        if( pos < 0 ) {
            pos = chars.length;
        }
        add( node, TextNode.create( String.valueOf( chars, 0, pos ) ) );
        buffer.moveForward( pos + end.length() );
        return false;
    }

    @Override
    public void setParsingHint( String name, Object value )
    {
        hints.put( name, value );
    }

    /**
     * @return the hint as a boolean, or defaultValue when it is not set
     */
    protected boolean getParsingHint( String name, boolean defaultValue )
    {
        Object value = hints.get( name );
        return value == null ? defaultValue : Boolean.parseBoolean( value.toString() );
    }

}
