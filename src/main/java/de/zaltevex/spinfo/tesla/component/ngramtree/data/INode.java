package de.zaltevex.spinfo.tesla.component.ngramtree.data;

import java.util.Collection;

/**
 * A node of an n-gram tree: the n-gram of the types on its path from the root, with the places
 * where it occurs.
 */
public interface INode {

	/**
	 * The type of the last word of the n-gram.
	 */
	int getType();

	/**
	 * The length of the n-gram.
	 */
	int getDepth();

	/**
	 * How often the n-gram occurs.
	 */
	int getFrequency();

	/**
	 * The sequence of the given occurrence.
	 */
	int getSequence(int occurrence);

	/**
	 * The word position where the given occurrence begins, in the order the tree read its sequence.
	 */
	int getPosition(int occurrence);

	/**
	 * The n-grams one word longer. Every occurrence of a child is also one of this node, so a
	 * child occurs no more often than its parent.
	 */
	Collection<INode> getChildren();
}
