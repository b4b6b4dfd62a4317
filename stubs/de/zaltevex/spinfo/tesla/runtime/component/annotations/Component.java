// Stand-in for the component host framework, which is not to be had: describes a hosted component.
package de.zaltevex.spinfo.tesla.runtime.component.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Component {
	ThreadMode threadMode();

	Description description();

	Author author();
}
