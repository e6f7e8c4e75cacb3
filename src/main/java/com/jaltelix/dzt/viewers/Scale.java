/*
 * Abstract base for scale strips: a subclass's setImage must fill bi, and paintComponent calls it
 * first. It then paints the background and copies only the clipped region of bi onto the screen.
 * The tick, zoom and range fields are left for subclasses to use.
 */
package com.jaltelix.dzt.viewers;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public abstract class Scale extends JComponentWithDefaults  {

	public static final int SIZE = 40;
	public static final int TICK_LENGTH = 10;

	protected int unitsPerMajorTick;
	protected int unitsPerMinorTick;
	protected int unitsPerLabel;
	protected int zoom;
	protected long start;
	protected long end;

	protected BufferedImage bi;

	// PROTECTED METHODS
	protected abstract void setImage();

	protected void paintComponent(Graphics g) {
		setImage();
		
		Rectangle drawHere = g.getClipBounds();
		
		g.setColor(BACKGROUNDCOLOR);
		g.fillRect(drawHere.x, drawHere.y, drawHere.width, drawHere.height);
		
		g.drawImage(bi.getSubimage(drawHere.x,drawHere.y,drawHere.width,drawHere.height), drawHere.x, drawHere.y, 
				drawHere.width, drawHere.height, null);
	}
}
