/*
 * Functions is the shared base class for five maths function nodes. Each subclass's accept calls
 * its own MathVisitor method through MathVisitor.getInstance, and the default behaviour traverses
 * the children. Output for these nodes therefore depends entirely on the MathVisitor registered on
 * the context.
 */
package uk.org.synotra.template.model.math;

import uk.org.synotra.template.model.ModelVisitor;
import uk.org.synotra.util.node.AbstractNode;

/**
 * Unlike Symbol, this class does not override canHaveChildren, and the default visitor methods
 * visit children.
 */
public abstract class Functions
        extends AbstractNode<ModelVisitor> {

    public static class Frac extends Functions {

        @Override
        public <T> T accept( ModelVisitor visitor ) {
            // Dispatch uses the visitor's context on every call, so registering a new MathVisitor
            // changes behaviour for later visits.
            return MathVisitor.getInstance( visitor ).visitFrac( visitor, this );
        }

    }

    public static class Sum extends Functions {

        @Override
        public <T> T accept( ModelVisitor visitor ) {
            return MathVisitor.getInstance( visitor ).visitSum( visitor, this );
        }

    }

    public static class Sqrt extends Functions {

        @Override
        public <T> T accept( ModelVisitor visitor ) {
            return MathVisitor.getInstance( visitor ).visitSqrt( visitor, this );
        }

    }

    public static class Prod extends Functions {

        @Override
        public <T> T accept( ModelVisitor visitor ) {
            return MathVisitor.getInstance( visitor ).visitProd( visitor, this );
        }

    }

    public static class Over extends Functions {

        @Override
        public <T> T accept( ModelVisitor visitor ) {
            return MathVisitor.getInstance( visitor ).visitOver( visitor, this );
        }

    }

}
