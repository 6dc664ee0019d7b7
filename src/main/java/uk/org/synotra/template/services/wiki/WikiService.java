package uk.org.synotra.template.services.wiki;

import uk.org.synotra.annotations.Service;
import uk.org.synotra.template.Parser;
import uk.org.synotra.template.Renderer;
import uk.org.synotra.template.TemplateService;
import uk.org.synotra.template.util.AbstractTemplateService;
import uk.org.synotra.util.mime.ContentType;

/**
 * Registered as a TemplateService. ServiceType.BOTH because this class supplies both a parser and
 * a renderer for the wiki syntax.
 */
@Service(TemplateService.class)
public class WikiService
        extends AbstractTemplateService
{

    public WikiService()
    {
        super(ServiceType.BOTH,
              "Wiki",
              "Simple wiki markup",
              ContentType.TEXT_WIKI);
    }

    @Override
    public Parser createParser()
    {
        return new WikiParser();
    }

    @Override
    public Renderer createRenderer()
    {
        return new WikiRenderer();
    }

}
