/*
 * Table model in which a Table holds Rows and a Row holds cells, headings and spacer cells. Spans
 * are not stored: a cell covers an extra column for each HorizontalSpacer that follows it in its
 * row, and an extra row for each VerticalSpacer at the same child index in the rows below. Spacers
 * return null from accept, so visitors skip them while the span methods still count them.
 */
package uk.org.synotra.template.model;

import uk.org.synotra.util.graphics.TextAlignment;

public abstract class TableBlock
        extends Section
{

    public static class Table
            extends TableBlock
    {

        private int border;

        public Table()
        {
            // The border stays -1 until setBorder is called.
            this.border = -1;
        }

        public int getBorder()
        {
            return border;
        }

        public void setBorder( int border )
        {
            this.border = border;
        }

        @Override
        public <T> T accept( ModelVisitor visitor )
        {
            return visitor.visitTable( this );
        }

        /**
         * Appends a new row as the last child and returns it for filling.
         */
        public Row addRow()
        {
            Row r = new Row();
            add( r );
            return r;
        }
    }

    public static class Row
            extends TableBlock
    {

        @Override
        public <T> T accept( ModelVisitor visitor )
        {
            return visitor.visitTableRow( this );
        }

        public Cell addCell()
        {
            Cell c = new Cell();
            add( c );
            return c;
        }

        public Cell addCell( String text,
                             Object... args )
        {
            Cell c = addCell();
            // String.format runs only when arguments are given, so text passed alone is used
            // literally, even if it contains a percent sign. The addHeading overload below does
            // the same.
            c.add( TextNode.create( args.length == 0 ? text : String.format( text, args ) ) );
            return c;
        }

        public Heading addHeading()
        {
            Heading h = new Heading();
            add( h );
            return h;
        }

        public TableBlock.Heading addHeading( String text,
                                              Object... args )
        {
            Heading h = addHeading();
            h.add( TextNode.create( args.length == 0 ? text : String.format( text, args ) ) );
            return h;
        }

        public HorizontalSpacer addHorizontalSpacer()
        {
            HorizontalSpacer c = new HorizontalSpacer();
            add( c );
            return c;
        }

        public VerticalSpacer addVerticalSpacer()
        {
            VerticalSpacer c = new VerticalSpacer();
            add( c );
            return c;
        }
    }

    public static class Cell
            extends TableBlock
    {

        private TextAlignment alignment;

        public Cell()
        {
            // Cells start left aligned.
            this.alignment = TextAlignment.LEFT;
        }

        /**
         * @return the alignment
         */
        public TextAlignment getAlignment()
        {
            return alignment;
        }

        /**
         * @param alignment the alignment to set
         */
        public final void setAlignment( TextAlignment alignment )
        {
            this.alignment = alignment;
        }

        /**
         * @return Number of columns that the cell covers (min 1)
         */
        public final int getColSpan()
        {
            // Check next cell for HorizontalSpacer
            Cell next = (Cell) getNext();
            if( next == null ) {
                return 1;
            }
            // Recurses through consecutive HorizontalSpacer siblings; the row [A, H, H, B] gives A
            // a span of 1 + (1 + 1) = 3, stopping at B. The cast expects every sibling in the row
            // to be a Cell.
            return (next instanceof HorizontalSpacer) ? 1 + next.getColSpan() : 1;
        }

        /**
         * @return Number of rows that the cell covers (min 1)
         */
        public final int getRowSpan()
        {
            // Looks at the parent row's next sibling row, so a cell in the last row always spans
            // 1.
            Row next = (Row) getParent().getNext();
            if( next == null ) {
                return 1;
            }

            // Check for VerticalSpacer on the 'next' row with the same 'index'
            Cell below = (Cell) next.getChildAt( getIndex() );
            // The cell below is found by physical child index, not logical column, so the spacer
            // layout of the lower row must line up by position.
            if( below == null ) {
                return 1;
            }

            // Recurses down through stacked VerticalSpacers; two of them below the cell give a
            // span of 3.
            return (below instanceof VerticalSpacer) ? 1 + below.getRowSpan() : 1;
        }

        /**
         * @return Index within logical table column (based on colspans)
         */
        public final int getLogicalIndex()
        {
            Row r = (Row) getParent();
            int index = 0;

            Cell c = (Cell) r.getFirstChild();
            // Sums the colSpans of every earlier child in the row; in [A, B, C] with no spacers, C
            // gets 2.
            while( c != null && c != this ) {
                index += c.getColSpan();
                c = (Cell) c.getNext();
            }

            return index;
        }

        /**
         * @param index Index within logical table column
         * @return true if the Cell contains index (based on colspans)
         */
        public final boolean containsLogicalIndex( int index )
        {
            int ourIndex = getLogicalIndex();
            // Half-open range: a cell at logical index 2 with span 3 contains 2, 3 and 4 but not
            // 5.
            return index >= ourIndex && index < ourIndex + getColSpan();
        }

        @Override
        public <T> T accept( ModelVisitor visitor )
        {
            return visitor.visitTableCell( this );
        }

    }

    public static class Heading
            extends TableBlock.Cell
    {
        /**
         * Inherits all the span logic from Cell; only the visitor method differs.
         */
        @Override
        public <T> T accept( ModelVisitor visitor )
        {
            return visitor.visitTableHeading(this);
        }
    }
    
    public static class HorizontalSpacer
            extends Cell
    {

        @Override
        public <T> T accept( ModelVisitor visitor )
        {
            // Spacers render nothing; they exist only to be counted by the span methods.
            // VerticalSpacer below does the same.
            return null;
        }

    }

    public static class VerticalSpacer
            extends Cell
    {

        @Override
        public <T> T accept( ModelVisitor visitor )
        {
            return null;
        }

    }

}
