/*
 * Builds a Swing window where the paths are dropped or typed, and finds medcon.exe under the
 * Program Files folders when it is constructed. On Convert, it runs MedCon to turn the source
 * NIfTI into a DICOM file. After MedCon exits with code 0, the template path and output file name
 * go to Copyist.main. Any IOException is shown in a dialog and stops the chain.
 */
package ch.jaltafen.dicomymizer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class Nii2DcmFrame extends JFrame {
  private static final long serialVersionUID = -6569760876929215576L;
  
	// Listing recursively all the files in a given folder.
	// The result doesn't imply any specific order.
	private static List<File> getFileListingNoSort(File aStartingDir) throws FileNotFoundException {
		// Directories go into the result as well as files, each before its own contents, so
		// callers must filter by name or type.
		List<File> result = new ArrayList<File>();
		if (!aStartingDir.exists())
			return result; // return empty list
		
		File[] filesAndDirs = aStartingDir.listFiles();
		if (filesAndDirs == null)
			return result; // unreadable directory
		List<File> filesDirs = Arrays.asList(filesAndDirs); 
		for (File file : filesDirs) {
			 result.add(file);
			 // Anything that is not a regular file is descended into. A missing or unlistable
			 // folder yields an empty list rather than an exception.
			 if (!file.isFile()) {
				 // must be a directory
				 // recursive call!
				 List<File> deeperList = getFileListingNoSort(file);
				 result.addAll(deeperList);
			 }
		}
		return result;
	}	

	/**
	 * Create the frame.
	 */
	public Nii2DcmFrame() throws FileNotFoundException {
		final JFrame frame = this;
		setSize(400, 300);
		
		JPanel panel = new JPanel();
		this.getContentPane().add(panel);
		
		JLabel hintLabel = new JLabel("Drag files to the appropriate boxes                                            ");
		panel.add(hintLabel);
		
		JLabel templateLabel = new JLabel("Template DICOM:");
		panel.add(templateLabel);
		
		final JTextField templateField = new JTextField(20);
		new FileDrop(templateField, new FileDrop.Listener() {
			@Override public void filesDropped(File[] files) {
				// Only the first dropped file is kept, and it replaces any earlier text.
				templateField.setText(files[0].getAbsolutePath());
			}
		});
		panel.add(templateField);
		
		JLabel sourceLabel = new JLabel("Source Nifti:");
		panel.add(sourceLabel);
		
		final JTextField sourceField = new JTextField(20);
		new FileDrop(sourceField, new FileDrop.Listener() {
			@Override public void filesDropped(File[] files) {
				sourceField.setText(files[0].getAbsolutePath());
			}
		});
		panel.add(sourceField);
		
		JLabel optionsLabel = new JLabel("MedCon Options:");
		panel.add(optionsLabel);
		
		final JTextField optionsField = new JTextField(20);
		panel.add(optionsField);
		
		JLabel outputLabel = new JLabel("Output DICOM (will create .dcm next to .nii if left empty):");
		panel.add(outputLabel);
		
		final JTextField outputField = new JTextField(30);
		new FileDrop(outputField, new FileDrop.Listener() {
			@Override public void filesDropped(File[] files) {
				outputField.setText(files[0].getAbsolutePath());
			}
		});
		panel.add(outputField);
		
		JLabel medconPathLabel = new JLabel("MedCon path:");
		panel.add(medconPathLabel);
		
		final JTextField medconPathField = new JTextField(20);
		panel.add(medconPathField);
		String programFiles = System.getenv("ProgramFiles");
		// Strips the six-character suffix so both variants can be built from one base, e.g.
		// "C:\Program Files (x86)" becomes "C:\Program Files".
		if (programFiles != null && programFiles.endsWith(" (x86)"))
			programFiles = programFiles.substring(0, programFiles.length()-6);
		// Without the ProgramFiles variable no search runs, and the path field stays empty for
		// manual entry. Roots are tried in this order, bin folders before whole trees.
		String[] roots = programFiles == null ? new String[0] : new String[] { "dummy",programFiles+"\\XMedCon\\bin", programFiles+" (x86)\\XMedCon\\bin", programFiles, programFiles + " (x86)" };
		roots:
		for (String root:roots) { File f = new File(root);
			List<File> searchIn = getFileListingNoSort(f);
			for (File c:searchIn) {
				if (c.getName().equals("medcon.exe")) {
					medconPathField.setText(c.getAbsolutePath());
					// The first match wins and ends the search across all remaining roots.
					break roots;
				}
			}
		}
		
		JButton btn = new JButton("Convert");
		btn.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent event) {
				Runtime rt = Runtime.getRuntime();
				String outFileName;
				if (outputField.getText().isEmpty()) {
					// With an empty output field, the name is derived by replacing the last three
					// characters, e.g. "scan.nii" becomes "scan.dcm".
					outFileName = sourceField.getText().substring(0, sourceField.getText().length()-3)+"dcm";
				} else {
					outFileName = outputField.getText();
				}		
				// Executable, output and source are wrapped in double quotes so paths with spaces
				// stay whole. The options text is inserted unquoted and may hold several flags.
				String cmd = "\""+medconPathField.getText()+"\" "+optionsField.getText()+" -c dicom -o \""+outFileName+"\" -f \""+sourceField.getText()+"\"";
				try {
					// On a backslash-separator system the string goes to Runtime.exec directly.
					// Elsewhere /bin/sh -c parses it, so the quotes group each path.
					Process process = File.separatorChar == '\\' ? rt.exec(cmd) : rt.exec(new String[] { "/bin/sh", "-c", cmd });
					if (process.waitFor() != 0)
						throw new IOException("MedCon exited with code " + process.exitValue());
				} catch (IOException e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(frame, e.toString());
					return;
				} catch (InterruptedException e) {
					// An interrupt is only logged, and control then continues to Copyist.
					e.printStackTrace();
				}
				try {
					Copyist.main(new String[]{templateField.getText(), outFileName});
				} catch (IOException e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(frame, e.toString());
					return;
				}
		        JOptionPane.showMessageDialog(frame, "Done.");
			}
		});
		panel.add(btn);
	}

}
