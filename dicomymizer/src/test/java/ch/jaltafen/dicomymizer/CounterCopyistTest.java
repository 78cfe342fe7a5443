/*
 * Runs the counter and copyist commands through Dicomymizer.main on the shared sample files.
 * counter takes a file of attribute names and a file of DICOM paths and prints a count for each
 * combination of values, which is captured here from System.out. copyist is checked on an
 * anonymized copy whose removed attributes it fills in again from a source file.
 */
package ch.jaltafen.dicomymizer;

import static ch.jaltafen.dicomymizer.AnonymizerTest.DATA;
import static ch.jaltafen.dicomymizer.AnonymizerTest.read;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CounterCopyistTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void countsFilesPerValueCombination() throws Exception {
		File tags = tmp.newFile("tags.txt");
		Files.write(tags.toPath(), "Modality\nStationName\n".getBytes("UTF-8"));
		File files = tmp.newFile("files.txt");
		// One path per line; the DATA paths are relative to the working directory.
		Files.write(files.toPath(), (DATA + "/ct1.dcm\n" + DATA + "/mr1.dcm\n" + DATA + "/evil.dcm\n").getBytes("UTF-8"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(bytes, true));
		try {
			Dicomymizer.main(new String[] { "counter", tags.getPath(), files.getPath() });
		} finally {
			System.setOut(out);
		}
		String map = bytes.toString("UTF-8");
		// ct1.dcm and evil.dcm share CT and STATION1, so that pair counts 2.
		assertTrue(map, map.contains("[CT, STATION1]=2"));
		assertTrue(map, map.contains("[MR, STATION1]=1"));
	}

	@Test
	public void copiesMissingAttributes() throws Exception {
		File out = tmp.newFolder("out");
		// Removes PatientName and StationName so the copyist has attributes to restore.
		Dicomymizer.main(new String[] { "anonymizer", "-o", out.getPath(), "-a", "PatientName:StationName", new File(DATA, "mr1.dcm").getPath() });
		File to = new File(out, "mr1.dcm");

		Dicomymizer.main(new String[] { "copyist", new File(DATA, "ct1.dcm").getPath(), to.getPath() });

		DicomObject dcm = read(to);
		assertEquals("Doe^John", dcm.getString(Tag.PatientName));
		assertEquals("STATION1", dcm.getString(Tag.StationName));
		// PatientID, already present in the target, keeps its own value rather than taking the
		// source's.
		assertEquals("P002", dcm.getString(Tag.PatientID));
	}

}
