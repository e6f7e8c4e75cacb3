/*
 * Draws a preview of the chooser's selected .dzt file in a 512 by 256 accessory. propertyChange
 * records the selected file and clears the old thumbnail, and loadImage renders and scales a new
 * one. paintComponent rebuilds the thumbnail whenever it is null, then centres it.
 */
package com.jaltelix.dzt.accessories;

import com.jaltelix.dzt.framework.DztFileInfo;
import com.jaltelix.dzt.framework.DztHistogram;

import java.awt.Dimension;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

public class ImagePreview  extends JComponent implements PropertyChangeListener{
	private  ImageIcon thumbnail = null;
	private  File file = null;
	private  Dimension size = new Dimension(512, 256);

	public ImagePreview(JFileChooser fc) {
		setPreferredSize(size);
		fc.addPropertyChangeListener(this);
	}

	public ImagePreview() {
		setPreferredSize(size);
	}

	/**
	 * @return the size
	 */
	@Override
	public Dimension getPreferredSize() {
		return size;
	}

	/** Loads a preview image from the given file, or from the current file if none is given.	 */
	public void loadImage(File fileOutside, int startScan, int lengthPix, boolean autoGain, boolean autoSurface, boolean showSlice, int sliceThreshold, int sliceType){

		DztFileInfo dzt=null;

		// A null argument keeps the file last chosen, so the chooser paths pass null to reuse what
		// propertyChange stored.
		if (fileOutside!=null){
			file = fileOutside;
		}

		if (file==null) {
			thumbnail = null;
		}else if( "dzt".equals(Utils.getExtension(file)) ){

			dzt = new DztFileInfo(file);
			int	length = 1024;
			int	start = 0;
			int	skip = 1;

			// A length below 1 means the whole file, so 0 renders every scan; a start of 0 or less
			// begins at scan 0.
			if( lengthPix < 1 ){
				length = (int) dzt.getFileLengthInScans();
			}else{
				length = lengthPix;
			}

			if( startScan > 0 ){
				start = startScan;
			}

			size = new Dimension(512, 256);

			if (showSlice){
				ImageIcon tmpIcon = new ImageIcon(dzt.toSliceArray2(0, 2, 241, 13, 1, sliceThreshold, sliceType));
				// The slice image is doubled in each dimension rather than fitted to the component
				// size.
				thumbnail = new ImageIcon(tmpIcon.getImage().getScaledInstance(tmpIcon.getIconWidth()*2, tmpIcon.getIconHeight()*2, java.awt.Image.SCALE_DEFAULT));
			}else{
				DztHistogram hist = new DztHistogram(dzt, 128);
				ImageIcon tmpIcon = new ImageIcon(dzt.toImage2(start, length, skip, true, hist, autoSurface, autoGain, 16, 0));
				thumbnail = new ImageIcon(tmpIcon.getImage().getScaledInstance(size.width, size.height, java.awt.Image.SCALE_DEFAULT));

			}

		}
	}

	/** Listens for directory and file selection changes in the FileChooser object	 */
	@Override
	public void propertyChange(PropertyChangeEvent e){
		boolean update = false;
		String prop = e.getPropertyName();

		// Cleared on every event, so a file that is not .dzt leaves nothing to draw.
		thumbnail = null;
		
		//If the directory changed, don't show an image.
		if(JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(prop)){
			file = null;
			update = true;
		}else if("SelectedFileChangedProperty".equals(prop)){
			file = (File) e.getNewValue();
			update = true;
		} 

		// Update the preview accordingly.
		if (update){
			// Below 5,000,000 free bytes neither loading nor repaint happens, which leaves the
			// cleared thumbnail for paintComponent to rebuild on a later paint.
			if (Runtime.getRuntime().freeMemory()>5000000){
				if (isShowing()) {
					loadImage(null, 0, 0, true, false, false, 0, 0);
				}

				repaint();
			}
		}
	}

	@Override
	protected void paintComponent(Graphics g){
		if(thumbnail == null){
			loadImage(null, 0, 0, true, false, false, 0, 0);
		}
		if (thumbnail != null) {
			int x = getWidth()/2 - thumbnail.getIconWidth()/2;
			int y = getHeight()/2 - thumbnail.getIconHeight()/2;
			// The clamps pin an image larger than the component to its top-left corner.
			if(y < 0){ y = 0; }
			if(x < 0){ x = 0; }
			thumbnail.paintIcon(this, g, x, y);
		}
	}
}
