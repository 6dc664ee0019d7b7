package uk.org.synotra.template.services.wiki;

import java.io.IOException;

import net.jcip.annotations.ThreadSafe;

import uk.org.synotra.template.TemplateException;
import uk.org.synotra.template.annotations.MacroBody;
import uk.org.synotra.template.macro.MacroManager;
import uk.org.synotra.template.macro.MacroVisitor;
import uk.org.synotra.template.model.Formatting;
import uk.org.synotra.template.model.Lists;
import uk.org.synotra.template.model.MacroNode;
import uk.org.synotra.template.model.Section;
import uk.org.synotra.template.model.SubSection;
import uk.org.synotra.template.model.TextNode;
import uk.org.synotra.template.util.AbstractParser;
import uk.org.synotra.util.node.Node;
import uk.org.synotra.util.string.ParserUtils;

/**
 * Parses SimpleWiki, however most of the formatting is optional so can handle normal text rather efficiently.
 */
@ThreadSafe
public class WikiParser
    extends AbstractParser
{

    /**
     * the maximum number of sections allowed for headings, lists
     */
    private static final int MAX_DEPTH = 6;

    /**
     * Length of the lookahead buffer: a newline of two, MAX_DEPTH '1's, then ". "
     */
    private static final int LOOKAHEAD_LENGTH = MAX_DEPTH + 4;

    /**
     * Text between this tag and IGNORE_END is handed to verbatim and is not parsed as markup.
     */
    private static final String IGNORE_START = "<ignore>";

    private static final String IGNORE_END = "</ignore>";

    /**
     * Parse a newline
     *
     * @param parent The parent to add to
     * @param child      child to add to parent
     * @param offset         Offset in input stream to check
     * @return true or false. If true, then terminate flag was set in parent node
     * @throws IOException
     */
    protected final boolean parseNewline( Node parent, Node child, int offset )
            throws IOException, TemplateException
    {
        // The child is attached first, so the markup check below treats the child as the current
        // parent. With offset 0 this adds an intermediate list level without consuming input.
        add( parent, child );
        return parseNewline( child, offset );
    }

    /**
     * Parse a newline
     *
     * @param node   our current parent
     * @param offset Offset in input stream to check
     * @return true or false. If true, then terminate flag was set in parent node
     * @throws IOException
     */
    protected boolean parseNewline( Node node, int offset )
            throws IOException, TemplateException
    {
        // offset is the length of the newline sequence at the buffer position: 0 at the start of
        // input, 1 for "\n" or "\r", 2 for "\r\n". Markup is looked for right after it, and
        // nothing is consumed until a handler accepts it.
        char[] lookahead = new char[LOOKAHEAD_LENGTH];
        int count = buffer.copy( lookahead, LOOKAHEAD_LENGTH );
        // Nothing is left to read, so termination is reported and callers unwind.
        if ( count == 0 ) {
            return true;
        }
        if ( count > offset && lookahead[offset] == '\n' ) {
            // Fresh paragraph
            return paragraph( node, 1 + offset );
        } else if ( count > offset && lookahead[offset] == '\r' ) {
            // Fresh paragraph or at least a DOS linebreak
            if ( count > (offset + 1) && lookahead[offset + 1] == '\n' ) {
                return paragraph( node, 2 + offset );
            } else {
                return paragraph( node, 1 + offset );
            }
        } else if ( count > offset && lookahead[offset] == '1' ) {
            // level counts the '1' characters after the first, capped by MAX_DEPTH. With offset 1
            // and "\n11 Title", level is 1, the heading gets level 2 and "\n11 " (4 characters) is
            // skipped. "\n1. x" gives a level 1 numbered item and skips 4 characters.
            int level = 0;
            for ( int i = 1; i < count && i < MAX_DEPTH && lookahead[i + offset] == '1'; ++i ) {
                level = i;
            }
            if ( lookahead[level + 1 + offset] == ' ' ) {
                // Heading
                return heading( node, level + 1, level + 2 + offset );
            } else if ( lookahead[level + 1 + offset] == '.' && lookahead[level + 2 + offset] == ' ' ) {
                // Numbered list
                return numberedList( node, level + 1, level + 3 + offset );
            }
        } else if ( count > offset && lookahead[offset] == '*' ) {
            // Bullets are counted the same way: "\n** x" gives level 2 and skips "\n** ".
            int level = 0;
            for ( int i = 1; i < count && i < MAX_DEPTH && lookahead[i + offset] == '*'; ++i ) {
                level = i;
            }
            if ( lookahead[level + 1 + offset] == ' ' ) {
                // Bullet point
                return bulletPoint( node, level + 1, level + 2 + offset );
            }
        } else if ( count > offset && lookahead[offset] == '-' && lookahead[offset + 1] == '-' && lookahead[offset
                                                                                                           + 2] == '-' ) {
            // Horizotal Rule
            return horizontalRule( node, offset );
        }
        // No block markup followed the newline, so one character is consumed as a line break. At
        // offset 0 there is no newline, and false lets normal text parsing go on.
        if ( offset > 0 ) {
            // Ordinary line break, but only on newline chars
            return lineBreak( node, 1 );
        }
        return false;
    }

    @Override
    protected Node parseStart( Node node )
            throws IOException, TemplateException
    {
        // Markup at the very start of the input has no newline before it, so it is checked at
        // offset 0 before the main loop.
        parseNewline( node, 0 );
        return node;
    }

    @Override
    protected void parse( Node node )
            throws IOException, TemplateException
    {

        // normal parse mode
        boolean ret = false;
        // A handler returns true when the current node must end. The loop then exits, and the
        // parent's loop sees the same input again.
        while ( !ret && buffer.getAvailable() > 0 ) {

            // if at end of input, exit out while loop
            char[] lookahead = new char[Math.max( LOOKAHEAD_LENGTH, maxTerminatorLength )];
            // The lookahead must hold both the markup checks and the longest active terminator.
            int count = buffer.copy( lookahead, lookahead.length );
            if ( count == 0 ) {
                return;
            }

            // If we match our current terminator then return
            if ( isTerminator( lookahead ) ) {
                // The terminator stays in the buffer for the caller to consume.
                break;
            }

            // Newline handling
            if ( lookahead[0] == '\n' ) {
                // The newline is consumed by whichever handler parseNewline picks, not here.
                ret = parseNewline( node, 1 );
                continue;
            } else if ( lookahead[0] == '\r' ) {
                if ( count > 1 && lookahead[1] == '\n' ) {
                    ret = parseNewline( node, 2 );
                    continue;
                } else {
                    ret = parseNewline( node, 1 );
                    continue;
                }
            }

            // Escaping
            else if ( count > 1 && lookahead[0] == '\\' ) {
                // The backslash is skipped as well, so the escaped character is taken literally
                // and never starts markup.
                addChar( node, lookahead[1] );
                buffer.moveForward( 1 );
                continue;
            }

            // Bold
            else if ( lookahead[0] == '*' ) {
                // A single '*' both opens and closes bold. At line start it was already tried as a
                // bullet by parseNewline.
                ret = bold( node, 1 );
                continue;
            }

            // Italic
            else if ( count > 1 && lookahead[0] == '~' && lookahead[1] == '~' ) {
                ret = italic( node, 2 );
                continue;
            }

            // Underline
            else if ( count > 1 && lookahead[0] == '_' && lookahead[1] == '_' ) {
                ret = underline( node, 2 );
                continue;
            }

            // Strike
            else if ( count > 1 && lookahead[0] == '-' && lookahead[1] == '-' ) {
                // Mid-line "--" is strike. "---" right after a newline was already taken as a
                // horizontal rule.
                ret = strike( node, 2 );
                continue;
            }

            // Highlight
            else if ( count > 1 && lookahead[0] == '#' && lookahead[1] == '#' ) {
                ret = highlight( node, 2 );
                continue;
            }

            // Expansion
            else if ( count > 1 && lookahead[0] == '$' && lookahead[1] == '{' ) {
                ret = expansion( node );
                continue;
            }

            // Macro
            else if ( lookahead[0] == '{' ) {
                ret = macro( node );
                continue;
            }

            // Links
            else if ( lookahead[0] == '[' ) {
                if ( count > 1 && lookahead[1] == '[' ) {
                    ret = complexLink( node );
                    continue;
                } else {
                    ret = simpleLink( node );
                    continue;
                }
            }

            // ignore tag
            else if ( count > 1 && lookahead[0] == '<' ) {
                if ( ParserUtils.startsWith( lookahead, 0, IGNORE_START ) ) {
                    ret = verbatim( node, IGNORE_START.length(), IGNORE_END );
                    continue;
                } else {
                    // Any '<' that does not start IGNORE_START is kept as literal text.
                    addChar( node, '<' );
                    continue;
                }
            }

            // This loop advances only through addChar consuming the character it adds.
            addChar( node, lookahead[0] );
        }
    }

    private boolean macro( Node node )
            throws IOException, TemplateException
    {
        // The brace is not consumed here, so it is read again by an ancestor that can hold
        // children.
        if ( !node.canHaveChildren() ) {
            // A macro can only be a child of a document section or another format type (bold, italic etc). Certain
            // overlaps can arise so it's easier to check for a few fail cases first.
            return true;
        }

        // The whole remaining buffer is copied, so a closing '}' is found however long the macro
        // is.
        char[] chars = new char[buffer.getLimit()];
        int copied = buffer.copy( chars, chars.length );
        // Fewer than three characters cannot hold "{x}", so the brace becomes literal text.
        if ( copied < 3 ) {
            addChar( node, '{' );
            return false;
        }

        // The search starts at 1 to skip the opening brace. Without a closing brace the '{' is
        // literal text and parsing goes on after it.
        int end = ParserUtils.find( chars, 1, new char[]{ '}' } );
        if ( end < 0 ) {
            addChar( node, '{' );
            return false;
        }
        // The macro, including its '}', is consumed before its name and arguments are worked out.
        buffer.moveForward( end + 1 );

        // The name ends at the first space or ':', whichever comes first, or at '}'. For
        // "{code:java}" the name is "code" and "java" is the only argument.
        int start = ParserUtils.find( chars, 1, new char[]{ ' ' } );
        int pos = ParserUtils.find( chars, 1, new char[]{ ':' } );
        if ( pos > -1 && (start < 1 || start > pos) ) {
            start = pos;
        }
        if ( start < 1 || start > end ) {
            start = end;
        }
        String macroName = String.valueOf( chars, 1, start - 1 );
        // start now points at the first argument character. With no arguments it is past end: for
        // "{toc}" end is 4 and start is 5, so the argument loop is skipped.
        start++;

        MacroVisitor macroVisitor = MacroManager.getInstance().getMacro( macroName );
        if ( macroVisitor == null ) {
            // An unknown macro stays in the output as plain text.
            if ( node instanceof TextNode ) {
                TextNode.class.cast( node ).getBuffer().append( chars, 0, end ).append( '}' );
            } else {
                TextNode tn = new TextNode();
                tn.getBuffer().append( chars, 0, end ).append( '}' );
                node.add( tn );
            }
        } else {
            MacroNode macroNode = new MacroNode( macroName );
            // Arguments are split on '|' up to the closing brace.
            while ( start > 1 && start < end ) {
                pos = ParserUtils.find( chars, start, new char[]{ '|' } );
                if ( pos > start && pos < end ) {
                    addParam( macroNode, chars, start, pos );
                    start = pos + 1;
                } else {
                    addParam( macroNode, chars, start, end );
                    start = end;
                }
            }

            node.add( macroNode );

            // Only a macro whose body is REQUIRED reads its body here, up to the closing tag
            // "{name}".
            if ( MacroManager.getAnnotation( macroVisitor ).body() == MacroBody.REQUIRED ) {
                // Macro wants full parsing of its body
                macroVisitor.parseMacro( this, macroNode, buffer, "{" + macroName + "}" );
            }
        }

        return false;
    }

    /**
     * Each argument is kept in order and also stored as a key/value pair. "lang=java" gives key
     * "lang" and value "java". An argument without '=' maps to "". The pos < end check ignores an
     * '=' found past this argument.
     */
    private void addParam( MacroNode macro, char[] chars, int start, int end )
    {
        macro.addArgument( String.valueOf( chars, start, end - start ) );
        int pos = ParserUtils.find( chars, start, new char[]{ '=' } );
        if ( pos > -1 && pos < end ) {
            macro.set( String.valueOf( chars, start, pos - start ),
                       String.valueOf( chars, pos + 1, end - pos - 1 ) );
        } else {
            macro.set( String.valueOf( chars, start, end - start ), "" );
        }
    }

    private boolean paragraph( Node node, int forward )
            throws IOException, TemplateException
    {
        // Only a Section takes paragraphs. Elsewhere true is returned with nothing consumed, so
        // nodes unwind until a Section reads the newline again.
        if ( !(node instanceof Section) ) {
            return true;
        }
        buffer.moveForward( forward );
        parse( node, new SubSection.Paragraph() );

        return false;
    }

    private boolean lineBreak( Node node, int forward )
            throws IOException, TemplateException
    {
        // Only sections and paragraphs take line breaks. Any other node ends.
        if ( !(node instanceof Section) && !(node instanceof SubSection.Paragraph) ) {
            return true;
        }

        buffer.moveForward( forward );
        Node prev = node.getLastChild();
        // A SubSection or list just before already ends the line, so no extra break is added.
        if ( !(prev instanceof SubSection) && !(prev instanceof Lists) ) {
            add( node, new SubSection.LineBreak() );
        }

        return false;
    }

    private boolean heading(
            Node node,
            int level,
            int forward )
            throws IOException, TemplateException
    {
        // Headings go only directly into a Section. forward skips the newline, the '1' markers and
        // the space.
        if ( !(node instanceof Section) ) {
            return true;
        }
        buffer.moveForward( forward );
        parse( node, new SubSection.HeadingNode( level ) );

        return false;
    }

    private boolean horizontalRule( Node node, int offset )
            throws IOException, TemplateException
    {
        if ( !(node instanceof Section) ) {
            return true;
        }
        // Only the newline is consumed at first. The rest of the rule line is then skipped,
        // stopping before its '\n' so the next line's markup is still checked.
        buffer.moveForward( offset );
        while ( buffer.getAvailable() > 0 && buffer.getCurrent() != '\n' ) {
            buffer.moveForward( 1 );
        }
        add( node, new SubSection.HorizontalRule() );

        return false;
    }

    private boolean bulletPoint(
            Node node,
            int level,
            int forward )
            throws IOException, TemplateException
    {
        // A list at the same or deeper level is closed by retrying on its parent. This climbs
        // until a shallower list or a Section is reached.
        if ( node instanceof Lists ) {
            // Handle breaking out of lists
            int nodeLevel = Lists.class.cast( node ).getLevel();
            if ( nodeLevel >= level ) {
                return bulletPoint( node.getParent(), level, forward );
            }
        } else if ( !(node instanceof Section) ) {
            return true;
        }
        if ( node instanceof Section ) {
            // Top level: level 1 if matching, create level 1, otherwise create stub
            if ( level == 1 ) {
                buffer.moveForward( forward );
                parse( node, new Lists.BulletPoint( level ) );

                return false;
            } else {
                // A deeper item directly under a Section first gets a level 1 stub. Nothing is
                // consumed, and the markup is checked again with the stub as parent.
                return parseNewline( node, new Lists.BulletPoint( 1 ), forward - level - 1 );
            }
        }
        // Non-Section: if level is next up, create node and continue parsing directly
        // In all other cases, create next level up
        Lists parent = Lists.class.cast( node );
        int nextLevel = parent.getLevel() + 1;
        // Only one level is added per step, so a jump of several levels goes through intermediate
        // stubs.
        if ( nextLevel == level ) {
            buffer.moveForward( forward );
            parse( parent, new Lists.BulletPoint( level ) );

            return false;
        } else {

            return parseNewline( parent, new Lists.BulletPoint( nextLevel ), forward - level - 1 );
        }
    }

    private boolean numberedList(
            Node node,
            int level,
            int forward )
            throws IOException, TemplateException
    {
        // Nesting follows the same rules as bulletPoint, using NumberedList nodes.
        if ( node instanceof Lists ) {
            // Handle breaking out of lists
            int nodeLevel = Lists.class.cast( node ).getLevel();
            if ( nodeLevel >= level ) {
                return numberedList( node.getParent(), level, forward );
            }
        } else if ( !(node instanceof Section) ) {
            return true;
        }
        if ( node instanceof Section ) {
            // Top level: level 1 if matching, create level 1, otherwise create stub
            if ( level == 1 ) {
                buffer.moveForward( forward );
                parse( node, new Lists.NumberedList( level ) );

                return false;
            } else {
                return parseNewline( node, new Lists.NumberedList( 1 ), forward - level - 2 );
            }
        }
        // Non-Section: if level is next up, create node and continue parsing directly
        // In all other cases, create next level up
        Lists parent = Lists.class.cast( node );
        int nextLevel = parent.getLevel() + 1;
        if ( nextLevel == level ) {
            buffer.moveForward( forward );
            parse( parent, new Lists.NumberedList( level ) );
        } else {
            return parseNewline( parent, new Lists.NumberedList( nextLevel ), forward - level - 2 );
        }

        return false;
    }

    private boolean bold( Node node, int forward )
            throws IOException, TemplateException
    {
        if ( node instanceof TextNode ) {
            // Do not allow nested formatting tags to nest in text nodes
            return true;
        }
        // The marker is consumed before the check. Inside a Bold it is the closing '*', and true
        // ends that node. Elsewhere it opens a nested Bold.
        buffer.moveForward( forward );
        if ( node instanceof Formatting.Bold ) {
            // Closing * ends the current bold section
            return true;
        } else {
            parse( node, new Formatting.Bold() );
        }

        return false;
    }

    private boolean italic( Node node, int forward )
            throws IOException, TemplateException
    {
        if ( node instanceof TextNode ) {
            // Do not allow nested formatting tags to nest in text nodes
            return true;
        }
        // Follows the bold pattern with the two-character "~~" marker.
        buffer.moveForward( forward );
        if ( node instanceof Formatting.Italic ) {
            // Closing ~~ ends the current italic section
            return true;
        } else {
            parse( node, new Formatting.Italic() );
        }

        return false;
    }

    private boolean underline( Node node, int forward )
            throws IOException, TemplateException
    {
        if ( node instanceof TextNode ) {
            // Do not allow nested formatting tags to nest in text nodes
            return true;
        }
        buffer.moveForward( forward );
        if ( node instanceof Formatting.Underline ) {
            // Closing __ ends the current underline section
            return true;
        } else {
            parse( node, new Formatting.Underline() );
        }

        return false;
    }

    private boolean strike( Node node, int forward )
            throws IOException, TemplateException
    {
        if ( node instanceof TextNode ) {
            // Do not allow nested formatting tags to nest in text nodes
            return true;
        }
        buffer.moveForward( forward );
        if ( node instanceof Formatting.Strike ) {
            // Closing -- ends the current strike section
            return true;
        } else {
            parse( node, new Formatting.Strike() );
        }

        return false;
    }

    private boolean highlight( Node node, int forward )
            throws IOException, TemplateException
    {
        if ( node instanceof TextNode ) {
            // Do not allow nested formatting tags to nest in text nodes
            return true;
        }
        buffer.moveForward( forward );
        if ( node instanceof Formatting.Highlight ) {
            // Closing ## ends the current highlight section
            return true;
        } else {
            parse( node, new Formatting.Highlight() );
        }

        return false;
    }

    private boolean simpleLink( Node node )
            throws IOException, TemplateException
    {
        if ( node instanceof TextNode ) {
            // Do not allow nested formatting tags to nest in text nodes
            return true;
        }

        // Handles "[text>uri]", skipping one '['.
        return link( node, new Formatting.SimpleLink(), 1, ">", "]" );
    }

    private boolean complexLink( Node node )
            throws IOException, TemplateException
    {
        if ( node instanceof TextNode ) {
            // Do not allow nested formatting tags to nest in text nodes
            return true;
        }

        // Handles "[[label|uri]]", skipping two '['.
        return link( node, new Formatting.ComplexLink(), 2, "|", "]]" );
    }

    /**
     * The child is parsed again after each separator, so all segments land in one child.
     * "[[label|uri]]" parses "label", skips '|', parses "uri", then skips "]]".
     */
    private boolean link(
            Node node,
            Node child,
            int forward,
            String uriSeparator,
            String endMarkup )
            throws IOException, TemplateException
    {
        if ( node instanceof TextNode ) {
            // Do not allow nested formatting tags to nest in text nodes
            return true;
        }

        buffer.moveForward( forward );

        // The enclosing terminators are saved so they apply again after the link.
        String[] oldTerminator = terminator;
        add( node, child );

        setTerminator( endMarkup, uriSeparator );
        // Only the first character of uriSeparator continues the loop below.
        char separator = uriSeparator.charAt( 0 );
        boolean loop = true;
        while ( loop ) {
            parse( child );
            loop = buffer.getCurrent() == separator;
            if ( loop ) {
                buffer.moveForward( 1 );
            }
        }
        // This expects parsing to have stopped at endMarkup or at the end of input.
        buffer.moveForward( endMarkup.length() );

        setTerminator( oldTerminator );

        return false;
    }

}
