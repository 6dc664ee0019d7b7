/*
 * Registers XHTML as a render-only template service with the TEXT_HTML content type; it provides
 * no parser, and each createRenderer call returns a new XHtmlRenderer.
 */
package uk.org.synotra.template.services.html;

import uk.org.synotra.annotations.Service;
import uk.org.synotra.template.Renderer;
import uk.org.synotra.template.TemplateService;
import uk.org.synotra.template.util.AbstractTemplateService;
import uk.org.synotra.util.mime.ContentType;

@Service(TemplateService.class)
public class XHtmlService
        extends AbstractTemplateService
{

    public XHtmlService()
    {
        super(ServiceType.RENDERABLE,
              "XHTML",
              "Render's a document into XHTML",
              ContentType.TEXT_HTML);
    }

    @Override
    public Renderer createRenderer()
    {
        return new XHtmlRenderer();
    }

}
