/*
 * Drives the anonymizer's Swing frame from a test. Settings are put into a preference node, Start
 * is clicked, and the output folders are checked once the button shows Start again. The static
 * helpers find, button, shownDialog and message walk component trees and open windows, and other
 * tests in the package use them too.
 */
package ch.jaltafen.dicomymizer;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AnonymizerFrameTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The components of a type inside a container, in the order in which they were added */
	static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			// Descends into every nested container, depth first, so buttons inside panels or
			// option panes are found as well.
			if (c instanceof Container)
				found.addAll(find((Container) c, type));
		}
		return found;
	}

	static AbstractButton button(Container container, String text) {
		for (AbstractButton b : find(container, AbstractButton.class))
			if (b.getText().equals(text))
				return b;
		throw new AssertionError("No button " + text);
	}

	/** Waits for a shown dialog other than the given one */
	static JDialog shownDialog(Window other) throws InterruptedException {
		// Polls up to 100 times at 100 ms, about ten seconds, before giving up.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isVisible() && w != other)
					return (JDialog) w;
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog shown");
	}

	static Object message(JDialog dialog) {
		return find(dialog, JOptionPane.class).get(0).getMessage();
	}

	@Test
	public void startRunsTheAnonymizerWithTheStoredSettings() throws Exception {
		File out = new File(tmp.getRoot(), "out");
		// The node is cleared first so that values left by earlier runs can't change what Start
		// does.
		Preferences prefs = Preferences.userNodeForPackage(AnonymizerCLI.class);
		prefs.clear();
		prefs.put("data_indir", AnonymizerTest.DATA.getAbsolutePath());
		prefs.put("data_outdir", out.getPath());
		// One hierarchy level, stored as a length plus indexed entries, groups the output by
		// Modality alone, so evil.dcm lands in CT beside ct1.dcm.
		prefs.putInt("length_hier", 1);
		prefs.put("data0_hier", "Modality");

		PrintStream stdout = System.out, stderr = System.err;
		final AnonymizerFrame frame = new AnonymizerFrame();
		try {
			// Redirection replaces System.out and System.err, which is why both are saved first
			// and restored in finally.
			frame.redirectSystemStreams();
			frame.setVisible(true);
			final AbstractButton start = button(frame, "Start");
			final String[] running = new String[1];
			// The click and the read of the label run in one task on the event thread, so the
			// label must already read Stop right after the click.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					start.doClick();
					running[0] = start.getText();
				}
			});
			assertEquals("Stop", running[0]);
			// Waits up to about ten seconds for the button to read Start and be enabled again,
			// which marks the end of the run.
			for (int i = 0; i < 100 && !(start.getText().equals("Start") && start.isEnabled()); i++)
				Thread.sleep(100);
			assertEquals("Start", start.getText());
		} finally {
			System.setOut(stdout);
			System.setErr(stderr);
			frame.dispose();
		}
		assertTrue(new File(out, "CT/ct1.dcm").exists());
		assertTrue(new File(out, "CT/evil.dcm").exists());
		assertTrue(new File(out, "MR/mr1.dcm").exists());
		// The frame's first text area must show DONE once the run has finished.
		assertTrue(find(frame, JTextArea.class).get(0).getText().contains("DONE"));
	}

}
