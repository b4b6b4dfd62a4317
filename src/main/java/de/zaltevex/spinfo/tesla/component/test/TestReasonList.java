/*
 * A list of Reason objects that also carries alignment matches and takes its emptiness from those
 * matches.
 */
package de.zaltevex.spinfo.tesla.component.test;

import de.zaltevex.spinfo.tesla.component.alignhypothesis.data.IMatch;
import de.zaltevex.spinfo.tesla.component.paradigms.data.impl.Reason;

import java.util.ArrayList;
import java.util.List;

public class TestReasonList extends ArrayList<Reason>{

	private List<IMatch> matches;

	public TestReasonList(List<IMatch> matches){
		this.matches = matches;
	}
	
	public List<IMatch> getMatches() {
		return matches;
	}

	public void setMatches(List<IMatch> matches) {
		this.matches = matches;
	}

	/**
	 * With no matches the list counts as empty even if Reason elements were added to it.
	 */
	@Override
	public boolean isEmpty() {
		return matches.isEmpty();
	}
	
}
