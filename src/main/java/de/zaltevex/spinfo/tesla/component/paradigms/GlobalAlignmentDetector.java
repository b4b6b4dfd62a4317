/*
 * Turns alignment matches into evidence for candidate word spans of one sequence. analyzeSequence
 * pairs each start index with every end index at or after it and fetches the matches between them.
 * getReasons converts those matches into Reason objects carrying anchor offsets, context widths
 * and boundary bonuses, and accept filters them by the type codes of the span's own boundary
 * words. Spans with at least one reason become JustifiedHypothesis objects, and optional passes
 * add spans that run to the sequence end or from word 0. Both matrices are indexed by sequence id
 * and are only read.
 */
package de.zaltevex.spinfo.tesla.component.paradigms;

import de.zaltevex.spinfo.tesla.component.alignhypothesis.data.IAlignedSequence;
import de.zaltevex.spinfo.tesla.component.alignhypothesis.data.IMatch;
import de.zaltevex.spinfo.tesla.component.alignhypothesis.data.impl.AlignedSequence;
import de.zaltevex.spinfo.tesla.component.alignhypothesis.data.impl.ContextPosition;
import de.zaltevex.spinfo.tesla.component.alignhypothesis.data.impl.Match;
import de.zaltevex.spinfo.tesla.component.paradigms.data.impl.JustifiedHypothesis;
import de.zaltevex.spinfo.tesla.component.paradigms.data.impl.Reason;
import de.zaltevex.spinfo.tesla.component.test.TestReasonList;
import de.zaltevex.spinfo.tesla.roles.core.data.IAnchoredElement;
import de.zaltevex.spinfo.tesla.runtime.persistence.Annotation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class GlobalAlignmentDetector {

	/**
	 * Turns on the pass in analyzeSequence that adds, for each start, a span running to the
	 * sequence's last word.
	 */
	private final boolean alwaysAddHypothesisToSequenceEnd;
	/**
	 * Turns on the pass that adds, for each end index, a span beginning at word 0.
	 */
	private final boolean alwaysAddHypothesisFromSequenceStart;
	/**
	 * When true, pairs with no word between their start and end positions are skipped, in all
	 * three passes.
	 */
	private boolean excludeEmpty = true;
	/**
	 * Read only in the general branch of getReasons; while false, a reason is kept even if its
	 * from offset does not precede its to offset.
	 */
	private boolean excludeEmptyReason = false;
	/**
	 * Holds one int type code per word position for each sequence id; accept and analyzeSequence
	 * read boundary codes from it, and updateStartEndBonus uses a row's length as the sequence
	 * length.
	 */
	private ArrayList<int[]> sequenceMatrix;
	/**
	 * Holds the word annotations for each sequence id; their anchors become a reason's from and to
	 * offsets.
	 */
	private ArrayList<List<Annotation<IAnchoredElement>>> dataMatrix;

	/**
	 * The start flag comes first, although the fields above list the end flag first.
	 */
	public GlobalAlignmentDetector(boolean alwaysAddStart,
			boolean alwaysAddEnd,
			ArrayList<int[]> sequenceMatrix,
			ArrayList<List<Annotation<IAnchoredElement>>> dataMatrix) {
		this.alwaysAddHypothesisToSequenceEnd = alwaysAddEnd;
		this.alwaysAddHypothesisFromSequenceStart = alwaysAddStart;
		this.dataMatrix = dataMatrix;
		this.sequenceMatrix = sequenceMatrix;
	}

	/**
	 * Builds one Reason per match, except matches that hit an index error and general-branch
	 * reasons that accept rejects; the two boundary branches never call accept.
	 */
	public List<Reason> getReasons(List<IMatch> matches, int forbiddenStartType, int forbiddenEndType, int startBonus, int endBonus) {
		ArrayList<Reason> reasons = new ArrayList<Reason>(256);
		// With no word annotations there are no anchors to look up, so the matches are wrapped in
		// a TestReasonList instead.
		if (dataMatrix == null) {
			System.out
					.println("Assuming debug mode - returning patched list (fix this!)");
			return new TestReasonList(matches);
		}
		for (IMatch match : matches) {
			List<Annotation<IAnchoredElement>> sequence = dataMatrix
					.get(match.sequence());
			ContextPosition start = match.start();
			ContextPosition end = match.end();
			try {
				// A start context on the last word leaves nothing inside the span, so the reason
				// is zero-width at the right anchor of the word before the end context.
				if (start.wordPos() == sequence.size() - 1) {
					// The start context position is at the end of the sequence
					Annotation<IAnchoredElement> anchor = sequence.get(end
							.wordPos() - 1);
					Reason r = new Reason();
					r.setSequence(match.sequence());
					r.setFrom(anchor.getRightAnchor());
					r.setTo(anchor.getRightAnchor());
					r.setLeftContextWidth(start.getContextLength());
					r.setRightContextWidth(end.getContextLength());
					updateStartEndBonus(startBonus, endBonus, start, end, r);
					reasons.add(r);
				} else if (end.wordPos() == 0) {
					// The end context position is at the start of the sequence
					Annotation<IAnchoredElement> anchor = sequence.get(0);
					Reason r = new Reason();
					r.setSequence(match.sequence());
					// This reason is zero-width at the first word's left anchor, because the end
					// context begins at word 0.
					r.setFrom(anchor.getLeftAnchor());
					r.setTo(anchor.getLeftAnchor());
					r.setLeftContextWidth(start.getContextLength());
					r.setRightContextWidth(end.getContextLength());
					updateStartEndBonus(startBonus, endBonus, start, end, r);
					reasons.add(r);
				} else {
					// The span runs from the word after the start context to the word before the
					// end context; for example, start 2 and end 6 cover words 3 to 5.
					Annotation<IAnchoredElement> leftAnchor = sequence.get(start
							.wordPos() + 1);
					Annotation<IAnchoredElement> rightAnchor = sequence.get(end
							.wordPos() - 1);
					if (leftAnchor.getLeftAnchor() >= rightAnchor.getRightAnchor() && excludeEmptyReason) {
						continue;
					}

					Reason r = new Reason();
					r.setSequence(match.sequence());
					r.setFrom(leftAnchor.getLeftAnchor());
					r.setTo(rightAnchor.getRightAnchor());
					r.setLeftContextWidth(start.getContextLength());
					r.setRightContextWidth(end.getContextLength());
					updateStartEndBonus(startBonus, endBonus, start, end, r);
					if (accept(match.start(), match.end(), forbiddenStartType,
							forbiddenEndType)) {
						reasons.add(r);
					}
				}
			} catch (IndexOutOfBoundsException e) {
				// An index outside the word list or the type row drops only this match, and the
				// loop goes on.
				e.printStackTrace();
			}
		}
		reasons.trimToSize();
		return reasons;
	}

	/**
	 * The left bonus applies when start.wordPos()+1 minus the context length is at most 0, for
	 * example wordPos 2 with context 3 gives 0. The right bonus applies when end.wordPos()-1 plus
	 * the context length reaches the row's last index, for example length 10, wordPos 7 and
	 * context 3 give 9 >= 9. A bonus of 0 or less is never set.
	 */
	protected void updateStartEndBonus(int startBonus, int endBonus,
			ContextPosition start, ContextPosition end, Reason r) {
		if (startBonus > 0 && (start.wordPos() + 1 - start.getContextLength() <= 0)) {
			r.setLeftBonus(startBonus);
		}
		if (endBonus > 0) {
			int pos = (end.wordPos() - 1 + end.getContextLength());
			int max = sequenceMatrix.get(end.sequence()).length - 1;
			if (pos >= max) {
				r.setRightBonus(endBonus);
			}
		}
	}

	/**
	 * Accepts only if the type code of the match's first included word (start+1) and of its last
	 * included word (end-1) both differ from the forbidden values, which analyzeSequence takes
	 * from its own span's boundary words.
	 */
	private boolean accept(ContextPosition start, ContextPosition end,
			int forbiddenStartType, int forbiddenEndType) {
		int startType = sequenceMatrix.get(start.sequence())[start.wordPos()+1];
		int endType = sequenceMatrix.get(end.sequence())[end.wordPos()-1];
		if ((startType!=forbiddenStartType) && (endType!=forbiddenEndType)) {
			return true;
		} 
		return false;
	}

	/**
	 * Creates justified hypotheses for the start/end index pairs of the given
	 * sequence that are backed by at least one reason.
	 */
	public Collection<JustifiedHypothesis> analyzeSequence(
			IAlignedSequence sequence, int startBonus, int endBonus) {
		SortedSet<Short> startIndices = sequence.getStartIndices();
		SortedSet<Short> endIndices = sequence.getEndIndices();
		// Ordering by left and then right makes two hypotheses with the same span equal, so a
		// later add of that span is ignored and the first one's reasons are kept.
		Set<JustifiedHypothesis> hypotheses = new TreeSet<JustifiedHypothesis>(new Comparator<JustifiedHypothesis>(){
			public int compare(JustifiedHypothesis o1, JustifiedHypothesis o2) {
				int start = o1.getLeft() - o2.getLeft();
				if (start == 0) {
					return o1.getRight() - o2.getRight();
				} else {
					return start;
				}
			}
		});
		for (Short start : startIndices) {
			// get all matching ending indices that start at or after a start
			// position
			SortedSet<Short> endings = endIndices.tailSet(start);
			for (Short end : endings) {
				// skip empty strings if desired
				if (end.equals(start) || (excludeEmpty && start == end - 1)) {
					continue;
				} else {
					List<IMatch> matches = sequence.getMatches(start, end);
					if (matches.size() == 0) {
						continue;
					}
					// The first index in an immutable hypothesis should be the
					// index of the
					// first included word.
					JustifiedHypothesis hypothesis = new JustifiedHypothesis(
							sequence.getSequenceId(), (short) (start + 1), end.shortValue());
					int forbiddenStart = sequenceMatrix.get(sequence.getSequenceId())[start+1];
					int forbiddenEnd = sequenceMatrix.get(sequence.getSequenceId())[end-1];
					List<Reason> reasons = getReasons(matches, forbiddenStart, forbiddenEnd, startBonus, endBonus);

					if (!reasons.isEmpty()) {
						hypothesis.setReasons(reasons);
						hypotheses.add(hypothesis);
					}
				}
			}
			if (alwaysAddHypothesisToSequenceEnd) {
				// The break ends the loop over all starts, not just this pass.
				if (excludeEmpty && start+1==sequence.getLength()) break; 
				List<IMatch> matches = sequence.getSingleStartMatches(start,
						sequenceMatrix);
				if (matches.isEmpty())
					continue;
				int forbiddenStart = sequenceMatrix.get(sequence.getSequenceId())[start+1];
				int[] seq = sequenceMatrix.get(sequence.getSequenceId());
				// The span reaches the sequence end, so the last word's code is the forbidden end
				// type.
				int forbiddenEnd = seq[seq.length - 1];
				List<Reason> reasons = getReasons(matches, forbiddenStart, forbiddenEnd, startBonus, endBonus);
				if (reasons.isEmpty())
					continue;
				JustifiedHypothesis hypothesis = new JustifiedHypothesis(
						sequence.getSequenceId(), start + 1,
						sequence.getLength());
				hypothesis.setReasons(reasons);
				hypotheses.add(hypothesis);
			}
		}
		if (alwaysAddHypothesisFromSequenceStart) {
			for (Short end : endIndices) {
				if (excludeEmpty && end == 0) {
					continue;
				}
				List<IMatch> matches = sequence.getSingleEndMatches(end,
						sequenceMatrix);
				if (matches.isEmpty())
					continue;
				// Word 0 is the first included word here, so its code is the forbidden start type.
				int forbiddenStart = sequenceMatrix.get(sequence.getSequenceId())[0];
				int forbiddenEnd = sequenceMatrix.get(sequence.getSequenceId())[end-1];
				List<Reason> reasons = getReasons(matches, forbiddenStart, forbiddenEnd, startBonus, endBonus);
				if (reasons.isEmpty())
					continue;
				JustifiedHypothesis hypothesis = new JustifiedHypothesis(
						sequence.getSequenceId(), 0, end.shortValue());
				hypothesis.setReasons(reasons);
				hypotheses.add(hypothesis);
			}
		}
		// Callers must read anything they still need from the sequence, such as its words, before
		// this call.
		if (sequence instanceof AlignedSequence) {
			((AlignedSequence) sequence).release();
		}
		return hypotheses;
	}

	/**
	 * Helper class to identify potential hypotheses and their matches.
	 */
	class MultiHypothesis {
		/**
		 * Matches grouped by sequence id; each TreeSet keeps them in Match's natural order and
		 * drops any that compare equal.
		 */
		private TreeMap<Integer, TreeSet<Match>> matches;

		public MultiHypothesis() {
			this.matches = new TreeMap<Integer, TreeSet<Match>>();
		}

		public void add(Match match) {
			TreeSet<Match> set = matches.get(match.sequence());
			if (set == null) {
				set = new TreeSet<Match>();
				matches.put(match.sequence(), set);
			}
			set.add(match);
		}

		/**
		 * True once any match has been added, since add creates a set only to put a match in it.
		 */
		public boolean foundMatches() {
			if (matches.size() > 0) {
				return true;
			}
			return false;
		}

	}
}
