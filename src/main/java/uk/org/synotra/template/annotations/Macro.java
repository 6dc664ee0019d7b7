package uk.org.synotra.template.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a MacroVisitor; MacroProcessor lists it as a service, and MacroManager registers it under
 * its name.
 */
@Retention( RetentionPolicy.RUNTIME )
@Target( ElementType.TYPE )
public @interface Macro
{

    String name();

    String description();

    String author();

    MacroBody body() default MacroBody.NONE;

    Argument[] arguments() default {};
}
