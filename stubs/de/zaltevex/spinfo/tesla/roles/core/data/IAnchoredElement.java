// Stand-in for the component host framework, which is not to be had: an element with anchors, such as a word or a sentence.
package de.zaltevex.spinfo.tesla.roles.core.data;

public interface IAnchoredElement {
}
