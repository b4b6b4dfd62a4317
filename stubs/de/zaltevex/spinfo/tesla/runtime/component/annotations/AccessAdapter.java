// Stand-in for the component host framework, which is not to be had: an input that the host injects into the field, found by its role and name.
package de.zaltevex.spinfo.tesla.runtime.component.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AccessAdapter {
	String role();

	String name();

	String description() default "";

	int min() default 1;

	int max() default 1;
}
