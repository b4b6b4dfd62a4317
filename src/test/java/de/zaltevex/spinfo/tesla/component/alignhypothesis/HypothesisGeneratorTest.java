/*
 * Runs the hypothesis generator over small sentences and checks the aligned sequences it stores:
 * which word positions begin or end a context shared with another sentence, the matches between
 * two such positions, and the single matches at the sentence bounds. A second test checks
 * getTypeMapping on a depth-limited n-gram tree whose positions were reversed.
 */
package de.zaltevex.spinfo.tesla.component.alignhypothesis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.zaltevex.spinfo.tesla.component.alignhypothesis.access.AlignedSequenceAccessAdapter;
import de.zaltevex.spinfo.tesla.component.alignhypothesis.data.IMatch;
import de.zaltevex.spinfo.tesla.component.alignhypothesis.data.impl.AlignedSequence;
import de.zaltevex.spinfo.tesla.component.alignhypothesis.data.impl.ContextPosition;
import de.zaltevex.spinfo.tesla.component.ngramtree.data.INode;
import de.zaltevex.spinfo.tesla.component.ngramtree.data.impl.NGramTree;
import de.zaltevex.spinfo.tesla.example.ParadigmExample;
import de.zaltevex.spinfo.tesla.runtime.persistence.Annotation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;

public class HypothesisGeneratorTest {

	@Test
	public void storesOneAlignedSequencePerSentence() throws Exception {
		// The first two sentences differ only in their third word, and the third sentence shares
		// none of their words.
		final Map<String, Object> adapters = ParadigmExample.read("text", Arrays.asList("Ich esse Fisch heute", "Ich esse Fleisch heute", "Er kauft"));
		final AlignedSequenceAccessAdapter<AlignedSequence> out = ParadigmExample.run(new HypothesisGenerator(), adapters);
		final List<Annotation<AlignedSequence>> stored = out.getAlignedSequences().toList();
		assertEquals(3, stored.size());
		// 20 is the character length of "Ich esse Fisch heute".
		assertEquals(20, stored.get(0).getRightAnchor());
		final AlignedSequence first = stored.get(0).getDataObject();
		assertEquals(0, first.getSequenceId());
		assertEquals(4, first.getWords().size());
		// Positions 0 and 1 (Ich, esse) and 3 (heute) are shared with sentence 1, so each both
		// starts and ends a context; position 2 differs.
		final TreeSet<Short> indices = new TreeSet<Short>(Arrays.asList((short) 0, (short) 1, (short) 3));
		assertEquals(indices, first.getStartIndices());
		assertEquals(indices, first.getEndIndices());
		assertTrue(stored.get(2).getDataObject().getStartIndices().isEmpty());

		// "Ich esse" ends at 1 and "heute" starts at 3 in sentence 1 too
		final List<IMatch> matches = first.getMatches((short) 1, (short) 3);
		assertEquals(1, matches.size());
		// The match runs from the left context ending at word 1 with length 2 to the right context
		// starting at word 3 with length 1, both in sentence 1.
		assertPosition(1, 1, 2, matches.get(0).start());
		assertPosition(1, 3, 1, matches.get(0).end());

		// a single match ends after the other sentence's last word or starts before its first
		final ArrayList<int[]> matrix = new ArrayList<int[]>(Arrays.asList(new int[4], new int[4], new int[2]));
		// The matrix holds one zeroed array per sentence, as long as its word count. From word 3,
		// the end of the match lies at word 4 of sentence 1, one past its last word, with context
		// length 0.
		final IMatch toEnd = first.getSingleStartMatches((short) 3, matrix).get(0);
		assertPosition(1, 3, 1, toEnd.start());
		assertPosition(1, 4, 0, toEnd.end());
		final IMatch fromStart = first.getSingleEndMatches((short) 0, matrix).get(0);
		// Symmetrically, the start lies at -1, before the first word.
		assertPosition(1, -1, 0, fromStart.start());
		assertPosition(1, 0, 2, fromStart.end());
	}

	private static void assertPosition(int sequence, int wordPos, int contextLength, ContextPosition position) {
		assertEquals(sequence, position.sequence());
		assertEquals(wordPos, position.wordPos());
		assertEquals(contextLength, position.getContextLength());
	}

	@Test
	public void reversedTreeRecordsWhereEachContextEnds() {
		final ArrayList<int[]> sequences = new ArrayList<int[]>();
		sequences.add(new int[] { 5, 6, 7 });
		final NGramTree tree = new NGramTree(2);
		tree.insert(sequences.get(0), 0, true);
		tree.reversePositions(sequences);
		final Map<Integer, List<INode>> nodes = new HypothesisGenerator().getTypeMapping(1, 1, tree);
		// [7] and [6 7] read backwards from 7; the depth limit leaves out [5 6 7]
		assertEquals(2, nodes.get(7).size());
		for (INode node : nodes.get(7)) {
			// Each node for type 7 records word position 2, where 7 stands in the sequence.
			assertEquals(2, node.getPosition(0));
		}
		assertEquals(0, nodes.get(5).get(0).getPosition(0));
		// Raising the first argument to 2 leaves a single node for type 7.
		assertEquals(1, new HypothesisGenerator().getTypeMapping(2, 1, tree).get(7).size());
	}
}
