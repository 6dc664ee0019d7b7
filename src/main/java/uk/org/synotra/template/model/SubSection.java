/*
 * Base for block-level nodes with an optional level fixed at construction; each nested type only
 * routes accept to its own visitor method, and only HeadingNode is given a level.
 */
package uk.org.synotra.template.model;

import uk.org.synotra.util.node.AbstractNode;

public abstract class SubSection
        extends AbstractNode<ModelVisitor>
{

    private final int level;

    public SubSection()
    {
        // A level of -1 marks a node with no level.
        this( -1 );
    }

    public SubSection( int level )
    {
        this.level = level;
    }

    public final int getLevel()
    {
        return level;
    }

    @Override
    protected void toStringImpl( StringBuilder sb )
    {
        // The level is printed only when set, so unleveled nodes add nothing.
        if( level > -1 ) {
            sb.append( ",level=" ).append( level );
        }
    }

    public static class Paragraph
            extends SubSection
    {

        @Override
        public <T> T accept( ModelVisitor visitor )
        {
            return visitor.visitParagraph( this );
        }
    }

    public static class LineBreak
            extends SubSection
    {

        @Override
        public <T> T accept( ModelVisitor visitor )
        {
            return visitor.visitLineBreak( this );
        }
    }

    public static class HeadingNode
            extends SubSection
    {

        /**
         * The heading level is fixed at construction.
         */
        public HeadingNode( int level )
        {
            super( level );
        }

        @Override
        public <T> T accept( ModelVisitor visitor )
        {
            return visitor.visitHeading( this );
        }
    }

    public static class HorizontalRule
            extends SubSection
    {

        @Override
        public <T> T accept( ModelVisitor visitor )
        {
            return visitor.visitHorizontalRule( this );
        }
    }
}
