package com.jaltelix.dzt.viewers;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

 /*
 * ScrollablePicture implements the Scrollable interface. You create it with a BufferedImage, and
 * it knows how to display various sized chunks of the image, depending on the size of the scollpane it's in. Scrolling
 * in larger increments shows more of the picture, not bigger pixels.
 */

public class ScrollablePicture extends JPanel implements Scrollable, MouseMotionListener {

	private BufferedImage img;
    private BufferedImage watermark;
    private boolean showWatermark = false; //watermark feature is turned off

	private int maxUnitIncrement = 1;
	private boolean missingPicture = false;
    //initialize with dummy values to avoid odd startup behavior
	private Rectangle drawHere = new Rectangle(0,0,1,1);

	// protected
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

        // draw image
        g.drawImage(img, 0, 0, null);

        // The last clip is kept so setImage scrolls back to the region last painted.
        drawHere = g.getClipBounds();

        if (showWatermark)
            g.drawImage(SimpleViewer.watermark, drawHere.x + drawHere.width - 210, drawHere.height - 82, null);

    }

    public void ShowWatermark(boolean showHide)
    {
        showWatermark = false;
    }

    public void setImage(BufferedImage i) {
        img = i;
        // The image must be non-null here.
        setBounds(new Rectangle(0,0,img.getWidth(),img.getHeight()));
        moveImage();
    }

    public int getImageWidth() {
		//default width when no image is set
		int retVal = 8193;
		
        if (img != null) retVal = img.getWidth();
        
        return retVal;
    }

	public int getImageHeight() {
		
		int retVal = 1024;
		
		if (img != null) retVal = img.getHeight();
		
		return retVal;
	}
	
	public boolean testImage() {
		boolean retVal = true;
		
		if (img == null) {
			retVal = false;
		}
		
		return retVal; 
	}
		
	public ScrollablePicture(BufferedImage i, double m) {
		
        // A null image is replaced by a blank 10000 by 500 image, and missingPicture keeps the
        // preferred size at that.
        if (i == null)
        {
            System.out.println("ScrollablePicture: attempting to workaround null image");
            img = new BufferedImage(10000, 500, BufferedImage.TYPE_INT_ARGB);
            missingPicture = true;
            setOpaque(true);
            setBackground(Color.white);
        }
        else
        {
            img = i;
        }

        // Truncated to int; it must not be 0, because the unit increment divides by it.
        maxUnitIncrement = (int)m;

        System.out.println("getBounds().width" + getBounds().width);

 		setAutoscrolls(true);
 		addMouseMotionListener(this);
 		repaint();
	}
	
	private void syncToOscope(int x, int y) {
		SimpleViewer.viewParams.setScanAndSample(x, y);
		
		// grab a cross section of image and ship to oscilloscope panel
		int[] scanIsh = new int[img.getHeight()+6]; //some extra space for trailing marker values
		int scanNum = SimpleViewer.viewParams.getScanAsScan();
		for (int i=0; i<img.getHeight(); i++) {
			scanIsh[i] = img.getRGB(scanNum,i);
		}
		
		//fixed marker values in the extra space of scanIsh
		scanIsh[img.getHeight()] = 128;
		scanIsh[img.getHeight()+1] = 128;
		scanIsh[img.getHeight()+2] = 255;
		scanIsh[img.getHeight()+3] = 0;
		scanIsh[img.getHeight()+4] = 128;
		scanIsh[img.getHeight()+5] = 128;
		
		if (SSMiniViewer.showOscope)
			SSMiniViewer.setTrace(scanIsh, y);
		
		SSMiniViewer.setDepthLbl(SimpleViewer.viewParams.getScanAsDist(), SimpleViewer.viewParams.getSampleAsDepth(), SimpleViewer.viewParams.getSampleAsTime(), SimpleViewer.viewParams.getIsMetric());
	}
	
	// MouseMotionListener methods
	public void mouseMoved(MouseEvent e) {
		syncToOscope(e.getX(), e.getY());
	}
	
	public void mouseDragged(MouseEvent e) {
		syncToOscope(e.getX(), e.getY());
		// A 1x1 rectangle at the pointer is scrolled into view, so dragging past the edge scrolls
		// the picture.
		drawHere = new Rectangle(e.getX(), e.getY(), 1, 1);
		moveImage();
	}

	private void moveImage() {
		scrollRectToVisible( drawHere );
		repaint();
	}

	public Dimension getPreferredSize() {
		if (missingPicture){
			return new Dimension(10000,500);
		} else {
		return new Dimension(img.getWidth(),img.getHeight());
		}
	}
	
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}
	
	/**
	 * With maxUnitIncrement 10 at position 23, scrolling back moves 3 and forward moves 7; at
	 * position 20, back moves a full 10.
	 */
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		//Get the current position.
		int currentPosition = 0;
		if (orientation == SwingConstants.HORIZONTAL) {
			currentPosition = visibleRect.x;
		} else {
			currentPosition = visibleRect.y;
		}
		
		//Return the number of pixels between currentPosition and the nearest tick mark.
		if (direction < 0) {
			int newPosition = currentPosition - (currentPosition / maxUnitIncrement) * maxUnitIncrement;
			return (newPosition == 0) ? maxUnitIncrement : newPosition;
		} else {
			return ((currentPosition / maxUnitIncrement) + 1) * maxUnitIncrement - currentPosition;
		}
	}
	
	/**
	 * A block scroll keeps one unit of the previous view visible.
	 */
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		if (orientation == SwingConstants.HORIZONTAL) {
			return visibleRect.width - maxUnitIncrement;
		} else {
			return visibleRect.height - maxUnitIncrement;
		}
	}
	
	/**
	 * Returning false keeps the picture at its own size inside the viewport, so it scrolls instead
	 * of stretching.
	 */
	public boolean getScrollableTracksViewportWidth() { return false; }
	public boolean getScrollableTracksViewportHeight() { return false; }
	public void setMaxUnitIncrement(int pixels) { maxUnitIncrement = pixels; }

}
