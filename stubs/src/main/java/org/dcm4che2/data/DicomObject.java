/*
 * Stand-in for dcm4che2's org.dcm4che2.data.DicomObject, which no registry reached here serves.
 * It hands the data set on to PixelMed's AttributeList.
 */
package org.dcm4che2.data;

import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.AttributeTag;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DicomObject {

	private final AttributeList list;

	public DicomObject(AttributeList list) {
		this.list = list;
	}

	public AttributeList getAttributeList() {
		return list;
	}

	private static AttributeTag toAttributeTag(int tag) {
		return new AttributeTag(tag >>> 16, tag & 0xffff);
	}

	/**
	 * @return the value as text, null when absent or empty
	 */
	public String getString(int tag) {
		String s = Attribute.getDelimitedStringValuesOrEmptyString(list, toAttributeTag(tag));
		return s.isEmpty() ? null : s;
	}

	public void remove(int tag) {
		list.remove(toAttributeTag(tag));
	}

	public DicomElement get(int tag) {
		Attribute a = list.get(toAttributeTag(tag));
		return a == null ? null : new DicomElement(a);
	}

	public void add(DicomElement element) {
		list.put(element.attribute);
	}

	/**
	 * @return the data set's elements, without the file meta information group 0002
	 */
	public Iterator<DicomElement> datasetIterator() {
		List<DicomElement> elements = new ArrayList<DicomElement>();
		for (Attribute a : list.values())
			if (a.getGroup() != 0x0002)
				elements.add(new DicomElement(a));
		return elements.iterator();
	}

}
