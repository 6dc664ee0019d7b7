/*
 * Registers CSV as a template service that both reads and writes text with the TEXT_CSV content
 * type, handing out a new CsvParser or CsvRenderer on each call so no parser or renderer state is
 * shared between callers.
 */
package uk.org.synotra.template.services.csv;

import uk.org.synotra.annotations.Service;
import uk.org.synotra.template.Parser;
import uk.org.synotra.template.Renderer;
import uk.org.synotra.template.TemplateService;
import uk.org.synotra.template.util.AbstractTemplateService;
import uk.org.synotra.util.mime.ContentType;

@Service(TemplateService.class)
public class CSVService
        extends AbstractTemplateService
{

    public CSVService()
    {
        super(ServiceType.BOTH,
              "CSV",
              "Comma Separated Format, complying to RFC4180",
              ContentType.TEXT_CSV);
    }

    @Override
    public Parser createParser()
    {
        return new CsvParser();
    }

    @Override
    public Renderer createRenderer()
    {
        return new CsvRenderer();
    }

}
