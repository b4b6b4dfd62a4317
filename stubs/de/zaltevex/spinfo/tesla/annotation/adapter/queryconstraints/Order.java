// Stand-in for the component host framework, which is not to be had: the order in which annotations are read.
package de.zaltevex.spinfo.tesla.annotation.adapter.queryconstraints;

public enum Order {
	ORDER_LEFTANCHOR_ASC
}
