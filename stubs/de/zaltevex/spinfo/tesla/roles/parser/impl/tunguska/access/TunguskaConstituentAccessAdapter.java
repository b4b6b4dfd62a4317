// Stand-in for the component host framework, which is not to be had: the access adapters of constituents.
package de.zaltevex.spinfo.tesla.roles.parser.impl.tunguska.access;

import de.zaltevex.spinfo.tesla.annotation.adapter.InMemoryAccessAdapter;
import de.zaltevex.spinfo.tesla.roles.parser.access.IConstituentAccessAdapter;
import de.zaltevex.spinfo.tesla.runtime.persistence.Annotation;

import java.util.List;

public class TunguskaConstituentAccessAdapter {

	/**
	 * Reads the constituents that a DefaultTunguskaOutputAdapter stored.
	 */
	public static class DefaultTunguskaConstituentAccessAdapter<T> extends InMemoryAccessAdapter<T> implements IConstituentAccessAdapter<T> {

		public DefaultTunguskaConstituentAccessAdapter(List<Annotation<T>> annotations) {
			super(annotations);
		}
	}
}
