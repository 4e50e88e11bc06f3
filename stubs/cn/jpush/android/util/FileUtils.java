// Stand-in for the JPush Android SDK (not served): file helpers.
package cn.jpush.android.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class FileUtils {
	/** The stream's lines, closing it; those read before an error. */
	public static ArrayList<String> readLines(InputStream in) {
		ArrayList<String> lines = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			try {
				for (String line; (line = reader.readLine()) != null;) {
					lines.add(line);
				}
			} finally {
				reader.close();
			}
		} catch (java.io.IOException e) {
		}
		return lines;
	}
}
