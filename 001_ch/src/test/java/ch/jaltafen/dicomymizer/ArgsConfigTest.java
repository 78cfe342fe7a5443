package ch.jaltafen.dicomymizer;

import static org.junit.Assert.*;

import org.dcm4che2.data.ElementDictionary;
import org.dcm4che2.data.Tag;
import org.junit.Test;

import eu.privizo.argsconfig.ArgsConfig;

public class ArgsConfigTest {

	@Test
	public void savedSettingsAreLoadedAgain() throws Exception {
		AnonymizerCLI cli = new AnonymizerCLI();
		cli.hier = new String[] { "PatientID", "StudyDate_Modality" };
		cli.outdir = "/data/out";
		cli.overwrite = true;
		new ArgsConfig(cli).save();

		AnonymizerCLI loaded = new AnonymizerCLI();
		loaded.indir = "/stale";
		new ArgsConfig(loaded).load();
		assertArrayEquals(cli.hier, loaded.hier);
		assertEquals(0, loaded.anon.length);
		assertEquals("/data/out", loaded.outdir);
		assertNull(loaded.indir);
		assertTrue(loaded.overwrite);
		assertFalse(loaded.links);
	}

	@Test
	public void tagChoicesAreDictionaryNames() throws Exception {
		ElementDictionary dict = ElementDictionary.getDictionary();
		for (String name : new TagChoices().call())
			assertEquals(name, Tag.class.getField(name).getInt(null), dict.tagForName(name));
	}

}
