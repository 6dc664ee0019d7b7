// Stand-in for the maker's util library (not available here), written from this project's calls.
package uk.org.synotra.util.concurrent;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import uk.org.synotra.logging.Log;

/**
 * Base class giving a subclass one read/write lock and a log named after it.
 */
public class ConcurrencySupport
{

    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    private final Log log = new Log( getClass().getName() );

    protected Lock readLock()
    {
        return lock.readLock();
    }

    protected Lock writeLock()
    {
        return lock.writeLock();
    }

    /**
     * A log named after the runtime class.
     */
    protected Log getLog()
    {
        return log;
    }

}
