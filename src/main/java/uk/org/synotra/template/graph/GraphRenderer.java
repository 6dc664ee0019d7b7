package uk.org.synotra.template.graph;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.UUID;

import uk.org.synotra.template.TemplateContext;
import uk.org.synotra.template.graph.layout.GraphBounds;
import uk.org.synotra.template.model.MacroNode;
import uk.org.synotra.template.model.ModelVisitor;
import uk.org.synotra.util.graphics.ColorFactory;
import uk.org.synotra.util.node.Node;
import uk.org.synotra.util.node.NodeVisitor;
import uk.org.synotra.util.string.StringUtils;
import uk.org.synotra.util.visitor.Visitor;

/**
 * Base class for visiting the model graph tree and render it to an BufferedImage
 */
public abstract class GraphRenderer
    extends ModelVisitor
{
    /**
     * The width and height are in graph coordinates; the Px fields are those values truncated to
     * int.
     */
    private final double width;
    private final double height;
    private final int widthPx;
    private final int heightPx;

    /**
     * The horizontal scale
     */
    private final double deltaW;

    /**
     * The vertical scale
     */
    private final double deltaH;

    /**
     * Horizontal offset
     */
    private final double offsetX;
    private final double offsetY;
    private final GraphBounds bounds;
    private BufferedImage image;
    private final UUID uuid;
    private boolean transparent = false;
    private boolean border = false;
    private Color background = Color.white;
    private Color foreground = Color.black;
    private Color borderColor = Color.black;
    private float borderWidth = 1f;

    @SuppressWarnings("element-type-mismatch")
    public GraphRenderer( final ModelVisitor parentVisitor,
                          final double width, final double height,
                          final MacroNode node, final GraphBounds bounds )
    {
        setContext( parentVisitor.getContext() );

        this.bounds = bounds;

        // The width and height in this graph's coordinates (for now assume pixels)
        double w = Math.max( 0.0, width ),
            h = Math.max( 0.0, height );

        // Assume 100px per unit if neither width nor height is defined
        if( w == 0.0 && h == 0.0 ) {
            // For example, a right edge of 3 gives a width of 300.
            w = 100.0 * bounds.getRight();
        }

        // Now scale the missing dimension
        if( h == 0.0 ) {
            // The missing dimension keeps the aspect ratio of the right and bottom edges. For
            // example, w=300, right=3 and bottom=2 give h=200.
            h = (w / bounds.getRight()) * bounds.getBottom();
        }
        else if( w == 0.0 ) {
            w = (h / bounds.getBottom()) * bounds.getRight();
        }

        this.width = w;
        this.height = h;
        // This is pixels per graph unit. For example, w=300 over a bounds width of 3 gives 100.
        deltaW = w / bounds.getWidth();
        deltaH = h / bounds.getHeight();
        // Both values must come out at least 1, or the BufferedImage constructor throws
        // IllegalArgumentException. Any size under 1.0 truncates to 0.
        widthPx = (int) w;
        heightPx = (int) h;
        // This shifts the left edge to pixel 0. For example, left=-1 with deltaW=100 gives
        // offsetX=100.
        offsetX = -bounds.getLeft() * deltaW;
        offsetY = -bounds.getTop() * deltaH;

        // Fetch colors etc from properties
        String strBackground = node.get( "background" );
        String strForeground = node.get( "colour" );
        String strBorder = node.get( "border" );
        String strBorderWidth = node.get( "borderwidth" );

        // "transparent" is matched case-insensitively and leaves the image unfilled. Any other
        // value is decoded with white as the fallback.
        if( "transparent".equalsIgnoreCase( strBackground ) ) {
            transparent = true;
        }
        else if( StringUtils.isStringNotEmpty( strBackground ) ) {
            background = ColorFactory.decode( strBackground, Color.white );
        }

        if( StringUtils.isStringNotEmpty( strForeground ) ) {
            foreground = ColorFactory.decode( strForeground, Color.black );
        }

        if( StringUtils.isStringNotEmpty( strBorder ) ) {
            border = true;
            borderColor = ColorFactory.decode( strBorder, Color.black );
        }

        if( StringUtils.isStringNotEmpty( strBorderWidth ) ) {
            // A border width alone turns the border on. A value that cannot be parsed falls back
            // to 1.
            border = true;
            try {
                borderWidth = Float.valueOf( strBorderWidth );
            }
            catch( Exception ex ) {
                borderWidth = 1f;
            }
        }

        // A new random UUID names this renderer's output file, so every renderer writes a separate
        // file.
        uuid = UUID.randomUUID();

        System.out.printf( "BufferedImage width=%d height=%d transparent=%s background=%s foreground=%s border=%s borderColor=%s borderWidth=%f\n",
                           widthPx, heightPx,
                           transparent, background, foreground,
                           border, borderColor, borderWidth );

        // TYPE_4BYTE_ABGR has an alpha channel, so pixels left unfilled stay fully transparent.
        image = new BufferedImage( widthPx,
                                   heightPx,
                                   BufferedImage.TYPE_4BYTE_ABGR );

    }

    /**
     * Renders the graph onto this renderer's image. While the children are visited the
     * {@link Graphics2D} of the image is registered in the {@link TemplateContext};
     * afterwards the image is finished and written out.
     *
     * @param <T>     The return type from {@link NodeVisitor#visitChildren(uk.org.synotra.util.visitor.Visitor, uk.org.synotra.util.node.Node)}
     * @param visitor The visitor
     * @param node    The macro visited
     * @return the result of visiting the children
     */
    public <T> T visitGraph( final ModelVisitor visitor, final Node<ModelVisitor> node )
    {
        // The background is filled before the children draw, and the border is drawn after them so
        // it lies on top.
        initImage( visitor, node );

        Graphics2D graphics = image.createGraphics();
        try {
            // Register w the context so other renderers can draw on it
            getContext().setReference( Graphics2D.class, graphics );
            graphics.setBackground( background );
            graphics.setColor( foreground );

            return NodeVisitor.visitChildren( visitor, node );
        }
        finally {
            // These steps run even if a child throws, so a partly drawn image is still written. An
            // exception thrown from writeImage here replaces the original one.
            graphics.dispose();
            getContext().removeReference( Graphics2D.class );

            finishImage( visitor, node );

            writeImage( visitor, node );
        }
    }

    /**
     * Renders the tree w the {@link SubRenderer} as provided by {@link #getRenderer(Visitor, Node)}.
     *
     * @param <T>     The return type from visiting the children
     * @param visitor The visitor
     * @param node    The macro
     * @return the result of visiting the children
     */
    public <T> T visitGraphNode( final ModelVisitor visitor, final Node<ModelVisitor> node )
    {
        // The general renderer associated w that node
        SubRenderer renderer = getRenderer( visitor, node );

        // A node with no SubRenderer still has its children visited.
        if( renderer != null ) {
            renderer.render( visitor, node, (Graphics2D) getContext().getReference( Graphics2D.class ) );
        }

        return NodeVisitor.visitChildren( visitor, node );
    }

    protected abstract SubRenderer getRenderer( final Visitor visitor, final Node node );

    protected void initImage( final Visitor visitor, final Node node )
    {
        System.out.printf( "initImage tr=%s bg=%s w=%d h=%d\n", transparent, background, widthPx, heightPx );
        if( !transparent ) {
            Graphics2D g = image.createGraphics();
            try {
                g.setColor( background );
                g.setBackground( background );
                g.fillRect( 0, 0, widthPx, heightPx );
            }
            finally {
                g.dispose();
            }
        }
    }

    protected void finishImage( final Visitor visitor, final Node node )
    {
        System.out.printf( "finishImage border=%s bc=%s\n", border, borderColor );
        if( border ) {
            Graphics2D g = image.createGraphics();
            try {
                g.setColor( borderColor );

                // drawRect covers width+1 pixels, hence the -1, which keeps the right and bottom
                // edges inside. For example, with 300 pixels the border spans x 0 to 299.
                g.drawRect( 0, 0, widthPx - 1, heightPx - 1 );
            }
            finally {
                g.dispose();
            }
        }
    }

    /**
     * If the context {@link #getContext()} contains a {@link ImageOutput} then output the image we generated
     */
    protected void writeImage( final Visitor visitor, final Node node )
    {
        // Without an ImageOutput in the context, the image is only kept in memory and can be read
        // through getImage.
        ImageOutput out = (ImageOutput) getContext().getReference( ImageOutput.class );
        System.out.println( "ImageOutput " + out );
        if( out != null ) {
            try {
                out.writeImage( uuid, image );
            }
            catch( IOException ioe ) {
                // The IOException is wrapped because the visitor methods declare no checked
                // exceptions.
                throw new RuntimeException( ioe );
            }
        }

    }

    /**
     * A sub renderer.
     */
    public interface SubRenderer
    {

        <T> T render( final Visitor visitor, final Node node, final Graphics2D g );

    }

    /**
     * This renderer's {@link BufferedImage}
     * @return This renderer's {@link BufferedImage}
     */
    public final BufferedImage getImage()
    {
        return image;
    }

    public final double getOffsetX()
    {
        return offsetX;
    }

    public final double getOffsetY()
    {
        return offsetY;
    }

    public final UUID getUuid()
    {
        return uuid;
    }

    public final GraphBounds getBounds()
    {
        return bounds;
    }

    public final double getDeltaH()
    {
        return deltaH;
    }

    public final double getDeltaW()
    {
        return deltaW;
    }

    public final double getHeight()
    {
        return height;
    }

    public final double getWidth()
    {
        return width;
    }

    public final int getWidthPx()
    {
        return widthPx;
    }

    public final int getHeightPx()
    {
        return heightPx;
    }

    public final Color getForeground()
    {
        return foreground;
    }

    public final Color getBackground()
    {
        return background;
    }

    public final boolean isTransparent()
    {
        return transparent;
    }

    public final boolean isBorder()
    {
        return border;
    }

    public final Color getBorderColor()
    {
        return borderColor;
    }

    public final float getBorderWidth()
    {
        return borderWidth;
    }

}
