/*
 * Maps each hypothesis in a list to a Double weight; RandomizedSelectAlgorithm sums these weights
 * to rank candidate non-overlapping selections.
 */
package de.zaltevex.spinfo.tesla.component.paradigms.select;

import de.zaltevex.spinfo.tesla.component.paradigms.data.IGeneralizedHeuristicConstituent;
import de.zaltevex.spinfo.tesla.runtime.persistence.Annotation;

import java.util.List;
import java.util.Map;

public interface IWeightCalculator {
	
	Map<Annotation<IGeneralizedHeuristicConstituent>, Double> getWeights(List<Annotation<IGeneralizedHeuristicConstituent>> crossingHypotheses);
}
