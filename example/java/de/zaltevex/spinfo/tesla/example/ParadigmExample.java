/*
 * Runs the paradigm pipeline without a component host, on the text file named by the first
 * argument. read turns its lines into sentence and word adapters. run sets each component's
 * annotated fields from the shared map by name, invokes its @Run methods and returns a reader over
 * what it stored. main puts HypothesisGenerator's output under "Hypotheses" before
 * HypothesisEvaluator runs, and HypothesisEvaluator's under "Input" before the last two. Finally
 * each sentence is printed with the picked spans inside it and their categories.
 */
package de.zaltevex.spinfo.tesla.example;

import de.zaltevex.spinfo.tesla.annotation.adapter.InMemoryAccessAdapter;
import de.zaltevex.spinfo.tesla.annotation.adapter.InputIterator;
import de.zaltevex.spinfo.tesla.annotation.adapter.queryconstraints.Order;
import de.zaltevex.spinfo.tesla.annotation.adapter.queryconstraints.Range;
import de.zaltevex.spinfo.tesla.annotation.adapter.tunguska.DefaultTunguskaOutputAdapter;
import de.zaltevex.spinfo.tesla.component.alignhypothesis.HypothesisGenerator;
import de.zaltevex.spinfo.tesla.component.paradigms.HypothesisEvaluator;
import de.zaltevex.spinfo.tesla.component.paradigms.data.impl.GeneralizedConstituent;
import de.zaltevex.spinfo.tesla.component.paradigms.select.ExportExchangables;
import de.zaltevex.spinfo.tesla.component.paradigms.select.SuffixSelect;
import de.zaltevex.spinfo.tesla.roles.core.data.IAnchoredElement;
import de.zaltevex.spinfo.tesla.roles.parser.access.IConstituentAccessAdapter;
import de.zaltevex.spinfo.tesla.runtime.TeslaComponent;
import de.zaltevex.spinfo.tesla.runtime.component.annotations.AccessAdapter;
import de.zaltevex.spinfo.tesla.runtime.component.annotations.OutputAdapter;
import de.zaltevex.spinfo.tesla.runtime.component.annotations.Run;
import de.zaltevex.spinfo.tesla.runtime.persistence.Annotation;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Does the component host's part on a text file (a sentence a line, words split on spaces): makes
 * the word and sentence annotations, hands each component its adapters, runs HypothesisGenerator,
 * HypothesisEvaluator, SuffixSelect and ExportExchangables, and prints the picks of each sentence.
 */
public class ParadigmExample {

	public static void main(String[] args) throws Exception {
		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.INFO);
		// The file path doubles as the signal id, which is why the query below uses
		// Range.forSignal(args[0]) to find these annotations again.
		final Map<String, Object> adapters = read(args[0], Files.readAllLines(Paths.get(args[0])));
		// Each output must be in the map before the next component runs, because run reads the map
		// only while setting fields, once per component.
		adapters.put("Hypotheses", run(new HypothesisGenerator(), adapters));
		adapters.put("Input", run(new HypothesisEvaluator(), adapters));
		// SuffixSelect's reader is kept here for printing rather than put in the map; the reader
		// returned for ExportExchangables is discarded.
		final IConstituentAccessAdapter<GeneralizedConstituent> picks = run(new SuffixSelect(), adapters);
		run(new ExportExchangables(), adapters);

		final InMemoryAccessAdapter<IAnchoredElement> sentences = get(adapters, "Sequences");
		final InMemoryAccessAdapter<IAnchoredElement> words = get(adapters, "Sequence Items");
		final InputIterator<Annotation<IAnchoredElement>> all = sentences.getAnchoredElements(Range.forSignal(args[0]), Order.ORDER_LEFTANCHOR_ASC, IAnchoredElement.class);
		while (all.hasNext()) {
			final Annotation<IAnchoredElement> sentence = all.next();
			System.out.println(sentence.getSignalContent());
			// The sentence's range limits the picks to those inside it; each pick's own range then
			// selects the words it covers, printed as a list with its category.
			for (Annotation<GeneralizedConstituent> pick : picks.getAnnotations(sentence.getRange(false), Order.ORDER_LEFTANCHOR_ASC).toList()) {
				final List<Object> text = new ArrayList<Object>();
				for (Annotation<IAnchoredElement> word : words.getAnchoredElements(pick.getRange(false), Order.ORDER_LEFTANCHOR_ASC, IAnchoredElement.class).toList()) {
					text.add(word.getSignalContent());
				}
				System.out.println("\t" + text + "\tcategory " + pick.getDataObject().getCategory());
			}
		}
		// Only the absolute path of output_classes.txt in the working directory is printed;
		// nothing in this method reads or writes that file.
		System.out.println("Contexts and their fillers: " + new File("output_classes.txt").getAbsolutePath());
	}

	/**
	 * The access adapters of the sentences ("Sequences") and words ("Sequence Items") of the lines,
	 * with a type id for each distinct word and character offsets as anchors, and no filters.
	 */
	public static Map<String, Object> read(String signalId, List<String> lines) {
		final List<Annotation<IAnchoredElement>> sentences = new ArrayList<Annotation<IAnchoredElement>>();
		final List<Annotation<IAnchoredElement>> words = new ArrayList<Annotation<IAnchoredElement>>();
		final Map<String, Long> types = new HashMap<String, Long>();
		// Character offset over all lines taken as one text, advanced per split token and its
		// trailing separator.
		long offset = 0;
		for (String line : lines) {
			// A sentence spans offset to offset plus its length; e.g. "a b" after 4 earlier
			// characters spans 4 to 7.
			sentences.add(new Annotation<IAnchoredElement>(sentences.size(), 0, offset, offset + line.length(), signalId, line, null));
			for (String word : line.split(" ")) {
				// split(" ") yields empty strings between adjacent spaces and for an empty line;
				// these get no annotation but still move offset by one below.
				if (!word.isEmpty()) {
					if (!types.containsKey(word)) {
						// Type ids follow first appearance, 0, 1, 2 and so on, so equal words
						// share one; "a b a" gives a 0 and b 1.
						types.put(word, (long) types.size());
					}
					words.add(new Annotation<IAnchoredElement>(words.size(), types.get(word), offset, offset + word.length(), signalId, word, null));
				}
				// Adding one after every token, the last included, also counts the line break:
				// line "a b" of length 3 moves offset by 4, so the next line starts past it.
				offset += word.length() + 1;
			}
		}
		final Map<String, Object> adapters = new HashMap<String, Object>();
		adapters.put("Sequences", new InMemoryAccessAdapter<IAnchoredElement>(sentences));
		adapters.put("Sequence Items", new InMemoryAccessAdapter<IAnchoredElement>(words));
		// The "Filters" entry is an empty list.
		adapters.put("Filters", new ArrayList<Object>());
		return adapters;
	}

	/**
	 * Sets the component's access adapters by their names, creates its output adapter, calls its
	 * run method and returns the access adapter over what it stored.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T run(TeslaComponent component, Map<String, Object> adapters) throws Exception {
		// Stays null when the component has no @OutputAdapter field; with several, the last one
		// visited wins.
		T output = null;
		// getDeclaredFields covers only the component's own class, not inherited fields;
		// setAccessible allows private fields to be set.
		for (Field field : component.getClass().getDeclaredFields()) {
			field.setAccessible(true);
			final AccessAdapter input = field.getAnnotation(AccessAdapter.class);
			final OutputAdapter out = field.getAnnotation(OutputAdapter.class);
			if (input != null) {
				// A name absent from the map leaves the field null.
				field.set(component, adapters.get(input.name()));
			}
			if (out != null) {
				// The output type needs a no-argument constructor, and the cast to
				// DefaultTunguskaOutputAdapter throws ClassCastException for any other class.
				final DefaultTunguskaOutputAdapter<Object> adapter = (DefaultTunguskaOutputAdapter<Object>) out.type().getDeclaredConstructor().newInstance();
				field.set(component, adapter);
				// The reader is built before the run, around adapter.getAnnotations();
				// accessAdapterImpl must offer a public constructor taking a List.
				output = (T) out.accessAdapterImpl().getConstructor(List.class).newInstance(adapter.getAnnotations());
			}
		}
		// getMethods includes inherited public methods; every public @Run method is called with no
		// arguments and its returned Result, even CANCELLED, is ignored.
		for (Method method : component.getClass().getMethods()) {
			if (method.isAnnotationPresent(Run.class)) {
				method.invoke(component);
			}
		}
		return output;
	}

	/**
	 * The cast is unchecked, so a wrong type shows up as ClassCastException only where the caller
	 * assigns the value.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T get(Map<String, Object> adapters, String name) {
		return (T) adapters.get(name);
	}
}
