// Stand-in for the maker's util library (not available here), written from this project's calls.
package uk.org.synotra.util.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

import uk.org.synotra.logging.Log;

/**
 * A file visitor that hands each regular file to {@link #execute(File)} and logs the files it
 * handled. Run it with {@code Files.walkFileTree( dir, visitor )}.
 */
public abstract class AbstractFileVisitor
        extends SimpleFileVisitor<Path>
{

    private final Log log;
    private final String format;

    /**
     * @param log where to log, or null to log nothing
     * @param format format logged, with the file as its argument, for each file handled
     */
    protected AbstractFileVisitor( Log log, String format )
    {
        this.log = log;
        this.format = format;
    }

    /**
     * Handles one file.
     *
     * @return true when the file was handled and should be logged
     */
    protected abstract boolean execute( File file )
            throws IOException;

    /**
     * Logs a message; does nothing when there is no log.
     */
    protected void info( String format, Object... args )
    {
        if( log != null && format != null )
        {
            log.info( format, args );
        }
    }

    @Override
    public FileVisitResult visitFile( Path path, BasicFileAttributes attrs )
            throws IOException
    {
        File file = path.toFile();
        if( execute( file ) )
        {
            info( format, file );
        }
        return FileVisitResult.CONTINUE;
    }

}
