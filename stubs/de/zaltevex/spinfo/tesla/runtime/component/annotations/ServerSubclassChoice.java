// Stand-in for the component host framework, which is not to be had: a restriction on a setting's values, read by the host's editors.
package de.zaltevex.spinfo.tesla.runtime.component.annotations;

public class ServerSubclassChoice {
}
