/*
 * Merges two DICOM files: every element of the first that the second lacks is added to the second,
 * which is then rewritten in place.
 */
package ch.jaltafen.dicomymizer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.io.DicomInputStream;
import org.dcm4che2.io.DicomOutputStream;

public class Copyist {

	public static void main(String[] args) throws IOException {

		if (args.length == 2) {

			FileInputStream fis = new FileInputStream(args[0]);
			DicomInputStream dis = new DicomInputStream(fis);
			DicomObject dcmFrom = dis.readDicomObject();
			dis.close();

			fis = new FileInputStream(args[1]);
			dis = new DicomInputStream(fis);
			DicomObject dcmTo = dis.readDicomObject();
			dis.close();
			
			Iterator<DicomElement> itFrom = dcmFrom.datasetIterator();
			
			while (itFrom.hasNext()) {
				DicomElement elemFrom = itFrom.next();
				// Elements present in both keep the target's value; only absent tags are copied.
				DicomElement elemTo = dcmTo.get(elemFrom.tag());
				if (elemTo == null) {
					dcmTo.add(elemFrom);
				}
			}
			
			// args[1] is reopened for writing only after it was fully read and closed, so the
			// target is overwritten with the merged object.
			FileOutputStream fos = new FileOutputStream(args[1]);
			DicomOutputStream dos = new DicomOutputStream(fos);
			
			dos.writeDicomFile(dcmTo);					
			dos.close();
			
		} else {
			System.err.println("Usage: copyist from.dcm to.dcm");
		}

	}

}
