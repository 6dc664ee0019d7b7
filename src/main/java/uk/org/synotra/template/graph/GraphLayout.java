/*
 * A strategy that lays out a graph macro's nodes; getLayout maps a name taken from the macro's
 * "layout" property to another layout.
 */
package uk.org.synotra.template.graph;

import uk.org.synotra.template.model.MacroNode;
import uk.org.synotra.template.model.ModelVisitor;

/**
 * A GraphLayout
 *
 */
public interface GraphLayout
{

    public GraphLayout getLayout( String layout );

    public void layout( final ModelVisitor visitor, final MacroNode node );


}
