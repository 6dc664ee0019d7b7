/*
 * Base visitor over the template model whose defaults walk container nodes' children and return
 * null for leaves, so a renderer overrides only the node types it emits. Headings and list items
 * visit their children and then call visitLineBreak on the node itself. Simple links are turned
 * into a LinkDefinition, checked by the context when one is set, and passed to renderLink. Macros
 * are delegated to the MacroManager singleton.
 */
package uk.org.synotra.template.model;

import uk.org.synotra.template.LinkDefinition;
import uk.org.synotra.template.TemplateContext;
import uk.org.synotra.template.macro.MacroManager;
import uk.org.synotra.util.node.Node;
import uk.org.synotra.util.node.NodeVisitor;

public abstract class ModelVisitor
        extends NodeVisitor<TemplateContext>
{

    public <T> T visitDocument( Section.Document document )
    {
        return visitChildren( this, document );
    }

    public <T> T visitBlock( Section.Block document )
    {
        return visitChildren( this, document );
    }

    /**
     * Text, line breaks, rules, complex links and expansions have no children to walk here, so
     * their defaults produce nothing.
     */
    public <T> T visitText( TextNode node )
    {
        return null;
    }

    public <T> T visitLineBreak( Node<ModelVisitor> node )
    {
        return null;
    }

    public <T> T visitParagraph( Node<ModelVisitor> node )
    {
        return visitChildren( this, node );
    }

    public <T> T visitBold( Node<ModelVisitor> node )
    {
        return visitChildren( this, node );
    }

    public <T> T visitItalic( Node<ModelVisitor> node )
    {
        return visitChildren( this, node );
    }

    public <T> T visitUnderline( Node<ModelVisitor> node )
    {
        return visitChildren( this, node );
    }

    public <T> T visitStrike( Node<ModelVisitor> node )
    {
        return visitChildren( this, node );
    }

    public <T> T visitHighlight( Node<ModelVisitor> node )
    {
        return visitChildren( this, node );
    }

    public <T> T visitHorizontalRule( Node<ModelVisitor> node )
    {
        return null;
    }

    public <T> T visitHeading( SubSection.HeadingNode node )
    {
        // Children first, then a trailing line break for the heading; the children's result wins,
        // and the line-break result is used only when the children give null. The two list methods
        // below follow the same pattern.
        T cRet = visitChildren( this, node );
        T lRet = visitLineBreak( node );
        return cRet == null ? lRet : cRet;
    }

    public <T> T visitNumberedList( Lists.NumberedList node )
    {
        T cRet = visitChildren( this, node );
        T lRet = visitLineBreak( node );
        return cRet == null ? lRet : cRet;
    }

    public <T> T visitBulletPoint( Lists.BulletPoint node )
    {
        T cRet = visitChildren( this, node );
        T lRet = visitLineBreak( node );
        return cRet == null ? lRet : cRet;
    }

    public <T> T visitTable( TableBlock.Table node )
    {
        return visitChildren( this, node );
    }

    public <T> T visitTableRow( TableBlock.Row node )
    {
        return visitChildren( this, node );
    }

    public <T> T visitTableCell( TableBlock.Cell node )
    {
        return visitChildren( this, node );
    }
    
    public <T> T visitTableHeading( TableBlock.Heading node )
    {
        return visitChildren( this, node );
    }

    public <T> T visitMacro( MacroNode node )
    {
        // Expansion is not done here; the shared MacroManager receives this visitor along with the
        // node.
        return MacroManager.getInstance().visitMacro( this, node );
    }

    public <T> T visitSimpleLink( Formatting.SimpleLink node )
    {
        if( !node.isLeaf() ) {
            Node<ModelVisitor> uriNode = node.getUri();
            // Only a text node as the last child gives a target; any other shape, like a leaf
            // link, returns null.
            if( uriNode instanceof TextNode ) {
                LinkDefinition link = new LinkDefinition( ((TextNode) uriNode).getContent(), node );

                // Validation is skipped when the visitor has no context, but the link is still
                // rendered.
                TemplateContext ctx = getContext();
                if( ctx != null ) {
                    ctx.validateLink( link );
                }

                return renderLink( link );
            }
        }
        return null;
    }

    /**
     * The default rendering returns null; subclasses override it to emit the link.
     */
    public <T> T renderLink( LinkDefinition link )
    {
        return null;
    }

    public <T> T visitComplexLink( Formatting.ComplexLink node )
    {
        return null;
    }

    public <T> T visitExpansion( Formatting.Expansion node )
    {
        return null;
    }
}
