/*
 * Symbol is the base class for five relation and operator leaf nodes. It forbids children, and
 * each subclass's accept calls its own MathVisitor method, which returns null by default.
 * Rendering a symbol therefore needs a MathVisitor subclass registered on the visitor's context.
 */
package uk.org.synotra.template.model.math;

import uk.org.synotra.template.model.ModelVisitor;
import uk.org.synotra.util.node.AbstractNode;

public abstract class Symbol extends AbstractNode<ModelVisitor> {

    @Override
    public boolean canHaveChildren() {
        return false;
    }

    public static class Leq extends Symbol {

        @Override
        public <T> T accept( ModelVisitor visitor ) {
            // Looked up anew on each call, so a visitor without a context gets NULL_VISITOR and a
            // null result.
            return MathVisitor.getInstance( visitor ).visitLeq( visitor, this );
        }

    }

    public static class Geq extends Symbol {

        @Override
        public <T> T accept( ModelVisitor visitor ) {
            return MathVisitor.getInstance( visitor ).visitGeq( visitor, this );
        }

    }

    public static class Neq extends Symbol {

        @Override
        public <T> T accept( ModelVisitor visitor ) {
            return MathVisitor.getInstance( visitor ).visitNeq( visitor, this );
        }

    }

    public static class Approx extends Symbol {

        @Override
        public <T> T accept( ModelVisitor visitor ) {
            return MathVisitor.getInstance( visitor ).visitApprox( visitor, this );
        }

    }

    public static class PM extends Symbol {

        @Override
        public <T> T accept( ModelVisitor visitor ) {
            return MathVisitor.getInstance( visitor ).visitPM( visitor, this );
        }

    }

}
