/*
 * Strategy for reducing crossing constituent hypotheses to a chosen subset, configured through the
 * two setters below.
 */
package de.zaltevex.spinfo.tesla.component.paradigms.select;

import de.zaltevex.spinfo.tesla.annotation.adapter.IAnnotationFactory;
import de.zaltevex.spinfo.tesla.component.paradigms.data.IGeneralizedHeuristicConstituent;
import de.zaltevex.spinfo.tesla.runtime.persistence.Annotation;

import java.util.List;

public interface ISelectAlgorithm
{
	/**
	 * RandomizedSelectAlgorithm reads its weight calculator inside this method, so
	 * setWeightCalculator must be called before it.
	 */
	List<Annotation<IGeneralizedHeuristicConstituent>> resolveOverlaps(List<Annotation<IGeneralizedHeuristicConstituent>> crossingHypotheses);
	
	void setWeightCalculator(IWeightCalculator weightCalculator);
	
	void setAnnotationFactory(IAnnotationFactory factory);
}
