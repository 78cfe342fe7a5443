/*
 * Builds a minimal NIfTI-1 image, converts it to DICOM through the Nii2DcmFrame window and checks
 * the result. The test fills the frame's text fields, clicks Convert on the event thread and waits
 * for the message dialog. A second conversion into the same output is expected to fail with an
 * IOException that names the MedCon exit code. The written image.dcm must hold attributes from the
 * template file and keep the Modality that medcon sets.
 */
package ch.jaltafen.dicomymizer;

import static ch.jaltafen.dicomymizer.AnonymizerFrameTest.find;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Nii2DcmFrameTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A NIfTI-1 file: 348-byte header, 4 bytes of extension flags, 2 x 2 x 1 voxels of int16 */
	static void writeNifti(File f) throws Exception {
		// 360 bytes: 352 for the header and extension flags, plus 4 voxels of 2 bytes each.
		ByteBuffer b = ByteBuffer.allocate(360).order(ByteOrder.LITTLE_ENDIAN);
		// sizeof_hdr, the header's own size, comes first.
		b.putInt(0, 348);
		// dim[0] gives 3 dimensions, then 2, 2 and 1 along x, y and z; the remaining entries are
		// 1.
		short[] dim = { 3, 2, 2, 1, 1, 1, 1, 1 };
		for (int i = 0; i < dim.length; i++)
			b.putShort(40 + 2 * i, dim[i]);
		b.putShort(70, (short) 4); // datatype int16
		b.putShort(72, (short) 16); // bitpix
		for (int i = 0; i < 8; i++)
			b.putFloat(76 + 4 * i, 1f); // pixdim
		// Voxel data starts at 352, right after the header and the four extension bytes, which
		// stay zero.
		b.putFloat(108, 352f); // vox_offset
		b.putFloat(112, 1f); // scl_slope
		b.position(344);
		// n+1 marks a single-file NIfTI-1 with header and data together.
		b.put("n+1\0".getBytes("US-ASCII"));
		// Voxel values are 0, 100, 200 and 300.
		for (int i = 0; i < 4; i++)
			b.putShort(352 + 2 * i, (short) (i * 100));
		FileOutputStream fos = new FileOutputStream(f);
		fos.write(b.array());
		fos.close();
	}

	@Test
	public void convertMakesDicomWithTemplateAttributes() throws Exception {
		File nii = new File(tmp.getRoot(), "image.nii");
		writeNifti(nii);
		final Nii2DcmFrame frame = new Nii2DcmFrame();
		try {
			frame.setVisible(true);
			List<JTextField> fields = find(frame, JTextField.class); // template, source, options, output, MedCon path
			fields.get(0).setText(new File(AnonymizerTest.DATA, "ct1.dcm").getAbsolutePath());
			fields.get(1).setText(nii.getAbsolutePath());
			// Only the command name is given, so medcon has to be found through the system path.
			fields.get(4).setText("medcon");
			Runnable convert = new Runnable() {
				public void run() {
					AnonymizerFrameTest.button(frame, "Convert").doClick();
				}
			};
			SwingUtilities.invokeLater(convert);
			JDialog done = AnonymizerFrameTest.shownDialog(null);
			assertEquals("Done.", AnonymizerFrameTest.message(done));
			AnonymizerFrameTest.button(done, "OK").doClick();

			SwingUtilities.invokeLater(convert); // medcon refuses to overwrite image.dcm without -w
			JDialog failed = AnonymizerFrameTest.shownDialog(done);
			// The failure arrives as a second dialog, opened while the first has just been closed.
			assertTrue(AnonymizerFrameTest.message(failed).toString().startsWith("java.io.IOException: MedCon exited with code"));
			AnonymizerFrameTest.button(failed, "OK").doClick();
		} finally {
			frame.dispose();
		}
		// The output takes the source's name with a .dcm ending, in the same folder.
		DicomObject dcm = AnonymizerTest.read(new File(tmp.getRoot(), "image.dcm"));
		assertEquals("STATION1", dcm.getString(Tag.StationName)); // from the template
		// NM is set by medcon and is not taken from the CT template.
		assertEquals("NM", dcm.getString(Tag.Modality)); // medcon's own, kept
	}

}
