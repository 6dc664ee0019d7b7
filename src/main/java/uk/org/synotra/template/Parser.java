package uk.org.synotra.template;

import java.io.IOException;
import java.io.Reader;

import uk.org.synotra.template.model.Section;
import uk.org.synotra.util.io.BufferedCharReader;
import uk.org.synotra.util.node.Node;

/**
 * Parses text into the node model.
 */
public interface Parser
{

    /**
     * @return a new Section.Document holding what was read
     */
    Section parse( Reader reader )
            throws IOException,
                   TemplateException;

    /**
     * Parses content into node up to the terminator, which is left unread.
     */
    void parse( Node node, BufferedCharReader content, String terminator )
            throws IOException,
                   TemplateException;

    void setParsingHint( String name, Object value );

}
