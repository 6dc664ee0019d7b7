/*
 * Model node for a macro call that stores a name, an unordered map of named properties and an
 * ordered list of positional arguments. Visiting it hands the node to the MacroManager through
 * ModelVisitor.visitMacro. Callbacks it registers are stored on an enclosing section rather than
 * on itself.
 */
package uk.org.synotra.template.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import uk.org.synotra.template.TemplateContext;

public class MacroNode
        extends Section
{

    private String name;
    /**
     * HashMap, so property iteration order is unspecified, and setting a repeated key overwrites
     * the earlier value.
     */
    private Map<String, String> properties;
    private List<String> arguments;

    public MacroNode()
    {
        this.properties = new HashMap<>();
        this.arguments = new ArrayList<>();
    }

    public MacroNode( String name )
    {
        this();
        setName( name );
    }

    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public final boolean contains( String key )
    {
        return properties.containsKey( key );
    }

    public final String get( String key )
    {
        return properties.get( key );
    }

    public final void set( String key, String value )
    {
        properties.put( key, value );
    }

    /**
     * Returns the map's live entry view, so edits made through it change this node.
     */
    public final Set<Map.Entry<String, String>> getProperties()
    {
        return properties.entrySet();
    }

    public final boolean hasProperties()
    {
        return !properties.isEmpty();
    }

    public final int getPropertyCount()
    {
        return properties.size();
    }

    public final Set<String> getPropertyNames()
    {
        return properties.keySet();
    }

    public final boolean hasArguments()
    {
        return !arguments.isEmpty();
    }

    /**
     * Returns the backing list itself, so additions through it change this node's arguments.
     */
    public final List<String> getArguments()
    {
        return arguments;
    }

    public final int getArgumentCount()
    {
        return arguments.size();
    }

    public final void addArgument( String argument )
    {
        arguments.add( argument );
    }

    @Override
    protected void toStringImpl( StringBuilder sb )
    {
        sb.append( ", name=\"" ).append( name ).append( "\", properties=" ).
           append( properties );
    }

    @Override
    public <T> T accept( ModelVisitor visitor )
    {
        return visitor.visitMacro( this );
    }

    @Override
    public int addCallback( TemplateContext ctx, VisitorCallback c )
    {
        // getParentSection skips this node even though it is a Section, so the callback lands on
        // the nearest enclosing section.
        return getParentSection( this ).addCallback( ctx, c );
    }

}
