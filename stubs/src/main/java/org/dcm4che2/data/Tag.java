/*
 * Stand-in for dcm4che2's org.dcm4che2.data.Tag, which no registry reached here serves.
 * It holds the tags of the attributes commonly anonymized or used to build a hierarchy;
 * its constant names are keywords of PixelMed's standard dictionary.
 */
package org.dcm4che2.data;

/**
 * Holds only 34 tag constants, unlike dcm4che2's Tag, which defines one for every tag in its data
 * dictionary.
 */
public class Tag {
	public static final int SOPInstanceUID = 0x00080018;
	public static final int StudyDate = 0x00080020;
	public static final int SeriesDate = 0x00080021;
	public static final int AcquisitionDate = 0x00080022;
	public static final int ContentDate = 0x00080023;
	public static final int StudyTime = 0x00080030;
	public static final int SeriesTime = 0x00080031;
	public static final int AccessionNumber = 0x00080050;
	public static final int Modality = 0x00080060;
	public static final int Manufacturer = 0x00080070;
	public static final int InstitutionName = 0x00080080;
	public static final int InstitutionAddress = 0x00080081;
	public static final int ReferringPhysicianName = 0x00080090;
	public static final int StationName = 0x00081010;
	public static final int StudyDescription = 0x00081030;
	public static final int SeriesDescription = 0x0008103E;
	public static final int InstitutionalDepartmentName = 0x00081040;
	public static final int PerformingPhysicianName = 0x00081050;
	public static final int NameOfPhysiciansReadingStudy = 0x00081060;
	public static final int OperatorsName = 0x00081070;
	public static final int PatientName = 0x00100010;
	public static final int PatientID = 0x00100020;
	public static final int PatientBirthDate = 0x00100030;
	public static final int PatientSex = 0x00100040;
	public static final int OtherPatientIDs = 0x00101000;
	public static final int PatientAge = 0x00101010;
	public static final int PatientAddress = 0x00101040;
	public static final int BodyPartExamined = 0x00180015;
	public static final int ProtocolName = 0x00181030;
	public static final int StudyInstanceUID = 0x0020000D;
	public static final int SeriesInstanceUID = 0x0020000E;
	public static final int StudyID = 0x00200010;
	public static final int SeriesNumber = 0x00200011;
	public static final int InstanceNumber = 0x00200013;
}
