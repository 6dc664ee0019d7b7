/*
 * Renders the document model into an XHTML DOM through the DomRenderer helpers, mapping each node
 * type to an element: paragraphs to p, headings to h plus the level, formatting to strong, em, u
 * or a classed span, and tables to table, tr, td and th. Most container visitors skip leaf nodes,
 * so empty formatting yields no element. Attributes go on the element that visitChildren returns
 * once its children are rendered. Links and lists descend with addElement and leave with moveUp,
 * and visitList can leave its element open so that adjacent lists share it.
 */
package uk.org.synotra.template.services.html;

import org.w3c.dom.Element;

import uk.org.synotra.template.LinkDefinition;
import uk.org.synotra.template.TemplateContext;
import uk.org.synotra.template.model.CssNode;
import uk.org.synotra.template.model.Formatting;
import uk.org.synotra.template.model.Lists;
import uk.org.synotra.template.model.ModelVisitor;
import uk.org.synotra.template.model.Section;
import uk.org.synotra.template.model.SubSection;
import uk.org.synotra.template.model.TableBlock;
import uk.org.synotra.template.model.TextNode;
import uk.org.synotra.template.util.DomRenderer;
import uk.org.synotra.util.graphics.TextAlignment;
import uk.org.synotra.util.node.Node;
import uk.org.synotra.util.string.StringUtils;

public class XHtmlRenderer
        extends DomRenderer
{

    public void render(Section doc, Section.Document domDoc)
    {
        throw new UnsupportedOperationException( "Not yet implemented" );
    }

    /**
     * Vist a Text node. Sub nodes are ignored
     *
     * @param node the text node
     * @return a node or null
     */
    @Override
    public <T> T visitText(TextNode node)
    {
        String text = node.getContent();
        // Empty text adds no DOM text node.
        if( StringUtils.isStringNotEmpty( text ) )
        {
            addTextNode( text );
        }
        return null;
    }

    /**
     * A line break
     */
    @Override
    public <T> T visitLineBreak(Node<ModelVisitor> node)
    {
        Node<ModelVisitor> prev = node.getPrevious();
        // A br is emitted only after a preceding sibling that is not a SubSection, so a break at
        // the start of its parent or right after a SubSection node adds no extra space.
        if( prev != null && !(prev instanceof SubSection) )
        {
            addElement( getCurrentNode(), "br" );
        }
        return null;
    }

    /**
     * A part of a paragraph. p tags are used for vertical spacing then
     * @param node the paragraph to visit
     * @return a node or null
     */
    @Override
    public <T> T visitParagraph(Node<ModelVisitor> node)
    {
        if( !node.isLeaf() )
        {
            // Empty paragraphs produce no p element; non-empty ones get the para class.
            visitChildren( node, "p" ).setAttribute( "class", "para" );
        }
        return null;
    }

    /**
     * A heading
     * @param node the html heading node
     * @return a node or null
     */
    @Override
    public <T> T visitHeading(SubSection.HeadingNode node)
    {
        if( !node.isLeaf() )
        {
            // The tag name is formatted from the level, e.g. level 2 gives h2.
            visitChildren( node, "h%d", node.getLevel() );
        }
        return null;
    }

    @Override
    public <T> T visitBold(Node<ModelVisitor> node)
    {
        if( !node.isLeaf() )
        {
            visitChildren( node, "strong" );
        }
        return null;
    }

    @Override
    public <T> T visitItalic(Node<ModelVisitor> node)
    {
        if( !node.isLeaf() )
        {
            visitChildren( node, "em" );
        }
        return null;
    }

    @Override
    public <T> T visitHighlight(Node<ModelVisitor> node)
    {
        if( !node.isLeaf() )
        {
            Element e = visitChildren( node, "span" );
            e.setAttribute( "class", "highlight" );
        }
        return null;
    }

    @Override
    public <T> T visitStrike(Node<ModelVisitor> node)
    {
        if( !node.isLeaf() )
        {
            Element e = visitChildren( node, "span" );
            e.setAttribute( "class", "strike" );
        }
        return null;
    }

    @Override
    public <T> T visitUnderline(Node<ModelVisitor> node)
    {
        if( !node.isLeaf() )
        {
            visitChildren( node, "u" );
        }
        return null;
    }

    @Override
    public <T> T visitHorizontalRule(Node<ModelVisitor> node)
    {
        addElement( getCurrentNode(), "hr" );
        return null;
    }

    @Override
    public <T> T renderLink(LinkDefinition link)
    {
        if( link.isRender() )
        {
            // The anchor becomes the current node so the label renders inside it, and the moveUp
            // below leaves it; without isRender nothing is emitted.
            addElement( "a" );
            setAttribute( "href", link.getUri() );
            if( link.isLabelVisitable() )
            {
                Node<ModelVisitor> node = link.getLabelNode();
                // A SimpleLink label is rendered through visitLabel rather than accept; any other
                // label node is visited normally.
                if( node instanceof Formatting.SimpleLink )
                {
                    ((Formatting.SimpleLink) node).visitLabel( this );
                }
                else
                {
                    node.accept( this );
                }
            }
            else
            {
                // Without a visitable label the plain label text is used, falling back to the URI
                // itself as the link text.
                if( link.containsLabel() )
                {
                    addTextNode( link.getLabel() );
                }
                else
                {
                    addTextNode( link.getUri() );
                }
            }
            moveUp();
        }
        return null;
    }

    @Override
    public <T> T visitComplexLink(Formatting.ComplexLink node)
    {
        if( !node.isLeaf() )
        {
            TemplateContext ctx = getContext();
            // Complex links are rendered entirely by the context; without a context they produce
            // nothing.
            if( ctx != null )
            {
                ctx.visitComplexLink( this, node.getChildren() );
            }
        }
        return null;
    }

    @Override
    public <T> T visitExpansion(Formatting.Expansion node)
    {
        if( !node.isLeaf() )
        {
            // The first child must be a TextNode holding the source text; the context expands it
            // when there is one, and otherwise it is emitted unchanged.
            String source = ( (TextNode)node.getChildAt( 0 ) ).getContent();
            if( StringUtils.isStringNotEmpty( source ) )
            {
                TemplateContext ctx = getContext();
                addTextNode( ctx == null ? source : ctx.expand( source ) );
            }
        }
        return null;
    }

    @Override
    public <T> T visitBulletPoint(Lists.BulletPoint node)
    {
        visitList( node, "ul" );
        return null;
    }

    @Override
    public <T> T visitNumberedList(Lists.NumberedList node)
    {
        visitList( node, "ol" );
        return null;
    }

    /**
     * Opens a ul or ol only for the first list in a run of adjacent siblings of the same list
     * class and closes it only after the last, so three BulletPoint siblings each holding one text
     * child render as one ul with three li elements. The style class comes from the first list of
     * the run.
     */
    protected void visitList(Lists node, String name)
    {
        if( node.isLeaf() )
        {
            return;
        }

        Class clazz = node.getClass();
        Node<ModelVisitor> prev = node.getPrevious();
        Node<ModelVisitor> next = node.getNext();

        // If the previous node is a list of the same type then visit the children
        // on the current node, else add the list name
        if( prev == null || !prev.getClass().isAssignableFrom( clazz ) )
        {
            Element listElement = addElement( name );
            Lists.Style listStyle = node.getStyle();
            if( listStyle == Lists.Style.STAR )
            {
                listElement.setAttribute( "class", "star" );
            }
            else if( listStyle == Lists.Style.ALPHA )
            {
                listElement.setAttribute( "class", "alpha" );
            }
        }

        // Now visit each child.
        boolean inChild = false;
        // Runs of non-list children share one li, and a nested list closes any open li and is
        // rendered directly inside this list element, so text, nested list, text gives li, nested
        // list, li.
        for( Node<ModelVisitor> child: node.getChildren() )
        {
            if( child instanceof Lists )
            {
                if( inChild )
                {
                    moveUp();
                    inChild = false;
                }
                child.accept( this );
            }
            else
            {
                if( !inChild )
                {
                    addElement( "li" );
                    inChild = true;
                }
                child.accept( this );
            }
        }
        if( inChild )
        {
            moveUp();
        }

        // And if there isn't any following list, move back up the DOM hierarchy
        if( next == null || !next.getClass().isAssignableFrom( clazz ) )
        {
            moveUp();
        }
    }

    /**
     * Copies the node's inline style and class onto the element, skipping empty values.
     */
    public void addCss(Element e,
                       CssNode node)
    {
        if( StringUtils.isStringNotEmpty( node.getStyle() ) )
        {
            e.setAttribute( "style", node.getStyle() );
        }
        if( StringUtils.isStringNotEmpty( node.getClazz() ) )
        {
            e.setAttribute( "class", node.getClazz() );
        }

    }

    @Override
    public <T> T visitTable(TableBlock.Table node)
    {
        Element e = visitChildren( node, "table" );
        addCss( e, node );
        // The border is written only when it is zero or more, so a negative value leaves the
        // attribute off.
        if( node.getBorder() > -1 )
        {
            e.setAttribute( "border", String.valueOf( node.getBorder() ) );
        }
        return null;
    }

    @Override
    public <T> T visitTableRow(TableBlock.Row node)
    {
        addCss( visitChildren( node, "tr" ), node );
        return null;
    }

    @Override
    public <T> T visitTableCell(TableBlock.Cell node)
    {
        visitTableCell( node, "td" );
        return null;
    }

    @Override
    public <T> T visitTableHeading(TableBlock.Heading node)
    {
        visitTableCell( node, "th" );
        return null;
    }

    /**
     * Shared by td and th: spans are written only when above 1, and only centre (either spelling)
     * and right alignment set an align attribute; other alignments leave it off.
     */
    protected void visitTableCell(TableBlock.Cell node,
                                  String name)
    {
        Element e = visitChildren( node, name );
        addCss( e, node );
        if( node.getColSpan() > 1 )
        {
            e.setAttribute( "colspan", String.valueOf( node.getColSpan() ) );
        }
        if( node.getRowSpan() > 1 )
        {
            e.setAttribute( "rowspan", String.valueOf( node.getRowSpan() ) );
        }
        if( node.getAlignment() == TextAlignment.CENTER || node.getAlignment() == TextAlignment.CENTRE )
        {
            e.setAttribute( "align", "center" );
        }
        else if( node.getAlignment() == TextAlignment.RIGHT )
        {
            e.setAttribute( "align", "right" );
        }
    }

}
