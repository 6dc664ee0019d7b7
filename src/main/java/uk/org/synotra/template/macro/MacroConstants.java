package uk.org.synotra.template.macro;

/**
 * Constants for use when Macro's need to order callbacks
 */
public class MacroConstants
{

    /**
     * These weights are returned by the footnote and reference callbacks from getWeight.
     */
    public static int FOOTNOTE_WEIGHT = 0;
    public static int REFERENCE_WEIGHT = 1;

    private MacroConstants()
    {
    }

}
