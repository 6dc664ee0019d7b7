package uk.org.synotra.template;

import uk.org.synotra.template.model.ModelVisitor;
import uk.org.synotra.template.model.TextNode;
import uk.org.synotra.util.node.Node;

/**
 * A link to render: its URI, the node holding its label, and whether it is to be rendered.
 */
public class LinkDefinition
{

    private final String uri;
    private final Node<ModelVisitor> labelNode;
    private boolean render = true;

    public LinkDefinition( String uri, Node labelNode )
    {
        this.uri = uri;
        this.labelNode = labelNode;
    }

    public String getUri()
    {
        return uri;
    }

    public Node<ModelVisitor> getLabelNode()
    {
        return labelNode;
    }

    public boolean isLabelVisitable()
    {
        return labelNode != null;
    }

    public boolean containsLabel()
    {
        return getLabel() != null;
    }

    /**
     * @return the text of a TextNode label, else null
     */
    public String getLabel()
    {
        return labelNode instanceof TextNode ? ( (TextNode) labelNode ).getContent() : null;
    }

    public boolean isRender()
    {
        return render;
    }

    public void setRender( boolean render )
    {
        this.render = render;
    }

}
