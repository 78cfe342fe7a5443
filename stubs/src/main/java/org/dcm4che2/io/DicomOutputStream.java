/*
 * Stand-in for dcm4che2's org.dcm4che2.io.DicomOutputStream, which no registry reached here serves.
 * It hands the writing of a DICOM Part 10 file on to PixelMed.
 */
package org.dcm4che2.io;

import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.DicomException;
import com.pixelmed.dicom.TagFromName;
import com.pixelmed.dicom.TransferSyntax;
import com.pixelmed.dicom.UniqueIdentifierAttribute;
import com.pixelmed.dicom.UnsignedLongAttribute;
import com.pixelmed.dicom.ValueRepresentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.dcm4che2.data.DicomObject;

public class DicomOutputStream {

	private final OutputStream out;

	public DicomOutputStream(File file) throws IOException {
		this(new FileOutputStream(file));
	}

	public DicomOutputStream(OutputStream out) {
		this.out = out;
	}

	/**
	 * Write preamble, DICM, file meta information and data set, the latter in the transfer
	 * syntax that (0002,0010) names, Explicit VR Little Endian where it names none.
	 */
	public void writeDicomFile(DicomObject dcm) throws IOException {
		AttributeList list = dcm.getAttributeList();
		try {
			String ts = Attribute.getSingleStringValueOrNull(list, TagFromName.TransferSyntaxUID);
			if (ts == null) {
				ts = TransferSyntax.ExplicitVRLittleEndian;
				Attribute transferSyntax = new UniqueIdentifierAttribute(TagFromName.TransferSyntaxUID);
				transferSyntax.addValue(ts);
				list.put(transferSyntax);
			}
			list.remove(TagFromName.FileMetaInformationGroupLength);
			long groupLength = 0;
			for (Attribute a : list.values())
				if (a.getGroup() == 0x0002)
					groupLength += (ValueRepresentation.isShortValueLengthVR(a.getVR()) ? 8 : 12) + a.getPaddedVL();
			Attribute groupLengthAttribute = new UnsignedLongAttribute(TagFromName.FileMetaInformationGroupLength);
			groupLengthAttribute.addValue(groupLength);
			list.put(groupLengthAttribute);
			list.write(out, ts, true, true);
		} catch (DicomException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public void close() throws IOException {
		out.close();
	}

}
