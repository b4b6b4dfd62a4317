/*
 * Chooses non-overlapping hypotheses greedily by weight. It reuses what it inherits from the
 * exhaustive algorithm: the weight calculator, the annotation factory, the overlap test fits and
 * the copying in newConstituent. Both setters must run before resolveOverlaps.
 */
package de.zaltevex.spinfo.tesla.component.paradigms.select;

import de.zaltevex.spinfo.tesla.component.paradigms.data.IGeneralizedHeuristicConstituent;
import de.zaltevex.spinfo.tesla.runtime.persistence.Annotation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Takes the heaviest hypotheses first, keeping each that overlaps none kept before.
 */
public class GreedySelectAlgorithm extends ExhaustiveSelectAlgorithm {

	@Override
	public List<Annotation<IGeneralizedHeuristicConstituent>> resolveOverlaps(List<Annotation<IGeneralizedHeuristicConstituent>> crossingHypotheses) {
		final Map<Annotation<IGeneralizedHeuristicConstituent>, Double> weights = weightCalculator.getWeights(crossingHypotheses);
		final List<Annotation<IGeneralizedHeuristicConstituent>> sorted = new ArrayList<Annotation<IGeneralizedHeuristicConstituent>>(crossingHypotheses);
		Collections.sort(sorted, new Comparator<Annotation<IGeneralizedHeuristicConstituent>>() {
			public int compare(Annotation<IGeneralizedHeuristicConstituent> a, Annotation<IGeneralizedHeuristicConstituent> b) {
				// The arguments are swapped so the heaviest sort first, and Collections.sort is
				// stable, so equal weights keep their input order. With weight 3 for 0-10 and
				// weight 2 each for 0-5 and 6-10, 0-10 is kept first and both others then overlap
				// it, giving 3 where the exhaustive search finds 4.
				return Double.compare(weights.get(b), weights.get(a));
			}
		});
		final Set<Annotation<IGeneralizedHeuristicConstituent>> kept = new HashSet<Annotation<IGeneralizedHeuristicConstituent>>();
		final List<Annotation<IGeneralizedHeuristicConstituent>> toReturn = new ArrayList<Annotation<IGeneralizedHeuristicConstituent>>();
		for (Annotation<IGeneralizedHeuristicConstituent> annotation : sorted) {
			if (fits(annotation, kept)) {
				kept.add(annotation);
				toReturn.add(newConstituent(annotation));
			}
		}
		return toReturn;
	}
}
