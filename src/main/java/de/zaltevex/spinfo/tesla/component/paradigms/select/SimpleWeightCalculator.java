/*
 * Maps each given hypothesis annotation to its similar frequency times the sum of its average left
 * and right context lengths, all read from its data object; an empty list gives an empty map.
 */
package de.zaltevex.spinfo.tesla.component.paradigms.select;

import de.zaltevex.spinfo.tesla.component.paradigms.data.IGeneralizedHeuristicConstituent;
import de.zaltevex.spinfo.tesla.runtime.persistence.Annotation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Weighs each hypothesis by its own statistics: similar frequency * (average left context length
 * + average right context length).
 */
public class SimpleWeightCalculator implements IWeightCalculator {

	public Map<Annotation<IGeneralizedHeuristicConstituent>, Double> getWeights(List<Annotation<IGeneralizedHeuristicConstituent>> crossingHypotheses) {
		final Map<Annotation<IGeneralizedHeuristicConstituent>, Double> weights = new HashMap<Annotation<IGeneralizedHeuristicConstituent>, Double>();
		for (Annotation<IGeneralizedHeuristicConstituent> annotation : crossingHypotheses) {
			final IGeneralizedHeuristicConstituent constituent = annotation.getDataObject();
			// For example, a frequency of 3 with averages 1.5 and 0.5 weighs 3 * 2.0 = 6.0, and a
			// frequency of zero gives weight 0 whatever the contexts are.
			weights.put(annotation, constituent.getSimilarFrequency() * (constituent.getAverageLeftContextLength() + constituent.getAverageRightContextLength()));
		}
		return weights;
	}
}
