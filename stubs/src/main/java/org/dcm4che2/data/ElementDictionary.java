/*
 * Stand-in for dcm4che2's org.dcm4che2.data.ElementDictionary, which no registry reached here serves.
 * It hands the look-up on to PixelMed's standard DICOM dictionary.
 */
package org.dcm4che2.data;

import com.pixelmed.dicom.AttributeTag;
import com.pixelmed.dicom.DicomDictionary;

public class ElementDictionary {

	private static final ElementDictionary dictionary = new ElementDictionary();

	public static ElementDictionary getDictionary() {
		return dictionary;
	}

	/**
	 * @param name attribute keyword, e.g. PatientID
	 * @return tag as group << 16 | element
	 */
	public int tagForName(String name) {
		AttributeTag tag = DicomDictionary.StandardDictionary.getTagFromName(name);
		if (tag == null)
			throw new IllegalArgumentException("Unknown attribute name: " + name);
		return tag.getGroup() << 16 | tag.getElement();
	}

}
