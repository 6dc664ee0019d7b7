package uk.org.synotra.template.util;

import java.io.IOException;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uk.org.synotra.template.Renderer;
import uk.org.synotra.template.model.ModelVisitor;
import uk.org.synotra.template.model.Section;
import uk.org.synotra.util.node.Node;

/**
 * Base for renderers that build an XHTML DOM, with a cursor on the element being written, and
 * write it out when the section is done.
 */
public abstract class DomRenderer
        extends ModelVisitor
        implements Renderer
{

    private Document document;
    private org.w3c.dom.Node currentNode;

    @Override
    public void render( Section section, Writer writer )
            throws IOException
    {
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            currentNode = document;
            addElement( "html" ).setAttribute( "xmlns", "http://www.w3.org/1999/xhtml" );
            addElement( "head" );
            addElement( "title" );
            addTextNode( section.getTitle() );
            moveUp();
            moveUp();
            addElement( "body" );
            section.accept( this );

            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty( OutputKeys.METHOD, "xml" );
            transformer.setOutputProperty( OutputKeys.ENCODING, "UTF-8" );
            transformer.transform( new DOMSource( document ), new StreamResult( writer ) );
        }
        catch( ParserConfigurationException | TransformerException ex ) {
            throw new IOException( ex.getMessage(), ex );
        }
    }

    /**
     * The document's callbacks, such as footnotes, follow its children.
     */
    @Override
    public <T> T visitDocument( Section.Document node )
    {
        T ret = visitChildren( node );
        node.visitCallbacks( this );
        return ret;
    }

    /**
     * XHTML output takes no rendering hints.
     */
    @Override
    public void setRenderingHint( String name, Object value )
    {
    }

    public org.w3c.dom.Node getCurrentNode()
    {
        return currentNode;
    }

    /**
     * Appends a new element to the current node and makes it current.
     */
    public Element addElement( String name )
    {
        Element e = addElement( currentNode, name );
        currentNode = e;
        return e;
    }

    /**
     * Appends a new element to parent; the current node stays as it is.
     */
    public Element addElement( org.w3c.dom.Node parent, String name )
    {
        Element e = document.createElement( name );
        parent.appendChild( e );
        return e;
    }

    public void moveUp()
    {
        currentNode = currentNode.getParentNode();
    }

    public void setAttribute( String name, String value )
    {
        ( (Element) currentNode ).setAttribute( name, value );
    }

    /**
     * Appends text to the current node, formatted with String.format when there are args.
     */
    public void addTextNode( String format, Object... args )
    {
        currentNode.appendChild( document.createTextNode( args.length == 0 ? format : String.format( format, args ) ) );
    }

    /**
     * Renders the children of node inside a new element named by formatting name with args.
     *
     * @return the element
     */
    public Element visitChildren( Node<ModelVisitor> node, String name, Object... args )
    {
        Element e = addElement( args.length == 0 ? name : String.format( name, args ) );
        try {
            visitChildren( node );
        }
        finally {
            moveUp();
        }
        return e;
    }

}
