/*
 * Stand-in for dcm4che2's org.dcm4che2.data.DicomElement, which no registry reached here serves.
 * It wraps one PixelMed attribute.
 */
package org.dcm4che2.data;

import com.pixelmed.dicom.Attribute;

public class DicomElement {

	final Attribute attribute;

	DicomElement(Attribute attribute) {
		this.attribute = attribute;
	}

	public int tag() {
		return attribute.getTag().getGroup() << 16 | attribute.getTag().getElement();
	}

}
