// Stand-in for the component host framework, which is not to be had: what a component is and does.
package de.zaltevex.spinfo.tesla.runtime.component.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Description {
	String name();

	String summary();

	String bigO();

	boolean reusableResults();

	String version();
}
