package de.zaltevex.spinfo.tesla.component.alignhypothesis.data.impl;

/**
 * A word position in a sequence, with the length of the context shared there.
 */
public class ContextPosition {

	private final int sequence;
	/**
	 * -1 or the sequence length for the open ends made by the single-match methods, whose context
	 * length is 0.
	 */
	private final int wordPos;
	private final int contextLength;

	public ContextPosition(int sequence, int wordPos, int contextLength) {
		this.sequence = sequence;
		this.wordPos = wordPos;
		this.contextLength = contextLength;
	}

	public int sequence() {
		return sequence;
	}

	public int wordPos() {
		return wordPos;
	}

	public int getContextLength() {
		return contextLength;
	}
}
