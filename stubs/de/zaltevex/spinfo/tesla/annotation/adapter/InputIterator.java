// Stand-in for the component host framework, which is not to be had: iterates over what an access adapter found.
package de.zaltevex.spinfo.tesla.annotation.adapter;

import de.zaltevex.spinfo.tesla.runtime.TeslaComponent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InputIterator<T> implements Iterator<T> {

	private final List<T> elements;
	private int next;
	private TeslaComponent progressBar;

	public InputIterator(List<T> elements) {
		this.elements = elements;
	}

	public boolean hasNext() {
		return next < elements.size();
	}

	public T next() {
		T element = elements.get(next++);
		if (progressBar != null) {
			progressBar.setProgress(100 * next / elements.size());
		}
		return element;
	}

	/**
	 * The elements not yet read, in a new list.
	 */
	public List<T> toList() {
		return new ArrayList<T>(elements.subList(next, elements.size()));
	}

	/**
	 * Makes the component's progress follow how many elements have been read.
	 */
	public void registerAsProgressBar(TeslaComponent component) {
		this.progressBar = component;
	}
}
