// Stand-in for the component host framework, which is not to be had: a filter of annotations.
package de.zaltevex.spinfo.tesla.roles.filter.data;

public interface IFilter<T> {
}
