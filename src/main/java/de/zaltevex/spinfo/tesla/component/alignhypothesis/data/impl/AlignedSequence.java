package de.zaltevex.spinfo.tesla.component.alignhypothesis.data.impl;

import de.zaltevex.spinfo.tesla.component.alignhypothesis.data.IAlignedSequence;
import de.zaltevex.spinfo.tesla.component.alignhypothesis.data.IMatch;
import de.zaltevex.spinfo.tesla.roles.core.data.IAnchoredElement;
import de.zaltevex.spinfo.tesla.runtime.persistence.Annotation;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeMap;

/**
 * The left contexts ending and the right contexts starting at each position of a sequence, in
 * the other sequences.
 */
public class AlignedSequence implements IAlignedSequence {

	private final int sequenceId;
	private final int length;
	private List<Annotation<IAnchoredElement>> words;
	/**
	 * Sorted by position, so the start and end indices come out in order. Only positions with
	 * contexts are keys.
	 */
	private TreeMap<Short, List<ContextPosition>> leftContexts = new TreeMap<Short, List<ContextPosition>>();
	private TreeMap<Short, List<ContextPosition>> rightContexts = new TreeMap<Short, List<ContextPosition>>();

	public AlignedSequence(int sequenceId, int length) {
		this.sequenceId = sequenceId;
		this.length = length;
	}

	/**
	 * Records the left contexts that end at the position; none makes it no start index.
	 */
	public void addLeftContexts(short position, List<ContextPosition> contexts) {
		if (!contexts.isEmpty()) {
			// The list is kept as given, not copied.
			leftContexts.put(position, contexts);
		}
	}

	/**
	 * Records the right contexts that start at the position; none makes it no end index.
	 */
	public void addRightContexts(short position, List<ContextPosition> contexts) {
		if (!contexts.isEmpty()) {
			rightContexts.put(position, contexts);
		}
	}

	public int getSequenceId() {
		return sequenceId;
	}

	public int getLength() {
		return length;
	}

	public List<Annotation<IAnchoredElement>> getWords() {
		return words;
	}

	public void setWords(List<Annotation<IAnchoredElement>> words) {
		this.words = words;
	}

	public SortedSet<Short> getStartIndices() {
		// A view of the map's keys. After release, both getters and all match lookups throw
		// NullPointerException.
		return leftContexts.navigableKeySet();
	}

	public SortedSet<Short> getEndIndices() {
		return rightContexts.navigableKeySet();
	}

	public List<IMatch> getMatches(short start, short end) {
		List<IMatch> matches = new ArrayList<IMatch>();
		// start and end must be recorded indices. An unrecorded position gives null here, and the
		// loop throws NullPointerException.
		for (ContextPosition left : leftContexts.get(start)) {
			for (ContextPosition right : rightContexts.get(end)) {
				// Same other sequence, with the left context ending before the right one starts.
				// Left 2 and right 3 still match, leaving an empty filler.
				if (left.sequence() == right.sequence() && left.wordPos() < right.wordPos()) {
					matches.add(new Match(left, right));
				}
			}
		}
		return matches;
	}

	public List<IMatch> getSingleStartMatches(short start, ArrayList<int[]> sequences) {
		List<IMatch> matches = new ArrayList<IMatch>();
		for (ContextPosition left : leftContexts.get(start)) {
			// The end sits at the other sequence's length, one past its last word, with context
			// length 0, so the filler runs to its end.
			matches.add(new Match(left, new ContextPosition(left.sequence(), sequences.get(left.sequence()).length, 0)));
		}
		return matches;
	}

	public List<IMatch> getSingleEndMatches(short end, ArrayList<int[]> sequences) {
		List<IMatch> matches = new ArrayList<IMatch>();
		for (ContextPosition right : rightContexts.get(end)) {
			// The start sits at -1, one before the first word, with context length 0, so the
			// filler runs from word 0.
			matches.add(new Match(new ContextPosition(right.sequence(), -1, 0), right));
		}
		return matches;
	}

	/**
	 * Frees the contexts; the words and the length stay.
	 */
	public void release() {
		leftContexts = null;
		rightContexts = null;
	}
}
