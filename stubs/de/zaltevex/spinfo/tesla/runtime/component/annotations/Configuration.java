// Stand-in for the component host framework, which is not to be had: a setting that the host injects into the field.
package de.zaltevex.spinfo.tesla.runtime.component.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Configuration {
	String name();

	String defaultValue();

	String description() default "";

	String editor() default "";

	Class<?> restriction() default Object.class;

	String[] editorConfiguration() default {};

	boolean evaluateOnServer() default false;
}
