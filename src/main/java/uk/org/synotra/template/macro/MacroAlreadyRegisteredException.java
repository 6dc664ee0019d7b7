/*
 * Checked exception raised when a macro's annotation name is already taken in the registry; the
 * message quotes that name.
 */
package uk.org.synotra.template.macro;

import uk.org.synotra.template.annotations.Macro;

/**
 * A Macro is already registered
 */
public class MacroAlreadyRegisteredException
        extends Exception
{

    private static final long serialVersionUID = 310947620160224533L;

    public MacroAlreadyRegisteredException( Macro annotation )
    {
        super( "Macro " + annotation.name() + " is already registered" );
    }

}
