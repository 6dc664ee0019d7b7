/*
 * BBCodeService registers a PARSABLE template service named BBCode. It supplies BBCodeParser
 * instances for parsing bulletin-board markup.
 */
package uk.org.synotra.template.services.bb;

import uk.org.synotra.annotations.Service;
import uk.org.synotra.template.Parser;
import uk.org.synotra.template.TemplateService;
import uk.org.synotra.template.util.AbstractTemplateService;

/**
 * Template service that parses Bulletin Board Code
 */
@Service({TemplateService.class})
public class BBCodeService
        extends AbstractTemplateService
{

    public BBCodeService() {
        super( TemplateService.ServiceType.PARSABLE, "BBCode", "Bulletin Board Code" );
    }

    @Override
    public Parser createParser() {
        // Each call returns a fresh parser, because the parser keeps its buffer position and
        // current terminator as instance state.
        return new BBCodeParser();
    }

}
