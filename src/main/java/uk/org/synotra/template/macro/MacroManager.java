/*
 * Holds the single registry that maps each @Macro annotation name to one MacroVisitor. It is
 * filled at construction from ServiceLoader providers and can be changed later through register
 * and unregister. Map reads take the read lock and changes take the write lock inherited from
 * ConcurrencySupport, so lookups can run alongside one another but not alongside a change.
 * visitMacro looks up the macro by the node's name and hands the node on to it.
 */
package uk.org.synotra.template.macro;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

import net.jcip.annotations.ThreadSafe;

import uk.org.synotra.annotations.ReadLock;
import uk.org.synotra.annotations.WriteLock;
import uk.org.synotra.template.annotations.Macro;
import uk.org.synotra.template.model.MacroNode;
import uk.org.synotra.template.model.ModelVisitor;
import uk.org.synotra.util.concurrent.ConcurrencySupport;

/**
 * Manages the registered {@link MacroVisitor}'s, keyed by the name in their {@link Macro} annotation.
 *
 * <p>
 * Any service providers declared for {@link MacroVisitor} are registered by {@link MacroManager} when initialized.
 */
@ThreadSafe
public class MacroManager
        extends ConcurrencySupport
{

    /**
     * Created lazily by the synchronized getInstance, so one manager is shared by every caller.
     */
    private static MacroManager instance;
    private final ServiceLoader<MacroVisitor> loader = ServiceLoader.load( MacroVisitor.class );
    private final Map<String, MacroVisitor> macros = new HashMap<>();

    public static synchronized MacroManager getInstance()
    {
        if( instance == null ) {
            instance = new MacroManager();
        }
        return instance;
    }

    private MacroManager()
    {
        reloadMacros();
    }

    public void reloadMacros()
    {
        // reload clears the loader's cache, so providers are found and instantiated afresh. Names
        // already registered keep their existing visitor, because duplicates are passed with
        // throwException false and silently skipped. Nothing is removed.
        loader.reload();
        for( Iterator<MacroVisitor> it = loader.iterator(); it.hasNext(); ) {
            try {
                registerMacro( it.next(), false );
            }
            catch( MacroAlreadyRegisteredException ex ) {
                // Ignore
            }
        }
    }

    public <T> T visitMacro( ModelVisitor visitor,
                             MacroNode node )
    {
        MacroVisitor macro = getMacro( node.getName() );
        // An unregistered macro name yields null rather than an exception.
        if( macro != null ) {
            return macro.visitMacro( visitor, node );
        }
        return null;
    }

    public void registerMacro( MacroVisitor macro )
            throws MacroAlreadyRegisteredException
    {
        registerMacro( macro, true );
    }

    @WriteLock
    private void registerMacro( MacroVisitor macro,
                                boolean throwException )
            throws MacroAlreadyRegisteredException
    {
        writeLock().lock();
        try {
            // The visitor's class must carry a @Macro annotation, since its name is the map key.
            Macro annotation = getAnnotation( macro );
            if( macros.containsKey( annotation.name() ) ) {
                // Only the public registerMacro asks for the exception; the reload path leaves the
                // first registration in place without complaint.
                if( throwException ) {
                    throw new MacroAlreadyRegisteredException( annotation );
                }
            }
            else {
                macros.put( annotation.name(), macro );
                getLog().info( "Registered macro %s [%s]", annotation.name(), macro );
            }
        }
        finally {
            writeLock().unlock();
        }
    }

    public boolean unregisterMacro( MacroVisitor macro )
    {
        // Removes whatever visitor is registered under this visitor's annotation name, which need
        // not be the same instance.
        return unregisterMacro( getAnnotation( macro ).name() );
    }

    @WriteLock
    public boolean unregisterMacro( String name )
    {
        writeLock().lock();
        try {
            return macros.remove( name ) != null;
        }
        finally {
            writeLock().unlock();
        }
    }

    @ReadLock
    public Set<String> getMacroNames()
    {
        readLock().lock();
        try {
            // A copy is returned so callers can iterate it after the read lock is released,
            // without seeing later changes.
            return new HashSet<>( macros.keySet() );
        }
        finally {
            readLock().unlock();
        }
    }

    @ReadLock
    public MacroVisitor getMacro( String name )
    {
        readLock().lock();
        try {
            return macros.get( name );
        }
        finally {
            readLock().unlock();
        }
    }

    public static Macro getAnnotation( MacroVisitor macro )
    {
        return macro == null ? null : macro.getClass().getAnnotation( Macro.class );
    }

}
