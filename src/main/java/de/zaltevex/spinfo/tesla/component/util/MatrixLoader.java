/*
 * Loads, per signal id, the sequence annotations in left-anchor order and the word annotations
 * inside each sequence's range, and turns every sequence into an int array of word type indices.
 * loadData fills three fields in step with the returned list: the word annotations per sequence,
 * the sequence ids and the sequence annotations share each array's index. The getters read these
 * after loadData, and release drops them. typeMap is never cleared, so indices stay consistent
 * across loads on one instance.
 */
package de.zaltevex.spinfo.tesla.component.util;

import de.zaltevex.spinfo.tesla.annotation.adapter.InputIterator;
import de.zaltevex.spinfo.tesla.annotation.adapter.queryconstraints.Order;
import de.zaltevex.spinfo.tesla.annotation.adapter.queryconstraints.Range;
import de.zaltevex.spinfo.tesla.roles.core.access.IAnchoredElementAccessAdapter;
import de.zaltevex.spinfo.tesla.roles.core.data.IAnchoredElement;
import de.zaltevex.spinfo.tesla.runtime.TeslaComponent;
import de.zaltevex.spinfo.tesla.runtime.persistence.Annotation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class MatrixLoader {

    private ArrayList<List<Annotation<IAnchoredElement>>> dataMatrix;

    ArrayList<Long> sequenceIds;
    ArrayList<Annotation<IAnchoredElement>> sequencesList;

    // maps word type ids to consecutive indices, in order of first occurrence
    private Map<Long, Integer> typeMap = new HashMap<Long, Integer>();

    public ArrayList<int[]> loadData(List<String> signalIds, TeslaComponent component, IAnchoredElementAccessAdapter<IAnchoredElement> sequences,
	    IAnchoredElementAccessAdapter<IAnchoredElement> words, double overall) {
	final ArrayList<int[]> sequenceMatrix = new ArrayList<int[]>();
	dataMatrix = new ArrayList<List<Annotation<IAnchoredElement>>>();
	InputIterator<Annotation<IAnchoredElement>> sequenceIterator;
	InputIterator<Annotation<IAnchoredElement>> wordIterator;
	sequenceIds = new ArrayList<Long>(signalIds.size());
	sequencesList = new ArrayList<Annotation<IAnchoredElement>>();
	int empty = 0;
	// Progress is spread evenly over signals: overall 100 with 4 signals gives step 25, reporting
	// 25, 50, 75, 100; the int cast truncates fractions.
	double step = overall / signalIds.size();
	double current = 0;
	for (String sid : signalIds) {
	    sequenceIterator = sequences.getAnchoredElements(Range.forSignal(sid), Order.ORDER_LEFTANCHOR_ASC, IAnchoredElement.class);
	    while (sequenceIterator.hasNext()) {
		final Annotation<IAnchoredElement> sequence = sequenceIterator.next();
		sequenceIds.add(sequence.getId());
		sequencesList.add(sequence);
		wordIterator = words.getAnchoredElements(sequence.getRange(false), Order.ORDER_LEFTANCHOR_ASC, IAnchoredElement.class);
		final ArrayList<Annotation<IAnchoredElement>> wordList = new ArrayList<Annotation<IAnchoredElement>>();
		while (wordIterator.hasNext()) {
		    wordList.add(wordIterator.next());
		}

		wordList.trimToSize();

		dataMatrix.add(wordList);

		int[] array = new int[wordList.size()];

		for (int i = 0; i < wordList.size(); i++) {
		    long typeId = wordList.get(i).getTypeId();
		    Integer type = typeMap.get(typeId);
		    // A new type takes the map size before insertion, so indices run 0, 1, 2 without gaps:
		    // type ids 70, 12, 70 become 0, 1, 0.
		    if (type == null) {
			type = typeMap.size();
			typeMap.put(typeId, type);
		    }
		    array[i] = type;
		}

		sequenceMatrix.add(array);

		// Empty sequences are still added so all parallel lists keep matching indices; they are
		// only counted for the warning.
		if (array.length == 0) {
		    empty++;
		}
	    }
	    current += step;
	    component.setProgress((int) current);
	}
	if (empty > 0) {
	    Logger.getLogger(getClass()).warn("Inserted " + empty + " sequences of length 0");
	}

	sequenceMatrix.trimToSize();
	sequenceIds.trimToSize();

	return sequenceMatrix;
    }

    /**
     * Returns null before loadData runs or after release.
     */
    public ArrayList<List<Annotation<IAnchoredElement>>> getDataMatrix() {
	return dataMatrix;
    }

    public ArrayList<Long> getSequenceIds() {
	return sequenceIds;
    }

    public ArrayList<Annotation<IAnchoredElement>> getSequencesList() {
	return sequencesList;
    }

    public void setSequencesList(ArrayList<Annotation<IAnchoredElement>> sequencesList) {
	this.sequencesList = sequencesList;
    }

    public void release() {
	this.dataMatrix = null;
	this.sequenceIds = null;
	this.sequencesList = null;
    }
}
