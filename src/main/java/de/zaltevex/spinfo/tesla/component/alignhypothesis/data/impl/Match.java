package de.zaltevex.spinfo.tesla.component.alignhypothesis.data.impl;

import de.zaltevex.spinfo.tesla.component.alignhypothesis.data.IMatch;

/**
 * A left and a right context in the same other sequence.
 */
public class Match implements IMatch {

	private final ContextPosition start;
	private final ContextPosition end;

	public Match(ContextPosition start, ContextPosition end) {
		this.start = start;
		this.end = end;
	}

	public int sequence() {
		// Taken from start; every caller pairs contexts of the same sequence.
		return start.sequence();
	}

	public ContextPosition start() {
		return start;
	}

	public ContextPosition end() {
		return end;
	}
}
