/*
 * Checks SuffixSelect end to end and its three selection algorithms on hand-built hypotheses. Each
 * result must hold no overlapping pair, and the exhaustive search must outweigh the greedy one
 * where they differ. The randomized search must weigh no less than greedy, the private algorithm
 * setting must switch the algorithm, and a filter rejecting a hypothesis must keep it out of the
 * picks.
 */
package de.zaltevex.spinfo.tesla.component.paradigms.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.zaltevex.spinfo.tesla.annotation.adapter.InMemoryAccessAdapter;
import de.zaltevex.spinfo.tesla.annotation.adapter.queryconstraints.Order;
import de.zaltevex.spinfo.tesla.annotation.adapter.queryconstraints.Range;
import de.zaltevex.spinfo.tesla.annotation.adapter.tunguska.DefaultTunguskaOutputAdapter;
import de.zaltevex.spinfo.tesla.component.alignhypothesis.HypothesisGenerator;
import de.zaltevex.spinfo.tesla.component.paradigms.HypothesisEvaluator;
import de.zaltevex.spinfo.tesla.component.paradigms.data.IGeneralizedHeuristicConstituent;
import de.zaltevex.spinfo.tesla.component.paradigms.data.impl.GeneralizedConstituent;
import de.zaltevex.spinfo.tesla.component.paradigms.data.impl.Reason;
import de.zaltevex.spinfo.tesla.example.ParadigmExample;
import de.zaltevex.spinfo.tesla.roles.core.data.IAnchoredElement;
import de.zaltevex.spinfo.tesla.roles.filter.access.IFilterAccessAdapter;
import de.zaltevex.spinfo.tesla.roles.filter.data.IFilter;
import de.zaltevex.spinfo.tesla.roles.parser.access.IConstituentAccessAdapter;
import de.zaltevex.spinfo.tesla.roles.parser.impl.tunguska.access.TunguskaConstituentAccessAdapter;
import de.zaltevex.spinfo.tesla.runtime.persistence.Annotation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.junit.Test;

public class SuffixSelectTest {

	@Test
	public void storesNonOverlappingPicksPerSentence() throws Exception {
		final Map<String, Object> adapters = ParadigmExample.read("text", Arrays.asList("Er kauft Fisch heute", "Er hasst Fisch morgen"));
		adapters.put("Hypotheses", ParadigmExample.run(new HypothesisGenerator(), adapters));
		adapters.put("Input", ParadigmExample.run(new HypothesisEvaluator(), adapters));
		final IConstituentAccessAdapter<IGeneralizedHeuristicConstituent> picks = ParadigmExample.run(new SuffixSelect(), adapters);
		// Per sentence the picks are words 1 and 3: kauft 3-8 and heute 15-20 in the first, hasst
		// 24-29 and morgen 36-42 in the second; Fisch is not picked.
		assertEquals(Arrays.asList("3-8", "15-20"), spans(picks.getAnnotations(new Range("text", 0, 20), null).toList()));
		assertEquals(Arrays.asList("24-29", "36-42"), spans(picks.getAnnotations(new Range("text", 21, 42), null).toList()));
	}

	/** A hypothesis whose weight by SimpleWeightCalculator is the given one. */
	private static Annotation<IGeneralizedHeuristicConstituent> hypothesis(long left, long right, int weight) {
		final GeneralizedConstituent constituent = new GeneralizedConstituent(0, 1, weight, 0, 1);
		constituent.addContextDetails(Collections.singletonList(new Reason()));
		return new Annotation<IGeneralizedHeuristicConstituent>(left, 0, left, right, "text", null, constituent);
	}

	private static List<Annotation<IGeneralizedHeuristicConstituent>> overlapping() {
		// 0-10 weighs 3 and overlaps both others. 0-5 and 6-10 weigh 2 each and do not overlap,
		// since 0-5 ends before 6, so the best set weighs 4.
		return Arrays.asList(hypothesis(0, 10, 3), hypothesis(0, 5, 2), hypothesis(6, 10, 2));
	}

	private static double weight(ISelectAlgorithm algorithm, List<Annotation<IGeneralizedHeuristicConstituent>> hypotheses) {
		// Both must be set before resolveOverlaps, which uses them for the weights and for the
		// copies it returns.
		algorithm.setWeightCalculator(new SimpleWeightCalculator());
		algorithm.setAnnotationFactory(new DefaultTunguskaOutputAdapter<Object>());
		final List<Annotation<IGeneralizedHeuristicConstituent>> picks = algorithm.resolveOverlaps(new ArrayList<Annotation<IGeneralizedHeuristicConstituent>>(hypotheses));
		// The picks are fresh annotations from the factory, so their weights are computed anew
		// rather than looked up in the calculator's map.
		final Map<Annotation<IGeneralizedHeuristicConstituent>, Double> weights = new SimpleWeightCalculator().getWeights(picks);
		// Used only for fits, which needs no calculator or factory.
		final ExhaustiveSelectAlgorithm overlap = new ExhaustiveSelectAlgorithm();
		final Set<Annotation<IGeneralizedHeuristicConstituent>> before = new HashSet<Annotation<IGeneralizedHeuristicConstituent>>();
		double weight = 0;
		for (Annotation<IGeneralizedHeuristicConstituent> pick : picks) {
			// Checking each pick against those before it covers every pair, so passing proves the
			// set has no overlap.
			assertTrue(overlap.fits(pick, before));
			before.add(pick);
			weight += weights.get(pick);
		}
		return weight;
	}

	@Test
	public void exhaustiveFindsAHeavierSetThanGreedy() {
		// With delta 0 the sums must be exact: greedy keeps 0-10 for 3, and exhaustive keeps 0-5
		// and 6-10 for 4.
		assertEquals(3, weight(new GreedySelectAlgorithm(), overlapping()), 0);
		assertEquals(4, weight(new ExhaustiveSelectAlgorithm(), overlapping()), 0);
	}

	@Test
	public void randomizedWeighsNoLessThanGreedyOnManyHypotheses() {
		// A fixed seed makes the 40 hypotheses the same on each run, with lefts 0 to 99, lengths 1
		// to 20 and weights 1 to 5.
		final Random random = new Random(7);
		final List<Annotation<IGeneralizedHeuristicConstituent>> hypotheses = new ArrayList<Annotation<IGeneralizedHeuristicConstituent>>();
		for (int i = 0; i < 40; i++) {
			final int left = random.nextInt(100);
			hypotheses.add(hypothesis(left, left + 1 + random.nextInt(20), 1 + random.nextInt(5)));
		}
		// Both algorithms get the same list, and the test asserts only that randomized weighs no
		// less, not an exact weight.
		assertTrue(weight(new RandomizedSelectAlgorithm(), hypotheses) >= weight(new GreedySelectAlgorithm(), hypotheses));
	}

	private static List<String> select(String algorithm, final IFilterAccessAdapter<IAnchoredElement, IFilter<IAnchoredElement>> filter) throws Exception {
		final Map<String, Object> adapters = new HashMap<String, Object>();
		// Input holds the three overlapping hypotheses, Sequences holds one sequence spanning 0 to
		// 10, and Filters stays empty unless a filter is given.
		adapters.put("Input", new TunguskaConstituentAccessAdapter.DefaultTunguskaConstituentAccessAdapter<IGeneralizedHeuristicConstituent>(overlapping()));
		adapters.put("Sequences", new InMemoryAccessAdapter<IAnchoredElement>(Collections.singletonList(new Annotation<IAnchoredElement>(0, 0, 0, 10, "text", null, null))));
		adapters.put("Filters", filter == null ? Collections.emptyList() : Collections.singletonList(filter));
		final SuffixSelect select = new SuffixSelect();
		if (algorithm != null) {
			// The private selectAlgorithm field takes a class name, and reflection sets it; null
			// keeps the component's own default.
			final Field field = SuffixSelect.class.getDeclaredField("selectAlgorithm");
			field.setAccessible(true);
			field.set(select, algorithm);
		}
		final IConstituentAccessAdapter<IGeneralizedHeuristicConstituent> picks = ParadigmExample.run(select, adapters);
		return spans(picks.getAnnotations(Range.forSignal("text"), Order.ORDER_LEFTANCHOR_ASC).toList());
	}

	@Test
	public void settingChoosesTheAlgorithm() throws Exception {
		// As in exhaustiveFindsAHeavierSetThanGreedy, greedy keeps the heavy 0-10 and the other
		// two algorithms keep the pair.
		assertEquals(Arrays.asList("0-10"), select(GreedySelectAlgorithm.class.getName(), null));
		assertEquals(Arrays.asList("0-5", "6-10"), select(ExhaustiveSelectAlgorithm.class.getName(), null));
		assertEquals(Arrays.asList("0-5", "6-10"), select(RandomizedSelectAlgorithm.class.getName(), null));
	}

	@Test
	public void rejectingFilterDropsTheHypothesis() throws Exception {
		assertEquals(Arrays.asList("0-10"), select(null, new IFilterAccessAdapter<IAnchoredElement, IFilter<IAnchoredElement>>() {
			public boolean matches(Annotation<?> annotation) {
				// Rejects 0-5, the only hypothesis ending at 5; with it gone, 0-10 at weight 3
				// outweighs the overlapping 6-10 at weight 2.
				return annotation.getRightAnchor() != 5;
			}
		}));
	}

	/**
	 * Spans as left-right anchors, in list order.
	 */
	private static List<String> spans(List<? extends Annotation<?>> annotations) {
		final List<String> spans = new ArrayList<String>();
		for (Annotation<?> annotation : annotations) {
			spans.add(annotation.getLeftAnchor() + "-" + annotation.getRightAnchor());
		}
		return spans;
	}
}
