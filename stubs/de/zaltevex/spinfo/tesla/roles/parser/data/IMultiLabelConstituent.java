// Stand-in for the component host framework, which is not to be had: a constituent with several labels.
package de.zaltevex.spinfo.tesla.roles.parser.data;

public interface IMultiLabelConstituent {
}
