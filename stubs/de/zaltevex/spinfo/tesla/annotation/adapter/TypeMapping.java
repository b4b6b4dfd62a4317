// Stand-in for the component host framework, which is not to be had: type ids of annotations.
package de.zaltevex.spinfo.tesla.annotation.adapter;

public class TypeMapping {

	/**
	 * The type id of annotations that a component made itself.
	 */
	public static final long SELF_GENERATED = -1;
}
