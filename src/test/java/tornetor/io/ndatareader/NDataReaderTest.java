package tornetor.io.ndatareader;

import static org.junit.Assert.*;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class NDataReaderTest {
	/**
	 * Line numbers count from 1: the first row is on 5, the second on 9, [Shop] on 10, and the
	 * potion row on 13.
	 */
	private static final String TABLE = "// item table\n"
			+ "Version = 3\n"
			+ "[Item]\n"
			+ "Name = 무기\n"
			+ "1\tsword\t100\n"
			+ "; comment\n"
			+ "# comment\n"
			+ "\n"
			+ "2\tshield\t80\n"
			+ "[Shop]\n"
			+ "Open = yes\n"
			+ "[item]\n"
			+ "3\tpotion\t5\n";

	private static List<String> row(NDataReader reader) {
		assertTrue(reader.ReadElementDatas());
		NDataRow row = reader.GetCurrentRow();
		List<String> columns = new ArrayList<String>();
		// Columns are read until GetColumn gives null.
		for (int i = 0; row.GetColumn(i) != null; i++) {
			columns.add(row.GetColumn(i));
		}
		return columns;
	}

	@Test
	public void fileIsWalkedSectionBySectionAndLineByLine() throws Exception {
		File file = File.createTempFile("table", ".txt");
		Files.write(file.toPath(), TABLE.getBytes(StandardCharsets.UTF_8));
		NDataReader reader = new NDataReader();
		assertTrue(reader.OpenFile(file.getPath()));

		// the unnamed section is current after loading
		assertFalse(reader.IsEndOfSection());
		// Key names ignore case. Name belongs to [Item], not to the unnamed section.
		assertEquals("3", reader.ReadKeyData("VERSION"));
		assertNull(reader.ReadKeyData("Name"));

		// Section names ignore case too.
		assertTrue(reader.BeginSection("ITEM"));
		assertEquals("무기", reader.ReadKeyData("name"));
		// NextDataLine skips key lines, lines starting with ; or #, and blank lines, and gives 0
		// at the end of the section.
		assertEquals(5, reader.NextDataLine());
		assertEquals(List.of("1", "sword", "100"), row(reader));
		assertEquals(9, reader.NextDataLine());
		assertEquals(List.of("2", "shield", "80"), row(reader));
		assertEquals(0, reader.NextDataLine());
		assertFalse(reader.ReadElementDatas());

		// FirstLine rewinds, and NextLine then gives every line of the section, the key, comments
		// and blank line included.
		reader.FirstLine();
		List<Integer> lines = new ArrayList<Integer>();
		for (int line = reader.NextLine(); line != 0; line = reader.NextLine()) {
			lines.add(line);
		}
		assertEquals(List.of(4, 5, 6, 7, 8, 9), lines);

		// After this call the next data line is 13, in the lower-case [item] past [Shop], and no
		// further section is found.
		assertTrue(reader.GetNextSection());
		assertNull(reader.ReadKeyData("name"));
		assertEquals(13, reader.NextDataLine());
		assertEquals(List.of("3", "potion", "5"), row(reader));
		assertFalse(reader.GetNextSection());
		assertTrue(reader.IsEndOfSection());
		assertEquals(0, reader.NextLine());
	}

	@Test
	public void missingFileAndMissingSection() {
		NDataReader reader = new NDataReader();
		// LoadFrom parses a string and accepts CRLF line ends.
		assertTrue(reader.LoadFrom("a = 1\r\n[S]\r\nx\ty\r\n"));
		assertEquals("1", reader.ReadKeyData("A"));
		assertTrue(reader.BeginSection("s"));
		assertEquals(3, reader.NextDataLine());
		assertEquals(List.of("x", "y"), row(reader));

		// A missing section leaves the reader at the end, so reading rows fails.
		assertFalse(reader.BeginSection("Missing"));
		assertTrue(reader.IsEndOfSection());
		assertFalse(reader.ReadElementDatas());

		// A failed OpenFile drops the content loaded earlier.
		assertFalse(reader.OpenFile("/nonexistent/table.txt"));
		assertTrue(reader.IsEndOfSection());
		assertNull(reader.ReadKeyData("a"));
		assertFalse(reader.BeginSection("S"));
		assertNull(new NDataRow().GetColumn(0));
	}
}
