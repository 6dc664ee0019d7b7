/*
 * Registers every class that carries the @Macro annotation as a service for the MacroVisitor
 * interface at compile time. For each annotated element it finds the enclosing type, takes that
 * type's class file name and hands it to the base processor's registerService.
 */
package uk.org.synotra.template.annotations.processor;

import java.lang.annotation.Annotation;

import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;

import uk.org.synotra.template.annotations.Macro;
import uk.org.synotra.util.annotation.AbstractServiceProcessor;
import uk.org.synotra.util.javac.JavacUtils;

/**
 * Processes @{@link Macro} annotations
 *
 */
@SupportedAnnotationTypes(value = {
    "uk.org.synotra.template.annotations.Macro"
})
@SupportedSourceVersion(SourceVersion.RELEASE_6)
public class MacroProcessor
    extends AbstractServiceProcessor
{

    @Override
    protected Class<? extends Annotation> getAnnotationClass()
    {
        return Macro.class;
    }

    @Override
    protected void processAnnotation( final JavacUtils utils, final Element e )
    {
        // The annotated element may be a member rather than the type itself, so the enclosing type
        // is looked up first; that type is the one registered.
        TypeElement te = JavacUtils.findEnclosingTypeElement( e );
        String className = JavacUtils.getClassFileName( te );
        registerService( utils, "uk.org.synotra.template.macro.MacroVisitor", className );
    }

    @Override
    protected String getServiceName( final String fileName )
    {
        // Returns the same label for every file name, so all registrations made here are reported
        // under one name.
        return "@Macro";
    }

}
