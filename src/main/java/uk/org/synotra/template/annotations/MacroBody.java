package uk.org.synotra.template.annotations;

/**
 * Whether a macro reads a body up to its closing tag.
 */
public enum MacroBody
{

    NONE,
    REQUIRED
}
