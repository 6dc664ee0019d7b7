// Stand-in for the maker's util library (not available here), written from this project's calls.
package uk.org.synotra.util.annotation;

import java.io.IOException;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.Messager;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.tools.Diagnostic;
import javax.tools.FileObject;
import javax.tools.StandardLocation;

import uk.org.synotra.util.javac.JavacUtils;

/**
 * An annotation processor that collects the classes carrying one annotation and, when processing
 * is over, lists them in {@code META-INF/services} files.
 */
public abstract class AbstractServiceProcessor
        extends AbstractProcessor
{

    /**
     * Class names by service, in the order registered.
     */
    private final Map<String, Set<String>> services = new LinkedHashMap<>();

    /**
     * The annotation whose elements this processor handles.
     */
    protected abstract Class<? extends Annotation> getAnnotationClass();

    /**
     * Handles one annotated element, usually by calling {@link #registerService}.
     */
    protected abstract void processAnnotation( JavacUtils utils, Element e );

    /**
     * The label used when reporting the file written.
     */
    protected abstract String getServiceName( String fileName );

    /**
     * Lists className as an implementation of service; a name is listed once.
     */
    protected void registerService( JavacUtils utils, String service, String className )
    {
        if( service != null && className != null )
        {
            services.computeIfAbsent( service, k -> new LinkedHashSet<>() ).add( className );
        }
    }

    @Override
    public boolean process( Set<? extends TypeElement> annotations, RoundEnvironment roundEnv )
    {
        if( roundEnv.processingOver() )
        {
            writeServices();
        }
        else
        {
            JavacUtils utils = new JavacUtils( processingEnv );
            for( Element e : roundEnv.getElementsAnnotatedWith( getAnnotationClass() ) )
            {
                processAnnotation( utils, e );
            }
        }
        return false;
    }

    private void writeServices()
    {
        Messager messager = processingEnv.getMessager();
        for( Map.Entry<String, Set<String>> entry : services.entrySet() )
        {
            String fileName = "META-INF/services/" + entry.getKey();
            try
            {
                FileObject file = processingEnv.getFiler().createResource( StandardLocation.CLASS_OUTPUT, "", fileName );
                try( Writer out = file.openWriter() )
                {
                    for( String className : entry.getValue() )
                    {
                        out.write( className );
                        out.write( '\n' );
                    }
                }
                messager.printMessage( Diagnostic.Kind.NOTE,
                                       String.format( "%s: wrote %d entries to %s", getServiceName( fileName ), entry.getValue().size(), file.toUri() ) );
            }
            catch( IOException ex )
            {
                messager.printMessage( Diagnostic.Kind.ERROR,
                                       String.format( "%s: cannot write %s: %s", getServiceName( fileName ), fileName, ex ) );
            }
        }
    }

}
