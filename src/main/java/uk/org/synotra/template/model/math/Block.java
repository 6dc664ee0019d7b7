/*
 * Block holds four section types for grouped, bracketed, subscript and superscript maths content.
 * Each type's accept sends the node to the matching method of the MathVisitor registered on the
 * visitor's context. With none registered, the default descends into the children.
 */
package uk.org.synotra.template.model.math;

import uk.org.synotra.template.model.ModelVisitor;
import uk.org.synotra.template.model.Section;

public class Block {

    public static class Group extends Section
    {

        @Override
        public <T> T accept( ModelVisitor visitor ) {
            // No instanceof test is made here because MathVisitor is not a ModelVisitor, so the
            // lookup always goes through the context.
            return MathVisitor.getInstance( visitor ).visitGroup( visitor, this );
        }

    }

    public static class Square extends Section
    {

        @Override
        public <T> T accept( ModelVisitor visitor ) {
            return MathVisitor.getInstance( visitor ).visitSquare( visitor, this );
        }

    }

    public static class Subscript extends Section
    {

        @Override
        public <T> T accept( ModelVisitor visitor ) {
            return MathVisitor.getInstance( visitor ).visitSubscript( visitor, this );
        }

    }

    public static class Superscript extends Section
    {

        @Override
        public <T> T accept( ModelVisitor visitor ) {
            return MathVisitor.getInstance( visitor ).visitSuperscript( visitor, this );
        }

    }

}
