/*
 * Holds one candidate span of a sentence: words from start up to end within sentenceLength words,
 * average context widths, the Reason list behind it and a category. addContextDetails appends
 * reasons, and getSimilarFrequency counts them, duplicates included. category stays 0 until
 * setCategory, which Categorizer calls with an id per shared key.
 */
package de.zaltevex.spinfo.tesla.component.paradigms.data.impl;

import de.zaltevex.spinfo.tesla.component.paradigms.data.IGeneralizedHeuristicConstituent;

import java.util.ArrayList;
import java.util.List;

/**
 * The words from start up to end (exclusive) of a sequence that other sequences exchange, with
 * the reasons for it and its category.
 */
public class GeneralizedConstituent implements IGeneralizedHeuristicConstituent {

	private final int start;
	private final int end;
	/**
	 * Averages are held as whole numbers and returned as doubles.
	 */
	private final int averageLeftContextLength;
	private final int averageRightContextLength;
	private final int sentenceLength;
	/**
	 * getMatchDetails returns this very list, so callers adding to it also change
	 * getSimilarFrequency.
	 */
	private final List<Reason> matchDetails = new ArrayList<Reason>();
	private int category;

	public GeneralizedConstituent(int start, int end, int averageLeftContextLength, int averageRightContextLength, int sentenceLength) {
		this.start = start;
		this.end = end;
		this.averageLeftContextLength = averageLeftContextLength;
		this.averageRightContextLength = averageRightContextLength;
		this.sentenceLength = sentenceLength;
	}

	public void addContextDetails(List<Reason> reasons) {
		matchDetails.addAll(reasons);
	}

	public List<Reason> getMatchDetails() {
		return matchDetails;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public int getSentenceLength() {
		return sentenceLength;
	}

	/**
	 * How many reasons support it.
	 */
	public double getSimilarFrequency() {
		return matchDetails.size();
	}

	public double getAverageLeftContextLength() {
		return averageLeftContextLength;
	}

	public double getAverageRightContextLength() {
		return averageRightContextLength;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}
}
