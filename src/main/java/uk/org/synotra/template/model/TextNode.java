/*
 * Leaf text node that holds its content either in a growable buffer while it is being built or as
 * a cached string once read.
 */
package uk.org.synotra.template.model;

import uk.org.synotra.util.node.AbstractNode;

/**
 * A node that contains raw text
 */
public class TextNode
        extends AbstractNode<ModelVisitor>
{

    private StringBuilder sb;
    private String content;
    
    public static TextNode create(String content) {
        TextNode node = new TextNode();
        node.setContent(content);
        return node;
    }

    @Override
    public <T> T accept( ModelVisitor visitor )
    {
        return visitor.visitText( this );
    }

    public StringBuilder getBuffer()
    {
        // The buffer is created lazily on first use.
        if( sb == null ) {
            sb = new StringBuilder();
        }
        return sb;
    }

    public String getContent()
    {
        // The first read turns the buffer into the cached string and drops the buffer. Appends to
        // a later buffer are not seen while the cached string exists, and a node never given
        // content returns null.
        if( content == null && sb != null ) {
            content = sb.toString();
            sb = null;
        }
        return content;
    }

    public void setContent( String content )
    {
        // Resetting clears the cache so the next read reflects this value; null content throws
        // from the StringBuilder constructor.
        this.sb = new StringBuilder( content );
        this.content = null;
    }

    @Override
    public boolean canHaveChildren()
    {
        return false;
    }

    @Override
    protected void toStringImpl( StringBuilder sb )
    {
        sb.append( ",content=\"" ).append( getContent() ).append( '"' );
    }

}
