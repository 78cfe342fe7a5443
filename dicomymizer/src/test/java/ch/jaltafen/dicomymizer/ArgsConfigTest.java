/*
 * Exercises ArgsConfig, which saves an object's @Argument fields to preferences, loads them back
 * and edits them in a setup dialog. Saving and then loading an AnonymizerCLI shows that a field
 * saved as null comes back as null and replaces what the loading object held. Clearing the
 * preference node shows that load leaves defaults alone when nothing is stored. The dialog test
 * runs showDialog on its own thread and drives the dialog from the test thread. The last test
 * checks that each Tag constant name offered by TagChoices maps back to the same tag in the
 * element dictionary.
 */
package ch.jaltafen.dicomymizer;

import static org.junit.Assert.*;

import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.dcm4che2.data.ElementDictionary;
import org.dcm4che2.data.Tag;
import org.junit.Test;

import com.sampullara.cli.Argument;

import eu.privizo.argsconfig.ArgsConfig;

public class ArgsConfigTest {

	/**
	 * These arguments have no names, so their keys fall back to the field names; the int field
	 * fails when its text is not a number.
	 */
	static class Unnamed {
		@Argument(description = "First")
		String first;
		@Argument(description = "Second")
		String second;
		@Argument(description = "Count")
		int count;
	}

	@Test
	public void savedSettingsAreLoadedAgain() throws Exception {
		AnonymizerCLI cli = new AnonymizerCLI();
		cli.hier = new String[] { "PatientID", "StudyDate_Modality" };
		cli.outdir = "/data/out";
		cli.overwrite = true;
		new ArgsConfig(cli).save();

		AnonymizerCLI loaded = new AnonymizerCLI();
		// Set before loading to show that a saved null replaces it.
		loaded.indir = "/stale";
		new ArgsConfig(loaded).load();
		assertArrayEquals(cli.hier, loaded.hier);
		assertEquals(0, loaded.anon.length);
		assertEquals("/data/out", loaded.outdir);
		assertNull(loaded.indir);
		assertTrue(loaded.overwrite);
		assertFalse(loaded.links);

		// Clearing the node removes what the first part saved.
		Preferences.userNodeForPackage(AnonymizerCLI.class).clear();
		loaded = new AnonymizerCLI();
		loaded.outdir = "/default";
		new ArgsConfig(loaded).load(); // nothing saved yet: the defaults stay
		assertEquals("/default", loaded.outdir);
		assertNull(loaded.hier);
	}

	@Test
	public void argumentsWithoutNameAreSavedUnderTheFieldName() throws Exception {
		Unnamed cli = new Unnamed();
		cli.first = "one";
		cli.second = "two";
		new ArgsConfig(cli).save();

		Unnamed loaded = new Unnamed();
		new ArgsConfig(loaded).load();
		assertEquals("one", loaded.first);
		assertEquals("two", loaded.second);
	}

	@Test
	public void okWithAValueThatCannotBeSetShowsTheError() throws Exception {
		final ArgsConfig ac = new ArgsConfig(new Unnamed());
		ac.addGroup("default", "Default");
		// showDialog blocks until the dialog closes, so it gets its own thread while this one
		// drives the dialog.
		Thread shown = new Thread() {
			public void run() {
				try {
					ac.showDialog(null, "Setup");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		shown.start();
		final JDialog setup = AnonymizerFrameTest.shownDialog(null);
		// Fields appear in declaration order, and empty text can't be parsed as an int.
		AnonymizerFrameTest.find(setup, JTextField.class).get(2).setText(""); // Count, an int
		// OK is clicked later on the event thread, which leaves this thread free to wait for the
		// error dialog that the click opens.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				AnonymizerFrameTest.button(setup, "OK").doClick();
			}
		});
		JDialog error = AnonymizerFrameTest.shownDialog(setup);
		assertTrue(AnonymizerFrameTest.message(error).toString().startsWith("java.lang.IllegalArgumentException"));
		AnonymizerFrameTest.button(error, "OK").doClick();
		// After the error, the setup dialog stays open for another try.
		assertTrue(setup.isVisible());
		AnonymizerFrameTest.button(setup, "Cancel").doClick();
		shown.join(10000);
		// Closing with Cancel leaves the config unconfirmed.
		assertFalse(ac.isConfirmed());
	}

	@Test
	public void tagChoicesAreDictionaryNames() throws Exception {
		ElementDictionary dict = ElementDictionary.getDictionary();
		// tagForName throws for an unknown name, so the loop also fails on any constant that is
		// not a dictionary keyword.
		for (String name : new TagChoices().call())
			assertEquals(name, Tag.class.getField(name).getInt(null), dict.tagForName(name));
	}

}
