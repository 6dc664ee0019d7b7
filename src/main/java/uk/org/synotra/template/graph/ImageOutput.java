/*
 * Writes each rendered image as a PNG file into one fixed directory, named by the image's UUID. A
 * random UUID per renderer keeps names distinct, and IOException from ImageIO reaches the caller.
 */
package uk.org.synotra.template.graph;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Class to handle the writing of the image to the output
 *
 */
public class ImageOutput
{
    private final File directory;

    public ImageOutput( final File directory )
    {
        this.directory = directory;
    }

    public void writeImage( final UUID uuid, final BufferedImage img )
        throws IOException
    {
        // The file name is the UUID text plus ".png", so writing the same UUID again replaces the
        // earlier file.
        File file = new File( directory, uuid.toString() + ".png" );
        System.out.println( "Generating " + file.getAbsolutePath() );
        ImageIO.write( img, "png", file );
    }

}
