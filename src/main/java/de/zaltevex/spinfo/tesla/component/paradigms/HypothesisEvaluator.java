/*
 * Runs the selection step as a pipeline component. It loads per-sequence word type codes and word
 * annotations through MatrixLoader, builds one GlobalAlignmentDetector over them, and turns each
 * aligned sequence from the hypotheses adapter into GeneralizedConstituent annotations. Sequences
 * go to a fixed thread pool in batches of one per thread, reusing a fixed set of ProcessCallable
 * objects. After each full batch, store waits for every future in submission order and writes the
 * results to the output adapter. The detector and the categorizer are shared by all threads.
 */
package de.zaltevex.spinfo.tesla.component.paradigms;

import de.zaltevex.spinfo.tesla.annotation.adapter.IAnnotationFactory;
import de.zaltevex.spinfo.tesla.annotation.adapter.IOutputAdapter;
import de.zaltevex.spinfo.tesla.annotation.adapter.InputIterator;
import de.zaltevex.spinfo.tesla.annotation.adapter.TypeMapping;
import de.zaltevex.spinfo.tesla.annotation.adapter.tunguska.DefaultTunguskaOutputAdapter;
import de.zaltevex.spinfo.tesla.component.alignhypothesis.access.IAlignedSequenceAccessAdapter;
import de.zaltevex.spinfo.tesla.component.alignhypothesis.data.IAlignedSequence;
import de.zaltevex.spinfo.tesla.component.paradigms.data.impl.GeneralizedConstituent;
import de.zaltevex.spinfo.tesla.component.paradigms.data.impl.JustifiedHypothesis;
import de.zaltevex.spinfo.tesla.component.paradigms.data.impl.Reason;
import de.zaltevex.spinfo.tesla.component.util.MatrixLoader;
import de.zaltevex.spinfo.tesla.roles.core.access.IAnchoredElementAccessAdapter;
import de.zaltevex.spinfo.tesla.roles.core.data.IAnchoredElement;
import de.zaltevex.spinfo.tesla.roles.parser.impl.tunguska.access.TunguskaConstituentAccessAdapter;
import de.zaltevex.spinfo.tesla.runtime.Result;
import de.zaltevex.spinfo.tesla.runtime.TeslaComponent;
import de.zaltevex.spinfo.tesla.runtime.component.annotations.AccessAdapter;
import de.zaltevex.spinfo.tesla.runtime.component.annotations.Author;
import de.zaltevex.spinfo.tesla.runtime.component.annotations.ChoiceRestriction;
import de.zaltevex.spinfo.tesla.runtime.component.annotations.Component;
import de.zaltevex.spinfo.tesla.runtime.component.annotations.Configuration;
import de.zaltevex.spinfo.tesla.runtime.component.annotations.Description;
import de.zaltevex.spinfo.tesla.runtime.component.annotations.OutputAdapter;
import de.zaltevex.spinfo.tesla.runtime.component.annotations.RoleDescription;
import de.zaltevex.spinfo.tesla.runtime.component.annotations.Run;
import de.zaltevex.spinfo.tesla.runtime.component.annotations.ThreadMode;
import de.zaltevex.spinfo.tesla.runtime.persistence.Annotation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@Component(threadMode = ThreadMode.CUSTOM, description = @Description(name = "SOG (Select)", summary = "", bigO = "l", reusableResults = true, version = "1.0"), author = @Author(author = "Jane Doe", email = "jdoe@mail.example", organization = "Example Research Group", web = "http://www.research.example/jdoe"))
public class HypothesisEvaluator extends TeslaComponent {

	/**
	 * A reusable task bound to the shared detector; run gives it a new sequence only after store
	 * has waited for its previous future, so the sequence field is not replaced while call runs.
	 */
	class ProcessCallable implements Callable<List<Annotation<GeneralizedConstituent>>> {

		private final GlobalAlignmentDetector detector;
		private Annotation<IAlignedSequence> sequence;

		public ProcessCallable(final GlobalAlignmentDetector detector) {
			this.detector = detector;
		}

		public void setSequence(final Annotation<IAlignedSequence> sequence) {
			this.sequence = sequence;
		}

		@Override
		public List<Annotation<GeneralizedConstituent>> call() throws Exception {
			// Read before analyzeSequence, which releases the sequence.
			final List<Annotation<IAnchoredElement>> words = sequence.getDataObject().getWords();
			// The configured start and end weights become the boundary bonuses on the reasons.
			final Collection<JustifiedHypothesis> hypotheses = detector.analyzeSequence(sequence.getDataObject(), HypothesisEvaluator.this.sentenceStart, HypothesisEvaluator.this.sentenceEnd);
			final Iterator<JustifiedHypothesis> iterator = hypotheses.iterator();
			final List<Annotation<GeneralizedConstituent>> toStore = new ArrayList<Annotation<GeneralizedConstituent>>();
			final IAnnotationFactory factory = out.getAnnotationFactory();
			while (iterator.hasNext()) {
				final JustifiedHypothesis constituent = iterator.next();
				// Average positions are truncated to int, so 3.8 becomes 3, and the word count is
				// narrowed to short.
				GeneralizedConstituent data = new GeneralizedConstituent(constituent.getLeft(), constituent.getRight(), (int) constituent.getAverageLeft(), (int) constituent.getAverageRight(), (short) words.size());

				final List<Reason> reasons = constituent.getReasons();
				data.addContextDetails(reasons);

				// Right is exclusive: left 2 and right 5 cover words 2 to 4, so the annotation
				// ends at word 4's right anchor.
				final int lastIncluded = constituent.getRight() - 1;
				final int left = constituent.getLeft();

				// Each annotation takes its signal id from the sequence's first word.
				final Annotation<GeneralizedConstituent> anno = factory.newAnnotation(words.get(constituent.getLeft()).getLeftAnchor(), words.get(lastIncluded).getRightAnchor(), words.get(0).getSignalId(),
						data, TypeMapping.SELF_GENERATED);
				// Assigns a category by the method chosen in the Categorization setting.
				categorizer.categorize(constituent, data, words, left, constituent.getRight(), (int) constituent.getAverageLeft(), (int) constituent.getAverageRight());
				toStore.add(anno);
				// Removes each hypothesis once it is processed, so the collection is empty when
				// the loop ends.
				iterator.remove();
			}
			return toStore;
		}

	}

	private static final long serialVersionUID = 1214407936563L;

	/**
	 * Must be one of the five editor values; it is handed to a new Categorizer at the start of
	 * each run.
	 */
	@Configuration(defaultValue = "Both Contexts", name = "Categorization", description = "This parameter defines how categories will be defined to constituents. 'Unique' will generate a new category for each constituent. 'Constituent' will assign the same category to two constituents if they refer to annotations of the same type. 'Left Context' will assign the same category to  all constituents which share the same left context.\n"
			+ "'Right Context' will assign the same category to all constituents which share the same right context.\n" + "'Both Contexts' will assign the same category to all constituents which have the same left and right contexts in common. ",

			editor = "de.zaltevex.spinfo.tesla.client.ui.editors.form.configurations.itemeditors.ChoiceEditor", restriction = ChoiceRestriction.class, editorConfiguration = { "Both Contexts", "Left Context", "Right Context", "Constituent",
					"Unique" })
	private String categorizeMethod = "Both Contexts";

	/**
	 * Passed as the detector's first constructor argument, where it turns on the spans that begin
	 * at word 0.
	 */
	@SuppressWarnings("unused")
	/**
	 * This parameter defines whether or not hypotheses touching the boundaries of the whole sequence should be created.
	 */
	@Configuration(name = "Include sequence start", defaultValue = "true")
	private boolean alwaysAddStart = true;

	/**
	 * Passed to the detector, where it controls hypotheses running to the sequence end.
	 */
	@SuppressWarnings("unused")
	/**
	 * This parameter defines whether or not hypotheses touching the boundaries of the whole sequence should be created.
	 */
	@Configuration(name = "Include sequence end", defaultValue = "true")
	private boolean alwaysAddEnd = true;

	/**
	 * Bonus given to reasons whose left context reaches the start of the sequence.
	 */
	@Configuration(name = "Sequence Start Weight", defaultValue = "1")
	private int sentenceStart = 1;

	/**
	 * Source of the aligned sequences that run iterates over.
	 */
	@AccessAdapter(role = "de.zaltevex.spinfo.tesla.roles.structure.AlignmentHypothesisGenerator", name = "Hypotheses", description = "The alignment hypotheses")
	private IAlignedSequenceAccessAdapter<IAlignedSequence> hypotheses;

	/**
	 * Bonus given to reasons whose right context reaches the end of the sequence.
	 */
	@Configuration(name = "Sequence End Weight", defaultValue = "1")
	private int sentenceEnd = 1;

	/**
	 * Supplies the annotation factory used in call and receives every annotation written by store.
	 */
	@OutputAdapter(dataObject = GeneralizedConstituent.class, type = DefaultTunguskaOutputAdapter.ProtoStuff.class, name = "Constituents", accessAdapterImpl = TunguskaConstituentAccessAdapter.DefaultTunguskaConstituentAccessAdapter.class, description = "All constituents detected by the parser")
	@RoleDescription("de.zaltevex.spinfo.tesla.roles.structure.bootstrapping.GeneralizedHeuristicConstituentDetector")
	private IOutputAdapter<GeneralizedConstituent> out;

	/**
	 * Passed with words to MatrixLoader.loadData, which builds both matrices.
	 */
	@AccessAdapter(role = "de.zaltevex.spinfo.tesla.roles.core.AnchoredElementGenerator", name = "Sequences", description = "")
	private IAnchoredElementAccessAdapter<IAnchoredElement> sequences;

	/**
	 * Also supplies every signal id that run copies into a list before loading.
	 */
	@AccessAdapter(role = "de.zaltevex.spinfo.tesla.roles.core.AnchoredElementGenerator", name = "Sequence Items", description = "")
	private IAnchoredElementAccessAdapter<IAnchoredElement> words;

	/**
	 * Created again by each run and shared by all callables.
	 */
	private Categorizer categorizer;

	@Run
	public Result run() throws Exception {
		this.categorizer = new Categorizer(categorizeMethod);
		final InputIterator<Annotation<IAlignedSequence>> allSequences = hypotheses.getAlignedSequences();
		setProgressName("Loading data...");
		final MatrixLoader ml = new MatrixLoader();
		final InputIterator<String> signals = words.getAllSignalIds();
		final List<String> signalIds = new ArrayList<String>();
		while (signals.hasNext()) {
			signalIds.add(signals.next());
		}
		final ArrayList<int[]> sequenceMatrix = ml.loadData(signalIds, this, sequences, words, 20.0);

		// Progress starts at 5 and gains 95 divided by the number of loaded rows for each aligned
		// sequence; for example, 190 rows give a step of 0.5.
		double step = 95D / sequenceMatrix.size();
		double current = 5D;
		ArrayList<List<Annotation<IAnchoredElement>>> dataMatrix = ml.getDataMatrix();

		ml.release();
		setProgress((int) current);
		logger.info("Creating hypotheses...");
		final GlobalAlignmentDetector detector = new GlobalAlignmentDetector(alwaysAddStart, alwaysAddEnd, sequenceMatrix, dataMatrix);
		int counter = 0;
		// Uses at least two threads, even on a single processor.
		final int threads = Math.max(2, Runtime.getRuntime().availableProcessors());
		final ExecutorService executors = Executors.newFixedThreadPool(threads);
		// One callable per thread, reused for every batch.
		final List<ProcessCallable> pool = new ArrayList<ProcessCallable>(threads);
		for (int i = 0; i < threads; i++) {
			pool.add(new ProcessCallable(detector));
		}

		// These two lists hold only the current batch, and store clears both.
		final List<ProcessCallable> callables = new ArrayList<ProcessCallable>(threads);
		final List<Future<List<Annotation<GeneralizedConstituent>>>> results = new ArrayList<Future<List<Annotation<GeneralizedConstituent>>>>();
		int next = 0;
		try {
			// Cancelling stops new submissions; sequences already submitted still finish and are
			// stored below.
			while (allSequences.hasNext() && !cancelled()) {
				final Annotation<IAlignedSequence> sequence = allSequences.next();
				// next counts the callables used in the current batch; store returns 0 to start it
				// over.
				final ProcessCallable callable = pool.get(next++);
				callable.setSequence(sequence);
				callables.add(callable);
				results.add(executors.submit(callable));
				// A full batch is stored before any callable is handed the next sequence.
				if (next == threads) {
					next = store(callables, results);
				}
				counter++;
				if ((counter) % 1000 == 0) {
					logger.info("Analyzed " + counter + " sequences.");
				}
				current += step;
				setProgress((int) current);
			}
		} finally {
			// shutdown refuses new tasks but lets submitted ones finish, so their futures can
			// still be read below.
			executors.shutdown();
		}
		// Stores the last batch, which may be only partly filled.
		store(callables, results);
		logger.info("Processed " + counter + " sequences.");
		return cancelled() ? Result.CANCELLED : Result.OK;
	}

	/**
	 * Blocks on each future in submission order, so output follows input order. If a call threw,
	 * get raises ExecutionException, which ends run and leaves the rest of that batch unstored.
	 */
	protected int store(final List<ProcessCallable> callables, final List<Future<List<Annotation<GeneralizedConstituent>>>> results) throws InterruptedException, ExecutionException {
		for (final Future<List<Annotation<GeneralizedConstituent>>> result : results) {
			final List<Annotation<GeneralizedConstituent>> toStore = result.get();
			for (final Annotation<GeneralizedConstituent> anno : toStore) {
				out.store(anno);
			}
		}
		callables.clear();
		results.clear();
		return 0;
	}
}
