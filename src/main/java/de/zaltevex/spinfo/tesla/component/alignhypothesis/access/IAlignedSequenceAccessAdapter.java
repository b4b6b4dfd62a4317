package de.zaltevex.spinfo.tesla.component.alignhypothesis.access;

import de.zaltevex.spinfo.tesla.annotation.adapter.InputIterator;
import de.zaltevex.spinfo.tesla.runtime.persistence.Annotation;

/**
 * Reads the aligned sequences, one per sequence.
 */
public interface IAlignedSequenceAccessAdapter<T> {

	/**
	 * AlignedSequenceAccessAdapter returns a new iterator over a copy on each call.
	 */
	InputIterator<Annotation<T>> getAlignedSequences();
}
