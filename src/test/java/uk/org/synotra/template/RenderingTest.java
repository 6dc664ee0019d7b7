/*
 * Checks the renderers, either by parsing input or by building a model directly, and then
 * asserting on fragments of the output. XHTML output is first passed through an XML parser, so it
 * must be well-formed before its content is compared. Wiki output is checked by parsing it back
 * and comparing trees, CSV by a round trip, and Text and TeX as plain text. For Text and TeX, the
 * expansion hint decides whether values from the context appear. The last test checks how the
 * registry resolves services by name, type and suffix.
 */
package uk.org.synotra.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static uk.org.synotra.template.Templates.parse;
import static uk.org.synotra.template.Templates.render;
import static uk.org.synotra.template.Templates.tree;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

import uk.org.synotra.template.TemplateService.ServiceType;
import uk.org.synotra.template.model.Section;
import uk.org.synotra.template.model.TableBlock;
import uk.org.synotra.template.services.wiki.WikiRenderer;
import uk.org.synotra.util.graphics.TextAlignment;
import uk.org.synotra.util.mime.ContentType;

public class RenderingTest
{

    /**
     * Parses html as XML, so that a document that is not well-formed fails.
     */
    private static String wellFormed( String html )
            throws Exception
    {
        // The XML parser throws on malformed markup, which fails the calling test; the document it
        // builds is discarded.
        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( new ByteArrayInputStream( html.getBytes( StandardCharsets.UTF_8 ) ) );
        return html;
    }

    @Test
    public void wikiToXhtmlThroughTheRegistry()
            throws Exception
    {
        // The headings become h1 and h2, bold becomes strong, and the paragraph becomes a p with
        // class para, all directly inside body.
        String html = wellFormed( render( "XHTML", parse( "Wiki", "1 Title\n11 Sub\nSome *bold* text\n\nA paragraph" ) ) );
        assertTrue( html, html.contains( "<body><h1>Title</h1><h2>Sub</h2>Some <strong>bold</strong> text<p class=\"para\">A paragraph</p></body>" ) );
    }

    @Test
    public void xhtmlSpansListsLinksExpansionsAndRule()
            throws Exception
    {
        SimpleTemplateContext context = new SimpleTemplateContext();
        // The renderer looks up ${name} in this context, so World appears in place of the
        // expansion.
        context.setProperty( "name", "World" );
        // The link [[gone| ]] has a blank target and adds nothing to the expected output, so World
        // directly follows the space after the previous link.
        String html = wellFormed( render( "XHTML", parse( "Wiki", "*b* ~~i~~ __u__ --s-- ##h##\n* a\n** b\n* c\n1. n\n"
                                                                  + "[text>http://x] [[label|page]] [[gone| ]]${name}\nnext\n---\nafter" ), context ) );
        // A nested list is placed inside the outer ul after the item it follows, not inside that
        // li. A line break is written as br/ and the rule as hr/.
        assertTrue( html, html.contains( "<body><strong>b</strong> <em>i</em> <u>u</u> <span class=\"strike\">s</span> <span class=\"highlight\">h</span>"
                                         + "<ul class=\"star\"><li>a</li><ul class=\"star\"><li>b</li></ul><li>c</li></ul><ol class=\"star\"><li>n</li></ol>"
                                         + "<a href=\"http://x\">text</a> <a href=\"page\">label</a> World<br/>next<hr/>after</body>" ) );
    }

    @Test
    public void xhtmlTableSpansAlignmentAndCss()
            throws Exception
    {
        // The table is built through the model API rather than parsed, so that borders, classes,
        // styles, spacers and alignment can all be set.
        Section.Document doc = new Section.Document();
        TableBlock.Table table = (TableBlock.Table) doc.add( new TableBlock.Table() );
        table.setBorder( 0 );
        table.setClazz( "grid" );
        table.setStyle( "width:50%" );
        TableBlock.Row row = table.addRow();
        row.addHeading( "H" );
        row.addCell( "wide" );
        // The horizontal spacer widens the cell before it, so wide gets colspan 2 instead of a
        // cell of its own.
        row.addHorizontalSpacer();
        row = table.addRow();
        // The vertical spacer in the third row stretches this cell down, so tall gets rowspan 2
        // and the third row shows only z.
        row.addCell( "tall" ).setAlignment( TextAlignment.CENTRE );
        row.addCell( "x" ).setAlignment( TextAlignment.RIGHT );
        // The cell text is a format string with arguments, so this cell reads 5.
        row.addCell( "%d", 5 );
        row = table.addRow();
        row.addVerticalSpacer();
        row.addCell( "z" );
        String html = wellFormed( render( "XHTML", doc ) );
        assertTrue( html, html.contains( "<table border=\"0\" class=\"grid\" style=\"width:50%\"><tr><th>H</th><td colspan=\"2\">wide</td></tr>"
                                         + "<tr><td align=\"center\" rowspan=\"2\">tall</td><td align=\"right\">x</td><td>5</td></tr><tr><td>z</td></tr></table>" ) );
    }

    @Test
    public void csvRoundTripQuotesWhereNeededAndRendersAsTable()
            throws Exception
    {
        // The second row starts with a field that has a space on each side and holds a quoted line
        // break. The first row ends in CRLF, the second in LF.
        String csv = "a,\"b,c\",\"say \"\"hi\"\"\"\r\n x ,\"l1\nl2\",plain\n";
        // On the way back, the spaces around x force quotes, plain stays unquoted, the quoted line
        // break is kept, and every row ends in LF.
        assertEquals( "a,\"b,c\",\"say \"\"hi\"\"\"\n\" x \",\"l1\nl2\",plain\n", render( "CSV", parse( "CSV", csv ) ) );
        // The same CSV rendered as XHTML is a bare table, with the quoted line break turned into
        // br/.
        assertTrue( render( "XHTML", parse( "CSV", csv ) ).contains( "<table><tr><td>a</td><td>b,c</td><td>say \"hi\"</td></tr><tr><td> x </td><td>l1<br/>l2</td><td>plain</td></tr></table>" ) );
    }

    @Test
    public void wikiEscapesAndRoundTrips()
            throws Exception
    {
        // Markup characters get a backslash in front. In the double dash only the second dash is
        // escaped.
        assertEquals( "a\\*b-\\-c\\{d\\}\\|e", WikiRenderer.escape( "a*b--c{d}|e" ) );
        Section doc = parse( "Wiki", "1 Title\n1 Next\nText *b* ~~i~~ __u__ --s-- \\*x\\*\nline\n\npara\n* a\n** a2\n* b\n1. n\n11 Sub\n"
                                     + "{note title=N}body{note}\n\nlast" );
        // The Wiki output is compared by parsing it back, so its exact text may differ from the
        // input as long as the tree is the same.
        assertEquals( tree( doc ), tree( parse( "Wiki", render( "Wiki", doc ) ) ) );
        Section csv = parse( "CSV", "a,b\nc,d\n" );
        String wiki = render( "Wiki", csv );
        // A CSV document renders as a table macro with pipe-delimited rows and a space on each
        // side of every cell, and it parses back to the same tree.
        assertEquals( "{table}\n| a | b |\n| c | d |\n{table}", wiki );
        assertEquals( tree( csv ), tree( parse( "Wiki", wiki ) ) );
    }

    @Test
    public void textPrintsLinesAndLinkLabelsAndExpandsOnlyWithTheHint()
            throws Exception
    {
        SimpleTemplateContext context = new SimpleTemplateContext();
        context.setProperty( "v", 1 );
        Section doc = parse( "Wiki", "a [label>http://x] [[page]]\nb ${v}" );
        // A link renders as its label, or as the page name when it has no label. Without the
        // expansion hint the expansion prints nothing, leaving the trailing space.
        assertEquals( "a label page\nb ", render( "Text", doc, context ) );
        assertEquals( "a label page\nb 1", render( "Text", doc, context, "expansion.enabled", true ) );
        Section blocks = parse( "Wiki", "Intro\n1 Head\nmark.\n* milk\n** semi\n* bread\n1. one\nend\n---\nlast" );
        for( String name : new String[]{ "Text", "TeX" } ) {
            // Both renderers print each block element on its own line and drop heading, list and
            // rule markup; the rule adds no line of its own.
            assertEquals( name, "Intro\nHead\nmark.\nmilk\nsemi\nbread\none\nend\nlast", render( name, blocks ) );
        }
    }

    @Test
    public void texPrintsTheTextAndExpandsOnlyWithTheHint()
            throws Exception
    {
        SimpleTemplateContext context = new SimpleTemplateContext();
        context.setProperty( "v", 1 );
        Section doc = parse( "Wiki", "a\n\nb ${v}" );
        // Without the hint the blank line between paragraphs is kept, but the expansion prints
        // nothing.
        assertEquals( "a\n\nb ", render( "TeX", doc, context ) );
        // Here the hint value is the string true rather than a Boolean, and TeX honours it too.
        assertEquals( "a\n\nb 1", render( "TeX", doc, context, "expansion.enabled", "true" ) );
    }

    @Test
    public void registryFindsServicesByNameTypeAndSuffix()
    {
        TemplateServiceRegistry registry = TemplateServiceRegistry.getInstance();
        for( String name : new String[]{ "Wiki", "Text", "TeX", "XHTML", "CSV" } ) {
            assertEquals( name, registry.getTemplateService( name, ServiceType.RENDERABLE ).getName() );
        }
        // XHTML can render but not parse, so asking for it as PARSABLE gives null.
        assertNull( registry.getTemplateService( "XHTML", ServiceType.PARSABLE ) );
        assertEquals( "Wiki", registry.getFirstByContentType( ContentType.getSuffix( "wiki" ), ServiceType.PARSABLE ).getName() );
        assertEquals( "Text", registry.getFirstByContentType( ContentType.getSuffix( "txt" ), ServiceType.PARSABLE ).getName() );
        // No PARSABLE service claims the tex suffix, and an unknown suffix gives no content type
        // at all.
        assertNull( registry.getFirstByContentType( ContentType.getSuffix( "tex" ), ServiceType.PARSABLE ) );
        assertNull( ContentType.getSuffix( "nosuch" ) );
        try {
            // Asking a render-only service for a parser throws instead of returning null.
            registry.getTemplateService( "TeX", ServiceType.RENDERABLE ).createParser();
            fail( "TeX has no parser" );
        }
        catch( UnsupportedOperationException expected ) {
        }
    }

}
