// Stand-in for the component host framework, which is not to be had: makes the annotations that an output adapter stores.
package de.zaltevex.spinfo.tesla.annotation.adapter;

import de.zaltevex.spinfo.tesla.runtime.persistence.Annotation;

public interface IAnnotationFactory {

	<T> Annotation<T> newAnnotation(long leftAnchor, long rightAnchor, String signalId, T dataObject, long typeId);
}
