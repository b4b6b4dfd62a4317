// Stand-in for the component host framework, which is not to be had: a filter that accepts or rejects annotations.
package de.zaltevex.spinfo.tesla.roles.filter.access;

import de.zaltevex.spinfo.tesla.runtime.persistence.Annotation;

public interface IFilterAccessAdapter<T, F> {

	boolean matches(Annotation<?> annotation);
}
