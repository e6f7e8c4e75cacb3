package com.jaltelix.dzt.accessories;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File-chooser filter that lists folders and .dzt radar files.
 */
public class ImageFilter extends FileFilter {

	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		return "dzt".equals(Utils.getExtension(f));
	}

	@Override
	public String getDescription() {
		return "DZT radar files (*.dzt)";
	}
}
