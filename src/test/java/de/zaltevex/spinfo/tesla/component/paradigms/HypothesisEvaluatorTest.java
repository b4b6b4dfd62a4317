/*
 * Tests the hypothesis evaluator end to end after the generator, then its parts one by one: the
 * categorizer under each category key, the start and end bonuses, the rejection of fillers, and
 * how the include flags of the global alignment detector bound a hypothesis. Word lists come from
 * words, which puts each word i at anchors 10*i to 10*i+5.
 */
package de.zaltevex.spinfo.tesla.component.paradigms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import de.zaltevex.spinfo.tesla.annotation.adapter.queryconstraints.Order;
import de.zaltevex.spinfo.tesla.annotation.adapter.queryconstraints.Range;
import de.zaltevex.spinfo.tesla.component.alignhypothesis.HypothesisGenerator;
import de.zaltevex.spinfo.tesla.component.alignhypothesis.data.IMatch;
import de.zaltevex.spinfo.tesla.component.alignhypothesis.data.impl.AlignedSequence;
import de.zaltevex.spinfo.tesla.component.alignhypothesis.data.impl.ContextPosition;
import de.zaltevex.spinfo.tesla.component.alignhypothesis.data.impl.Match;
import de.zaltevex.spinfo.tesla.component.paradigms.data.impl.GeneralizedConstituent;
import de.zaltevex.spinfo.tesla.component.paradigms.data.impl.JustifiedHypothesis;
import de.zaltevex.spinfo.tesla.component.paradigms.data.impl.Reason;
import de.zaltevex.spinfo.tesla.example.ParadigmExample;
import de.zaltevex.spinfo.tesla.roles.core.data.IAnchoredElement;
import de.zaltevex.spinfo.tesla.roles.parser.access.IConstituentAccessAdapter;
import de.zaltevex.spinfo.tesla.runtime.persistence.Annotation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class HypothesisEvaluatorTest {

	@Test
	public void storesCategorizedConstituentsWithTheirReasons() throws Exception {
		// Character anchors: kauft is at 3-8 and heute at 15-20 in the first sentence, and hasst
		// is at 24-29 in the second, which begins at 21.
		final Map<String, Object> adapters = ParadigmExample.read("text", Arrays.asList("Er kauft Fisch heute", "Er hasst Fisch morgen"));
		// The evaluator reads the generator's output under the key Hypotheses.
		adapters.put("Hypotheses", ParadigmExample.run(new HypothesisGenerator(), adapters));
		final IConstituentAccessAdapter<GeneralizedConstituent> out = ParadigmExample.run(new HypothesisEvaluator(), adapters);
		final Map<String, GeneralizedConstituent> found = new HashMap<String, GeneralizedConstituent>();
		for (Annotation<GeneralizedConstituent> anno : out.getAnnotations(Range.forSignal("text"), Order.ORDER_LEFTANCHOR_ASC).toList()) {
			found.put(anno.getLeftAnchor() + "-" + anno.getRightAnchor(), anno.getDataObject());
		}
		final GeneralizedConstituent kauft = found.get("3-8");
		// Start and end count words, with the end exclusive, so the constituent is word 1 alone.
		assertEquals(1, kauft.getStart());
		assertEquals(2, kauft.getEnd());
		assertEquals(1, kauft.getMatchDetails().size());
		final Reason reason = kauft.getMatchDetails().get(0);
		assertEquals(1, reason.getLeftContextWidth());
		assertEquals(1, reason.getRightContextWidth());
		// The left context Er reaches the sentence start and earns a bonus; the right context
		// Fisch stops before the end and earns none.
		assertEquals(1, reason.getLeftBonus());
		assertEquals(0, reason.getRightBonus());
		// [kauft] and [hasst] share both contexts, [heute] does not
		assertEquals(kauft.getCategory(), found.get("24-29").getCategory());
		assertNotEquals(kauft.getCategory(), found.get("15-20").getCategory());
	}

	@Test
	public void categorizesByTheChosenKey() {
		// [2] and [5] between 1 and 3, [2] between 1 and 7, [4] after 3
		final List<Annotation<IAnchoredElement>> a = words(1, 2, 3, 4);
		final List<Annotation<IAnchoredElement>> b = words(1, 5, 3);
		final List<Annotation<IAnchoredElement>> d = words(1, 2, 7);
		// category(c, words, 1, 2) takes word 1 alone as the filler between words 0 and 2: in a
		// that is 2 between 1 and 3, in b it is 5 between 1 and 3, and in d it is 2 between 1 and
		// 7.
		final Categorizer both = new Categorizer("Both Contexts");
		assertEquals(category(both, a, 1, 2), category(both, b, 1, 2));
		assertNotEquals(category(both, a, 1, 2), category(both, d, 1, 2));
		// From 3 to 4 the filler is 4, with left context 3 rather than 1, so neither this key nor
		// Left Context groups it with 2 between 1 and 3.
		assertNotEquals(category(both, a, 1, 2), category(both, a, 3, 4));
		final Categorizer left = new Categorizer("Left Context");
		assertEquals(category(left, a, 1, 2), category(left, d, 1, 2));
		assertNotEquals(category(left, a, 1, 2), category(left, a, 3, 4));
		final Categorizer right = new Categorizer("Right Context");
		assertEquals(category(right, a, 1, 2), category(right, b, 1, 2));
		assertNotEquals(category(right, a, 1, 2), category(right, d, 1, 2));
		final Categorizer constituent = new Categorizer("Constituent");
		// Constituent compares only the filler: [2] in a and d, [5] in b.
		assertEquals(category(constituent, a, 1, 2), category(constituent, d, 1, 2));
		assertNotEquals(category(constituent, a, 1, 2), category(constituent, b, 1, 2));
		final Categorizer unique = new Categorizer("Unique");
		// Unique gives even the same input a new category on each call.
		assertNotEquals(category(unique, a, 1, 2), category(unique, a, 1, 2));
	}

	private static List<Annotation<IAnchoredElement>> words(long... types) {
		final List<Annotation<IAnchoredElement>> words = new ArrayList<Annotation<IAnchoredElement>>();
		for (int i = 0; i < types.length; i++) {
			// The second argument carries the listed value, which the test comments read as the
			// word's type.
			words.add(new Annotation<IAnchoredElement>(i, types[i], 10 * i, 10 * i + 5, "text", null, null));
		}
		return words;
	}

	private static int category(Categorizer categorizer, List<Annotation<IAnchoredElement>> words, int left, int right) {
		final GeneralizedConstituent constituent = new GeneralizedConstituent(left, right, 1, 1, words.size());
		categorizer.categorize(null, constituent, words, left, right, 1, 1);
		return constituent.getCategory();
	}

	@Test
	public void bonusGoesToContextsReachingTheSequenceBounds() {
		final ArrayList<int[]> matrix = new ArrayList<int[]>(Collections.singletonList(new int[4]));
		final GlobalAlignmentDetector detector = new GlobalAlignmentDetector(true, true, matrix, null);
		final Reason reaching = new Reason();
		// The left context ends at word 1 and is 2 long, so it covers words 0 and 1 and reaches
		// the start. The right context starts at word 2 and is 2 long, so it reaches word 3, the
		// last of four. Each side then gets its given bonus, 2 and 3.
		detector.updateStartEndBonus(2, 3, new ContextPosition(0, 1, 2), new ContextPosition(0, 2, 2), reaching);
		assertEquals(2, reaching.getLeftBonus());
		assertEquals(3, reaching.getRightBonus());
		final Reason inside = new Reason();
		// Here the left context covers words 1 and 2 and the right context only word 2, so neither
		// reaches a bound and both bonuses stay 0.
		detector.updateStartEndBonus(2, 3, new ContextPosition(0, 2, 2), new ContextPosition(0, 2, 1), inside);
		assertEquals(0, inside.getLeftBonus());
		assertEquals(0, inside.getRightBonus());
	}

	@Test
	public void rejectsFillersBoundedByTheHypothesisOwnTypes() {
		final ArrayList<int[]> matrix = new ArrayList<int[]>(Collections.singletonList(new int[] { 1, 2, 3, 4 }));
		final ArrayList<List<Annotation<IAnchoredElement>>> data = new ArrayList<List<Annotation<IAnchoredElement>>>();
		data.add(words(1, 2, 3, 4));
		final GlobalAlignmentDetector detector = new GlobalAlignmentDetector(true, true, matrix, data);
		// The match spans words 0 and 3, leaving words 1 and 2, with types 2 and 3, as the filler.
		final List<IMatch> matches = Collections.<IMatch> singletonList(new Match(new ContextPosition(0, 0, 1), new ContextPosition(0, 3, 1)));
		// A first type argument equal to the filler's first type 2, or a second equal to its last
		// type 3, yields no reason; 9 matches neither.
		assertTrue(detector.getReasons(matches, 2, 9, 0, 0).isEmpty());
		assertTrue(detector.getReasons(matches, 9, 3, 0, 0).isEmpty());
		assertEquals(1, detector.getReasons(matches, 9, 9, 0, 0).size());
	}

	@Test
	public void includeFlagsKeepTheirOwnBound() {
		// [0 1 2] shares "1" with [3 1 4]: a hypothesis may run from the start or to the end
		assertEquals(Arrays.asList("0-1"), spans(new GlobalAlignmentDetector(true, false, twoSequences(), null)));
		// The first flag lets the hypothesis [0] run from the sequence start up to the shared 1.
		// The second lets [2] run from the shared 1 to the end. Each flag alone keeps only its own
		// span.
		assertEquals(Arrays.asList("2-3"), spans(new GlobalAlignmentDetector(false, true, twoSequences(), null)));
	}

	private static ArrayList<int[]> twoSequences() {
		return new ArrayList<int[]>(Arrays.asList(new int[] { 0, 1, 2 }, new int[] { 3, 1, 4 }));
	}

	private static List<String> spans(GlobalAlignmentDetector detector) {
		// Sequence 0 is three words long, and its word 1 gets a left and a right context, each one
		// word long at word 1 of sequence 1.
		final AlignedSequence sequence = new AlignedSequence(0, 3);
		sequence.addLeftContexts((short) 1, Collections.singletonList(new ContextPosition(1, 1, 1)));
		sequence.addRightContexts((short) 1, Collections.singletonList(new ContextPosition(1, 1, 1)));
		final Collection<JustifiedHypothesis> hypotheses = detector.analyzeSequence(sequence, 0, 0);
		final List<String> spans = new ArrayList<String>();
		for (JustifiedHypothesis hypothesis : hypotheses) {
			spans.add(hypothesis.getLeft() + "-" + hypothesis.getRight());
		}
		return spans;
	}
}
