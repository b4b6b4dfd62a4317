// Stand-in for the component host framework, which is not to be had: data that carries a score.
package de.zaltevex.spinfo.tesla.roles.core.data;

public interface IScoredObject {
}
