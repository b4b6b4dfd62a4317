// Stand-in for the component host framework, which is not to be had: an access adapter over annotations held in
// a list in memory; the other access adapters of the stand-in build on it.
package de.zaltevex.spinfo.tesla.annotation.adapter;

import de.zaltevex.spinfo.tesla.annotation.adapter.queryconstraints.Order;
import de.zaltevex.spinfo.tesla.annotation.adapter.queryconstraints.Range;
import de.zaltevex.spinfo.tesla.annotation.adapter.tunguska.DefaultTunguskaOutputAdapter;
import de.zaltevex.spinfo.tesla.roles.core.access.IAnchoredElementAccessAdapter;
import de.zaltevex.spinfo.tesla.runtime.persistence.Annotation;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class InMemoryAccessAdapter<T> implements IAnchoredElementAccessAdapter<T> {

	protected final List<Annotation<T>> annotations;

	/**
	 * Reads the given list as it is when asked, so annotations added to it later are found too.
	 */
	public InMemoryAccessAdapter(List<Annotation<T>> annotations) {
		this.annotations = annotations;
	}

	/**
	 * The signals of the annotations, in the order they were first added.
	 */
	public InputIterator<String> getAllSignalIds() {
		Set<String> signalIds = new LinkedHashSet<String>();
		for (Annotation<T> annotation : annotations) {
			signalIds.add(annotation.getSignalId());
		}
		return new InputIterator<String>(new ArrayList<String>(signalIds));
	}

	public InputIterator<Annotation<T>> getAnchoredElements(Range range, Order order, Class<T> type) {
		return getAnnotations(range, order);
	}

	/**
	 * The annotations inside the range, left to right when an order is given, else as added.
	 */
	public InputIterator<Annotation<T>> getAnnotations(Range range, Order order) {
		List<Annotation<T>> found = new ArrayList<Annotation<T>>();
		for (Annotation<T> annotation : annotations) {
			if (range.contains(annotation)) {
				found.add(annotation);
			}
		}
		if (order != null) {
			DefaultTunguskaOutputAdapter.sort(found);
		}
		return new InputIterator<Annotation<T>>(found);
	}
}
