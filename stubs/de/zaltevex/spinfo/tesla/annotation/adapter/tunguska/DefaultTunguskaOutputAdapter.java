// Stand-in for the component host framework, which is not to be had: an output adapter that keeps what a
// component stores in memory, in the order stored.
package de.zaltevex.spinfo.tesla.annotation.adapter.tunguska;

import de.zaltevex.spinfo.tesla.annotation.adapter.IAnnotationFactory;
import de.zaltevex.spinfo.tesla.annotation.adapter.IOutputAdapter;
import de.zaltevex.spinfo.tesla.runtime.persistence.Annotation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class DefaultTunguskaOutputAdapter<T> implements IOutputAdapter<T>, IAnnotationFactory {

	private static final AtomicLong ids = new AtomicLong();

	private final List<Annotation<T>> annotations = new ArrayList<Annotation<T>>();

	public IAnnotationFactory getAnnotationFactory() {
		return this;
	}

	public <D> Annotation<D> newAnnotation(long leftAnchor, long rightAnchor, String signalId, D dataObject, long typeId) {
		return new Annotation<D>(ids.incrementAndGet(), typeId, leftAnchor, rightAnchor, signalId, null, dataObject);
	}

	@SuppressWarnings("unchecked")
	public synchronized void store(Annotation<?> annotation) {
		annotations.add((Annotation<T>) annotation);
	}

	/**
	 * What was stored; the access adapters read this list.
	 */
	public List<Annotation<T>> getAnnotations() {
		return annotations;
	}

	/**
	 * Sorts by left anchor, then by right anchor.
	 */
	public static <D> void sort(List<Annotation<D>> annotations) {
		Collections.sort(annotations, new Comparator<Annotation<D>>() {
			public int compare(Annotation<D> a, Annotation<D> b) {
				int left = Long.compare(a.getLeftAnchor(), b.getLeftAnchor());
				return left != 0 ? left : Long.compare(a.getRightAnchor(), b.getRightAnchor());
			}
		});
	}

	/**
	 * The output type that the components name; kept in memory like its base.
	 */
	public static class ProtoStuff<T> extends DefaultTunguskaOutputAdapter<T> {
	}
}
