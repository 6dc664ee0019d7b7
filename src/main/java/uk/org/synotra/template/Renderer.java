/*
 * A renderer takes a shared context and named hints, then writes a whole Section to a Writer.
 */
package uk.org.synotra.template;

import java.io.IOException;
import java.io.Writer;

import uk.org.synotra.template.model.Section;

/**
 * Writes the node model out.
 */
public interface Renderer
{

    void setContext( TemplateContext context );

    void render( Section section, Writer writer )
            throws IOException;

    void setRenderingHint( String name, Object value );

}
