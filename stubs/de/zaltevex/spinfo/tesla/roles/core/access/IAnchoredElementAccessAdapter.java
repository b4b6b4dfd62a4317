// Stand-in for the component host framework, which is not to be had: reads anchored elements, such as words and sentences.
package de.zaltevex.spinfo.tesla.roles.core.access;

import de.zaltevex.spinfo.tesla.annotation.adapter.InputIterator;
import de.zaltevex.spinfo.tesla.annotation.adapter.queryconstraints.Order;
import de.zaltevex.spinfo.tesla.annotation.adapter.queryconstraints.Range;
import de.zaltevex.spinfo.tesla.runtime.persistence.Annotation;

public interface IAnchoredElementAccessAdapter<T> {

	InputIterator<String> getAllSignalIds();

	/**
	 * The annotations inside the range, left to right when an order is given.
	 */
	InputIterator<Annotation<T>> getAnchoredElements(Range range, Order order, Class<T> type);
}
