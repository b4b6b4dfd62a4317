/*
 * Selects constituent hypotheses for each sequence and stores the ones kept as output annotations.
 * run walks every signal, reads that signal's sequences in left-anchor order, and for each
 * sequence collects the hypotheses in its range into a list. A task then keeps only the hypotheses
 * that every filter accepts, lets the configured select algorithm resolve overlaps, and sorts what
 * remains. Tasks go to an InOrderExecutor, whose callback stores each returned annotation through
 * constituentOut. The select algorithm and the weight calculator are built once by class name and
 * shared by all tasks.
 */
package de.zaltevex.spinfo.tesla.component.paradigms.select;

import de.zaltevex.spinfo.tesla.annotation.adapter.IOutputAdapter;
import de.zaltevex.spinfo.tesla.annotation.adapter.InputIterator;
import de.zaltevex.spinfo.tesla.annotation.adapter.queryconstraints.Order;
import de.zaltevex.spinfo.tesla.annotation.adapter.queryconstraints.Range;
import de.zaltevex.spinfo.tesla.annotation.adapter.tunguska.DefaultTunguskaOutputAdapter;
import de.zaltevex.spinfo.tesla.component.paradigms.data.IGeneralizedHeuristicConstituent;
import de.zaltevex.spinfo.tesla.component.paradigms.data.impl.GeneralizedConstituent;
import de.zaltevex.spinfo.tesla.roles.core.access.IAnchoredElementAccessAdapter;
import de.zaltevex.spinfo.tesla.roles.core.data.IAnchoredElement;
import de.zaltevex.spinfo.tesla.roles.filter.access.IFilterAccessAdapter;
import de.zaltevex.spinfo.tesla.roles.filter.data.IFilter;
import de.zaltevex.spinfo.tesla.roles.parser.access.IConstituentAccessAdapter;
import de.zaltevex.spinfo.tesla.roles.parser.impl.tunguska.access.TunguskaConstituentAccessAdapter;
import de.zaltevex.spinfo.tesla.runtime.Result;
import de.zaltevex.spinfo.tesla.runtime.TeslaComponent;
import de.zaltevex.spinfo.tesla.runtime.component.annotations.AccessAdapter;
import de.zaltevex.spinfo.tesla.runtime.component.annotations.Author;
import de.zaltevex.spinfo.tesla.runtime.component.annotations.Component;
import de.zaltevex.spinfo.tesla.runtime.component.annotations.Configuration;
import de.zaltevex.spinfo.tesla.runtime.component.annotations.Description;
import de.zaltevex.spinfo.tesla.runtime.component.annotations.OutputAdapter;
import de.zaltevex.spinfo.tesla.runtime.component.annotations.RoleDescription;
import de.zaltevex.spinfo.tesla.runtime.component.annotations.Run;
import de.zaltevex.spinfo.tesla.runtime.component.annotations.ServerSubclassChoice;
import de.zaltevex.spinfo.tesla.runtime.component.annotations.ThreadMode;
import de.zaltevex.spinfo.tesla.runtime.execution.ICallback;
import de.zaltevex.spinfo.tesla.runtime.execution.InOrderExecutor;
import de.zaltevex.spinfo.tesla.runtime.persistence.Annotation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

@Component(
	threadMode = ThreadMode.NOT_SUPPORTED,
	description = @Description(
		name = "Suffix Select",
		summary = "Test select method",
		bigO = "unknown",
		version = "1.0",
		reusableResults = true),
	author = @Author(
		author="Jane Doe",
		email = "jdoe@mail.example",
		web = "http://www.research.example/jdoe.html",
		organization = "Example Group"))
public class SuffixSelect extends TeslaComponent {

	private static final long serialVersionUID = 879812013823937578L;
	
	/**
	 * Source of the hypotheses to select from; run queries it once per sequence by that sequence's
	 * range.
	 */
	@AccessAdapter(
		role="de.zaltevex.spinfo.tesla.roles.structure.bootstrapping.GeneralizedHeuristicConstituentDetector",
		name = "Input")
	private IConstituentAccessAdapter<IGeneralizedHeuristicConstituent> hypotheses;
	
	/**
	 * Sink for the selected constituents; run also hands its annotation factory to the select
	 * algorithm, so the algorithm creates annotations with this output's factory.
	 */
	@OutputAdapter(
		dataObject=GeneralizedConstituent.class,
		type = DefaultTunguskaOutputAdapter.ProtoStuff.class,
		name="Constituents",
		accessAdapterImpl = TunguskaConstituentAccessAdapter.DefaultTunguskaConstituentAccessAdapter.class,
		description = "All constituents detected by the parser")
	@RoleDescription("de.zaltevex.spinfo.tesla.roles.structure.bootstrapping.GeneralizedHeuristicConstituentDetector")
	private IOutputAdapter<GeneralizedConstituent> constituentOut;
	
	
	/**
	 * Fully qualified class name of the ISelectAlgorithm; run loads it through the thread's
	 * context class loader and calls its no-argument constructor, so the class must have one that
	 * can be reached.
	 */
	@Configuration(
		editor = "de.zaltevex.spinfo.tesla.client.ui.editors.form.configurations.itemeditors.ServerChoiceEditor",
		restriction = ServerSubclassChoice.class,
		defaultValue = "de.zaltevex.spinfo.tesla.component.paradigms.select.RandomizedSelectAlgorithm",
		name = "Select algorithm",
		description = "The hypothesis selection strategy.",
		evaluateOnServer = true,
		editorConfiguration = {
				"de.zaltevex.spinfo.tesla.component.paradigms.select.ISelectAlgorithm",
				"single",
				"class"})
	private String selectAlgorithm = RandomizedSelectAlgorithm.class.getName();
	
	/**
	 * Fully qualified class name of the IWeightCalculator; it is created the same way and passed
	 * to the select algorithm before any sequence is processed.
	 */
	@Configuration(
		editor = "de.zaltevex.spinfo.tesla.client.ui.editors.form.configurations.itemeditors.ServerChoiceEditor",
		restriction = ServerSubclassChoice.class,
		defaultValue = "de.zaltevex.spinfo.tesla.component.paradigms.select.SimpleWeightCalculator",
		name = "Hypothesis Weight Calculator",
		description = "The algorithm to compute the weight of a hypothesis.",
		evaluateOnServer = true,
		editorConfiguration = {
				"de.zaltevex.spinfo.tesla.component.paradigms.select.IWeightCalculator",
				"single",
				"class"})
	
	private String weightCalculatorClass = SimpleWeightCalculator.class.getName();
	
	/**
	 * A hypothesis is kept only if it passes every one of these filters; when none are configured,
	 * filterHypotheses keeps every hypothesis.
	 */
	@AccessAdapter(
			role="de.zaltevex.spinfo.tesla.roles.filter.Filter",
			name = "Filters", 
			min=0,
			max=-1)
	private List<IFilterAccessAdapter<IAnchoredElement, IFilter<IAnchoredElement>>> filters;
	
	/**
	 * Each of these sequences bounds one batch of hypotheses, which goes to one task.
	 */
	@AccessAdapter(
		role="de.zaltevex.spinfo.tesla.roles.core.AnchoredElementGenerator",
		name = "Sequences",
		description="The sequences to align (for instance, sentences)")
	private IAnchoredElementAccessAdapter<IAnchoredElement> sequences;
	
	@Run
	public Result	run() throws Exception {
		// Signal ids drive the outer loop; registering the iterator lets the component report
		// progress as signals are consumed.
		InputIterator<String> signals = sequences.getAllSignalIds();
		signals.registerAsProgressBar(this);
		// If a configured name cannot be loaded, instantiated or cast, run ends with an exception
		// before any output is stored.
		final ISelectAlgorithm selector = (ISelectAlgorithm) Thread.currentThread().getContextClassLoader().loadClass(selectAlgorithm).newInstance();
		final IWeightCalculator weightCalculator = (IWeightCalculator) Thread.currentThread().getContextClassLoader().loadClass(weightCalculatorClass).newInstance();
		// Both collaborators are set here, before the first task is enqueued, because every task
		// calls resolveOverlaps on this one selector instance.
		selector.setWeightCalculator(weightCalculator);
		selector.setAnnotationFactory(constituentOut.getAnnotationFactory());
		int counter = 0;
		// Receives each task's result list and stores every annotation in it; a failed task
		// reaches exception, which only logs the failure.
		ICallback<List<Annotation<IGeneralizedHeuristicConstituent>>> callback = new ICallback<List<Annotation<IGeneralizedHeuristicConstituent>>>() {

			@Override
			public void processed(
					List<Annotation<IGeneralizedHeuristicConstituent>> t) {
				for(Annotation<IGeneralizedHeuristicConstituent> annotation : t){
					constituentOut.store(annotation);
				}
			}
			
			public void exception(ExecutionException e) {
				logger.error("Failure in async processing", e);
			}
			
		};
		
		final InOrderExecutor<List<Annotation<IGeneralizedHeuristicConstituent>>> executor = new InOrderExecutor<List<Annotation<IGeneralizedHeuristicConstituent>>>(callback);
		
		while(signals.hasNext()){
			String signalId = signals.next();
			// Only sequences of the current signal are returned, sorted by left anchor in
			// ascending order.
			InputIterator<Annotation<IAnchoredElement>> allSequences = sequences.getAnchoredElements(Range.forSignal(signalId), Order.ORDER_LEFTANCHOR_ASC, IAnchoredElement.class);
			while(allSequences.hasNext()){
				Annotation<IAnchoredElement> sequence = allSequences.next();
				// The hypotheses are read into a list here, on the loop thread, so the task works
				// only on this list and never queries the input adapter.
				final List<Annotation<IGeneralizedHeuristicConstituent>> input = hypotheses.getAnnotations(sequence.getRange(false), null).toList();
				Callable<List<Annotation<IGeneralizedHeuristicConstituent>>> callable = new Callable<List<Annotation<IGeneralizedHeuristicConstituent>>>(){

					@Override
					public List<Annotation<IGeneralizedHeuristicConstituent>> call()
							throws Exception {
						// Filtering runs before overlap resolution, so a rejected hypothesis never
						// reaches the selector and cannot affect which overlapping ones it keeps.
						List<Annotation<IGeneralizedHeuristicConstituent>> hypos = filterHypotheses(input);
						
						hypos = selector.resolveOverlaps(hypos);
						
						// The output adapter's own sort is applied before the list goes to the
						// callback for storing.
						DefaultTunguskaOutputAdapter.sort(hypos);
						
						return hypos;
					}
					
				};
				executor.enqueue(callable);
				// counter counts enqueued sequences across all signals, not finished ones; a log
				// line is written at 1000, 2000 and so on.
				counter++;
				if(counter%1000 == 0)
					logger.info("Processed "+counter+" sequences.");
			}
		}
		
		// shutdown comes after the last task is enqueued; the Result returned reports only whether
		// the component was flagged as cancelled.
		executor.shutdown();
		return cancelled() ? Result.CANCELLED : Result.OK;
	}

	/**
	 * Returns a new list that keeps the input order. Each hypothesis is checked against the
	 * filters in list order, and the first filter that does not match rejects it without
	 * consulting the rest. For example, with filters A and B, a hypothesis that fails A is dropped
	 * and B is never called.
	 */
	private List<Annotation<IGeneralizedHeuristicConstituent>> filterHypotheses(List<Annotation<IGeneralizedHeuristicConstituent>> hypos) {
		List<Annotation<IGeneralizedHeuristicConstituent>> toReturn = new ArrayList<Annotation<IGeneralizedHeuristicConstituent>>();
		for(Annotation<IGeneralizedHeuristicConstituent> anno : hypos){
			boolean accepted = true;
			for(IFilterAccessAdapter filter : filters){
				if(!filter.matches(anno)){
					accepted = false;
					break;
				}
			}
			if(accepted)
				toReturn.add(anno);
		}
		return toReturn;
	}
	
}
