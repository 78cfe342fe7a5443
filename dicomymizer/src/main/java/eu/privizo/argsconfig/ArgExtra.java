/*
 * Runtime-visible field annotation carrying a hidden flag, a group name defaulting to "default",
 * and a hints string.
 */
package eu.privizo.argsconfig;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ArgExtra {
	boolean hidden() default false;
	String group() default "default";
	String hints() default "";
}
