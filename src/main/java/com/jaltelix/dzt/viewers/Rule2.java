/*
 * Draws a ruler, either horizontal along scans or vertical along depth, into an offscreen image
 * and copies the visible part on each paint. Each setter stores its input and calls
 * setIncrementAndUnits. That method picks the pixel spacing of major ticks, the unit name and the
 * label step. For vertical rulers it derives pixels per unit from samples per scan, the scale
 * factor and a maximum depth computed from time range and dielectric. setImage reads these values,
 * and vertical rulers also take their tick positions from SimpleViewer.viewParams.
 */
package com.jaltelix.dzt.viewers;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class Rule2 extends JComponentWithDefaults {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    /**
     * Thickness in pixels of the ruler strip; the drawing code hangs ticks from coordinate 39,
     * just inside this 40-pixel edge.
     */
    public static final int SIZE = 40;

    /**
     * Pixels per sample along the vertical ruler, multiplied by samplesPerScan to get its length;
     * 2.0 unless changed.
     */
    private double scaleFactor;
    /**
     * Pixels per distance unit (meter or foot, per isMetric); converted when the unit flag changes
     * and recomputed outright for vertical rulers.
     */
    private double scansPerUnit;
    private String unitName;
    /**
     * Distance each horizontal major tick stands for, multiplied by the tick index to form its
     * label.
     */
    private int unitFactor;
    private boolean isMetric;
    private int orientation;
    /**
     * Pixel spacing between horizontal major ticks.
     */
    private double increment = 1;
    private int samplesPerScan;

    private double range, diel;

    private BufferedImage bi;
    /**
     * Order of magnitude that picks the vertical unit name and tick grouping.
     */
    private int level;

    public Rule2(int orientation, boolean isMetric) {
        scaleFactor = 2.0;
        this.orientation = orientation;
        setIsMetric(isMetric);

        // Defaults give a maximum depth of about 0.474 (0.2998 / √10 × 5) until setRange or
        // setDiel is called.
        range = 10;
        diel = 10;

        setIncrementAndUnits();
        bi = null;
    }

    public void setScaleFactor(double scaleFactor)
    {
        this.scaleFactor = scaleFactor;
    }

    /**
     * The value is given in the units that isMetric names, so it is stored after the unit switch.
     */
    public void setScansPerUnit(double scansPerUnit, boolean isMetric)
    {
        setIsMetric(isMetric);
        this.scansPerUnit = scansPerUnit;
        // For vertical rulers the recompute here overwrites the value just stored with one derived
        // from depth.
        setIncrementAndUnits();
    }

    public void setDiel(double dielectric) {
        diel = dielectric;
        setIncrementAndUnits();
    }
    public void setRange(double timeRange) {
        range = timeRange;
        setIncrementAndUnits();
    }

    public void setSamplePerScan(int sps) {
        samplesPerScan = sps;
        setIncrementAndUnits();
        // Preferred height becomes one pixel per sample, e.g. 512 samples give a 40 × 512 ruler.
        setPreferredHeight(sps);
    }

    /**
     * Depth = 0.299792458 / √diel × range / 2; e.g. range 40, diel 4 gives 0.1499 × 20 ≈ 3.0.
     */
    private double maxDepthFromRangeAndDiel() {
        return ((0.299792458 / Math.sqrt(diel)) * (range / 2.0));
    }

    public void setIsMetric(boolean isMetric) {
        // Only a real change of unit converts scansPerUnit, so repeated calls with the same flag
        // don't scale it twice; e.g. 100 per foot becomes about 328.1 per meter.
        if (this.isMetric != isMetric) {
            this.isMetric = isMetric;
            if (isMetric) {
                //convert SPU to metric
                scansPerUnit = scansPerUnit / 0.3048;
            } else {
                scansPerUnit = scansPerUnit * 0.3048;
            }
        }
        // Runs even without a unit change, so calling this also refreshes increments and repaints.
        setIncrementAndUnits();
        repaint();
    }

    private void setIncrementAndUnits()
    {
        double totalDepthM = maxDepthFromRangeAndDiel();

        if (isMetric == true) {
            // Vertical metric: pixels per meter of depth, e.g. scaleFactor 2, 512 samples and
            // 0.474 m give about 2160.
            if (orientation == VERTICAL) {
                //height/depth
                scansPerUnit = (scaleFactor * samplesPerScan) / totalDepthM;

                //gives the level for the major scale markings
                level = (int) Math.log10(totalDepthM*10);
                // level is the truncated log10 of depth × 10, so any depth between 0.01 and 1 m
                // gives 0 ("cm"), and 5 m gives (int)log10(50) = 1 ("m").
                unitName = (level==0)?"cm":"m";
            } else {

                // e.g. 150 pixels per meter puts a tick every 30 pixels labelled in 20 cm steps,
                // 50 gives one tick per meter, and 10 gives one every 100 pixels for 10 m.
                if (scansPerUnit > 100) {
                    increment = scansPerUnit / 5; //mark every 20 cm
                    unitName="cm";
                    unitFactor = 20;
                }
                else if (scansPerUnit > 20) {
                    increment = scansPerUnit; //m
                    unitName="m";
                    unitFactor=1;
                }
                else {
                    increment = scansPerUnit * 10; //every 10 m
                    unitName="m";
                    unitFactor=10;
                }
            }

        } else {
            if (orientation == VERTICAL) {
                totalDepthM = totalDepthM / 0.3048;         //convert to feet

                //height/depth
                scansPerUnit = (scaleFactor * samplesPerScan ) / totalDepthM;

                level = 1;
                // Depth in feet picks the level: up to 3 ft gives 1 (inches), up to 15 ft gives 2,
                // deeper gives 3; setImage maps these to tick groupings 1, 6 and 12.
                if (totalDepthM <= 3) {
                    unitName = "in"; //less than 3
                } else if (totalDepthM <= 15) { //up to 15 feet
                    unitName = "ft";
                    level=2;
                } else { //deeper than 15 feet
                    unitName = "ft";
                    level=3;
                }

            } else {

                // A foot divided by 6 is 2 inches, so 240 pixels per foot gives ticks every 40
                // pixels labelled 2, 4, 6.
                if (scansPerUnit > 180) {  //mark every 2 inches
                    increment = scansPerUnit / 6;
                    unitName="in";
                    unitFactor = 2;
                }
                else if (scansPerUnit > 12) {
                    increment = scansPerUnit * 2; //every 2 ft
                    unitName="ft";
                    unitFactor=2;
                }
                else {
                    increment = scansPerUnit * 20; //every 20 ft
                    unitName="ft";
                    unitFactor=20;
                }

            }
        }
    }

    /**
     * Coarser variant: metric rulers above 100 pixels per meter get 10 cm steps unless horizontal,
     * imperial ones get 2-inch or 1-foot steps, and a zero increment falls back to 1920 pixels.
     */
    private void setIncrementAndUnits2()
    {
        if (isMetric == true) {
            if (orientation == VERTICAL)
                //height/depth
                scansPerUnit = (scaleFactor * samplesPerScan) / maxDepthFromRangeAndDiel();

            if (scansPerUnit > 100 && orientation == HORIZONTAL) {
                increment = scansPerUnit / 5; //mark every 20 cm
                unitName="cm";
                unitFactor = 20;
            }
            else if (scansPerUnit > 100) {
                increment = scansPerUnit / 10; //mark every 10 cm
                unitName="cm";
                unitFactor = 10;
            }
            else {
                increment = scansPerUnit;
                unitName="m";
                unitFactor = 1;
            }

        } else {
            if (orientation == VERTICAL)
                //height/depth
                scansPerUnit = (scaleFactor * samplesPerScan) / (maxDepthFromRangeAndDiel() / 0.3048);

            if (scansPerUnit > 180) {
                increment = scansPerUnit / 6;
                unitName="in";
                unitFactor = 2;
            }

            else {
                increment = scansPerUnit;
                unitName="ft";
                unitFactor = 1;
            }

        }

        if (increment == 0) {
            increment = 1920;
        }

    }

    public boolean	isMetric() { return isMetric; }
    public double getIncrement() { return increment; }

    public void setPreferredHeight(int ph) {
        setPreferredSize(new Dimension(SIZE,ph));
    }

    public void setPreferredWidth(int pw) {
        setPreferredSize(new Dimension(pw,SIZE));
    }

    /**
     * Re-renders on each call, so the image reflects the latest setter values.
     */
    public BufferedImage getImage() {
        setImage();
        return bi;
    }

    private void setImage() {

        int end = 0;
        int tickLength = 0;
        String text = null;
        int width=SIZE, height=SIZE;

		// Horizontal rulers are 32772 × 40 pixels, vertical ones 40 × 1200; end is the drawing
		// limit along the ruler.
		if (orientation == HORIZONTAL) {
			width = 32772;
            end = width;
        }
		else {
            height = 1200;
            end = height;
        }

        bi = new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bi.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g.setColor(BACKGROUNDCOLOR);
        g.fillRect(0, 0, width, height);

        g.setFont(BIGFONT);
        g.setColor(TEXTCOLOR);

        text = null;
        tickLength = 14; //std major tick-mark length
        int start = 0;

        // start is 0, so countDbl, countInt and remainder all begin at 0 and the first major tick
        // lands at pixel 0.
        double countDbl = start; //double version for drawing to subpixel locations
        int countInt = (int)(start / increment);
        double remainder = ((start/increment) - countInt);

        countDbl -= (remainder * increment);
        int spacer = 20; //space between tick marks (pixels)

        if (orientation == VERTICAL)
        {
            // magnitude = 10^level selects metric tick positions; the imperial branch below
            // replaces ticks with groupings of 1, 6 or 12.
            int magnitude = (int)Math.pow(10, level);
            int[] ticks = SimpleViewer.viewParams.getTickLocations(magnitude);

            // Every incLine-th tick position gets a short mark, and every incText-th gets a long
            // mark labelled q × incText2.
            int incLine = 1, incText = 4;
            double incText2 = 1;

            if (isMetric) {
                incLine = 2;
                incText = 10;

                if (level == 0) {//cm
                    incText2 = 1;
                } else if (level == 1) {   //m
                    // e.g. metric level 1: q=10 is labelled 1 and q=20 is labelled 2.
                    incText2 = 0.1;    //0.1 to get dm units
                } else if (level == 2) {
                    incText2 = 1;
                } else if (level == 3) {
                    incText2 = 10;
                }
            }
            else { //imperial
                if (level == 1) {
                    ticks = SimpleViewer.viewParams.getTickLocations(1);
                    incText2 = 1;
                } else if (level == 2) {
                    ticks = SimpleViewer.viewParams.getTickLocations(6);
                    incLine = 1;
                    incText = 2;
                    // e.g. q=2 gives (int)1.00008 = 1, and q=4 gives 2.
                    incText2 = 0.50004;
                } else if (level == 3) {
                    ticks = SimpleViewer.viewParams.getTickLocations(12);
                    incLine = 2;
                    incText = 10;
                    incText2 = 1;
                }
            }
            //draw minor tick markers
            for (int q=incLine; q<ticks.length; q+=incLine) {
                g.drawLine(39,ticks[q],40-tickLength/2,ticks[q]);
            }

            //draw major tick markers with labels
            for (int q=incText; q<ticks.length-1; q+=incText) {
                // Labelled marks stop before the last entry of ticks, which gets at most a short
                // mark.
                g.drawLine(39,ticks[q],40-tickLength,ticks[q]);
                g.drawString(""+(int)(q*incText2),5,ticks[q]+3);
            }
        } else {
            //draw major tick markers
            while (countDbl <  end) {

                // The tick at 0 gets no number; with increment 30 and unitFactor 20, "20" goes at
                // x=30 and "40" at x=60.
                if (countInt > 0) {
                    text = Integer.toString(countInt*unitFactor);
                }

                g.drawLine((int)countDbl,39,(int)countDbl,40-tickLength-1);

                // Half-ticks and labels appear only when majors are more than 20 pixels apart;
                // quarter-ticks need more than 40 pixels and imperial units.
                if (increment > spacer) {
                    g.drawLine((int)countDbl + (int)(2*increment/4),39,(int)countDbl + (int)(2*increment/4),40-tickLength+1);

                    if (increment > spacer*2 && !isMetric) {
                        g.drawLine((int)countDbl + (int)(3*increment/4),39,(int)countDbl + (int)(3*increment/4),40-tickLength+3);

                        g.drawLine((int)countDbl + (int)(1*increment/4),39,(int)countDbl + (int)(1*increment/4),40-tickLength+3);

                    }

                    if (text != null) {
                        g.drawString(text,(int)countDbl-7,21);
                    }
                }

                countDbl += increment;
                countInt++;
            }
        }
        //draw units (m, cm, ft, in, etc)
        text = "" + (Integer.toString(0)+unitName);
        tickLength = 10;

		// The origin is labelled with 0 and the unit, such as "0cm" or "0ft".
		if (orientation == HORIZONTAL) {
			g.drawLine(0,39,0,40-tickLength-1);
			g.drawString(text,2,21);
		}
		else { //vertical
            // Clears the top 10 pixel rows so the origin label doesn't overlap tick marks there.
            g.setColor(BACKGROUNDCOLOR);
            g.fillRect(0, 0, SIZE, 10);
            g.setColor(TEXTCOLOR);

            g.drawLine(39,0,40-tickLength-3,0);
            g.drawString(text,4,16);
        }
        g.dispose();
    }

    protected void paintComponent(Graphics g) {
        // The whole ruler is re-rendered on every paint and only the clip rectangle is copied; the
        // clip must lie inside the image, since getSubimage rejects regions beyond its bounds.
        setImage();

        Rectangle drawHere = g.getClipBounds();

        g.setColor(BACKGROUNDCOLOR);
        g.fillRect(drawHere.x, drawHere.y, drawHere.width, drawHere.height);

        g.drawImage(bi.getSubimage(drawHere.x,drawHere.y,drawHere.width,drawHere.height), drawHere.x, drawHere.y, drawHere.width, drawHere.height, null);
    }
}
