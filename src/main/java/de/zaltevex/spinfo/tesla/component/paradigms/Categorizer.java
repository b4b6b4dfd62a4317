package de.zaltevex.spinfo.tesla.component.paradigms;

import de.zaltevex.spinfo.tesla.component.paradigms.data.impl.GeneralizedConstituent;
import de.zaltevex.spinfo.tesla.component.paradigms.data.impl.JustifiedHypothesis;
import de.zaltevex.spinfo.tesla.roles.core.data.IAnchoredElement;
import de.zaltevex.spinfo.tesla.runtime.persistence.Annotation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gives constituents the same category when they share a key, chosen by the "Categorization"
 * setting: the word types of the context as many words to the left ("Left Context"), to the right
 * ("Right Context") or both ("Both Contexts", the default) as its average context widths, the
 * types of its own words ("Constituent"), or a new key each time ("Unique").
 */
public class Categorizer {

	private final String method;
	/**
	 * Maps each key to a category, numbered in order of first appearance from 0. Shared by all
	 * calls on this instance.
	 */
	private final Map<String, Integer> categories = new HashMap<String, Integer>();

	public Categorizer(String method) {
		this.method = method;
	}

	/**
	 * Synchronized because the shared map is read and extended here.
	 */
	public synchronized void categorize(JustifiedHypothesis hypothesis, GeneralizedConstituent constituent, List<Annotation<IAnchoredElement>> words, int left, int right, int averageLeft, int averageRight) {
		String key;
		if ("Unique".equals(method)) {
			// Built from the current map size, so every call gets a new key and a new category.
			key = "#" + categories.size();
		} else if ("Constituent".equals(method)) {
			key = types(words, left, right);
		} else if ("Left Context".equals(method)) {
			key = types(words, left - averageLeft, left);
		} else if ("Right Context".equals(method)) {
			key = types(words, right, right + averageRight);
		} else {
			// The "|" keeps the halves apart: type 1 on the left only gives "1_|", on the right
			// only "|1_".
			key = types(words, left - averageLeft, left) + "|" + types(words, right, right + averageRight);
		}
		Integer category = categories.get(key);
		if (category == null) {
			category = categories.size();
			categories.put(key, category);
		}
		constituent.setCategory(category);
	}

	private static String types(List<Annotation<IAnchoredElement>> words, int from, int to) {
		final StringBuilder key = new StringBuilder();
		// The window is clipped to the word list, so it shrinks at either end and can be empty,
		// giving "". Example: left 1 with averageLeft 3 covers word 0 only.
		for (int i = Math.max(0, from); i < Math.min(to, words.size()); i++) {
			key.append(words.get(i).getTypeId()).append('_');
		}
		return key.toString();
	}
}
