package uk.org.synotra.template;

import java.util.List;

import uk.org.synotra.template.model.ModelVisitor;
import uk.org.synotra.util.node.Node;

/**
 * State shared by the visitors of one or more renders: named properties, references keyed by any
 * object, and id counters.
 */
public interface TemplateContext
{

    Object getProperty( String key );

    void setProperty( String key, Object value );

    Object getReference( Object key );

    void setReference( Object key, Object value );

    void removeReference( Object key );

    /**
     * @return the next id for key, starting at 1
     */
    int getUniqueId( String key );

    /**
     * @return the named property as text, or "" when there is none
     */
    String expand( String name );

    /**
     * Refuses a link that cannot be rendered by setting it not to render.
     */
    void validateLink( LinkDefinition link );

    /**
     * Renders a complex link from its children through visitor.renderLink.
     */
    void visitComplexLink( ModelVisitor visitor, List<Node<ModelVisitor>> children );

}
