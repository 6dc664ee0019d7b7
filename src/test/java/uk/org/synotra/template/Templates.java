/*
 * Gives the tests one path to the parsers and renderers: look the service up by name and type in
 * the registry singleton, apply any hints, then run it over a string. Hints are passed as a flat
 * list of name and value pairs. tree turns a parsed model into a compact string, so a test can
 * compare a whole document in one assertion.
 */
package uk.org.synotra.template;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.stream.Collectors;

import uk.org.synotra.template.TemplateService.ServiceType;
import uk.org.synotra.template.model.Lists;
import uk.org.synotra.template.model.MacroNode;
import uk.org.synotra.template.model.Section;
import uk.org.synotra.template.model.SubSection;
import uk.org.synotra.template.model.TextNode;
import uk.org.synotra.util.node.Node;

/**
 * Test helper: parses and renders through the registry, as a program does.
 */
public final class Templates
{

    private Templates()
    {
    }

    public static Section parse( String service, String text, Object... hints )
            throws Exception
    {
        // The lookup gives null for a name that has no parser, as RenderingTest shows for XHTML,
        // so such a name ends in a NullPointerException here.
        Parser parser = TemplateServiceRegistry.getInstance().getTemplateService( service, ServiceType.PARSABLE ).createParser();
        // Hints alternate: an even index holds a hint name and the next index holds its value. An
        // odd count makes hints[i + 1] run past the end of the array.
        for( int i = 0; i < hints.length; i += 2 ) {
            parser.setParsingHint( (String) hints[i], hints[i + 1] );
        }
        return parser.parse( new StringReader( text ) );
    }

    public static String render( String service, Section section, TemplateContext context, Object... hints )
            throws Exception
    {
        Renderer renderer = TemplateServiceRegistry.getInstance().getTemplateService( service, ServiceType.RENDERABLE ).createRenderer();
        // The context is set before the hints and before rendering, so expansions resolve against
        // it.
        renderer.setContext( context );
        for( int i = 0; i < hints.length; i += 2 ) {
            renderer.setRenderingHint( (String) hints[i], hints[i + 1] );
        }
        StringWriter out = new StringWriter();
        renderer.render( section, out );
        return out.toString();
    }

    public static String render( String service, Section section, Object... hints )
            throws Exception
    {
        // Renders with a fresh, empty SimpleTemplateContext, so expansions find no values.
        return render( service, section, new SimpleTemplateContext(), hints );
    }

    /**
     * The tree below node in short: a TextNode as its quoted text, any other node as its class name
     * with its level or macro name, and its children in brackets.
     */
    public static String tree( Node<?> node )
    {
        // Text nodes print as their content in single quotes, without a class name.
        if( node instanceof TextNode ) {
            return "'" + ( (TextNode) node ).getContent() + "'";
        }
        // A list or heading level, or a macro name, follows a colon, as in BulletPoint:2 or
        // MacroNode:note.
        StringBuilder sb = new StringBuilder( node.getClass().getSimpleName() );
        if( node instanceof Lists ) {
            sb.append( ':' ).append( ( (Lists) node ).getLevel() );
        }
        else if( node instanceof SubSection.HeadingNode ) {
            sb.append( ':' ).append( ( (SubSection.HeadingNode) node ).getLevel() );
        }
        else if( node instanceof MacroNode ) {
            sb.append( ':' ).append( ( (MacroNode) node ).getName() );
        }
        // A leaf gets no brackets, which is why an empty Cell reads as just Cell. Children are
        // joined with single spaces.
        if( !node.isLeaf() ) {
            sb.append( '[' ).append( node.getChildren().stream().map( Templates::tree ).collect( Collectors.joining( " " ) ) ).append( ']' );
        }
        return sb.toString();
    }

}
