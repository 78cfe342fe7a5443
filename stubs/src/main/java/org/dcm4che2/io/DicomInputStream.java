/*
 * Stand-in for dcm4che2's org.dcm4che2.io.DicomInputStream, which no registry reached here serves.
 * It hands the reading of a DICOM Part 10 file on to PixelMed.
 */
package org.dcm4che2.io;

import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.DicomException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.dcm4che2.data.DicomObject;

public class DicomInputStream {

	private final InputStream in;

	public DicomInputStream(File file) throws IOException {
		this(new FileInputStream(file));
	}

	public DicomInputStream(InputStream in) {
		this.in = in;
	}

	/**
	 * @return the file meta information and the data set
	 * @throws IOException when the stream holds no DICOM Part 10 data set
	 */
	public DicomObject readDicomObject() throws IOException {
		AttributeList list = new AttributeList();
		list.setDecompressPixelData(false);
		try {
			// PixelMed needs the preamble and DICM on a stream that can't be rewound
			list.read(new com.pixelmed.dicom.DicomInputStream(in));
		} catch (DicomException e) {
			throw new IOException(e.getMessage(), e);
		}
		return new DicomObject(list);
	}

	public void close() throws IOException {
		in.close();
	}

}
