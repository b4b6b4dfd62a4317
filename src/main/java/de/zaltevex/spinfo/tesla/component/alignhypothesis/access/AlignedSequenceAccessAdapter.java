/*
 * Reads HypothesisGenerator's output from the list given to the constructor, in list order.
 * getAlignedSequences iterates over a copy, so annotations added afterwards are absent from an
 * iterator already handed out.
 */
package de.zaltevex.spinfo.tesla.component.alignhypothesis.access;

import de.zaltevex.spinfo.tesla.annotation.adapter.InMemoryAccessAdapter;
import de.zaltevex.spinfo.tesla.annotation.adapter.InputIterator;
import de.zaltevex.spinfo.tesla.runtime.persistence.Annotation;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the aligned sequences that HypothesisGenerator stored, in the order stored.
 */
public class AlignedSequenceAccessAdapter<T> extends InMemoryAccessAdapter<T> implements IAlignedSequenceAccessAdapter<T> {

	public AlignedSequenceAccessAdapter(List<Annotation<T>> annotations) {
		super(annotations);
	}

	public InputIterator<Annotation<T>> getAlignedSequences() {
		return new InputIterator<Annotation<T>>(new ArrayList<Annotation<T>>(annotations));
	}
}
