import java.io.File;
import java.nio.file.Files;

import uk.org.synotra.logging.Log;
import uk.org.synotra.template.SimpleTemplateContext;
import uk.org.synotra.template.graph.ImageOutput;
import uk.org.synotra.template.util.io.TemplateFileVisitor;

/**
 * Converts a folder of wiki, CSV and text files to XHTML, writing component graphs as PNG images
 * beside the pages.
 *
 * <pre>java -cp target/classes examples/Convert.java examples/docs target/site</pre>
 */
public class Convert
{

    public static void main( String[] args )
            throws Exception
    {
        File in = new File( args[0] );
        File out = new File( args[1] );
        out.mkdirs();

        SimpleTemplateContext context = new SimpleTemplateContext();
        context.setReference( ImageOutput.class, new ImageOutput( out ) );

        TemplateFileVisitor visitor = new TemplateFileVisitor( new Log( "Convert" ), "XHTML", context );
        visitor.setBaseDirectory( in );
        visitor.setOutputDirectory( out );
        Files.walkFileTree( in.toPath(), visitor );
    }

}
