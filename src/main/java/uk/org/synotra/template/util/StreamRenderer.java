package uk.org.synotra.template.util;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import uk.org.synotra.template.LinkDefinition;
import uk.org.synotra.template.Renderer;
import uk.org.synotra.template.model.Formatting;
import uk.org.synotra.template.model.Lists;
import uk.org.synotra.template.model.ModelVisitor;
import uk.org.synotra.template.model.Section;
import uk.org.synotra.template.model.SubSection;
import uk.org.synotra.template.model.TextNode;
import uk.org.synotra.util.node.Node;

/**
 * Base for renderers that write text: text as it is, a line break as a new line, a paragraph after
 * a blank line, a heading or list item on a line of its own and a link as its label.
 */
public abstract class StreamRenderer
        extends ModelVisitor
        implements Renderer
{

    private final Map<String, Object> hints = new HashMap<>();
    private PrintWriter out;
    /**
     * True while nothing, or a new line, was written last.
     */
    private boolean lineStart;

    public PrintWriter getOut()
    {
        return out;
    }

    /**
     * Called before each render.
     */
    protected void init()
    {
    }

    @Override
    public void render( Section section, Writer writer )
            throws IOException
    {
        lineStart = true;
        out = new PrintWriter( new FilterWriter( writer )
        {
            @Override
            public void write( int c )
                    throws IOException
            {
                super.write( c );
                lineStart = c == '\n';
            }

            @Override
            public void write( char[] cbuf, int off, int len )
                    throws IOException
            {
                write( new String( cbuf, off, len ), 0, len );
            }

            @Override
            public void write( String str, int off, int len )
                    throws IOException
            {
                super.write( str, off, len );
                if( len > 0 ) {
                    lineStart = str.charAt( off + len - 1 ) == '\n';
                }
            }
        } );
        init();
        section.accept( this );
        out.flush();
        if( out.checkError() ) {
            throw new IOException( "Cannot write the rendered output" );
        }
    }

    @Override
    public <T> T visitText( TextNode node )
    {
        getOut().print( node.getContent() );
        return null;
    }

    @Override
    public <T> T visitLineBreak( Node<ModelVisitor> node )
    {
        getOut().println();
        return null;
    }

    @Override
    public <T> T visitParagraph( Node<ModelVisitor> node )
    {
        startLine();
        getOut().println();
        return visitChildren( node );
    }

    @Override
    public <T> T visitHeading( SubSection.HeadingNode node )
    {
        return visitLine( node );
    }

    @Override
    public <T> T visitBulletPoint( Lists.BulletPoint node )
    {
        return visitLine( node );
    }

    @Override
    public <T> T visitNumberedList( Lists.NumberedList node )
    {
        return visitLine( node );
    }

    /**
     * A rule has no text form: it only ends the line.
     */
    @Override
    public <T> T visitHorizontalRule( Node<ModelVisitor> node )
    {
        startLine();
        return null;
    }

    /**
     * Writes node's children on a line of their own. A nested item has already ended the line, so
     * no blank line follows it.
     */
    private <T> T visitLine( Node<ModelVisitor> node )
    {
        startLine();
        T ret = visitChildren( node );
        startLine();
        return ret;
    }

    /**
     * Ends the line written so far, unless nothing or a new line was written last.
     */
    protected void startLine()
    {
        if( !lineStart ) {
            getOut().println();
        }
    }

    /**
     * Writes the label node, else the label text, else the URI.
     */
    @Override
    public <T> T renderLink( LinkDefinition link )
    {
        if( link.isRender() ) {
            if( link.getLabelNode() instanceof Formatting.SimpleLink ) {
                ( (Formatting.SimpleLink) link.getLabelNode() ).visitLabel( this );
            }
            else if( link.isLabelVisitable() ) {
                link.getLabelNode().accept( this );
            }
            else {
                getOut().print( link.containsLabel() ? link.getLabel() : link.getUri() );
            }
        }
        return null;
    }

    /**
     * A complex link is rendered through the context, as a simple link.
     */
    @Override
    public <T> T visitComplexLink( Formatting.ComplexLink node )
    {
        if( getContext() != null ) {
            getContext().visitComplexLink( this, node.getChildren() );
        }
        return null;
    }

    @Override
    public void setRenderingHint( String name, Object value )
    {
        hints.put( name, value );
    }

    /**
     * @return the hint as a boolean, or defaultValue when it is not set
     */
    protected boolean getRenderingHint( String name, boolean defaultValue )
    {
        Object value = hints.get( name );
        return value == null ? defaultValue : Boolean.parseBoolean( value.toString() );
    }

}
