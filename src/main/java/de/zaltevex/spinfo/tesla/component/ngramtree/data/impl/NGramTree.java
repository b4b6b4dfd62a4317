package de.zaltevex.spinfo.tesla.component.ngramtree.data.impl;

import de.zaltevex.spinfo.tesla.component.ngramtree.data.INode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A trie of the n-grams of type sequences, up to a maximum length. Inserted in reverse, it holds
 * what precedes each word.
 */
public class NGramTree {

	private final int maxDepth;
	/**
	 * Type -1 and depth 0; never given occurrences.
	 */
	private final Node root = new Node(-1, 0);

	public NGramTree(int maxDepth) {
		this.maxDepth = maxDepth;
	}

	public INode getRoot() {
		return root;
	}

	/**
	 * Adds every suffix of the sequence (read backwards when reversed), each occurrence recorded
	 * with the sequence id and the position where the suffix starts in the order read.
	 */
	public void insert(int[] sequence, int sequenceId, boolean reversed) {
		int length = sequence.length;
		for (int start = 0; start < length; start++) {
			Node node = root;
			// Caps the n-gram length at maxDepth. A sequence of length 5 in a tree of depth 2
			// gives n-grams starting at 0..4, each at most 2 words long.
			for (int i = start; i < length && i - start < maxDepth; i++) {
				node = node.child(reversed ? sequence[length - 1 - i] : sequence[i]);
				// Every node on the path records the same start, so a node's frequency counts the
				// occurrences of its n-gram; one sequence can add several.
				node.add(sequenceId, start);
			}
		}
	}

	/**
	 * Compacts the nodes after inserting.
	 */
	public void trim() {
		walk(root, null);
	}

	/**
	 * Turns the positions recorded from reversed input into positions in the original sequences,
	 * where each backward n-gram ends, and compacts the nodes.
	 */
	public void reversePositions(ArrayList<int[]> sequences) {
		walk(root, sequences);
	}

	private void walk(Node node, ArrayList<int[]> reverseBy) {
		// Cuts the arrays to the frequency. trim and reversePositions both walk every node once.
		node.sequences = Arrays.copyOf(node.sequences, node.frequency);
		node.positions = Arrays.copyOf(node.positions, node.frequency);
		if (reverseBy != null) {
			for (int i = 0; i < node.frequency; i++) {
				// Example: in a sequence of 5, reversed start 1 is original index 5 - 1 - 1 = 3,
				// the rightmost word of the n-gram in original order.
				node.positions[i] = reverseBy.get(node.sequences[i]).length - 1 - node.positions[i];
			}
		}
		for (INode child : node.getChildren()) {
			walk((Node) child, reverseBy);
		}
	}

	static class Node implements INode {

		private final int type;
		private final int depth;
		private final Map<Integer, INode> children = new HashMap<Integer, INode>(4);
		/**
		 * Starts at capacity 2 and grows to 2n + 2: 2, 6, 14, 30.
		 */
		private int[] sequences = new int[2];
		private int[] positions = new int[2];
		private int frequency;

		Node(int type, int depth) {
			this.type = type;
			this.depth = depth;
		}

		/**
		 * Created on first use.
		 */
		Node child(int childType) {
			Node child = (Node) children.get(childType);
			if (child == null) {
				child = new Node(childType, depth + 1);
				children.put(childType, child);
			}
			return child;
		}

		void add(int sequence, int position) {
			if (frequency == sequences.length) {
				sequences = Arrays.copyOf(sequences, frequency * 2 + 2);
				positions = Arrays.copyOf(positions, frequency * 2 + 2);
			}
			sequences[frequency] = sequence;
			positions[frequency++] = position;
		}

		public int getType() {
			return type;
		}

		public int getDepth() {
			return depth;
		}

		public int getFrequency() {
			return frequency;
		}

		public int getSequence(int occurrence) {
			return sequences[occurrence];
		}

		public int getPosition(int occurrence) {
			return positions[occurrence];
		}

		public Collection<INode> getChildren() {
			return children.values();
		}
	}
}
