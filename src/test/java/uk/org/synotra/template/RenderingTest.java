package uk.org.synotra.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static uk.org.synotra.template.Templates.parse;
import static uk.org.synotra.template.Templates.render;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

public class RenderingTest
{

    /**
     * Parses html as XML, so that a document that is not well-formed fails.
     */
    private static String wellFormed( String html )
            throws Exception
    {
        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( new ByteArrayInputStream( html.getBytes( StandardCharsets.UTF_8 ) ) );
        return html;
    }

    @Test
    public void wikiToXhtmlThroughTheRegistry()
            throws Exception
    {
        String html = wellFormed( render( "XHTML", parse( "Wiki", "1 Title\n11 Sub\nSome *bold* text\n\nA paragraph" ) ) );
        assertTrue( html, html.contains( "<body><h1>Title</h1><h2>Sub</h2>Some <strong>bold</strong> text<p class=\"para\">A paragraph</p></body>" ) );
    }

}
