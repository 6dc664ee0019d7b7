// Stand-in for the maker's util library (not available here), written from this project's calls.
package uk.org.synotra.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A small log that formats its messages with {@link String#format} and writes them through
 * {@link java.util.logging}.
 */
public class Log
{

    private final Logger logger;

    /**
     * A log writing to the {@link Logger} of the given name.
     */
    public Log( String name )
    {
        this.logger = Logger.getLogger( name );
    }

    /**
     * Logs at INFO level; the format is passed through {@link String#format} only when there are
     * arguments.
     */
    public void info( String format, Object... args )
    {
        if( logger.isLoggable( Level.INFO ) )
        {
            String message = args == null || args.length == 0 ? format : String.format( format, args );
            logger.log( Level.INFO, message );
        }
    }

}
