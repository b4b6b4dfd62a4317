// Stand-in for the component host framework, which is not to be had: an annotation of a signal (a text),
// between two anchors (character offsets), with its type, content and data object.
package de.zaltevex.spinfo.tesla.runtime.persistence;

import de.zaltevex.spinfo.tesla.annotation.adapter.queryconstraints.Range;

public class Annotation<T> {

	private final long id;
	private final long typeId;
	private final long leftAnchor;
	private final long rightAnchor;
	private final String signalId;
	private final Object signalContent;
	private final T dataObject;

	public Annotation(long id, long typeId, long leftAnchor, long rightAnchor, String signalId, Object signalContent, T dataObject) {
		this.id = id;
		this.typeId = typeId;
		this.leftAnchor = leftAnchor;
		this.rightAnchor = rightAnchor;
		this.signalId = signalId;
		this.signalContent = signalContent;
		this.dataObject = dataObject;
	}

	public long getId() {
		return id;
	}

	public long getTypeId() {
		return typeId;
	}

	public long getLeftAnchor() {
		return leftAnchor;
	}

	public long getRightAnchor() {
		return rightAnchor;
	}

	public String getSignalId() {
		return signalId;
	}

	public Object getSignalContent() {
		return signalContent;
	}

	/**
	 * The range this annotation spans; the stand-in's ranges always include their anchors, so the
	 * flag changes nothing.
	 */
	public Range getRange(boolean exclusive) {
		return new Range(signalId, leftAnchor, rightAnchor);
	}

	public T getDataObject() {
		return dataObject;
	}
}
