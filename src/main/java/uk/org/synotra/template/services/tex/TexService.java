/*
 * Registers a TeX format that can only render: its type is RENDERABLE and it overrides only
 * createRenderer, so asking it for a parser throws from the base class.
 */
package uk.org.synotra.template.services.tex;

import uk.org.synotra.annotations.Service;
import uk.org.synotra.template.Renderer;
import uk.org.synotra.template.TemplateService;
import uk.org.synotra.template.util.AbstractTemplateService;
import uk.org.synotra.util.mime.ContentType;

/**
 * Render-only service for TeX.
 */
@Service(TemplateService.class)
public class TexService
        extends AbstractTemplateService
{

    public TexService()
    {
        super(ServiceType.RENDERABLE,
              "TeX",
              "Render's a document into TeX",
              ContentType.TEXT_TEX);
    }

    @Override
    public Renderer createRenderer()
    {
        // Each call returns a new renderer.
        return new TexRenderer();
    }

}
