package uk.org.synotra.template.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An argument that a {@link Macro} takes.
 */
@Retention( RetentionPolicy.RUNTIME )
@Target( {} )
public @interface Argument
{

    String name();

    String description();

    boolean optional() default false;
}
