/*
 * Base for section-like nodes that carry document metadata and collect per-render visitor
 * callbacks. addCallback stores callbacks in the TemplateContext under this section, grouped by
 * weight in a TreeMap. visitCallbacks later replays them in ascending weight order, so callbacks
 * must be added before visitCallbacks runs with the same context. Block and MacroNode forward
 * their callbacks to an enclosing section, found by walking parents.
 */
package uk.org.synotra.template.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import uk.org.synotra.template.TemplateContext;
import uk.org.synotra.util.node.Node;

public abstract class Section
        extends CssNode
{

    private String title;
    private String author;
    private Date created;
    private Date modified;
    private String keywords;

    /**
     * Text metadata starts empty rather than null, and both dates start at construction time.
     */
    public Section()
    {
        this.title = "";
        this.author = "";
        this.created = new Date();
        this.modified = new Date();
        this.keywords = "";
    }

    public final String getAuthor()
    {
        return author;
    }

    public final void setAuthor( String author )
    {
        this.author = author;
    }

    public final Date getCreated()
    {
        return created;
    }

    public final void setCreated( Date created )
    {
        this.created = created;
    }

    public final String getKeywords()
    {
        return keywords;
    }

    public final void setKeywords( String keywords )
    {
        this.keywords = keywords;
    }

    public final Date getModified()
    {
        return modified;
    }

    public final void setModified( Date modified )
    {
        this.modified = modified;
    }

    public final String getTitle()
    {
        return title;
    }

    public final void setTitle( String title )
    {
        this.title = title;
    }

    /**
     * Includes the node itself: returns it if it is a Section, else the nearest Section ancestor,
     * or null when there is none.
     */
    public static Section getSection( Node node )
    {
        Node n = node;
        while( n != null && !(n instanceof Section) ) {
            n = n.getParent();
        }
        return Section.class.cast( n );
    }

    /**
     * Unlike getSection, a Section start is skipped first, so a section never finds itself.
     */
    public static Section getParentSection( Node node )
    {
        Node n = node;
        if( n instanceof Section ) {
            n = n.getParent();
        }
        while( n != null && !(n instanceof Section) ) {
            n = n.getParent();
        }
        return Section.class.cast( n );
    }

    public static class Document
            extends Section
    {

        @Override
        public <T> T accept( ModelVisitor visitor )
        {
            return visitor.visitDocument( this );
        }
    }

    public static class Block
            extends Section
    {

        @Override
        public <T> T accept( ModelVisitor visitor )
        {
            return visitor.visitBlock( this );
        }

        @Override
        public int addCallback( TemplateContext ctx, VisitorCallback c )
        {
            // Blocks keep no callbacks; they pass them to the enclosing section, which may itself
            // be a Block and forward again.
            return getParentSection( this ).addCallback( ctx, c );
        }
    }

    public interface VisitorCallback
    {

        <T> T visit( int index, ModelVisitor visitor );
        
        int getWeight();

        void visitFirst( ModelVisitor visitor );

        void visitLast( ModelVisitor visitor );
    }

    public int addCallback( TemplateContext ctx, VisitorCallback c )
    {
        // The callback state lives in the context, not the node, so separate renders of the same
        // tree keep separate callback lists.
        Map<Integer, List<VisitorCallback>> map = (Map<Integer, List<VisitorCallback>>) ctx.
                getReference( this );
        if( map == null ) {
            map = new TreeMap<>();
            ctx.setReference( this, map );
        }
        List<VisitorCallback> l = map.get( c.getWeight() );
        if( l == null ) {
            l = new ArrayList<>();
            map.put( c.getWeight(), l );
        }
        l.add( c );
        // Returns the position within its weight group, which equals the index later passed to
        // visit; two weight-5 callbacks get 0 and 1, while a lone weight-2 callback gets 0 and
        // runs before both.
        return l.size() - 1;
    }

    public void visitCallbacks( ModelVisitor visitor )
    {
        Map<Integer, List<VisitorCallback>> map = (Map<Integer, List<VisitorCallback>>) visitor.getContext().
                getReference( this );
        if( map == null ) {
            return;
        }

        // For each non-empty weight group, visitFirst goes to its first callback, visit to each in
        // insertion order, then visitLast to its last; a one-callback group receives all three.
        for( List<VisitorCallback> l : map.values() ) {
            if( !l.isEmpty() ) {
                l.get( 0 ).visitFirst( visitor );

                int idx = 0;
                for( VisitorCallback cb : l ) {
                    cb.visit( idx++, visitor );
                }

                l.get( l.size() - 1 ).visitLast( visitor );
            }
        }
    }
}
