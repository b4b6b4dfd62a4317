// Stand-in for the component host framework, which is not to be had: receives the results of an InOrderExecutor.
package de.zaltevex.spinfo.tesla.runtime.execution;

import java.util.concurrent.ExecutionException;

public interface ICallback<T> {

	void processed(T result);

	void exception(ExecutionException e);
}
