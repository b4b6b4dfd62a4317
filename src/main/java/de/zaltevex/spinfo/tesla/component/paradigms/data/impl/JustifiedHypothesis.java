package de.zaltevex.spinfo.tesla.component.paradigms.data.impl;

import de.zaltevex.spinfo.tesla.component.paradigms.data.IHypothesis;

import java.util.List;

/**
 * The words from left up to right (exclusive) of a sequence, with the reasons that support
 * exchanging them.
 */
public class JustifiedHypothesis implements IHypothesis {

	private int sequence;
	/**
	 * Positions are kept as shorts, and the constructor's cast wraps any value above 32767.
	 */
	private short left;
	private short right;
	/**
	 * Null until setReasons is called. Both averages iterate this list, so it must be set before
	 * they are called.
	 */
	private List<Reason> reasons;

	public JustifiedHypothesis(int sequence, int left, int right) {
		this.sequence = sequence;
		this.left = (short) left;
		this.right = (short) right;
	}

	public int getSequence() {
		return sequence;
	}

	public short getLeft() {
		return left;
	}

	public short getRight() {
		return right;
	}

	public List<Reason> getReasons() {
		return reasons;
	}

	public void setReasons(List<Reason> reasons) {
		this.reasons = reasons;
	}

	/**
	 * The mean left context width of the reasons.
	 */
	public double getAverageLeft() {
		double sum = 0;
		for (Reason reason : reasons) {
			sum += reason.getLeftContextWidth();
		}
		// Widths 1 and 2 give 1.5. An empty list gives 0 instead of NaN.
		return reasons.isEmpty() ? 0 : sum / reasons.size();
	}

	/**
	 * The mean right context width of the reasons.
	 */
	public double getAverageRight() {
		double sum = 0;
		for (Reason reason : reasons) {
			sum += reason.getRightContextWidth();
		}
		return reasons.isEmpty() ? 0 : sum / reasons.size();
	}
}
