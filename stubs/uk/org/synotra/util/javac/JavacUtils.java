// Stand-in for the maker's util library (not available here), written from this project's calls.
package uk.org.synotra.util.javac;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.Element;
import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;

/**
 * Helpers for annotation processors.
 */
public class JavacUtils
{

    private final ProcessingEnvironment processingEnvironment;

    public JavacUtils( ProcessingEnvironment processingEnvironment )
    {
        this.processingEnvironment = processingEnvironment;
    }

    public ProcessingEnvironment getProcessingEnvironment()
    {
        return processingEnvironment;
    }

    /**
     * The element itself when it is a type, else the nearest enclosing type; null when there is
     * none.
     */
    public static TypeElement findEnclosingTypeElement( Element e )
    {
        Element c = e;
        while( c != null && !(c instanceof TypeElement) )
        {
            c = c.getEnclosingElement();
        }
        return (TypeElement) c;
    }

    /**
     * The binary name of a type, e.g. "pkg.Outer$Inner"; null for null.
     */
    public static String getClassFileName( TypeElement te )
    {
        if( te == null )
        {
            return null;
        }
        StringBuilder name = new StringBuilder( te.getSimpleName() );
        Element c = te.getEnclosingElement();
        while( c != null && !(c instanceof PackageElement) )
        {
            if( c instanceof TypeElement )
            {
                name.insert( 0, c.getSimpleName() + "$" );
            }
            c = c.getEnclosingElement();
        }
        if( c != null && !((PackageElement) c).isUnnamed() )
        {
            name.insert( 0, ((PackageElement) c).getQualifiedName() + "." );
        }
        return name.toString();
    }

}
