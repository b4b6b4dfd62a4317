// Stand-in for the component host framework, which is not to be had: how a component scales.
package de.zaltevex.spinfo.tesla.runtime.component.annotations;

public enum ThreadMode {
	CUSTOM, NOT_SUPPORTED
}
