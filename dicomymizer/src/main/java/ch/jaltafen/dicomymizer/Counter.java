/*
 * Counts how many files share each combination of values for a list of tags. Tag names come one
 * per line from the file named by the first argument, file paths come one per line from the second
 * argument's file or from standard input, and the final map from value lists to counts is printed
 * to standard output.
 */
package ch.jaltafen.dicomymizer;

import com.google.common.base.Charsets;
import com.google.common.io.Files;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.ElementDictionary;
import org.dcm4che2.io.DicomInputStream;

public class Counter {

	public static void main(String[] args) throws IOException {

		if (args.length < 1) {
			System.out.println("Usage: counter tagsList [filesList]");
			return;
		}

		ElementDictionary dict = ElementDictionary.getDictionary();
		List<String> tagNames = Files.readLines(new File(args[0]), Charsets.UTF_8);

		int tags[] = new int[tagNames.size()];

		int i = 0;
		for (String s : tagNames)
			tags[i++] = dict.tagForName(s);

		InputStream is;

		if (args.length > 1)
			is = new FileInputStream(args[1]);
		else
			is = System.in;

		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);

		Map<List<String>, Integer> map = new HashMap<List<String>, Integer>();

		while (true) {
			String fileName = br.readLine();
			if (fileName == null)
				break;

			// Progress goes to standard error so that standard output holds only the result.
			System.err.println(fileName);

			DicomInputStream dis = new DicomInputStream(new File(fileName));
			DicomObject dcm = dis.readDicomObject();

			// Values are stored in tag order and LinkedList compares by content, so equal value
			// lists share one key; e.g. two files with values M and MR yield {[M, MR]=2}.
			List<String> k = new LinkedList<String>();

			for (int t : tags)
				k.add(dcm.getString(t));

			Integer v = map.get(k);
			if (v == null)
				map.put(k, 1);
			else
				map.put(k, v + 1);

			dis.close();

		}

		System.out.println(map);

	}

}
