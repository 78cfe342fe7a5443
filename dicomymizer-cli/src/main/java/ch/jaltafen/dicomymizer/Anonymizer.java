/*
 * Anonymizes a batch of DICOM files. It reads one input path per line, loads each file, removes
 * the requested attributes and writes the result under the output directory, in subdirectories
 * named from attribute values of that same file. The hierarchy is compiled once into a list of
 * Runnables. They share the static dcm and the StringBuilder sb, so each file's object must be
 * loaded and sb reset before they run. Unless -nc is given, any failure ends the whole run.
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
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.ElementDictionary;
import org.dcm4che2.io.DicomInputStream;
import org.dcm4che2.io.DicomOutputStream;

/**
 * Anonymize DICOM files
 */
public class Anonymizer {

    /**
     * The file currently being processed. It is reassigned on each loop pass before the hierarchy
     * Runnables read it.
     */
    private static DicomObject dcm;

    /**
     * Remove all characters except alphanumerics, underscores, hyphens, spaces and carets
     * @param s input string
     * @return sanitized string
     */
    public static String sanitize(String s) {
        // A missing attribute becomes the literal directory name "null" rather than failing.
        if (s == null) {
            return "null";
        }
        // Dots and slashes are dropped, so a value cannot add path levels. For example
        // "Doe^John/../x" becomes "Doe^Johnx".
        return s.replaceAll("[^a-zA-Z0-9_\\- \\^]", "");
    }

    /**
     * Check that a file lies within the given output directory
     * @param outputDir output directory as given on the command line
     * @param file file to check
     * @return true if the normalized file path is located below the output directory
     */
    private static boolean isWithinOutputDir(String outputDir, File file) {
        try {
            // Both paths are normalized, and Path.startsWith compares whole name elements. So
            // "/out2/a" is not inside "/out", and the directory itself is rejected.
            Path base = new File(outputDir + "/").toPath().toAbsolutePath().normalize();
            Path target = file.toPath().toAbsolutePath().normalize();
            return target.startsWith(base) && !target.equals(base);
        } catch (InvalidPathException e) {
            return false;
        }
    }

    public static void main(final String[] args) throws IOException, InterruptedException {
        
        final AnonymizerCLI cli = new AnonymizerCLI();
        List<String> extra;
        try {
            // Arguments not bound to an option come back in extra and are used as input paths if
            // -f is absent.
            extra = Args.parse(cli, args);
        } catch (IllegalArgumentException e) {
            System.err.println(e.getMessage());
            Args.usage(cli);
            return;
        }

        // get dictionary of DICOM attributes
        final ElementDictionary dict = ElementDictionary.getDictionary();

        // tags of anonymized attributes
        final int[] tagsToAnonymize;
        if (cli.anon != null) {
            tagsToAnonymize = new int[cli.anon.length];
            int i = 0;
            for (String s : cli.anon) {
                tagsToAnonymize[i++] = dict.tagForName(s);
            }
        } else {
            tagsToAnonymize = new int[0];
        }

        // get names of attributes needed to build output hierarchy
        final Vector<Runnable> buildHier = new Vector<Runnable>();
        final Vector<Integer> tagsToBuildHierarchy = new Vector<Integer>();
        final StringBuilder sb = new StringBuilder();
        if (cli.hier != null) {
            int cnt = 0;
            for (String s: cli.hier) {
                // Each colon-separated hierarchy entry is one directory level, and underscores
                // join several attributes within it. For example, "PatientID:StudyID_Modality"
                // gives "/P1/S2_MR".
                final String[] segments = s.split("_");
                for (int k = 0; k < segments.length; k++) {
                    final int segIndex = k;
                    // Captures a per-segment index into the flat tagsToBuildHierarchy list, which
                    // runs parallel to buildHier across all levels.
                    final int localCnt = cnt;
                    tagsToBuildHierarchy.add(dict.tagForName(segments[k]));

                    buildHier.add(new Runnable() {
                        public void run() {
                            // The first segment of an entry opens a new directory level.
                            if (segIndex == 0) {
                                sb.append("/");
                            }
                          
                            String val = dcm.getString(tagsToBuildHierarchy.get(localCnt));
                            if (cli.sanitizeValues) {
                                val = sanitize(val);
                            }
                            sb.append(val);

                            // The separator goes between segments only, never after the last one.
                            if (segIndex < segments.length - 1) {
                                sb.append("_");
                            }
                        }
                    });

                    cnt++;
                }
            }
        }

        final String outputDir = cli.outdir;
        final boolean removeOriginals = cli.rmorig;

        // get input files
        InputStream is;
        // Input comes from the -f list file first, then from the extra arguments, and only then
        // from stdin.
        if (cli.files != null) {
            is = new FileInputStream(cli.files);
        } else if (extra.size() > 0) {
            is = new ByteArrayInputStream(Joiner.on("\n").join(extra).getBytes("UTF-8"));
        } else {
            is = System.in;
        }
        InputStreamReader isr = new InputStreamReader(is, "UTF-8");
        BufferedReader br = new BufferedReader(isr);
        String fileName;

        while ((fileName = br.readLine()) != null) {
            final File f = new File(fileName);
            System.out.println("PROCESSING: " + fileName);

            DicomInputStream dis;
            try {
                dis = new DicomInputStream(f);
            } catch (IOException e) {
                System.err.println("Error opening " + fileName);
                if (cli.noCritical) {
                    continue;
                } else {
                    return;
                }
            }
            
            try {
                dcm = dis.readDicomObject();
            } catch (IOException e) {
                System.err.println("Error reading " + fileName);
                dis.close();
                if (cli.noCritical) {
                    continue;
                } else {
                    return;
                }
            }
            // The input is fully read and closed before any output is created or linked.
            dis.close();

            // remove tags to be anonymized
            for (int t : tagsToAnonymize) {
                dcm.remove(t);
            }

            // determine output file name
            sb.delete(0, sb.length());
            sb.append(outputDir);
            for (Runnable r: buildHier) {
                r.run();
            }
            sb.append("/");
            // The output is outdir, then the hierarchy levels, then the original base name.
            // Example: "out/P1/S2_MR/img.dcm".
            sb.append(f.getName());
            String outFileName = sb.toString();
            System.out.println(outFileName);
            File outFile = new File(outFileName);
            // Checked before any directory is created, so hostile tag values cannot write outside
            // outdir.
            if (!isWithinOutputDir(outputDir, outFile)) {
                System.err.println("Output path outside output directory: " + outFileName);
                if (cli.noCritical) {
                    continue;
                } else {
                    return;
                }
            }
            // A file is skipped only if the existing output matches the input's byte length and
            // -ow is absent. Otherwise parent directories are created and the file is written.
            if (outFile.exists() && outFile.length() == f.length() && !cli.overwrite) {
                System.out.println(String.format("Already exists: %s", outFileName));
                continue;
            } else {
                Files.createParentDirs(outFile);
            }

            // create a symbolic link (without anonymization)
            if (cli.links && tagsToAnonymize.length == 0) {
                // create a symbolic link
                Process p = Runtime.getRuntime().exec(new String[] {"/bin/ln", "-s", f.getAbsolutePath(), outFile.getAbsolutePath()});
                // waitFor must come first, because exitValue throws while the process is still
                // running.
                p.waitFor();
                int exitVal = p.exitValue();
                p.destroy();
                System.out.println(String.format("ln ret: %d", exitVal));
                // A failed link is fatal only without -nc. With -nc the loop simply moves on.
                if (exitVal != 0 && !cli.noCritical) {
                    return;
                }

            // write anonymized DICOM file
            } else {
                DicomOutputStream dos = null;
                try {
                    dos = new DicomOutputStream(outFile);
                    dos.writeDicomFile(dcm);
                } catch (IOException e) {
                    System.err.println("Error writing " + outFileName);
                    if (dos != null) {
                        dos.close();
                    }
                    if (cli.noCritical) {
                        continue;
                    } else {
                        return;
                    }
                }
                // Reached only when writing succeeded, since the catch branch always leaves this
                // iteration or returns.
                dos.close();

                if (removeOriginals) {
                    // Originals are removed only in the write branch, after the anonymized copy is
                    // closed. They are never removed when linking, since a link points at the
                    // original.
                    f.delete();//TODO: empty also up the hierarchy
                }
            }

        }
    }

}
