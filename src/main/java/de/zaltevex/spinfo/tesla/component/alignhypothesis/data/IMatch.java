package de.zaltevex.spinfo.tesla.component.alignhypothesis.data;

import de.zaltevex.spinfo.tesla.component.alignhypothesis.data.impl.ContextPosition;

/**
 * Another sequence that shares a left and a right context with an aligned sequence: the filler
 * between them may exchange the words between the same contexts there.
 */
public interface IMatch {

	/**
	 * The other sequence; start and end both lie in it.
	 */
	int sequence();

	/**
	 * The last word of the left context in the other sequence.
	 */
	ContextPosition start();

	/**
	 * The first word of the right context in the other sequence.
	 */
	ContextPosition end();
}
