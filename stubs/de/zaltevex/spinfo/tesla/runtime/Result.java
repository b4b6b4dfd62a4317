// Stand-in for the component host framework, which is not to be had: how a run ended.
package de.zaltevex.spinfo.tesla.runtime;

public enum Result {
	OK, CANCELLED
}
