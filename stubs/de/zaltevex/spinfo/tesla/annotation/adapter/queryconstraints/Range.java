// Stand-in for the component host framework, which is not to be had: a part of a signal, between two anchors.
package de.zaltevex.spinfo.tesla.annotation.adapter.queryconstraints;

import de.zaltevex.spinfo.tesla.runtime.persistence.Annotation;

public class Range {

	private final String signalId;
	private final long leftAnchor;
	private final long rightAnchor;

	public Range(String signalId, long leftAnchor, long rightAnchor) {
		this.signalId = signalId;
		this.leftAnchor = leftAnchor;
		this.rightAnchor = rightAnchor;
	}

	/**
	 * The whole signal.
	 */
	public static Range forSignal(String signalId) {
		return new Range(signalId, Long.MIN_VALUE, Long.MAX_VALUE);
	}

	/**
	 * True when the annotation lies on this signal between the anchors, both included.
	 */
	public boolean contains(Annotation<?> annotation) {
		return signalId.equals(annotation.getSignalId()) && annotation.getLeftAnchor() >= leftAnchor && annotation.getRightAnchor() <= rightAnchor;
	}
}
