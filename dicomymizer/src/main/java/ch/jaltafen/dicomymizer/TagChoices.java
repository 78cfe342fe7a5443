package ch.jaltafen.dicomymizer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.dcm4che2.data.Tag;

/**
 * Attribute names offered by the settings dialog (the constant names of Tag)
 *
 */
public class TagChoices implements Callable<String[]> {

	/**
	 * Returns every public field name of Tag. The order is whatever getFields gives.
	 */
	public String[] call() {
		Field[] fields = Tag.class.getFields();
		String[] names = new String[fields.length];
		for (int i = 0; i < fields.length; i++)
			names[i] = fields[i].getName();
		return names;
	}

}
