/*
 * Checks the parsers, each reached by name through the registry, by turning an input into the
 * short tree string from Templates.tree and comparing the whole tree in one assertion. The Wiki
 * cases cover headings, inline formats, escapes, links, expansions, lists, rules and macros.
 * BBCode, Text and CSV cover their own syntax, and the Text cases also show how parsing hints
 * change the tree. The CSV cases render each parsed document back to CSV as well, so parsing and
 * rendering are checked as a pair.
 */
package uk.org.synotra.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static uk.org.synotra.template.Templates.parse;
import static uk.org.synotra.template.Templates.render;
import static uk.org.synotra.template.Templates.tree;

import org.junit.Test;

import uk.org.synotra.template.TemplateService.ServiceType;
import uk.org.synotra.template.model.MacroNode;
import uk.org.synotra.template.model.Section;
import uk.org.synotra.util.mime.ContentType;

public class ParsingTest
{

    @Test
    public void wikiParsesHeadingsTextAndParagraphs()
            throws Exception
    {
        // A heading's level is the count of leading 1s, so 11 gives level 2. A single newline
        // inside text becomes a LineBreak, and a blank line opens a Paragraph that holds the text
        // after it.
        Section doc = parse( "Wiki", "1 Title\n11 Sub\ntext\nnext\n\npara" );
        assertTrue( doc instanceof Section.Document );
        assertEquals( "Document[HeadingNode:1['Title'] HeadingNode:2['Sub'] 'text' LineBreak 'next' Paragraph['para']]", tree( doc ) );
    }

    @Test
    public void wikiFormattingAndEscapes()
            throws Exception
    {
        // A backslash keeps the next character as plain text, so the escaped stars end up inside
        // the trailing text node instead of forming Bold.
        assertEquals( "Document[Bold['b'] ' ' Italic['i'] ' ' Underline['u'] ' ' Strike['s'] ' ' Highlight['h'] ' *not bold*']",
                      tree( parse( "Wiki", "*b* ~~i~~ __u__ --s-- ##h## \\*not bold\\*" ) ) );
    }

    @Test
    public void wikiLinksExpansionsAndIgnoredText()
            throws Exception
    {
        // Text between the ignore tags is kept unparsed as one text node, and an expansion with no
        // closing brace stays literal text.
        assertEquals( "Document[SimpleLink['text' 'http://x'] ' ' ComplexLink['label' 'page'] ' ' Expansion['name'] ' ' '*raw*' ' ${open']",
                      tree( parse( "Wiki", "[text>http://x] [[label|page]] ${name} <ignore>*raw*</ignore> ${open" ) ) );
    }

    @Test
    public void wikiListsNestUnderTheShallowerItem()
            throws Exception
    {
        // A list level is the count of repeated markers. Going from level 1 straight to 3 inserts
        // an empty level-2 item to hold the level-3 item, and the unmarked line e ends the lists.
        assertEquals( "Document[BulletPoint:1['a' BulletPoint:2['b']] BulletPoint:1['c' BulletPoint:2[BulletPoint:3['d']]] NumberedList:1['one' NumberedList:2['two']] 'e']",
                      tree( parse( "Wiki", "* a\n** b\n* c\n*** d\n1. one\n11. two\ne" ) ) );
        // the deepest numbered item after a CRLF still fits the lookahead
        assertTrue( tree( parse( "Wiki", "a\r\n111111. x" ) ).endsWith( "NumberedList:6['x']]]]]]]" ) );
    }

    @Test
    public void wikiHorizontalRuleTakesItsLine()
            throws Exception
    {
        // The three dashes on their own line become one HorizontalRule, with no LineBreak on
        // either side.
        assertEquals( "Document['a' HorizontalRule 'b']", tree( parse( "Wiki", "a\n---\nb" ) ) );
    }

    @Test
    public void wikiMacrosAndTextThatIsNoMacro()
            throws Exception
    {
        // An opening tag with parameters and a matching closing tag make a macro whose body is
        // parsed as wiki. An unknown macro name and a lone brace are both kept as text.
        Section doc = parse( "Wiki", "{note title=N}body *x*{note}{nosuch x} {" );
        assertEquals( "Document[MacroNode:note[Block['body ' Bold['x']]] '{nosuch x}' ' {']", tree( doc ) );
        // Parameters after the macro name are read as key=value pairs; the one here sets title.
        assertEquals( "N", ( (MacroNode) doc.getFirstChild() ).get( "title" ) );
    }

    @Test
    public void bbCodeFormatsAndLineBreaks()
            throws Exception
    {
        // CRLF and LF each give one LineBreak, and an unknown tag such as [x] stays text.
        assertEquals( "Document[Bold['b'] ' ' Italic['i'] ' ' Underline['u'] ' ' Strike['s'] LineBreak 'x' LineBreak '[x]']",
                      tree( parse( "BBCode", "[b]b[/b] [i]i[/i] [u]u[/u] [s]s[/s]\r\nx\n[x]" ) ) );
        // a line break ends the bold, and the text after it is kept
        assertEquals( "Document[Bold['a'] LineBreak 'b[/b]c']", tree( parse( "BBCode", "[b]a\nb[/b]c" ) ) );
    }

    @Test
    public void textLinesAndHints()
            throws Exception
    {
        // The input has both kinds of line end: CRLF after the first line and LF at the end.
        String text = "a ${x}\r\nb\n";
        // With no hints, Text splits the lines into LineBreak nodes and keeps ${x} literal. The
        // trailing LF still yields a final LineBreak.
        assertEquals( "Document['a ${x}' LineBreak 'b' LineBreak]", tree( parse( "Text", text ) ) );
        assertEquals( "Document['a ' Expansion['x'] LineBreak 'b' LineBreak]", tree( parse( "Text", text, "expansion.enabled", true ) ) );
        // include.linebreaks keeps the whole input as a single text node, line ends included.
        assertEquals( "Document['a ${x}\r\nb\n']", tree( parse( "Text", text, "include.linebreaks", true ) ) );
    }

    @Test
    public void csvQuotedAndEmptyFieldsFoundBySuffix()
            throws Exception
    {
        // The CSV parser is found by the csv suffix as well as by name.
        TemplateService csv = TemplateServiceRegistry.getInstance().getFirstByContentType( ContentType.getSuffix( "csv" ), ServiceType.PARSABLE );
        assertEquals( "CSV", csv.getName() );
        // Quoted fields may hold commas, a doubled quote stands for one quote, and a quoted line
        // end becomes a LineBreak inside the cell. Rows end on either CRLF or LF.
        assertEquals( "Document[MacroNode:table[Table[Row[Cell['a'] Cell['b,c'] Cell['say \"hi\"'] Cell['\"q\"']] Row[Cell['x'] Cell['y']] Row[Cell['l1' LineBreak 'l2'] Cell['z']]]]]",
                      tree( parse( "CSV", "a,\"b,c\",\"say \"\"hi\"\"\",\"\"\"q\"\"\"\r\nx,y\n\"l1\nl2\",z" ) ) );
        // Each case holds the input, the expected rows, and the CSV that rendering writes back. An
        // empty field, quoted or not, becomes a leaf Cell and renders with no quotes, while a
        // field holding a comma or a quote is quoted again.
        String[][] cases = {
                { "a,,b", "Row[Cell['a'] Cell Cell['b']]", "a,,b" },
                { "a,b,", "Row[Cell['a'] Cell['b'] Cell]", "a,b," },
                { "a,\"\",b", "Row[Cell['a'] Cell Cell['b']]", "a,,b" },
                { ",a\nx,y", "Row[Cell Cell['a']] Row[Cell['x'] Cell['y']]", ",a\nx,y" },
                { "p,\"q,r\",\"s\"\"t\"", "Row[Cell['p'] Cell['q,r'] Cell['s\"t']]", "p,\"q,r\",\"s\"\"t\"" } };
        for( String[] c : cases ) {
            Section doc = parse( "CSV", c[0] );
            assertEquals( c[0], "Document[MacroNode:table[Table[" + c[1] + "]]]", tree( doc ) );
            // The renderer ends the last row with LF, so one LF is appended to the expected text.
            assertEquals( c[0], c[2] + "\n", render( "CSV", doc ) );
        }
    }

}
