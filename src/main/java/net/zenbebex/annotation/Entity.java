/*
 * Marker annotation for packages that declares no elements and is kept at run time, so reflection
 * can test for it.
 */
package net.zenbebex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PACKAGE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Entity {
}
