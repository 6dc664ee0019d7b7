package uk.org.synotra.template;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ServiceLoader;

import uk.org.synotra.template.TemplateService.ServiceType;
import uk.org.synotra.util.mime.ContentType;

/**
 * Finds the TemplateServices declared as service providers, by name or content type.
 */
public class TemplateServiceRegistry
{

    private static TemplateServiceRegistry instance;
    private final List<TemplateService> services = new ArrayList<>();

    public static synchronized TemplateServiceRegistry getInstance()
    {
        if( instance == null ) {
            instance = new TemplateServiceRegistry();
        }
        return instance;
    }

    private TemplateServiceRegistry()
    {
        ServiceLoader.load( TemplateService.class ).forEach( services::add );
    }

    /**
     * A BOTH service serves either type.
     */
    private static boolean serves( TemplateService service, ServiceType type )
    {
        return service.getServiceType() == type || service.getServiceType() == ServiceType.BOTH;
    }

    /**
     * @return the service of that name serving type, or null
     */
    public TemplateService getTemplateService( String name, ServiceType type )
    {
        for( TemplateService service : services ) {
            if( service.getName().equals( name ) && serves( service, type ) ) {
                return service;
            }
        }
        return null;
    }

    /**
     * @return the first service of that content type serving type, or null
     */
    public TemplateService getFirstByContentType( ContentType contentType, ServiceType type )
    {
        for( TemplateService service : services ) {
            if( Arrays.asList( service.getContentTypes() ).contains( contentType ) && serves( service, type ) ) {
                return service;
            }
        }
        return null;
    }

}
