/*
 * Finds, for every sequence of types, the places where other sequences share a context with it.
 * run loads the type matrix and inserts each row forwards into a suffix tree and backwards into a
 * prefix tree. getTypeMapping gathers their nodes by first type, and process turns them, per word
 * position, into left and right ContextPosition lists held in one AlignedSequence per sequence.
 * Work runs in a thread pool, and storeResults writes each result as an annotation.
 * sequenceMatrix, dataMatrix and baseAnnotations are set in run and read by the later steps, so
 * process and storeResults depend on run's loading.
 */
package de.zaltevex.spinfo.tesla.component.alignhypothesis;

import de.zaltevex.spinfo.tesla.annotation.adapter.IOutputAdapter;
import de.zaltevex.spinfo.tesla.annotation.adapter.TypeMapping;
import de.zaltevex.spinfo.tesla.annotation.adapter.tunguska.DefaultTunguskaOutputAdapter;
import de.zaltevex.spinfo.tesla.component.alignhypothesis.access.AlignedSequenceAccessAdapter;
import de.zaltevex.spinfo.tesla.component.alignhypothesis.data.impl.AlignedSequence;
import de.zaltevex.spinfo.tesla.component.alignhypothesis.data.impl.ContextPosition;
import de.zaltevex.spinfo.tesla.component.ngramtree.data.INode;
import de.zaltevex.spinfo.tesla.component.ngramtree.data.impl.NGramTree;
import de.zaltevex.spinfo.tesla.component.util.MatrixLoader;
import de.zaltevex.spinfo.tesla.roles.core.access.IAnchoredElementAccessAdapter;
import de.zaltevex.spinfo.tesla.roles.core.data.IAnchoredElement;
import de.zaltevex.spinfo.tesla.runtime.Result;
import de.zaltevex.spinfo.tesla.runtime.TeslaComponent;
import de.zaltevex.spinfo.tesla.runtime.component.annotations.AccessAdapter;
import de.zaltevex.spinfo.tesla.runtime.component.annotations.Author;
import de.zaltevex.spinfo.tesla.runtime.component.annotations.Component;
import de.zaltevex.spinfo.tesla.runtime.component.annotations.Description;
import de.zaltevex.spinfo.tesla.runtime.component.annotations.OutputAdapter;
import de.zaltevex.spinfo.tesla.runtime.component.annotations.RoleDescription;
import de.zaltevex.spinfo.tesla.runtime.component.annotations.Run;
import de.zaltevex.spinfo.tesla.runtime.component.annotations.ThreadMode;
import de.zaltevex.spinfo.tesla.runtime.persistence.Annotation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Aligns every sequence with the others through the n-gram trees of their types, and stores one
 * aligned sequence per sequence.
 */
@Component(threadMode = ThreadMode.CUSTOM, description = @Description(name = "Alignment Hypotheses", summary = "", bigO = "n", reusableResults = true, version = "1.0"), author = @Author(author = "Jane Doe", email = "jdoe@mail.example", organization = "Example Research Group", web = "http://www.research.example/jdoe"))
public class HypothesisGenerator extends TeslaComponent {

	private static final long serialVersionUID = 3830521709624081371L;

	/**
	 * The name is the key a host injects this adapter under; the example passes the sentences here
	 * and the words below.
	 */
	@AccessAdapter(role = "de.zaltevex.spinfo.tesla.roles.core.AnchoredElementGenerator", name = "Sequences", description = "")
	private IAnchoredElementAccessAdapter<IAnchoredElement> sequences;

	@AccessAdapter(role = "de.zaltevex.spinfo.tesla.roles.core.AnchoredElementGenerator", name = "Sequence Items", description = "")
	private IAnchoredElementAccessAdapter<IAnchoredElement> words;

	/**
	 * What is stored through out is read back with AlignedSequenceAccessAdapter, the
	 * accessAdapterImpl named here.
	 */
	@OutputAdapter(dataObject = AlignedSequence.class, type = DefaultTunguskaOutputAdapter.ProtoStuff.class, name = "Hypotheses", accessAdapterImpl = AlignedSequenceAccessAdapter.class, description = "One aligned sequence per sequence")
	@RoleDescription("de.zaltevex.spinfo.tesla.roles.structure.AlignmentHypothesisGenerator")
	private IOutputAdapter<AlignedSequence> out;

	/**
	 * Row i holds the types of sequence i; tree occurrences and AlignedSequence ids all refer to
	 * these row numbers.
	 */
	private ArrayList<int[]> sequenceMatrix;
	/**
	 * Per sequence, its word annotations, attached to the aligned sequence when stored.
	 */
	private ArrayList<List<Annotation<IAnchoredElement>>> dataMatrix;
	/**
	 * Per sequence, the annotation whose anchors and signal the stored result copies.
	 */
	private ArrayList<Annotation<IAnchoredElement>> baseAnnotations;

	@Run
	public Result run() throws Exception {
		setProgressName("Loading data...");
		final MatrixLoader ml = new MatrixLoader();
		// All signals of the word adapter are loaded together; the code later indexes the matrix,
		// the data matrix and the sequence list by the same sequence id, so the loader must keep
		// them in step.
		setSequences(ml.loadData(words.getAllSignalIds().toList(), this, sequences, words, 20.0));
		dataMatrix = ml.getDataMatrix();
		baseAnnotations = ml.getSequencesList();
		// Both trees keep n-grams of at most 200 types.
		final NGramTree suffixes = new NGramTree(200);
		final NGramTree prefixes = new NGramTree(200);
		for (int i = 0; i < sequenceMatrix.size(); i++) {
			// Forward insertion yields the n-grams starting at each word, the right contexts;
			// backward insertion yields those read leftward from a word, the left contexts.
			suffixes.insert(sequenceMatrix.get(i), i, false);
			prefixes.insert(sequenceMatrix.get(i), i, true);
		}
		// trim only compacts; reversePositions also compacts and maps backward starts to forward
		// positions: in a 5-word sequence, backward start 0 becomes position 4, the word where the
		// left context ends.
		suffixes.trim();
		prefixes.reversePositions(sequenceMatrix);
		setProgressName("Aligning sequences...");
		// Minimum length 1 and frequency 1 keep every node below the root.
		process(getTypeMapping(1, 1, suffixes), getTypeMapping(1, 1, prefixes));
		// Cancellation is reported only here, after all work; process itself never checks it.
		return cancelled() ? Result.CANCELLED : Result.OK;
	}

	public void setSequences(ArrayList<int[]> sequenceMatrix) {
		this.sequenceMatrix = sequenceMatrix;
	}

	/**
	 * The nodes of the tree whose n-gram starts with each type, at least minContextLength long and
	 * occurring at least minFrequency times.
	 */
	public Map<Integer, List<INode>> getTypeMapping(int minContextLength, int minFrequency, NGramTree tree) {
		// Keys are the root children's types, unique because children are keyed by type; each list
		// holds that child and qualifying descendants in depth-first order.
		final Map<Integer, List<INode>> mapping = new HashMap<Integer, List<INode>>();
		for (INode node : tree.getRoot().getChildren()) {
			final List<INode> nodes = new ArrayList<INode>();
			collect(node, minContextLength, minFrequency, nodes);
			mapping.put(node.getType(), nodes);
		}
		return mapping;
	}

	private void collect(INode node, int minContextLength, int minFrequency, List<INode> nodes) {
		// A child occurs no more often than its parent.
		if (node.getFrequency() < minFrequency) {
			return;
		}
		// Too-short nodes are skipped but their children still visited, as depth rises by one per
		// level; with minContextLength 2 a depth-1 node is left out while its depth-2 children are
		// listed.
		if (node.getDepth() >= minContextLength) {
			nodes.add(node);
		}
		for (INode child : node.getChildren()) {
			collect(child, minContextLength, minFrequency, nodes);
		}
	}

	/**
	 * Builds one aligned sequence per sequence in an executor: the prefix nodes give its left
	 * contexts, the suffix nodes its right contexts. The futures go to storeResults in sequence
	 * order.
	 */
	public void process(Map<Integer, List<INode>> suffixNodes, Map<Integer, List<INode>> prefixNodes) throws InterruptedException, ExecutionException {
		// Prefix-tree nodes index left contexts by the position where each ends, after
		// reversePositions; suffix-tree nodes index right contexts by the position where each
		// starts.
		final List<List<List<INode>>> leftNodes = index(prefixNodes);
		final List<List<List<INode>>> rightNodes = index(suffixNodes);
		// At least two threads, more with more processors; the pool is shut down in finally, also
		// when storeResults throws.
		final ExecutorService executor = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
		final List<Future<AlignedSequence>> results = new ArrayList<Future<AlignedSequence>>(sequenceMatrix.size());
		try {
			for (int i = 0; i < sequenceMatrix.size(); i++) {
				final int id = i;
				// Each task only reads structures completed before submission and writes its own
				// AlignedSequence.
				results.add(executor.submit(new Callable<AlignedSequence>() {
					public AlignedSequence call() {
						final AlignedSequence aligned = new AlignedSequence(id, sequenceMatrix.get(id).length);
						for (short pos = 0; pos < aligned.getLength(); pos++) {
							aligned.addLeftContexts(pos, contexts(id, leftNodes.get(id).get(pos)));
							aligned.addRightContexts(pos, contexts(id, rightNodes.get(id).get(pos)));
						}
						return aligned;
					}
				}));
			}
			// Each get blocks until that task finishes, so storing can overlap with later tasks; a
			// task's exception arrives here as ExecutionException.
			storeResults(results, dataMatrix, baseAnnotations);
		} finally {
			executor.shutdown();
		}
	}

	/**
	 * Lists for each word position of each sequence the nodes that occur there.
	 */
	private List<List<List<INode>>> index(Map<Integer, List<INode>> nodes) {
		// Every position gets an empty list first, so each sequence and position lookup exists
		// even where no node occurs.
		final List<List<List<INode>>> index = new ArrayList<List<List<INode>>>(sequenceMatrix.size());
		for (int[] sequence : sequenceMatrix) {
			final List<List<INode>> positions = new ArrayList<List<INode>>(sequence.length);
			for (int i = 0; i < sequence.length; i++) {
				positions.add(new ArrayList<INode>());
			}
			index.add(positions);
		}
		for (List<INode> list : nodes.values()) {
			for (INode node : list) {
				for (int i = 0; i < node.getFrequency(); i++) {
					// A node lands in one list per occurrence; occurrences (0, 2) and (3, 1) put
					// it in index[0][2] and index[3][1].
					index.get(node.getSequence(i)).get(node.getPosition(i)).add(node);
				}
			}
		}
		return index;
	}

	/**
	 * The places in other sequences that share an n-gram with the given nodes, each with the length
	 * of the longest one shared there.
	 */
	private List<ContextPosition> contexts(int sequence, List<INode> nodes) {
		// Key packs the other sequence into the high 32 bits and the position into the low ones,
		// e.g. sequence 3 and position 5 give 3·2^32 + 5, so each place has one entry.
		final Map<Long, ContextPosition> found = new HashMap<Long, ContextPosition>();
		for (INode node : nodes) {
			for (int i = 0; i < node.getFrequency(); i++) {
				final int other = node.getSequence(i);
				final long key = ((long) other << 32) | node.getPosition(i);
				final ContextPosition known = found.get(key);
				// Places in the queried sequence itself are skipped, and a known place keeps only
				// the longer context: depths 1 then 3 at one place leave length 3; the returned
				// order follows the HashMap.
				if (other != sequence && (known == null || known.getContextLength() < node.getDepth())) {
					found.put(key, new ContextPosition(other, node.getPosition(i), node.getDepth()));
				}
			}
		}
		return new ArrayList<ContextPosition>(found.values());
	}

	/**
	 * Stores each aligned sequence, with its words, as an annotation spanning its sequence.
	 */
	protected void storeResults(List<Future<AlignedSequence>> results, ArrayList<List<Annotation<IAnchoredElement>>> dataMatrix, ArrayList<Annotation<IAnchoredElement>> baseAnnotations) throws InterruptedException, ExecutionException {
		for (Future<AlignedSequence> result : results) {
			// Blocks until that sequence's task is done.
			final AlignedSequence aligned = result.get();
			// Words are attached on the storing thread, after the task has finished.
			aligned.setWords(dataMatrix.get(aligned.getSequenceId()));
			final Annotation<IAnchoredElement> base = baseAnnotations.get(aligned.getSequenceId());
			// The annotation takes the sequence annotation's anchors and signal, so it spans
			// exactly that sequence.
			out.store(out.getAnnotationFactory().newAnnotation(base.getLeftAnchor(), base.getRightAnchor(), base.getSignalId(), aligned, TypeMapping.SELF_GENERATED));
		}
	}
}
