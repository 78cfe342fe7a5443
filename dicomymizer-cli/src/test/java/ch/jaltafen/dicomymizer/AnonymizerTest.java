/*
 * Runs the anonymizer command through Dicomymizer.main with command-line arguments and checks the
 * files it leaves in a temporary output folder. Each test builds its own output path under the
 * TemporaryFolder rule. The only thing the tests share is the sample files read from DATA. The
 * cases cover the folder hierarchy built from attribute values, removal of a named attribute, and
 * refusal to write outside the output folder unless -sv sanitizes values. They also cover stopping
 * or going on after a file that is not DICOM, and the message printed when an output can't be
 * written.
 */
package ch.jaltafen.dicomymizer;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AnonymizerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Relative to the working directory, so the tests expect to run from a module folder that has
	 * testdata as its sibling.
	 */
	static final File DATA = new File("../testdata");

	@Test
	public void anonymizesFilesIntoHierarchy() throws Exception {
		File out = new File(tmp.getRoot(), "out");

		// Each colon-separated part of the -h value becomes one folder level, and attributes
		// inside a part are joined with an underscore, as the expected path P001/20200101_CT
		// shows.
		Dicomymizer.main(new String[] { "anonymizer", "-o", out.getPath(), "-h", "PatientID:StudyDate_Modality", "-a", "PatientName",
				new File(DATA, "ct1.dcm").getPath(), new File(DATA, "mr1.dcm").getPath() });

		// ISO-8859-1 maps each byte to one char, so the text search sees the raw attribute values
		// in the file.
		String ct = new String(Files.readAllBytes(new File(out, "P001/20200101_CT/ct1.dcm").toPath()), "ISO-8859-1");
		assertFalse(ct.contains("Doe^John"));
		assertTrue(ct.contains("STATION1"));
		assertTrue(new File(out, "P002/20210202_MR/mr1.dcm").exists());
	}

	@Test
	public void refusesPathOutsideOutputDirectoryUnlessSanitized() throws Exception {
		File out = tmp.newFolder("a", "out");
		String evil = new File(DATA, "evil.dcm").getPath(); // PatientID ../../evil

		Dicomymizer.main(new String[] { "anonymizer", "-o", out.getPath(), "-h", "PatientID", evil });
		// out is tmp/a/out, so ../../evil without -sv would resolve to tmp/evil; nothing may be
		// written there.
		assertFalse(new File(tmp.getRoot(), "evil/evil.dcm").exists());

		// With -sv the value becomes a single folder name inside out, which the test expects to be
		// evil.
		Dicomymizer.main(new String[] { "anonymizer", "-o", out.getPath(), "-h", "PatientID", "-sv", evil });
		assertTrue(new File(out, "evil/evil.dcm").exists());
	}

	@Test
	public void noCriticalGoesOnAfterFileThatIsNotDicom() throws Exception {
		File text = tmp.newFile("notes.txt");
		Files.write(text.toPath(), "not DICOM".getBytes("UTF-8"));
		String ct = new File(DATA, "ct1.dcm").getPath();
		File out = new File(tmp.getRoot(), "out");

		Dicomymizer.main(new String[] { "anonymizer", "-o", out.getPath(), text.getPath(), ct });
		// Without -nc the run stops at notes.txt, so ct1.dcm, listed after it, is never written.
		assertFalse(new File(out, "ct1.dcm").exists());

		Dicomymizer.main(new String[] { "anonymizer", "-o", out.getPath(), "-nc", text.getPath(), ct });
		assertTrue(new File(out, "ct1.dcm").exists());
	}

	@Test
	public void reportsFileThatCannotBeWritten() throws Exception {
		File out = tmp.newFolder("out");
		new File(out, "ct1.dcm").mkdir(); // a folder where the output file belongs
		PrintStream stderr = System.err;
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		System.setErr(new PrintStream(err, true));
		try {
			Dicomymizer.main(new String[] { "anonymizer", "-o", out.getPath(), new File(DATA, "ct1.dcm").getPath() });
		} finally {
			System.setErr(stderr);
		}
		// The expected text joins the output path with a slash, so this check assumes a Unix-like
		// separator.
		assertTrue(err.toString().contains("Error writing " + out.getPath() + "/ct1.dcm"));
	}

	@Test
	public void missingHierarchyAttributeGivesNullFolderWhenSanitized() throws Exception {
		File out = new File(tmp.getRoot(), "out");
		Dicomymizer.main(new String[] { "anonymizer", "-o", out.getPath(), "-h", "SeriesDescription", "-sv", new File(DATA, "ct1.dcm").getPath() });
		// A missing value, once sanitized, becomes the folder name null.
		assertTrue(new File(out, "null/ct1.dcm").exists());
	}

}
