package com.jaltelix.dzt.accessories;

import java.io.File;

/**
 * File name helpers shared by the file-chooser accessories.
 */
public class Utils {

	/**
	 * @return the lower-case text after the last dot of the name, or null when there is none.
	 */
	public static String getExtension(File f) {
		String ext = null;
		String s = f.getName();
		int i = s.lastIndexOf('.');

		if (i > 0 && i < s.length() - 1) {
			ext = s.substring(i + 1).toLowerCase();
		}
		return ext;
	}
}
