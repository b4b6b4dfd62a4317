// Stand-in for the component host framework, which is not to be had: the role an output plays for the components that read it.
package de.zaltevex.spinfo.tesla.runtime.component.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RoleDescription {
	String value();
}
