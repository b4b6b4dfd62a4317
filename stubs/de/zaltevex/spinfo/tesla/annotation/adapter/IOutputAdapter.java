// Stand-in for the component host framework, which is not to be had: where a component stores its results.
package de.zaltevex.spinfo.tesla.annotation.adapter;

import de.zaltevex.spinfo.tesla.runtime.persistence.Annotation;

public interface IOutputAdapter<T> {

	IAnnotationFactory getAnnotationFactory();

	void store(Annotation<?> annotation);
}
