/*
 * Checks drawing: component graphs and formulas rendered to images, and the file visitor that
 * converts a whole folder. draw renders wiki text to XHTML with an ImageOutput in the context and
 * reads back the single PNG written to a fresh folder. The tests then probe pixel colours, and
 * inked looks for any non-white pixel in a rectangle. The math test drives the two passes
 * directly: a LayoutVisitor fills its rectangle map, then an ImageVisitor built on it paints into
 * a buffered image. The last test walks a folder tree and checks each output file and the error
 * raised for an unknown suffix.
 */
package uk.org.synotra.template.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static uk.org.synotra.template.Templates.parse;
import static uk.org.synotra.template.Templates.render;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.org.synotra.logging.Log;
import uk.org.synotra.template.SimpleTemplateContext;
import uk.org.synotra.template.model.ModelVisitor;
import uk.org.synotra.template.model.math.Block;
import uk.org.synotra.template.model.math.Functions;
import uk.org.synotra.template.model.math.MathVisitor;
import uk.org.synotra.template.model.math.Symbol;
import uk.org.synotra.template.model.math.Term;
import uk.org.synotra.template.services.tex.layout.ImageVisitor;
import uk.org.synotra.template.services.tex.layout.LayoutVisitor;
import uk.org.synotra.template.util.io.TemplateFileVisitor;

public class ImageTest
{

    /**
     * The background the pictures are compared against; any other pixel counts as ink.
     */
    private static final int WHITE = Color.WHITE.getRGB();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Renders the wiki text to XHTML with an ImageOutput in the context, and reads the one PNG
     * written.
     */
    private BufferedImage draw( String wiki )
            throws Exception
    {
        // A new folder for each call, so the files listed below are only this render's output.
        File dir = folder.newFolder();
        SimpleTemplateContext context = new SimpleTemplateContext();
        context.setReference( ImageOutput.class, new ImageOutput( dir ) );
        render( "XHTML", parse( "Wiki", wiki ), context );
        File[] images = dir.listFiles();
        // Exactly one file must be written; none, or a second image, fails here.
        assertEquals( 1, images.length );
        assertTrue( images[0].getName().endsWith( ".png" ) );
        return ImageIO.read( images[0] );
    }

    private static boolean inked( BufferedImage image, Rectangle area )
    {
        // Scans the half-open ranges from x to x + width and from y to y + height, returning at
        // the first non-white pixel; an empty area gives false.
        for( int x = area.x; x < area.x + area.width; x++ ) {
            for( int y = area.y; y < area.y + area.height; y++ ) {
                if( image.getRGB( x, y ) != WHITE ) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void componentGraphDrawsLabelledFilledBoxesWithABorder()
            throws Exception
    {
        // Only the width is set here, so the height of 600 checked below comes from the graph
        // itself.
        BufferedImage image = draw( "{componentGraph width=400|border=blue}(Application (Web UI)(Core [background=#ffeecc](Storage)))\n{componentGraph}" );
        assertEquals( 400, image.getWidth() );
        assertEquals( 600, image.getHeight() );
        // Application spans the top row, Web UI and Core the second, Storage lies under Core
        assertTrue( inked( image, new Rectangle( 20, 20, 360, 160 ) ) );
        // A point just inside Core, in the right half of the second row, shows its #ffeecc
        // background as an opaque ARGB value.
        assertEquals( 0xffffeecc, image.getRGB( 210, 210 ) );
        assertTrue( inked( image, new Rectangle( 220, 420, 160, 160 ) ) );
        // The left edge column is drawn in the blue border colour.
        assertEquals( Color.BLUE.getRGB(), image.getRGB( 0, 300 ) );
        // X is widened to hold its children before Y is placed beside it
        image = draw( "{componentGraph}(R (X [background=red](A (C)(D)(E))(B)) (Y))\n{componentGraph}" );
        assertEquals( 750, image.getWidth() );
        // The red pixel at x 450 shows that X's box reaches that far right.
        assertEquals( Color.RED.getRGB(), image.getRGB( 450, 150 ) );
        // two top-level components stand side by side
        image = draw( "{componentGraph}(A [background=red])(B)\n{componentGraph}" );
        // The first of the two components is red and covers the top-left point.
        assertEquals( Color.RED.getRGB(), image.getRGB( 50, 50 ) );
    }

    @Test
    public void bottomUpLayoutTurnsTheTreeOverAndTheSizeFollowsTheGraph()
            throws Exception
    {
        // Both drawings share this graph text, so the layout parameter is the only difference
        // between them.
        String graph = "(A [background=red](B))\n{componentGraph}";
        BufferedImage topDown = draw( "{componentGraph}" + graph );
        BufferedImage bottomUp = draw( "{componentGraph layout=BOTTOMUP}" + graph );
        // The image keeps this size in both layouts; only the position of A's red box moves.
        assertEquals( 100, topDown.getWidth() );
        assertEquals( 200, topDown.getHeight() );
        // Top-down puts A's red box at the top and leaves the bottom-left corner white, and
        // bottom-up swaps the two.
        assertEquals( Color.RED.getRGB(), topDown.getRGB( 5, 5 ) );
        assertEquals( WHITE, topDown.getRGB( 5, 195 ) );
        assertEquals( WHITE, bottomUp.getRGB( 5, 5 ) );
        assertEquals( Color.RED.getRGB(), bottomUp.getRGB( 5, 195 ) );
    }

    @Test
    public void mathIsLaidOutThenDrawnWhereItWasPlaced()
    {
        // The formula is x, a plus-minus sign, a square root over a group holding y, and a
        // fraction a over b, all children of one group.
        Block.Group formula = new Block.Group();
        Term x = (Term) formula.add( Term.createTerm( 'x' ) );
        Symbol.PM pm = (Symbol.PM) formula.add( new Symbol.PM() );
        Functions.Sqrt sqrt = (Functions.Sqrt) formula.add( new Functions.Sqrt() );
        // add returns the node it added, which allows the chained call: the radical takes a group
        // as its body, and y goes inside that group.
        Term y = (Term) sqrt.add( new Block.Group() ).add( Term.createTerm( 'y' ) );
        Functions.Over over = (Functions.Over) formula.add( new Functions.Over() );
        Term a = (Term) over.add( Term.createTerm( 'a' ) );
        over.add( Term.createTerm( 'b' ) );

        // A white canvas with black ink, so inked can tell drawn areas from blank ones.
        BufferedImage image = new BufferedImage( 200, 80, BufferedImage.TYPE_INT_RGB );
        Graphics2D graphics = image.createGraphics();
        graphics.setColor( Color.WHITE );
        graphics.fillRect( 0, 0, 200, 80 );
        graphics.setColor( Color.BLACK );
        // A ModelVisitor with no overrides; the formula is walked through it, and the math work
        // goes to whatever MathVisitor is set on it.
        ModelVisitor visitor = new ModelVisitor()
        {
        };
        visitor.setContext( new SimpleTemplateContext() );
        // with no math visitor in the context the formula is only walked through
        assertNull( formula.accept( visitor ) );

        LayoutVisitor layout = new LayoutVisitor();
        // Layout measures with this graphics object, whose font metrics also give the expected
        // widths below.
        layout.setGraphics( graphics );
        // centred in a 200 wide area 10 down, so the group moves its children once laid out
        layout.getRectangleMap().get( formula ).setBounds( 0, 10, 200, 0 );
        // First pass: layout only. It fills the rectangle map without drawing, as the blank canvas
        // check confirms.
        MathVisitor.setInstance( visitor, layout );
        formula.accept( visitor );
        assertFalse( inked( image, new Rectangle( 0, 0, 200, 80 ) ) );
        // Second pass: ImageVisitor draws each node in the rectangle the layout pass stored for
        // it, so layout must run first.
        MathVisitor.setInstance( visitor, new ImageVisitor( layout ) );
        formula.accept( visitor );

        Rectangle rx = layout.getRectangleMap().get( x );
        Rectangle rpm = layout.getRectangleMap().get( pm );
        Rectangle rsqrt = layout.getRectangleMap().get( sqrt );
        Rectangle ry = layout.getRectangleMap().get( y );
        Rectangle ra = layout.getRectangleMap().get( a );
        Rectangle rover = layout.getRectangleMap().get( over );
        // Children are placed left to right in the order they were added, and the radical's body
        // starts after the radical itself.
        assertTrue( rx.x < rpm.x && rpm.x < rsqrt.x && rsqrt.x < ry.x && ry.x < ra.x );
        // the fraction is padded once, though the group visits it twice, and is as tall as its rows
        assertEquals( Math.max( graphics.getFontMetrics().stringWidth( "a" ), graphics.getFontMetrics().stringWidth( "b" ) ) + 4, ra.width );
        // The fraction is as tall as both rows plus 3 pixels, so rows 15 high give 33.
        assertEquals( 2 * ra.height + 3, rover.height );
        assertTrue( inked( image, rx ) );
        assertTrue( inked( image, ry ) );
        // the radical left of the body, and the fraction line under the numerator
        assertTrue( inked( image, new Rectangle( rsqrt.x, rsqrt.y, ry.x - rsqrt.x, rsqrt.height ) ) );
        // The pixel sampled is the middle column of the numerator, one row below its rectangle.
        assertNotEquals( WHITE, image.getRGB( ra.x + ra.width / 2, ra.y + ra.height ) );
    }

    @Test
    public void folderIsConvertedFileByFile()
            throws Exception
    {
        File in = folder.newFolder( "in" );
        File out = folder.newFolder( "out" );
        // Three inputs with different suffixes, one of them in a subfolder, so each file picks its
        // parser by suffix.
        Files.write( new File( in, "a.wiki" ).toPath(), "1 Title\n*bold*".getBytes( StandardCharsets.UTF_8 ) );
        new File( in, "sub" ).mkdir();
        Files.write( new File( in, "sub/b.csv" ).toPath(), "x,y\n".getBytes( StandardCharsets.UTF_8 ) );
        Files.write( new File( in, "c.txt" ).toPath(), "plain".getBytes( StandardCharsets.UTF_8 ) );
        List<String> logged = new ArrayList<>();
        // A Log that keeps formatted info messages, so the test can check what the visitor
        // reported.
        Log log = new Log( "test" )
        {
            @Override
            public void info( String format, Object... args )
            {
                logged.add( String.format( format, args ) );
            }
        };

        // Every file is rendered with the XHTML service.
        TemplateFileVisitor visitor = new TemplateFileVisitor( log, "XHTML" );
        // The base directory lets outputs keep their path relative to it, so sub/b.csv lands in
        // out/sub.
        visitor.setBaseDirectory( in );
        visitor.setOutputDirectory( out );
        Files.walkFileTree( in.toPath(), visitor );

        // Each output keeps its name and folder but takes the .html suffix.
        assertTrue( read( new File( out, "a.html" ) ).contains( "<h1>Title</h1><strong>bold</strong>" ) );
        assertTrue( read( new File( out, "sub/b.html" ) ).contains( "<table><tr><td>x</td><td>y</td></tr></table>" ) );
        assertTrue( read( new File( out, "c.html" ) ).contains( "<body>plain</body>" ) );
        // The visitor logs Parsed followed by the input file's path.
        assertTrue( logged.toString(), logged.contains( "Parsed " + new File( in, "a.wiki" ) ) );

        File unknown = folder.newFolder( "unknown" );
        Files.write( new File( unknown, "d.nosuch" ).toPath(), "?".getBytes( StandardCharsets.UTF_8 ) );
        try {
            // A file whose suffix no parser claims aborts the walk with an IOException.
            Files.walkFileTree( unknown.toPath(), visitor );
            fail( "no parser takes .nosuch" );
        }
        catch( IOException expected ) {
            assertTrue( expected.getMessage(), expected.getMessage().startsWith( "Cannot parser " ) );
        }
    }

    private static String read( File file )
            throws IOException
    {
        // Read as UTF-8, the charset the inputs were written in.
        return new String( Files.readAllBytes( file.toPath() ), StandardCharsets.UTF_8 );
    }

}
