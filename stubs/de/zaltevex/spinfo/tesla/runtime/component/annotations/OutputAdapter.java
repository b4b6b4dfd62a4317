// Stand-in for the component host framework, which is not to be had: an output that the host creates of the given type and injects into the field; accessAdapterImpl reads what it stored.
package de.zaltevex.spinfo.tesla.runtime.component.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface OutputAdapter {
	Class<?> dataObject();

	Class<?> type();

	String name();

	Class<?> accessAdapterImpl();

	String description() default "";
}
