/*
 * Gives a model node an optional CSS style and class, stored as given; both stay null until set,
 * and node behaviour comes from AbstractNode.
 */
package uk.org.synotra.template.model;

import uk.org.synotra.util.node.AbstractNode;

/**
 * A node that can carry a CSS style and class.
 */
public abstract class CssNode
        extends AbstractNode<ModelVisitor>
{

    private String style;
    private String clazz;

    public String getStyle()
    {
        return style;
    }

    public void setStyle( String style )
    {
        this.style = style;
    }

    public String getClazz()
    {
        return clazz;
    }

    public void setClazz( String clazz )
    {
        this.clazz = clazz;
    }

}
