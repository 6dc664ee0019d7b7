/*
 * Base for list item nodes that carry a nesting level fixed at construction and a mutable Style
 * that starts as STAR; BulletPoint and NumberedList differ only in which visitor method their
 * accept calls.
 */
package uk.org.synotra.template.model;

import uk.org.synotra.util.node.AbstractNode;

/**
 * Classes that represent lists
 */
public abstract class Lists
        extends AbstractNode<ModelVisitor>
{

    private final int level;
    private Style style;

    /**
     * Style defaults to STAR; callers switch to ALPHA with setStyle after construction.
     */
    public Lists( int level )
    {
        this.style = Style.STAR;
        this.level = level;
    }

    public final int getLevel()
    {
        return level;
    }

    public Style getStyle()
    {
        return style;
    }

    public void setStyle( Style style )
    {
        this.style = style;
    }

    @Override
    protected void toStringImpl( StringBuilder sb )
    {
        // Only the level is added to the debug text; the style is not shown.
        sb.append( ",level=" ).append( level );
    }

    public enum Style
    {

        ALPHA,
        STAR
    };

    /**
     * A bullet point
     */
    public static class BulletPoint
            extends Lists
    {

        public BulletPoint( int level )
        {
            super( level );
        }

        @Override
        public <T> T accept( ModelVisitor visitor )
        {
            return visitor.visitBulletPoint( this );
        }
    }

    /**
     * A numbered list
     */
    public static class NumberedList
            extends Lists
    {

        public NumberedList( int level )
        {
            super( level );
        }

        @Override
        public <T> T accept( ModelVisitor visitor )
        {
            return visitor.visitNumberedList( this );
        }
    }
}
