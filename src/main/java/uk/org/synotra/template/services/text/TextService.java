package uk.org.synotra.template.services.text;

import uk.org.synotra.annotations.Service;
import uk.org.synotra.template.Parser;
import uk.org.synotra.template.Renderer;
import uk.org.synotra.template.TemplateService;
import uk.org.synotra.template.util.AbstractTemplateService;
import uk.org.synotra.util.mime.ContentType;

/**
 * Registered as a TemplateService. ServiceType.BOTH because this class supplies both a parser and
 * a renderer for plain text.
 */
@Service(TemplateService.class)
public class TextService
        extends AbstractTemplateService
{

    public TextService()
    {
        super(ServiceType.BOTH,
              "Text",
              "Plain text",
              ContentType.TEXT_PLAIN);
    }

    @Override
    public Parser createParser()
    {
        return new TextParser();
    }

    @Override
    public Renderer createRenderer()
    {
        return new TextRenderer();
    }

}
