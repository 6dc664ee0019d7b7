/*
 * MathVisitor is a per-context strategy object that the maths node classes call into from their
 * accept methods. Callers register one with setInstance and nodes fetch it with getInstance, both
 * through the same TemplateContext property. By default, container nodes pass traversal to
 * NodeVisitor.visitChildren with the original visitor, while Term and the Symbol leaves return
 * null. A registered subclass supplies real output by overriding these methods.
 */
package uk.org.synotra.template.model.math;

import uk.org.synotra.template.TemplateContext;
import uk.org.synotra.template.model.ModelVisitor;
import uk.org.synotra.util.node.NodeVisitor;

public class MathVisitor {

    public static final String MATHVISITOR_KEY = "mathVisitor";
    /**
     * Default-behaviour instance returned when nothing is registered; it is private, so only
     * getInstance hands it out.
     */
    private static final MathVisitor NULL_VISITOR = new MathVisitor();

    /**
     * Returns whatever was registered through setInstance on the visitor's context; nothing is
     * created here. A visitor without a context, or whose context has none registered, gets
     * NULL_VISITOR.
     */
    public static MathVisitor getInstance( ModelVisitor visitor ) {
        TemplateContext ctx = visitor.getContext();
        if( ctx != null && ctx.getProperty( MATHVISITOR_KEY ) != null ) {
            return (MathVisitor) ctx.getProperty( MATHVISITOR_KEY );
        } else {
            return NULL_VISITOR;
        }
    }

    /**
     * Replaces any earlier registration. Registering null makes getInstance fall back to
     * NULL_VISITOR.
     */
    public static void setInstance( ModelVisitor visitor, MathVisitor mathVisitor ) {
        TemplateContext ctx = visitor.getContext();
        // With no context nothing is stored, so later getInstance calls still return NULL_VISITOR.
        if( ctx != null ) {
            ctx.setProperty( MATHVISITOR_KEY, mathVisitor );
        }
    }

    public <T> T visitTerm( ModelVisitor visitor, Term node ) {
        // Leaf nodes produce nothing by default; a registered subclass must override this for
        // terms to appear in output.
        return null;
    }

    public <T> T visitGroup( ModelVisitor visitor, Block.Group node ) {
        // The original ModelVisitor, not this object, is handed to visitChildren together with the
        // node.
        return NodeVisitor.visitChildren( visitor, node );
    }

    public <T> T visitSquare( ModelVisitor visitor, Block.Square node ) {
        return NodeVisitor.visitChildren( visitor, node );
    }

    public <T> T visitSubscript( ModelVisitor visitor, Block.Subscript node ) {
        return NodeVisitor.visitChildren( visitor, node );
    }

    public <T> T visitSuperscript( ModelVisitor visitor, Block.Superscript node ) {
        return NodeVisitor.visitChildren( visitor, node );
    }

    public <T> T visitFrac( ModelVisitor visitor, Functions.Frac node ) {
        return NodeVisitor.visitChildren( visitor, node );
    }

    public <T> T visitSum( ModelVisitor visitor, Functions.Sum node ) {
        return NodeVisitor.visitChildren( visitor, node );
    }

    public <T> T visitSqrt( ModelVisitor visitor, Functions.Sqrt node ) {
        return NodeVisitor.visitChildren( visitor, node );
    }

    public <T> T visitProd( ModelVisitor visitor, Functions.Prod node ) {
        return NodeVisitor.visitChildren( visitor, node );
    }

    public <T> T visitOver( ModelVisitor visitor, Functions.Over node ) {
        return NodeVisitor.visitChildren( visitor, node );
    }

    public <T> T visitLeq( ModelVisitor visitor, Symbol.Leq node ) {
        // The symbol nodes are childless, so by default they yield null and have no children to
        // visit.
        return null;
    }

    public <T> T visitGeq( ModelVisitor visitor, Symbol.Geq node ) {
        return null;
    }

    public <T> T visitNeq( ModelVisitor visitor, Symbol.Neq node ) {
        return null;
    }

    public <T> T visitApprox( ModelVisitor visitor, Symbol.Approx node ) {
        return null;
    }

    public <T> T visitPM( ModelVisitor visitor, Symbol.PM node ) {
        return null;
    }

}
