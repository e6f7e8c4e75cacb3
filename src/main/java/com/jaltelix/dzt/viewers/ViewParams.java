/*
 * Holds the parameters that drive ruler scales and cursor readouts: dielectric, time range,
 * samples per scan, an offset chosen by antenna name, the units, and scans per meter and per foot.
 * setViewParamsFromHeader loads them from a Header and pushes them into a DztDepthTable, which
 * does the sample-to-depth conversion and tick placement. The dielectric and unit setters also
 * forward to that table so that it stays in step with the fields. setScanAndSample stores a cursor
 * position, which the getScanAs and getSampleAs methods convert into distance, depth or time.
 */
package com.jaltelix.dzt.viewers;

import com.jaltelix.dzt.framework.DztDepthTable;
import com.jaltelix.dzt.framework.Header;

public class ViewParams
{

    private double diel = 1.0;
    private double range = 5; // in ns, used to calculate ruler units
    private int samples = 256; // samples per scan
    private double biStaticOffset = .1;
    private boolean isMetric = true;
    private int sampleMultiplier = 1;
    private double scansPerMeter = 1000.0;
    private double scansPerFoot = 1000.0;

    // the below are in scans, or the pixels in view
    private int scanNo, sampleNo;

    /**
     * Field initializers run in order, so the defaults above are already set when this runs; any
     * later change must go through its setters or depth and tick results go stale.
     */
    private DztDepthTable depthInfo = new DztDepthTable(samples, diel, range, biStaticOffset, isMetric, sampleMultiplier);

    private long imageWidth;

    public ViewParams()
    {
    }

    public void setViewParamsFromHeader(Header head)
    {
        diel = head.getDielConstant();
        range = head.getTimeRange();
        samples = head.getSamplesPerScan();

        // The padded name is trimmed and compared ignoring case; any other antenna name takes
        // the default of .1.
        String antName = head.getAntennaName().trim().toUpperCase();
                if(antName.equals("400MHZ"))
                    biStaticOffset = 15.0;
                else if(antName.equals("270MHZ"))
                    biStaticOffset = 22.5;
                else if(antName.equals("200MHZ"))
                    biStaticOffset = 30.0;
                else
                    biStaticOffset = .1;

        // a whole number of scans per meter indicates metric units
        float temp = head.getScansPerMeter() - (int) (head.getScansPerMeter());
        // For example, 1000.0 scans per meter leaves a fraction of 0 and gives metric, while 39.37
        // leaves 0.37 and gives feet.
        if (temp <= .01)
            isMetric = true;
        else
            isMetric = false;
        // Any other sample width takes a multiplier of 1.
        if (head.getBitsPerSamp() == 32)
            sampleMultiplier = 2;
        else
            sampleMultiplier = 1;
        // Both rates are stored whatever the units; getScansPerUnit and getScanAsDist pick one at
        // read time.
        scansPerMeter = head.getScansPerMeter();
        scansPerFoot = head.getScansPerFoot();

        depthInfo.setDiel(diel);
        depthInfo.setMetric(isMetric);
        depthInfo.setRange(range);
        depthInfo.setSamples(samples, sampleMultiplier);
        depthInfo.setBiStaticOffset(biStaticOffset);

    }

    /**
     * Tick positions come from the depth table in centimetres or inches, according to the current
     * units.
     */
    public int[] getTickLocations(int minorUnitsPerTick)
    {
        return depthInfo.getTickLocationsCmIn(minorUnitsPerTick, isMetric);
    }

    public void setImageWidth(long width)
    {
        imageWidth = width;
    }

    public long getImageWidth()
    {
        return imageWidth;
    }

    public void setDielectric(double diel)
    {
        this.diel = diel;
        depthInfo.setDiel(diel);
    }

    /**
     * Unit changes have to reach the depth table as well, otherwise depths and ticks stay in the
     * old units.
     */
    public void setMetric(boolean isMetric)
    {
        this.isMetric = isMetric;
        depthInfo.setMetric(isMetric);
    }

    public boolean getIsMetric()
    {
        return isMetric;
    }

    public int getSamplesPerScan()
    {
        return samples;
    }



    public void setScanAndSample(int scanNumX, int sampleNumY)
    {     // x is scans on the horizontal axis.
        scanNo = scanNumX;
        sampleNo = sampleNumY;
    }

    public int getScanAsScan()
    {
        return scanNo;
    }

    /**
     * Scan 500 at 1000 scans per meter gives 0.5 meters.
     */
    public double getScanAsDist()
    {
        if (isMetric)
            return scanNo / scansPerMeter;
        else
            return scanNo / scansPerFoot;
    }

    public int getSampleAsSample()
    {
        return sampleNo;
    }

    public double getSampleAsDepth()
    {
        return depthInfo.getDepthAtSample(sampleNo);
    }
    public double getSampleAsDepth(int pixY)
    {
        return depthInfo.getDepthAtSample(pixY);
    }

    /**
     * The time per sample is the range divided by the total sample count; with a range of 5, 256
     * samples and a multiplier of 1, sample 128 gives 5/256*128 = 2.5.
     */
    public double getSampleAsTime()
    {
        return range / (samples*sampleMultiplier) * sampleNo;
    }

    public double getDiel()
    {
        return diel;
    }

    public double getRange()
    {
        return range;
    }

    /**
     * Returns the same flag as getIsMetric.
     */
    public boolean testMetric()
    {
        return isMetric;
    }

    /**
     * 32-bit samples double the count, so 512 samples give 1024.
     */
    public int getMaxSamples()
    {
        return samples*sampleMultiplier;
    }

    /**
     * This is the rate the horizontal ruler uses for its scale, in scans per meter or per foot.
     */
    public double getScansPerUnit()
    {
        if (isMetric)
            return scansPerMeter;
        else
            return scansPerFoot;
    }
}
