package de.zaltevex.spinfo.tesla.component.paradigms.select;

import de.zaltevex.spinfo.tesla.annotation.adapter.IAnnotationFactory;
import de.zaltevex.spinfo.tesla.component.paradigms.data.IGeneralizedHeuristicConstituent;
import de.zaltevex.spinfo.tesla.runtime.persistence.Annotation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class RandomizedSelectAlgorithm extends ExhaustiveSelectAlgorithm {
	
	private Random random;
	
	private GreedySelectAlgorithm greedy;
	
	public RandomizedSelectAlgorithm(){
		random = new Random();
		greedy = new GreedySelectAlgorithm();
	}
	
	@Override
	public void setWeightCalculator(IWeightCalculator weightCalculator) {
		super.setWeightCalculator(weightCalculator);
		greedy.setWeightCalculator(weightCalculator);
	}
	
	@Override
	public void setAnnotationFactory(IAnnotationFactory annotationFactory) {
		super.setAnnotationFactory(annotationFactory);
		greedy.setAnnotationFactory(annotationFactory);
	}
	
	/**
	 * Returns the resolved non-overlapping hypotheses. Small lists are searched
	 * exhaustively; otherwise random orderings of the hypotheses are tried and the
	 * heaviest non-overlapping pick, starting from the greedy result, is returned.
	 */
	@Override
	public List<Annotation<IGeneralizedHeuristicConstituent>> resolveOverlaps(List<Annotation<IGeneralizedHeuristicConstituent>> crossingHypotheses) {
		//Small lists can still be exhaustively searched
		if(crossingHypotheses.size() < 30) return super.resolveOverlaps(crossingHypotheses);
		
		//Weights for the hypotheses
		Map<Annotation<IGeneralizedHeuristicConstituent>, Double> weights = weightCalculator.getWeights(crossingHypotheses);
		
		//Calculate greedy results
		List<Annotation<IGeneralizedHeuristicConstituent>> greedyResult = greedy.resolveOverlaps(crossingHypotheses);	
		// The greedy pick's weight is the starting bound, so the sampling phase can only return a
		// result at least as heavy.
		double best = 0;
		// Weights are computed again for the greedy list, so the calculator must give an entry for
		// every annotation it is passed.
		Map<Annotation<IGeneralizedHeuristicConstituent>, Double> greedyWeights = weightCalculator.getWeights(greedyResult);
		for (Annotation<IGeneralizedHeuristicConstituent> annotation : greedyResult) {
			best += greedyWeights.get(annotation);
		}
		Set<Annotation<IGeneralizedHeuristicConstituent>> currentBest = new HashSet<Annotation<IGeneralizedHeuristicConstituent>>();
		currentBest.clear();
		currentBest.addAll(greedyResult);
		
		//Iterate 2000 times, always shuffling the given hypotheses and checking it's non-overlapping sub-set for a higher weight
		for (int i = 0; i < 2000; i++) {
			//Shuffle and pick the first fitting hypos
			Collections.shuffle(crossingHypotheses, random);
			Set<Annotation<IGeneralizedHeuristicConstituent>> guessed = guess(crossingHypotheses);
			
			//and see whether their weight is higher than the best one so far
			double weight = getWeight(guessed, weights);
			// With >= a later guess of equal weight replaces the current best, so ties go to the
			// last sample.
			if(weight >= best){
				best = weight;
				currentBest = guessed;
			}
		}
		
		//Copy best picks to list to avoid conflict in object references
		List<Annotation<IGeneralizedHeuristicConstituent>> toReturn = new ArrayList<Annotation<IGeneralizedHeuristicConstituent>>();
		for (Annotation<IGeneralizedHeuristicConstituent> anno : currentBest) {
			// Every returned element is a new constituent built from the picked one, not the input
			// annotation itself.
			toReturn.add(newConstituent(anno));
		}	
		return toReturn;
	}
	
	/**
	 * Calculates the summarized weight of the given set.
	 */
	protected double getWeight(Collection<Annotation<IGeneralizedHeuristicConstituent>> guessed, Map<Annotation<IGeneralizedHeuristicConstituent>, Double> weights){
		double weight = 0;
		for (Annotation<IGeneralizedHeuristicConstituent> annotation : guessed) {
			// Fails with a NullPointerException if an annotation has no weight in the map.
			weight += weights.get(annotation);
		}
		return weight;
	}
	
	/**
	 * Picks, in list order, every hypothesis that fits with those picked before.
	 */
	private Set<Annotation<IGeneralizedHeuristicConstituent>> guess(List<Annotation<IGeneralizedHeuristicConstituent>> crossingHypotheses){
		// The result depends on list order: an earlier hypothesis blocks any later one it does not
		// fit with.
		Set<Annotation<IGeneralizedHeuristicConstituent>> toReturn = new HashSet<Annotation<IGeneralizedHeuristicConstituent>>();

		for (int i = 0; i < crossingHypotheses.size(); i++) {
			Annotation<IGeneralizedHeuristicConstituent> chosen = crossingHypotheses.get(i); 
			if(fits(chosen, toReturn)){
				toReturn.add(chosen);
			} 
		}			
		return toReturn;
	}
}
