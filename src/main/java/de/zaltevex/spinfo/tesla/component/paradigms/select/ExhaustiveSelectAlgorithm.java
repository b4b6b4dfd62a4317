package de.zaltevex.spinfo.tesla.component.paradigms.select;

import de.zaltevex.spinfo.tesla.annotation.adapter.IAnnotationFactory;
import de.zaltevex.spinfo.tesla.annotation.adapter.TypeMapping;
import de.zaltevex.spinfo.tesla.annotation.adapter.tunguska.DefaultTunguskaOutputAdapter;
import de.zaltevex.spinfo.tesla.component.paradigms.data.IGeneralizedHeuristicConstituent;
import de.zaltevex.spinfo.tesla.runtime.persistence.Annotation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Returns the heaviest of all subsets of hypotheses that do not overlap.
 */
public class ExhaustiveSelectAlgorithm implements ISelectAlgorithm {

	protected IWeightCalculator weightCalculator;

	protected IAnnotationFactory annotationFactory;

	public void setWeightCalculator(IWeightCalculator weightCalculator) {
		this.weightCalculator = weightCalculator;
	}

	public void setAnnotationFactory(IAnnotationFactory annotationFactory) {
		this.annotationFactory = annotationFactory;
	}

	/**
	 * Searches the subsets left to right: best[i] is the heaviest subset of the hypotheses from i
	 * on, either without hypothesis i or with it and the best from the first one after it that
	 * does not overlap it.
	 */
	public List<Annotation<IGeneralizedHeuristicConstituent>> resolveOverlaps(List<Annotation<IGeneralizedHeuristicConstituent>> crossingHypotheses) {
		final List<Annotation<IGeneralizedHeuristicConstituent>> sorted = new ArrayList<Annotation<IGeneralizedHeuristicConstituent>>(crossingHypotheses);
		// The scan below relies on ascending left anchors. Without that order, next[i] would not
		// be the first hypothesis that does not overlap i.
		DefaultTunguskaOutputAdapter.sort(sorted);
		final Map<Annotation<IGeneralizedHeuristicConstituent>, Double> weights = weightCalculator.getWeights(sorted);
		final int size = sorted.size();
		// best[size] stays 0 as the value of the empty suffix. An empty input returns an empty
		// list.
		final double[] best = new double[size + 1];
		final int[] next = new int[size];
		for (int i = size - 1; i >= 0; i--) {
			int j = i + 1;
			// Spans are half-open, so a hypothesis starting exactly at i's right anchor does not
			// overlap it.
			while (j < size && sorted.get(j).getLeftAnchor() < sorted.get(i).getRightAnchor()) {
				j++;
			}
			next[i] = j;
			// weights must hold every sorted annotation, or unboxing the missing value throws.
			// With A [0,5) weight 2, B [3,8) weight 3 and C [6,9) weight 2, best[0] = max(3, 2 +
			// 2) = 4, which chooses A and C.
			best[i] = Math.max(best[i + 1], weights.get(sorted.get(i)) + best[j]);
		}
		final List<Annotation<IGeneralizedHeuristicConstituent>> toReturn = new ArrayList<Annotation<IGeneralizedHeuristicConstituent>>();
		int i = 0;
		while (i < size) {
			// Exact equality holds because best[i] is the very max computed above. On a tie,
			// hypothesis i is left out.
			if (best[i] == best[i + 1]) {
				i++;
			} else {
				toReturn.add(newConstituent(sorted.get(i)));
				i = next[i];
			}
		}
		return toReturn;
	}

	/**
	 * True when the annotation overlaps none of the chosen ones.
	 */
	protected boolean fits(Annotation<IGeneralizedHeuristicConstituent> annotation, Set<Annotation<IGeneralizedHeuristicConstituent>> chosen) {
		for (Annotation<IGeneralizedHeuristicConstituent> other : chosen) {
			// Spans that only touch do not overlap.
			if (annotation.getLeftAnchor() < other.getRightAnchor() && other.getLeftAnchor() < annotation.getRightAnchor()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A new annotation of the same span and data, made with the annotation factory.
	 */
	protected Annotation<IGeneralizedHeuristicConstituent> newConstituent(Annotation<IGeneralizedHeuristicConstituent> annotation) {
		return annotationFactory.newAnnotation(annotation.getLeftAnchor(), annotation.getRightAnchor(), annotation.getSignalId(), annotation.getDataObject(), TypeMapping.SELF_GENERATED);
	}
}
