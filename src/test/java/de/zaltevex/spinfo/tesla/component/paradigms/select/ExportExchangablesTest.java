/*
 * Runs the generator, evaluator and exporter over two sentences that share Er before and Fisch
 * after their second word. It then reads the exported output_classes.txt from the working
 * directory and deletes it.
 */
package de.zaltevex.spinfo.tesla.component.paradigms.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.zaltevex.spinfo.tesla.component.alignhypothesis.HypothesisGenerator;
import de.zaltevex.spinfo.tesla.component.paradigms.HypothesisEvaluator;
import de.zaltevex.spinfo.tesla.example.ParadigmExample;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ExportExchangablesTest {

	@Test
	public void writesEachSharedContextWithItsFillers() throws Exception {
		final Map<String, Object> adapters = ParadigmExample.read("text", Arrays.asList("Er kauft Fisch heute", "Er hasst Fisch morgen"));
		adapters.put("Hypotheses", ParadigmExample.run(new HypothesisGenerator(), adapters));
		adapters.put("Input", ParadigmExample.run(new HypothesisEvaluator(), adapters));
		ParadigmExample.run(new ExportExchangables(), adapters);
		final File file = new File("output_classes.txt");
		final List<String> lines = Files.readAllLines(file.toPath());
		// The file is deleted right after reading, so a failing assertion leaves no file behind.
		file.delete();
		// the right context is as wide as shared: "Fisch", not "Fisch heute" and "Fisch morgen"
		final int context = lines.indexOf("[START, Er]\t ... \t[Fisch]\t6.0");
		// Each shared context is a tab-separated line of left context, a gap, right context and
		// score, followed by one line per filler. The order of the fillers is not fixed, hence the
		// sets.
		assertTrue(context > 0);
		assertEquals(new HashSet<String>(Arrays.asList("\t[kauft]", "\t[hasst]")), new HashSet<String>(lines.subList(context + 1, context + 3)));
		for (String line : lines) {
			assertTrue(line, !line.contains("[Fisch, heute]\t") && !line.contains("[Fisch, morgen]\t"));
		}
	}
}
