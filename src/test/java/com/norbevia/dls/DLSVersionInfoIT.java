/*
 * Checks that the version job prints delivery.jar's manifest, by redirecting System.out while main
 * runs and then matching the captured text.
 */
package com.norbevia.dls;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * Runs after packaging, with delivery.jar on the class path: the version job prints what the
 * jar's manifest holds.
 */
public class DLSVersionInfoIT
{
	@Test
	public void printsTheManifestOfDeliveryJar() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Autoflush with UTF-8, so all printed text reaches the buffer and decodes back the same
		// way. The finally block restores the real stream even if main throws.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			DLSVersionInfo.main(new String[0]);
		}
		finally {
			System.setOut(stdout);
		}
		String printed = out.toString("UTF-8");
		assertTrue(printed.contains("Implementation-Version : 1.0.0.0"), printed);
		assertTrue(printed.contains("Specification-Title : Delivery Service"), printed);
		// matches() must cover the whole text, and (?s) lets .* run across line breaks, so this
		// holds only if the output starts with the build-date line.
		assertTrue(printed.matches("(?s)Implementation-Build-Date : \\d{4}-\\d\\d-\\d\\d .*"), printed);
		assertTrue(printed.contains("MAJOR_SERIES 1\nMINOR_SERIES 0\nMAJOR_VERSION 0\nMINOR_VERSION 0"), printed);
	}
}
