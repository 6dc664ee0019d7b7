/*
 * Term is a text node for maths content that is dispatched to MathVisitor.visitTerm rather than to
 * the usual text handling.
 */
package uk.org.synotra.template.model.math;

import uk.org.synotra.template.model.ModelVisitor;
import uk.org.synotra.template.model.TextNode;

public class Term extends TextNode {

    /**
     * Builds a term whose buffer holds exactly the one given character.
     */
    public static Term createTerm( char c ) {
        Term node = new Term();
        node.getBuffer().append( c );
        return node;
    }

    @Override
    public <T> T accept( ModelVisitor visitor ) {
        return MathVisitor.getInstance( visitor ).visitTerm( visitor, this );
    }

}
