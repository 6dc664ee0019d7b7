package uk.org.synotra.template;

/**
 * A template could not be parsed or rendered.
 */
public class TemplateException
        extends Exception
{

    private static final long serialVersionUID = 1L;

    public TemplateException( String message )
    {
        super( message );
    }

    public TemplateException( String message, Throwable cause )
    {
        super( message, cause );
    }

}
