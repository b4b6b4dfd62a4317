package de.zaltevex.spinfo.tesla.component.alignhypothesis.data;

import de.zaltevex.spinfo.tesla.roles.core.data.IAnchoredElement;
import de.zaltevex.spinfo.tesla.runtime.persistence.Annotation;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

/**
 * A sequence with the places where it is aligned with other sequences.
 */
public interface IAlignedSequence {

	/**
	 * The row of this sequence in the type matrix.
	 */
	int getSequenceId();

	/**
	 * Number of words; positions run from 0 to length - 1.
	 */
	int getLength();

	/**
	 * Indexed by word position.
	 */
	List<Annotation<IAnchoredElement>> getWords();

	/**
	 * The positions where a left context shared with another sequence ends.
	 */
	SortedSet<Short> getStartIndices();

	/**
	 * The positions where a right context shared with another sequence starts.
	 */
	SortedSet<Short> getEndIndices();

	/**
	 * The other sequences with a left context at start and a right context at end, in that order.
	 */
	List<IMatch> getMatches(short start, short end);

	/**
	 * The left contexts at start, each ending at the position after its sequence's last word.
	 */
	List<IMatch> getSingleStartMatches(short start, ArrayList<int[]> sequences);

	/**
	 * The right contexts at end, each starting at the position before its sequence's first word.
	 */
	List<IMatch> getSingleEndMatches(short end, ArrayList<int[]> sequences);
}
