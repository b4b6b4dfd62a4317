/*
 * Runs ParadigmExample.main on a temporary two-sentence text with a blank line between the
 * sentences, capturing standard output. It checks both the classes file written to the working
 * directory and the printed picks with their categories.
 */
package de.zaltevex.spinfo.tesla.example;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class ParadigmExampleTest {

	@Test
	public void printsThePicksOfATextWithABlankLine() throws Exception {
		final File text = File.createTempFile("text", ".txt");
		text.deleteOnExit();
		Files.write(text.toPath(), Arrays.asList("Otto gibt auf", "", "Anna steht auf"));
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		final PrintStream out = System.out;
		System.setOut(new PrintStream(printed, true));
		try {
			ParadigmExample.main(new String[] { text.getPath() });
		} finally {
			// Restored in finally, so a failing main does not leave later tests writing into the
			// buffer.
			System.setOut(out);
		}
		final File classes = new File("output_classes.txt");
		assertTrue(new String(Files.readAllBytes(classes.toPath())).contains("\t[Anna, steht]\n"));
		classes.delete();
		assertTrue(printed.toString(), printed.toString().contains("Otto gibt auf\n\t[Otto, gibt]\tcategory 0\n\nAnna steht auf\n\t[Anna, steht]\tcategory 0\n"));
		// The printed output also names where the classes file was written.
		assertTrue(printed.toString().contains(classes.getAbsolutePath()));
	}
}
