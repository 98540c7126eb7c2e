/*
 * Checks that SpreadsheetIntegration.arrayToTableFile turns BiblioItem rows into one HTML table
 * written to file.txt, then reads the file back as UTF-8 and compares it whole.
 */
package src;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

public class SpreadsheetIntegrationTest {

	@After
	public void removeFile()
	{
		// Runs after each test; File.delete returns false instead of throwing when file.txt is
		// absent.
		new File("file.txt").delete();
	}

	@Test
	public void writesRowsSortedByTitleAndEscaped() throws Exception
	{
		String[][] ROWS = {
			{ "Ana", "2026-01-02", "B2", "Zorba", "Kazantzakis", "Novela", "es", "Luis", "2020-05-01" },
			{ "", "", "A1", "Tom & <Jerry>", "\"Bill\" O'Hanna", "Cómic", "en", "", "" } };
		ArrayList<BiblioItem> items = new ArrayList<BiblioItem>();
		for (String[] row : ROWS)
		{
			items.add(new BiblioItem(new ArrayList<String>(Arrays.asList(row))));
		}

		SpreadsheetIntegration.arrayToTableFile(items);

		// Only fields four to six of each row appear; the input's second row comes first, and & <
		// > " ' become entities.
		assertEquals("<table class='order-table table' id='tblMain'><thead><tr>"
				+ "<td>Título</td><td>Autor</td><td>Género</td></tr></thead><tbody>"
				+ "<tr><td>Tom &amp; &lt;Jerry&gt;</td><td>&quot;Bill&quot; O&#39;Hanna</td><td>Cómic</td></tr>"
				+ "<tr><td>Zorba</td><td>Kazantzakis</td><td>Novela</td></tr>"
				+ "</tbody></table>" + System.lineSeparator(),
				new String(Files.readAllBytes(new File("file.txt").toPath()), "UTF-8"));
	}
}
