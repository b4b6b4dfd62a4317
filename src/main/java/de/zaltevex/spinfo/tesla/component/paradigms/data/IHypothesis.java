/*
 * Read-only hypothesis view: an int sequence, short left and right values, and a list of Reason
 * objects.
 */
package de.zaltevex.spinfo.tesla.component.paradigms.data;

import de.zaltevex.spinfo.tesla.component.paradigms.data.impl.Reason;

import java.util.List;

public interface IHypothesis
{
	int getSequence();
	
	short getLeft();
	
	short getRight();
	
	List<Reason> getReasons();
}
