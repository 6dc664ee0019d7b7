/*
 * Holds a service's type, name, description and content types, fixed at construction, and refuses
 * both factory methods by default. The registry selects services by getServiceType, so a subclass
 * must override each factory its type promises.
 */
package uk.org.synotra.template.util;

import uk.org.synotra.template.Parser;
import uk.org.synotra.template.Renderer;
import uk.org.synotra.template.TemplateService;
import uk.org.synotra.util.mime.ContentType;

/**
 * Base for services: a subclass overrides createParser or createRenderer as its type needs.
 */
public abstract class AbstractTemplateService
        implements TemplateService
{

    private final ServiceType serviceType;
    private final String name;
    private final String description;
    private final ContentType[] contentTypes;

    protected AbstractTemplateService( ServiceType serviceType,
                                       String name,
                                       String description,
                                       ContentType... contentTypes )
    {
        this.serviceType = serviceType;
        this.name = name;
        this.description = description;
        // The varargs array is kept as passed, and getContentTypes returns that same array.
        this.contentTypes = contentTypes;
    }

    @Override
    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    @Override
    public ServiceType getServiceType()
    {
        return serviceType;
    }

    @Override
    public ContentType[] getContentTypes()
    {
        return contentTypes;
    }

    @Override
    public Parser createParser()
    {
        // A service whose type claims parsing but lacks this override fails here, with the service
        // name in the message.
        throw new UnsupportedOperationException( name + " has no parser" );
    }

    @Override
    public Renderer createRenderer()
    {
        throw new UnsupportedOperationException( name + " has no renderer" );
    }

}
