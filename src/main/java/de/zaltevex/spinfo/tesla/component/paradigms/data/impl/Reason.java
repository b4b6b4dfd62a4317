package de.zaltevex.spinfo.tesla.component.paradigms.data.impl;

/**
 * A place in another sequence that supports a hypothesis: the span of the words exchanged there
 * (anchors), the widths of the contexts shared around it, and the bonuses for contexts that reach
 * the sequence's start or end.
 */
public class Reason {

	private int sequence;
	private long from;
	private long to;
	/**
	 * Counted in words. ExportExchangables takes this many words beside the constituent on each
	 * side.
	 */
	private int leftContextWidth;
	private int rightContextWidth;
	/**
	 * ExportExchangables treats any value above 0 as reaching the start or end. It adds the value
	 * itself to the score exponent.
	 */
	private int leftBonus;
	private int rightBonus;

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public void setFrom(long from) {
		this.from = from;
	}

	public void setTo(long to) {
		this.to = to;
	}

	public int getLeftContextWidth() {
		return leftContextWidth;
	}

	public void setLeftContextWidth(int leftContextWidth) {
		this.leftContextWidth = leftContextWidth;
	}

	public int getRightContextWidth() {
		return rightContextWidth;
	}

	public void setRightContextWidth(int rightContextWidth) {
		this.rightContextWidth = rightContextWidth;
	}

	public int getLeftBonus() {
		return leftBonus;
	}

	public void setLeftBonus(int leftBonus) {
		this.leftBonus = leftBonus;
	}

	public int getRightBonus() {
		return rightBonus;
	}

	public void setRightBonus(int rightBonus) {
		this.rightBonus = rightBonus;
	}
}
