/*
 * Joins IConstituent and IScoredObject into one type without adding members, so either view
 * applies.
 */
package de.zaltevex.spinfo.tesla.component.paradigms.data;

import de.zaltevex.spinfo.tesla.roles.core.data.IScoredObject;
import de.zaltevex.spinfo.tesla.roles.parser.data.IConstituent;

public interface IScoredConstituent extends IConstituent, IScoredObject
{

}
