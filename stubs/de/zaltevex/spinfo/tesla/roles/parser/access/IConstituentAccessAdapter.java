// Stand-in for the component host framework, which is not to be had: reads constituents.
package de.zaltevex.spinfo.tesla.roles.parser.access;

import de.zaltevex.spinfo.tesla.annotation.adapter.InputIterator;
import de.zaltevex.spinfo.tesla.annotation.adapter.queryconstraints.Order;
import de.zaltevex.spinfo.tesla.annotation.adapter.queryconstraints.Range;
import de.zaltevex.spinfo.tesla.runtime.persistence.Annotation;

public interface IConstituentAccessAdapter<T> {

	/**
	 * The constituents inside the range, left to right when an order is given.
	 */
	InputIterator<Annotation<T>> getAnnotations(Range range, Order order);
}
