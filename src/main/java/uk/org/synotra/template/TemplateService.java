package uk.org.synotra.template;

import uk.org.synotra.util.mime.ContentType;

/**
 * A named format that supplies a parser, a renderer or both.
 */
public interface TemplateService
{

    enum ServiceType
    {

        PARSABLE,
        RENDERABLE,
        BOTH
    }

    String getName();

    ServiceType getServiceType();

    ContentType[] getContentTypes();

    Parser createParser();

    Renderer createRenderer();

}
