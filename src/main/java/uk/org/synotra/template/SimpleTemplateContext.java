/*
 * Keeps properties, references and id counters in three separate hash maps, so a property and a
 * reference with the same key do not clash. Links are checked for a blank URI, and complex links
 * are turned into simple ones from their child nodes.
 */
package uk.org.synotra.template;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.org.synotra.template.model.ModelVisitor;
import uk.org.synotra.template.model.TextNode;
import uk.org.synotra.util.node.Node;
import uk.org.synotra.util.string.StringUtils;

/**
 * A TemplateContext held in maps.
 */
public class SimpleTemplateContext
        implements TemplateContext
{

    private final Map<String, Object> properties = new HashMap<>();
    private final Map<Object, Object> references = new HashMap<>();
    private final Map<String, Integer> ids = new HashMap<>();

    @Override
    public Object getProperty( String key )
    {
        return properties.get( key );
    }

    @Override
    public void setProperty( String key, Object value )
    {
        properties.put( key, value );
    }

    @Override
    public Object getReference( Object key )
    {
        return references.get( key );
    }

    @Override
    public void setReference( Object key, Object value )
    {
        references.put( key, value );
    }

    @Override
    public void removeReference( Object key )
    {
        references.remove( key );
    }

    @Override
    public int getUniqueId( String key )
    {
        // merge stores 1 for a new key and adds 1 otherwise, so the first call for "fig" returns 1
        // and the next returns 2.
        return ids.merge( key, 1, Integer::sum );
    }

    @Override
    public String expand( String name )
    {
        Object value = getProperty( name );
        // An absent property and a property set to null both expand to empty text.
        return value == null ? "" : String.valueOf( value );
    }

    /**
     * A link whose URI is blank is not rendered.
     */
    @Override
    public void validateLink( LinkDefinition link )
    {
        // The URI is normalised before the emptiness test; the link keeps its URI and is only
        // marked not to render.
        if( StringUtils.isStringEmpty( StringUtils.normalise( link.getUri() ) ) ) {
            link.setRender( false );
        }
    }

    /**
     * As a simple link: the last child's text is the URI and the first child the label, so one
     * child is both.
     */
    @Override
    public void visitComplexLink( ModelVisitor visitor, List<Node<ModelVisitor>> children )
    {
        // With no children, or a last child that is not a TextNode, nothing is rendered.
        if( children.isEmpty() || !(children.get( children.size() - 1 ) instanceof TextNode) ) {
            return;
        }
        String uri = ( (TextNode) children.get( children.size() - 1 ) ).getContent();
        LinkDefinition link = new LinkDefinition( uri, children.get( 0 ) );
        validateLink( link );
        visitor.renderLink( link );
    }

}
