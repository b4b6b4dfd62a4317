// Stand-in for the component host framework, which is not to be had: a constituent of a sequence.
package de.zaltevex.spinfo.tesla.roles.parser.data;

public interface IConstituent {
}
