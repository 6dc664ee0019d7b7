/*
 * Checks the macro registry and each built-in macro as it appears in XHTML output. html parses
 * wiki text and renders it to XHTML with an empty context, and each test then looks for an exact
 * fragment. The registry test removes note and puts it back in a finally block, because
 * MacroManager is a shared singleton and the other tests rely on note. One test compiles a user
 * macro with the system Java compiler and checks that compiling it writes a service file listing
 * the class.
 */
package uk.org.synotra.template.macro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static uk.org.synotra.template.Templates.parse;
import static uk.org.synotra.template.Templates.render;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.org.synotra.template.annotations.Macro;
import uk.org.synotra.template.macro.book.NoteMacro;

public class MacroTest
{

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static String html( String wiki )
            throws Exception
    {
        return render( "XHTML", parse( "Wiki", wiki ) );
    }

    @Test
    public void macrosAreFoundAtStartAndNamesAreTakenOnce()
            throws Exception
    {
        MacroManager manager = MacroManager.getInstance();
        // The built-in macros are registered once the manager is obtained. containsAll lets the
        // manager hold more names than these.
        assertTrue( manager.getMacroNames().containsAll( Arrays.asList( "code", "note", "footnote", "reference", "componentGraph", "table" ) ) );
        try {
            // Registering a second macro under a name that is already taken throws instead of
            // replacing the first.
            manager.registerMacro( new NoteMacro() );
            fail( "note is registered already" );
        }
        catch( MacroAlreadyRegisteredException expected ) {
        }
        // Removal succeeds with a new instance, so it does not depend on object identity.
        assertTrue( manager.unregisterMacro( new NoteMacro() ) );
        try {
            assertNull( manager.getMacro( "note" ) );
            // Removing a name that is no longer registered returns false.
            assertFalse( manager.unregisterMacro( "note" ) );
        }
        finally {
            // note goes back however the checks above end, so other tests using the singleton
            // still find it.
            manager.registerMacro( new NoteMacro() );
        }
    }

    @Test
    public void processorListsAUsersMacro()
            throws Exception
    {
        // A macro class in package user, written into a fresh folder and compiled on its own.
        File source = new File( folder.newFolder( "user" ), "MineMacro.java" );
        Files.write( source.toPath(), ( "package user;\n"
                                        + "@uk.org.synotra.template.annotations.Macro( name = \"mine\", description = \"d\", author = \"a\" )\n"
                                        + "public class MineMacro extends uk.org.synotra.template.macro.EmptyMacro {}\n" ).getBytes( StandardCharsets.UTF_8 ) );
        File out = folder.newFolder( "out" );
        // The class path is the location the Macro annotation was loaded from.
        String classPath = new File( Macro.class.getProtectionDomain().getCodeSource().getLocation().toURI() ).getPath();
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        // Null streams leave the compiler on the standard console streams; 0 means the compile
        // succeeded.
        assertEquals( 0, javac.run( null, null, null, "-classpath", classPath, "-d", out.getPath(), source.getPath() ) );
        File services = new File( out, "META-INF/services/uk.org.synotra.template.macro.MacroVisitor" );
        // Compared as sets, so line order and duplicates don't matter, but the file must name only
        // the new class.
        assertEquals( new HashSet<>( Arrays.asList( "user.MineMacro" ) ), new HashSet<>( Files.readAllLines( services.toPath() ) ) );
    }

    @Test
    public void codeKeepsItsBodyVerbatimAndNumbersItsVariable()
            throws Exception
    {
        // The body is not parsed, so *1* keeps its stars. The block is number 1, shown in its
        // title and id, and var binds that number so ${listing} renders as 1.
        assertTrue( html( "{code title=Example|var=listing}int x = *1*;{code} see ${listing}" ).contains(
                "<div class=\"code\" id=\"code1\"><div class=\"codeTitle\">1 - Example</div><pre>int x = *1*;</pre></div> see 1" ) );
    }

    @Test
    public void noteRendersTitleAndParsedBody()
            throws Exception
    {
        // The title gets its own div, and the body, unlike a code body, is parsed as wiki.
        assertTrue( html( "{note title=Careful}Mind the *gap*{note}" ).contains(
                "<div class=\"note\"><div class=\"noteTitle\">Careful</div><div class=\"noteBody\">Mind the <strong>gap</strong></div></div>" ) );
    }

    @Test
    public void footnotesAreMarkedAndGatheredAtTheEnd()
            throws Exception
    {
        // Each footnote becomes a numbered superscript link where it stands. The bodies are
        // gathered after the paragraph, at the end of body, with odd and even classes alternating,
        // except that the first id gets top.
        String html = html( "A{footnote}one{footnote} B{footnote}*two*{footnote}\n\nlast" );
        assertTrue( html, html.contains( "A<sup class=\"footnote\">[<a href=\"#footnote1\">1</a>]</sup> B<sup class=\"footnote\">[<a href=\"#footnote2\">2</a>]</sup>"
                                         + "<p class=\"para\">last</p><div class=\"footnotes\">"
                                         + "<div class=\"footnote odd\" id=\"footnote1\"><div class=\"footnoteId top\">1</div><div class=\"footnoteBody odd\">one</div></div>"
                                         + "<div class=\"footnote even\" id=\"footnote2\"><div class=\"footnoteId even\">2</div><div class=\"footnoteBody even\"><strong>two</strong></div></div>"
                                         + "</div></body>" ) );
    }

    @Test
    public void referencesAreMarkedAndListed()
            throws Exception
    {
        // The named reference uses its name as anchor and id, and links the id to its link
        // parameter. The unnamed one gets Ref2 from its position.
        String html = html( "{reference name=Smith2010|link=http://example.org}Smith, 2010{reference} {reference}Anon{reference}" );
        assertTrue( html, html.contains( "<sup class=\"reference\">[<a href=\"#Smith2010\">Smith2010</a>]</sup> <sup class=\"reference\">[<a href=\"#Ref2\">Ref2</a>]</sup>"
                                         + "<div class=\"references\"><div class=\"referencesTitle\">References</div>"
                                         + "<div class=\"reference odd\" id=\"Smith2010\"><div class=\"referenceId top\"><a href=\"http://example.org\">Smith2010</a></div>"
                                         + "<div class=\"referenceBody odd\">Smith, 2010</div></div>"
                                         + "<div class=\"reference even\" id=\"Ref2\"><div class=\"referenceId even\">Ref2</div><div class=\"referenceBody even\">Anon</div></div>"
                                         + "</div></body>" ) );
    }

    /**
     * The timeout fails the test if rendering the table takes more than ten seconds.
     */
    @Test( timeout = 10000 )
    public void tableReadsHeadingsAlignmentAndEscapes()
            throws Exception
    {
        // A cell starting with h is a heading. r, with two spaces before and one after, is right
        // aligned, and c, with two on each side, is centred. An escaped pipe stays as a literal
        // pipe, and a blank cell becomes an empty td.
        assertTrue( html( "{table}\n|h H |  r |  c  | a\\|b |\n|  |\n{table}" ).contains(
                "<table><tr><th>H</th><td align=\"right\">r</td><td align=\"center\">c</td><td>a|b</td></tr><tr><td/></tr></table>" ) );
    }

}
