/*
 * Calls Dicomymizer.main with the anonymizer command and reads the written files back with read,
 * checking attributes rather than raw bytes. Inputs come from an input directory given with -i,
 * from file names on the command line, or from a list file given with -f. The tests cover the
 * folder hierarchy, removed attributes and keeping the transfer syntax. They also check refusal of
 * paths that leave the output folder unless -sv sanitizes them, skipping an existing output of
 * equal size unless -ow is given, and going past a non-DICOM file only with -nc. The last test
 * checks the error line for an output that can't be written. Other test classes in the package
 * reuse DATA and read.
 */
package ch.jaltafen.dicomymizer;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.io.DicomInputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AnonymizerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final File DATA = new File("../testdata");

	/**
	 * The stream is closed in finally, so a failed read does not leave the file open.
	 */
	static DicomObject read(File f) throws IOException {
		DicomInputStream dis = new DicomInputStream(f);
		try {
			return dis.readDicomObject();
		} finally {
			dis.close();
		}
	}

	@Test
	public void anonymizesDirectoryIntoHierarchy() throws Exception {
		File in = tmp.newFolder("in");
		new File(in, "sub").mkdir();
		Files.copy(new File(DATA, "ct1.dcm").toPath(), new File(in, "ct1.dcm").toPath());
		// mr1.dcm goes one level down to show that files in subfolders of the input directory are
		// picked up.
		Files.copy(new File(DATA, "mr1.dcm").toPath(), new File(in, "sub/mr1.dcm").toPath());
		File out = new File(tmp.getRoot(), "out");

		// No files are listed after the options, so the -i directory is the only input.
		Dicomymizer.main(new String[] { "anonymizer", "-i", in.getPath(), "-o", out.getPath(), "-h", "PatientID:StudyDate_Modality", "-a", "PatientName" });

		DicomObject ct = read(new File(out, "P001/20200101_CT/ct1.dcm"));
		// getString gives null for an absent or empty value, so this holds whether PatientName was
		// removed or blanked.
		assertNull(ct.getString(Tag.PatientName));
		assertEquals("STATION1", ct.getString(Tag.StationName));
		DicomObject mr = read(new File(out, "P002/20210202_MR/mr1.dcm"));
		assertNull(mr.getString(Tag.PatientName));
		// Element (0002,0010) is the Transfer Syntax UID; the output must keep the input's syntax.
		assertEquals("1.2.840.10008.1.2", mr.getString(0x00020010)); // still Implicit VR Little Endian
	}

	@Test
	public void refusesPathOutsideOutputDirectoryUnlessSanitized() throws Exception {
		File out = tmp.newFolder("a", "out");
		String evil = new File(DATA, "evil.dcm").getPath(); // PatientID ../../evil

		Dicomymizer.main(new String[] { "anonymizer", "-o", out.getPath(), "-h", "PatientID", evil });
		// tmp/a/out plus ../../evil resolves to tmp/evil, which must stay absent.
		assertFalse(new File(tmp.getRoot(), "evil/evil.dcm").exists());

		Dicomymizer.main(new String[] { "anonymizer", "-o", out.getPath(), "-h", "PatientID", "-sv", evil });
		// Only the folder name is sanitized; the attribute inside the file keeps its original
		// value.
		assertEquals("../../evil", read(new File(out, "evil/evil.dcm")).getString(Tag.PatientID));
	}

	@Test
	public void skipsExistingFileOfSameSizeUnlessOverwrite() throws Exception {
		File out = tmp.newFolder("out");
		String ct = new File(DATA, "ct1.dcm").getPath();
		Dicomymizer.main(new String[] { "anonymizer", "-o", out.getPath(), ct });
		File outFile = new File(out, "ct1.dcm");
		// Filling the first output with zeros of the same length shows whether a later run rewrote
		// it.
		byte[] zeros = new byte[(int) outFile.length()];
		Files.write(outFile.toPath(), zeros);

		Dicomymizer.main(new String[] { "anonymizer", "-o", out.getPath(), ct });
		// An output of the same size is skipped, so the zeros are still there.
		assertArrayEquals(zeros, Files.readAllBytes(outFile.toPath()));

		Dicomymizer.main(new String[] { "anonymizer", "-o", out.getPath(), "-ow", ct });
		// -ow rewrites the file, so it parses again and shows PatientID, which this run leaves in
		// place.
		assertEquals("P001", read(outFile).getString(Tag.PatientID));
	}

	@Test
	public void noCriticalGoesOnAfterFileThatIsNotDicom() throws Exception {
		File text = tmp.newFile("notes.txt");
		Files.write(text.toPath(), "not DICOM".getBytes("UTF-8"));
		File list = tmp.newFile("list.txt");
		// One path per line, with the text file before ct1.dcm, so whether ct1.dcm is reached
		// depends on what happens at the text file.
		Files.write(list.toPath(), (text.getPath() + "\n" + new File(DATA, "ct1.dcm").getPath() + "\n").getBytes("UTF-8"));
		File out = new File(tmp.getRoot(), "out");

		Dicomymizer.main(new String[] { "anonymizer", "-o", out.getPath(), "-f", list.getPath() });
		assertFalse(new File(out, "ct1.dcm").exists());

		Dicomymizer.main(new String[] { "anonymizer", "-o", out.getPath(), "-f", list.getPath(), "-nc" });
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

}
