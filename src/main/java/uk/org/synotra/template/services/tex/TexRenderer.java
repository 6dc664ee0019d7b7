package uk.org.synotra.template.services.tex;

import uk.org.synotra.template.TemplateContext;
import uk.org.synotra.template.model.Formatting;
import uk.org.synotra.template.model.TextNode;
import uk.org.synotra.template.util.StreamRenderer;
import uk.org.synotra.util.string.StringUtils;

public class TexRenderer
        extends StreamRenderer
{
    public static final String EXPANSION_ENABLED = "expansion.enabled";

    /**
     * Visit an {@link uk.org.synotra.template.model.Formatting.Expansion} node.
     *
     * If the Expansion node is not a leaf then it expands the first child, as long as the
     * {@link #EXPANSION_ENABLED} rendering hint is true, otherwise nothing is rendered.
     *
     * @param <T> An optional return value
     * @param node {@link Node} to visit
     * @return null
     */
    @Override
    public <T> T visitExpansion( Formatting.Expansion node )
    {
        // The hint defaults to false, so nothing is printed unless expansion is explicitly
        // enabled.
        if( !node.isLeaf() && getRenderingHint( EXPANSION_ENABLED, false ) )
        {
            // The first child must be a TextNode. Any other node type makes this cast throw
            // ClassCastException.
            String source = ((TextNode) node.getChildAt( 0 )).getContent();
            if( StringUtils.isStringNotEmpty( source ) )
            {
                TemplateContext ctx = getContext();
                // With no context the source is printed unexpanded.
                getOut().print( ctx == null ? source : ctx.expand( source ) );
            }
        }
        return null;
    }

}
