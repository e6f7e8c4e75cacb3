/*
 * Gives a JFileChooser its .dzt type labels and thumbnail icons, and leaves names, descriptions
 * and traversal to the look-and-feel. getIcon reads a path-keyed cache and builds through addIcon
 * on a miss, and addIcon also guards the cache against low heap.
 */
package com.jaltelix.dzt.accessories;

import com.jaltelix.dzt.framework.DztFileInfo;
import com.jaltelix.dzt.framework.DztHistogram;

import java.io.File;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileView;

public class ImageFileView extends FileView {
	private HashMap<String, Icon> iconList = new HashMap<String, Icon>();
	/**
	 * Counts consecutive low-memory calls to addIcon; once it reaches 25, getIcon builds no more
	 * icons.
	 */
	private int count = 0;	
	public ImageFileView(){
	}

	@Override
	public String getName(File f) {
		return null; // let the L&F FileView figure this out
	}

	@Override
	public String getDescription(File f) {
		return null; // let the L&F FileView figure this out	
	}

	@Override
	public Boolean isTraversable(File f) {
		return null; // let the L&F FileView figure this out
	}

	@Override
	public String getTypeDescription(File f) {
		String extension = Utils.getExtension(f);
		String type = null;
		DztFileInfo dzt;

		if (extension != null && extension.equals("dzt")) {
			dzt = new DztFileInfo(f);
			try{
				// Only a header length of 1024 gets a unit label; any other length returns null,
				// and a read failure falls back to the generic label.
				if( dzt.getHead().getHeaderLength() == 1024 ){	
					if( dzt.hasEnglishUnits() ){
						type = "DZT english";
					}else{
						type = "DZT metric";
					}
				}
			}catch(Exception xe){
				System.out.print(xe.toString());
				type = "DZT Image";
			}
		}
		return type;
	}

	private Icon lookUpIcon(File fileName) {
		return iconList.get(fileName.getPath());
	}

	private Icon addIcon(File f) {
		Icon icon = null;
		String extension = Utils.getExtension(f);
		ImageIcon tmpIcon = null;

		if (extension != null && extension.equals("dzt") ) {
			try {

			DztFileInfo dzt = new DztFileInfo(f);
			long fileLength = dzt.length();
			// An empty file gets a null icon, which is still cached but reads back as a miss, so
			// it is rebuilt on the next request.
			if (fileLength==0){
				icon = null;
			} else{					
				DztHistogram hist = new DztHistogram(dzt, 8);
			
				tmpIcon = new ImageIcon(dzt.toImage2(0, 256, 4, true, hist, false, true, 16, 0));

				icon = new ImageIcon(tmpIcon.getImage().getScaledInstance(64, 32 , java.awt.Image.SCALE_FAST));
			
				Performance.printlnMetric(f.getName());	
			}
			} catch (Exception badFile) {
				System.out.print(badFile.toString());
			}
		}

		// Drop the cache when memory runs low; stop loading after repeated shortages
		long freeMem = Runtime.getRuntime().freeMemory();
		// Under 1,000,000 free bytes the whole cache is dropped and nothing is stored; a
		// successful store resets the shortage counter.
		if (freeMem<1000000){
			count++;
			iconList.clear();
		}else{
			iconList.put(f.getPath(), icon);
			count = 0;
		}

		return icon;
	}

	@Override
	public Icon getIcon(File f) {
		Icon icon = lookUpIcon(f);
		if (icon == null) {
			if (count < 25) {
				icon = addIcon(f);
			}
		}
		return icon;
	}


}
