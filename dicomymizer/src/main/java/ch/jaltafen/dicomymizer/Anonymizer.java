/*
 * Reads a list of file paths, one per line, loads each as a DICOM object, deletes the configured
 * tags, and writes it under an output directory whose subfolders are built from tag values of that
 * same object. Options arrive as an AnonymizerCLI, filled either by main from command-line
 * arguments or by the Swing frame, which calls start on a worker thread and stop from the UI.
 * Hierarchy building is prepared once as a list of Runnables that share a StringBuilder and read
 * the current dcm field, so they must run after each file is loaded and after the builder is
 * reset.
 */
package ch.jaltafen.dicomymizer;

import com.google.common.base.Joiner;
import com.google.common.io.Files;
import com.sampullara.cli.Args;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.ElementDictionary;
import org.dcm4che2.io.DicomInputStream;
import org.dcm4che2.io.DicomOutputStream;

/***
 * Anonymize and copy DICOM files
 *
 */
public class Anonymizer {

	private DicomObject dcm;
	
	/**
	 * Checked before each file is read; stop() clears it from another thread, which ends the loop
	 * after the current file and makes the final message ABORTED.
	 */
	private boolean keepRunning;
	
	/**
	 * Command line interface
	 * 
	 * @param args command line args
	 * @throws Exception Exception
	 */
	public static void main(String[] args) throws Exception {

		AnonymizerCLI cli = new AnonymizerCLI();
		
		List<String> extra = null;
				
		try {
			// Args.parse fills cli from the annotated options and returns the remaining plain
			// arguments, which start treats as file names when neither indir nor files is set.
			extra = Args.parse(cli, args);
		} catch (IllegalArgumentException e) {
			System.err.println(e.getMessage());
			Args.usage(cli);
			return;
		}
		
		Anonymizer anon = new Anonymizer();
		anon.start(cli, extra);
				
	}
	
	/**
	 * Sanitize string from CR/LF/TAB etc. (used when building directory hierarchy)
	 * 
	 * @param s String
	 * @return Clean string
	 */
	public static String sanitize(String s) {
		
		// Null becomes the literal directory name null. Otherwise only letters, digits,
		// underscore, hyphen, space and caret remain, e.g. Doe^John\r\n becomes Doe^John and
		// a/../b becomes ab.
		if (s == null)
			return "null";
		
		return s.replaceAll("[^a-zA-Z0-9_\\- \\^]", "");
		
	}
	
	/**
	 * Anonymize and copy DICOM files
	 * 
	 * @param cli Command line interface options
	 * @param extra Extra parameters
	 * @throws Exception Exception
	 */
	public void start(final AnonymizerCLI cli, List<String> extra) throws Exception {	
				
		ElementDictionary dict = ElementDictionary.getDictionary();
		
		int[] tagsToAnonymize;
		if (cli.anon != null) {
			tagsToAnonymize = new int[cli.anon.length];
			int i = 0;
			for (String s : cli.anon)
				tagsToAnonymize[i++] = dict.tagForName(s);
		} else
			tagsToAnonymize = new int[] {};
		
		Vector<Runnable> buildHier = new Vector<Runnable>();
		final StringBuilder sb = new StringBuilder(); 
		final Vector<Integer> tagsToBuildHierarchy = new Vector<Integer>();
		if (cli.hier != null) {
			int cnt = 0;
			for (String s : cli.hier) {
				// Each hier entry is one directory level and may join several tag names with
				// underscores; e.g. the entries PatientID and StudyDate_Modality give three
				// Runnables that append /123 and then /20120101_MR.
				final String[] segments = s.split("_");
				for (int i = 0; i < segments.length; i++) {
					final int segmentIdx = i;
					final int tagCnt = cnt;
					// tagsToBuildHierarchy and cnt share one running index across all entries, so
					// each Runnable's tagCnt points at its own tag.
					tagsToBuildHierarchy.add(dict.tagForName(segments[i]));
					buildHier.add(new Runnable() {
						public void run() {
							// The first segment of a level opens a new directory with a slash, and
							// every segment but the last is followed by an underscore.
							if (segmentIdx == 0)
								sb.append("/");
							String val = dcm.getString(tagsToBuildHierarchy.get(tagCnt));
							if (cli.sanitizeValues)
								val = Anonymizer.sanitize(val);
							sb.append(val);
							if (segmentIdx < segments.length - 1)
								sb.append("_");
						}
					});
					cnt++;
				}
			}
		}
		
		String outputDir = cli.outdir;
		boolean removeOriginals = cli.rmorig;
		// Absolute, normalized form of the output directory, used below to reject target paths
		// that tag values such as .. would move outside it.
		Path outputBase = new File(outputDir + "/").toPath().toAbsolutePath().normalize();
				
		InputStream is;
		
		// Input precedence is indir, then the files list, then extra arguments joined by newlines,
		// then standard input; each source is read as UTF-8 lines with one path per line.
		if (cli.indir != null)
			is = new RecursiveFindFilesStream(cli.indir);
		else if (cli.files != null)
			is = new FileInputStream(cli.files);
		else if (extra.size() > 0)
			is = new ByteArrayInputStream(Joiner.on("\n").join(extra).getBytes("UTF-8"));
		else
			is = System.in;
		
		InputStreamReader isr = new InputStreamReader(is, "UTF-8");
		BufferedReader br = new BufferedReader(isr);
		
		keepRunning = true;
		
		
		while (keepRunning) {
			
			String fileName = br.readLine();
			if (fileName == null)
				break;
							
			File f = new File(fileName);
	
			System.out.println("PROCESSING: " + fileName);
			
			DicomInputStream dis;
			try {
				dis = new DicomInputStream(f);
			} catch (IOException e) {
				if (cli.printStackTrace)
					e.printStackTrace();
				System.err.println("Error opening " + fileName);
				// With noCritical a failing file is skipped; otherwise the whole loop stops.
				if (cli.noCritical)
					continue;
				else
					break;
			}
			
			try {
				this.dcm = dis.readDicomObject();
			} catch (IOException e) {
				if (cli.printStackTrace)
					e.printStackTrace();
				System.err.println("Error reading " + fileName);
				dis.close();
				if (cli.noCritical)
					continue;
				else
					break;
			}
			
			dis.close();
			
			for (int t : tagsToAnonymize)
				dcm.remove(t);
			
			// The shared builder is reset and seeded with outdir before the Runnables append the
			// level segments, and the original file name is appended last.
			sb.delete(0, sb.length());
			sb.append(outputDir);
			
			for (Runnable r : buildHier)
				r.run();					
			
			sb.append("/");
			sb.append(f.getName());
			
			String outFileName = sb.toString();
			
			System.out.println(outFileName);
				
			File outFile = new File(outFileName);
			if (!outFile.toPath().toAbsolutePath().normalize().startsWith(outputBase)) {
				System.err.println("Output path outside output directory: " + outFileName);
				if (cli.noCritical)
					continue;
				else
					break;
			}
			// A target of equal byte length counts as already done and is skipped unless overwrite
			// is set; e.g. a 1024-byte target for a 1024-byte source is left as it is.
			if (outFile.exists() && outFile.length() == f.length() && !cli.overwrite) {
				System.out.println(String.format("Already exists: %s", outFileName));
				continue;
			}															
			
			
			Files.createParentDirs(outFile);			
			
			// Links are made only when no tag is removed, since a link points at the unmodified
			// original; this branch skips the DICOM write and the removal of the original.
			if (cli.links && tagsToAnonymize.length == 0) {
				Process p = Runtime.getRuntime().exec(new String[] { "/bin/ln", "-s", f.getAbsolutePath(), outFile.getAbsolutePath() });
				// waitFor blocks until ln ends, and a nonzero exit counts as a failure for this
				// file.
				p.waitFor();
				int exitVal = p.exitValue();
				p.destroy();
				System.out.println(String.format("ln ret: %d", exitVal));
				if (exitVal != 0) {
					if (cli.noCritical)
						continue;
					else
						break;
				}
				continue;
			}
			
			DicomOutputStream dos = null;
			
			try {
				dos = new DicomOutputStream(outFile);				
				dos.writeDicomFile(dcm);
			} catch (IOException e) {
				if (cli.printStackTrace)
					e.printStackTrace();
				System.err.println("Error writing " + outFileName);
				// dos stays null if the constructor threw, hence the check before closing.
				if (dos != null)
					dos.close();
				if (cli.noCritical)
					continue;
				else
					break;
			}	
			
			dos.close();
			
			if (removeOriginals)
				f.delete();
			
		}
		
		// The message depends only on whether stop() was called, so a loop ended by a failure
		// without noCritical also prints DONE.
		if (keepRunning)
			System.out.println("DONE");
		else
			System.out.println("ABORTED");
		
	}
		
	/**
	 * Stop execution in a clean way
	 */
	public void stop() {
		keepRunning = false;
	}

	
	
}
