/*
 * Declares a constituent that is both scored and multi-labelled, adding a frequency and average
 * left and right context lengths.
 */
package de.zaltevex.spinfo.tesla.component.paradigms.data;

import de.zaltevex.spinfo.tesla.roles.parser.data.IMultiLabelConstituent;

public interface IGeneralizedHeuristicConstituent extends IScoredConstituent, IMultiLabelConstituent
{
	double getSimilarFrequency();
	
	double getAverageLeftContextLength();
	
	double getAverageRightContextLength();
}
