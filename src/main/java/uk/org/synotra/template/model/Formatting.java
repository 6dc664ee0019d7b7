/*
 * Defines the inline formatting and link node types of the template model. Each type only routes a
 * visitor to its matching visit method through accept, so the rendering lives in the ModelVisitor
 * subclass. SimpleLink alone adds structure: its first child is the label and its last child the
 * target, and visitLabel walks the label children while skipping the target.
 */
package uk.org.synotra.template.model;

import uk.org.synotra.util.node.AbstractNode;
import uk.org.synotra.util.node.Node;

/**
 * Classes that apply formatting to text
 */
public class Formatting
{

    /**
     * Bold '' '''
     */
    public static class Bold
            extends AbstractNode<ModelVisitor>
    {

        @Override
        public <T> T accept( ModelVisitor visitor )
        {
            return visitor.visitBold( this );
        }
    }

    /**
     * Italic '''''
     */
    public static class Italic
            extends AbstractNode<ModelVisitor>
    {

        @Override
        public <T> T accept( ModelVisitor visitor )
        {
            return visitor.visitItalic( this );
        }
    }

    /**
     * Underline <u></u>
     */
    public static class Underline
            extends AbstractNode<ModelVisitor>
    {

        @Override
        public <T> T accept( ModelVisitor visitor )
        {
            return visitor.visitUnderline( this );
        }
    }

    /**
     * Strike &lt;s>&lt;/s>
     */
    public static class Strike
            extends AbstractNode<ModelVisitor>
    {

        @Override
        public <T> T accept( ModelVisitor visitor )
        {
            return visitor.visitStrike( this );
        }
    }

    /**
     * Highlight <span style=""></span>
     */
    public static class Highlight
            extends AbstractNode<ModelVisitor>
    {

        @Override
        public <T> T accept( ModelVisitor visitor )
        {
            return visitor.visitHighlight( this );
        }
    }

    /**
     * A simple link in the form [link text]
     */
    public static class SimpleLink
            extends AbstractNode<ModelVisitor>
    {

        @Override
        public <T> T accept( ModelVisitor visitor )
        {
            // A link with no children has neither label nor target, so it yields null without
            // calling the visitor.
            return isLeaf() ? null : visitor.visitSimpleLink( this );
        }

        /**
         * Visits every child except the last, which holds the target, and returns the first
         * non-null result; the remaining label children are still visited after a result is found.
         */
        public <T> T visitLabel( ModelVisitor visitor )
        {
            if( isLeaf() ) {
                return null;
            }

            // With one child, that child is both label and target, so at least one child is
            // visited; three children give cc = 2 and visit indices 0 and 1.
            int cc = Math.max( 1, childCount() - 1 );
            T ret = null;

            for( int i = 0; i < cc; i++ ) {
                T cRet = getChildAt( i ).accept( visitor );
                if( ret == null ) {
                    ret = cRet;
                }
            }

            return ret;
        }

        /**
         * The label is always the first child.
         */
        public Node getLabel()
        {
            return getChildAt( 0 );
        }

        public Node getUri()
        {
            // The target is the last child; if that lookup gives null, the label doubles as the
            // target, as in a one-child [text] link.
            Node node = getChildAt( childCount() - 1 );
            return node == null ? getLabel() : node;
        }
    }

    /**
     * A complex link in the form [[page|link text]]
     */
    public static class ComplexLink
            extends AbstractNode<ModelVisitor>
    {

        @Override
        public <T> T accept( ModelVisitor visitor )
        {
            return visitor.visitComplexLink( this );
        }
    }

    /**
     * An expansion on the form {{name|...}}
     */
    public static class Expansion
            extends AbstractNode<ModelVisitor>         
    {

        @Override
        public <T> T accept( ModelVisitor visitor )
        {
            return visitor.visitExpansion( this );
        }

    }

}
