/*
 * Package annotation, kept at run time, that lists enum classes through enums(), which is empty by
 * default.
 */
package net.zenbebex.app;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PACKAGE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Warmup {

    Class<?>[] enums() default {};
}
