/*
 * Gathers whole-file amplitude statistics from a DZT file's scans: sampled max, min, average and
 * width figures, a 256-bin histogram built on them, an averaged scan, surface peak samples and a
 * Bezier gain-width table. Both constructors compute the width statistics before the histogram,
 * and that order matters because each scan's histogram is given the width array. The average scan,
 * peaks and gain table are built lazily or by explicit calls and share the fields below.
 * calcAutoDielectricMini chains them into a dielectric estimate from peak amplitude.
 */
package com.jaltelix.dzt.framework;

import com.jaltelix.dzt.curves.CubicBezier;

import java.awt.geom.Point2D;

public class DztHistogram
{
	private long[][]		histogram;						// long[0]=R; long[1]=G; long[2]=B; long[3]=Gray; long[4]=cumulative sum of all
	private long[]			maxMinAvgWidth;					// 0=max; 1=min; 2=average; 3=2*(max-avg or avg-min whichever is larger); 4=average of (max-avg)
	private int[]			startMiddleEnd;					// 0=start; 1=middle; 2=end
	/**
	 * One averaged value per sample of every channel; null until calcAverageScan or
	 * calcAverageScan2 runs.
	 */
	private int[]			avgScan;
	private int[]			gainPathSimple;					// Contains Y only of the bezier
	private DztFileInfo		dzt;
	/**
	 * Sample index of the largest averaged value; 0 until calcMaxPeak runs.
	 */
	private int				maxPeakSample;
	private int				firstPeakSample;


	public DztHistogram(DztFileInfo dztFile)
	{
		this.dzt	= dztFile;
		// Must precede calcHistogram, which hands maxMinAvgWidth to each scan.
		calcMaxMinAvgWidth32(-1);
		calcHistogram(-1);
		maxPeakSample =	0;
	}

	public DztHistogram(DztFileInfo dztFile, int numScans)
	{
		this.dzt	= dztFile;
		// numScans is the rough number of scans to sample; zero, negative or oversize values mean
		// all scans.
		calcMaxMinAvgWidth32(numScans);
		calcHistogram(numScans);
		maxPeakSample =	0;
	}
	
	/**
	 * Searches only samples 4 up to a seventh of avgScan's length. maxPeakSample becomes the
	 * largest value's index. firstPeakSample becomes i+1 for the first i whose next sample is a
	 * local maximum while sample i sits more than half of (max-avg) below the file max. Since i+1
	 * is at least 5, the test against 4 lets only the first match through; with no match it stays
	 * 4.
	 */
	public void calcMaxPeak()
	{
		firstPeakSample = 4;
		int maxPeak		= Integer.MIN_VALUE;
		if (avgScan == null) calcAverageScan();
		for (int i=4; i < avgScan.length/7; i++)
		{
			if (maxPeak < avgScan[i])
			{
				maxPeak 		= avgScan[i];
				maxPeakSample	= i;
			}
			if (firstPeakSample == 4 && avgScan[i+1] > avgScan[i+2] && avgScan[i] < avgScan[i+1] && 
				maxMinAvgWidth[0]-avgScan[i] > (maxMinAvgWidth[0]-maxMinAvgWidth[2])/2)
			{
				firstPeakSample	= i+1;
			}
		}
		System.out.println("Surface calc by amplitude: " + maxPeakSample + " " + firstPeakSample); 	
		// A header surface percent of 10 overrides the amplitude result with a tenth of the
		// samples, e.g. 512 samples gives 51.
		if ((int)dzt.getHead().getSurfacePercentByRange() == 10)
		{
			maxPeakSample = dzt.getHead().getSamplesPerScan()/10;
			System.out.println("Surface calc by header: " + maxPeakSample); 
		} 
	}

	public int getMaxPeak()
	{
		return maxPeakSample;
	} 

	public int getFirstPeak()
	{
		return firstPeakSample;
	} 
	
	/**
	 * calcGainPath Builds the per-sample gain width from a cubic Bezier curve through the samples of a scan.
	 */
	public void calcGainPath(double bottomWidthVsTopWidthRatio, int initialWidth, double curvatureTop, double curvatureBot)
	{
		// Ratios of zero or below become 0.01, so the bottom width never reaches zero or goes
		// negative.
		if (bottomWidthVsTopWidthRatio <= 0 ) bottomWidthVsTopWidthRatio = 0.01;
		int samples		= dzt.getHead().getSamplesPerScan(); 
		Point2D.Double	P[]=new Point2D.Double[4];
		// Integer division applies to the first two widths: initialWidth 100 gives 50 at sample 0
		// and 6 at the top control point.
		P[0]			= new Point2D.Double(0,initialWidth/2);  
		P[1]			= new Point2D.Double(samples*curvatureTop,initialWidth/16);
		P[2]			= new Point2D.Double(samples-samples*curvatureBot,initialWidth*bottomWidthVsTopWidthRatio);   
		// Ending at samples-0.6 makes the last point's truncated x samples-1, inside the array.
		P[3]			= new Point2D.Double(samples -0.6,initialWidth*bottomWidthVsTopWidthRatio); 
		Point2D.Double[][] gainPath	= CubicBezier.xyBezierPathAndOffset(P, samples*4, 0.0d);
		
		gainPathSimple	= new int[samples];
		// Each point's truncated x picks a sample slot, which stores its truncated y. With
		// samples*4 points requested, later points overwrite earlier ones in a shared slot, and
		// slots no point lands on stay 0.
		for (int i=0; i<gainPath.length; i++) gainPathSimple[(int)gainPath[i][0].x]	= (int) gainPath[i][0].y;
	}

	/**
	 * Same table as calcGainPath, but flat at initialWidth from sample 0 to the top control point,
	 * with no guard on the ratio; points with negative x are skipped.
	 */
	public void calcGainPath2(double bottomWidthVsTopWidthRatio, int initialWidth, double curvatureTop, double curvatureBot)
	{
		int samples		= dzt.getHead().getSamplesPerScan();
		Point2D.Double	P[]=new Point2D.Double[4];
		P[0]			= new Point2D.Double(0,initialWidth);  
		P[1]			= new Point2D.Double(samples*curvatureTop,initialWidth);
		P[2]			= new Point2D.Double(samples-samples*curvatureBot,initialWidth*bottomWidthVsTopWidthRatio);   
		P[3]			= new Point2D.Double(samples - 0.6,initialWidth*bottomWidthVsTopWidthRatio); 
		Point2D.Double[][] gainPath	= CubicBezier.xyBezierPathAndOffset(P, samples*4, 0.0d);
		
		gainPathSimple	= new int[samples];
		for (int i=0; i<gainPath.length; i++)
			if ((int)gainPath[i][0].x >= 0) 
				gainPathSimple[(int)gainPath[i][0].x]	= (int) gainPath[i][0].y;
	}
	/**
	 * Valid only after calcGainPath or calcGainPath2; index must be below samples per scan.
	 */
	public int getGainWidth(int index)
	{
		return gainPathSimple[index];
	}
	
	
	/**
	 * calcMaxMinAvgWidth Averages the sampled scans of data to get the max, min, avg and effective width.
	 */
	public void calcMaxMinAvgWidth32(long width)
	{
		if ( (width <= 0) || (width > dzt.getFileLengthInScans()) ) width	= dzt.getFileLengthInScans();
		// skip is the stride: 1000 scans and width 100 give skip 10, visiting scans 1, 11, ...
		// 991; scan 0 is never read.
		int skip	= (int) (dzt.getFileLengthInScans() / width);
		
		maxMinAvgWidth	= new long[5];
		maxMinAvgWidth[0] 	= Integer.MIN_VALUE;
		maxMinAvgWidth[1] 	= Integer.MAX_VALUE;
		maxMinAvgWidth[2] 	= 0;
		maxMinAvgWidth[3] 	= 0;
		maxMinAvgWidth[4] 	= 0;
		int count = 0;
		for (int i=1; i< dzt.getFileLengthInScans(); i+=skip)
		{
			long[] mmaw = dzt.getScan(i).calcMaxMinAvgWidth();
			if (mmaw[0] > maxMinAvgWidth[0]) maxMinAvgWidth[0] = mmaw[0];
			if (mmaw[1] < maxMinAvgWidth[1]) maxMinAvgWidth[1] = mmaw[1];
			// Summed here and divided by the number of visited scans below, so each scan weighs
			// the same. For example, 100 and 200 give 150.
			maxMinAvgWidth[2]	+= mmaw[2];
			// Each scan's max minus its own average, so [4] measures a typical peak height rather
			// than the file-wide spread in [3].
			maxMinAvgWidth[4]	+= mmaw[0]-mmaw[2];
			count++;
		}
		// Math.max avoids dividing by zero when no scan is visited, as in a one-scan file.
		maxMinAvgWidth[2]	/= Math.max(count, 1);
		maxMinAvgWidth[4]	/= Math.max(count, 1);
		// Twice the larger half-span: max 900, min 100 and avg 400 give 2*500 = 1000.
		maxMinAvgWidth[3]	= ((maxMinAvgWidth[2]-maxMinAvgWidth[1]) > (maxMinAvgWidth[0]-maxMinAvgWidth[2]))?
				2*(maxMinAvgWidth[2]-maxMinAvgWidth[1]) : 2*(maxMinAvgWidth[0]-maxMinAvgWidth[2]);
	}

	public long[]	getMaxMinAvgWidth32()
	{
		return maxMinAvgWidth;
	}

	/**
	 * Plain per-sample mean of scans 1 onward, without the per-scan weight correction of
	 * calcAverageScan; the divisor is the number of scans summed.
	 */
	public void calcAverageScan2()
	{
		avgScan	= new int[dzt.getHead().getSamplesPerScan() * dzt.getHead().getNumChannels()];		// avgScan needs to accomodate all channels
		long[]	sum	= new long[avgScan.length];
		for (int i=1; i<dzt.getFileLengthInScans(); i++)
		{
			Scan	sc	= dzt.getScan(i);
			int[]	scanArray		= sc.toArray();
			for (int s=0; s<scanArray.length; s++)
			{
				sum[s]	+= scanArray[s];
			}
		}
		for (int s=0; s<avgScan.length; s++) avgScan[s]	= (int) (sum[s] / Math.max(dzt.getFileLengthInScans()-1, 1));
	}

	/**
	 * Keeps offset in 17..length-15, so the 28-scan window of calcAveragePeakAmplitude, offset-14
	 * to offset+13, stays between scan 3 and scan length-2.
	 */
	public long	clampOffset(long offset)
	{
		if (offset < 17) 
			offset 	= 17;
		else if (offset > dzt.getFileLengthInScans()-15) 
			offset = dzt.getFileLengthInScans()-15;
		return offset;
	}

	/**
	 * Averages the 28 scans around offset, each minus its own scan weight, then returns the
	 * largest averaged value from five samples above maxPeakSample up to four below it. Before
	 * calcMaxPeak runs, that window is samples 0 to 4.
	 */
	public int	calcAveragePeakAmplitude(long offset)
	{
		int		size		= 14;									// must be less than 18 to prevent crash when the scans start at zero
		int		windowTop	= (maxPeakSample < 5)? 0 : maxPeakSample - 5;
		int		windowBot	= maxPeakSample + 5;
		
		offset 	= clampOffset(offset);

		long[]	avgInfo			= new long[dzt.getHead().getSamplesPerScan() * dzt.getHead().getNumChannels()];
		for (long i=offset-size; i < offset+size; i++)
		{
			Scan	sc			= dzt.getScan(i);
			long 	offsetLoc	= sc.calcScanWeight();
			int[]	scanArray	= sc.toArray();
			for (int s=0; s<scanArray.length; s++) avgInfo[s]	+= scanArray[s] - offsetLoc; 
		}
		for (int s=0; s<avgInfo.length; s++) avgInfo[s]	/= size*2;
		
		int		maxPeak		= Integer.MIN_VALUE;
		long 	sum			= 0; 
		for (int j=windowTop; j < windowBot; j++)
		{
			sum += avgInfo[j];
			if (maxPeak < avgInfo[j]) maxPeak = (int) avgInfo[j];
		}
		
		return maxPeak;
	}
	
	/**
	 * Shifts each scan so its weight matches maxMinAvgWidth[2] before summing: weight 520 against
	 * a file average of 500 takes 20 off every sample. Starts at scan 2 and divides by the number
	 * summed. It needs calcMaxMinAvgWidth32 to have run, which both constructors do.
	 */
	public void calcAverageScan()
	{
		avgScan	= new int[dzt.getHead().getSamplesPerScan() * dzt.getHead().getNumChannels()];
		// In some versions there is a weighted offset to lower and make negative the values in the scans, take it out when averaging
		long offsetAll	= maxMinAvgWidth[2];		
		long[]	sum	= new long[avgScan.length];
		for (int i=2; i<dzt.getFileLengthInScans(); i++)
		{
			Scan	sc			= dzt.getScan(i);
			long 	offsetLoc	= sc.calcScanWeight()-offsetAll;
			int[]	scanArray	= sc.toArray();
			for (int s=0; s<scanArray.length; s++)
			{ 
				sum[s]	+= scanArray[s]-offsetLoc;
			}
		}
		for (int s=0; s<avgScan.length; s++) avgScan[s]	= (int) (sum[s] / Math.max(dzt.getFileLengthInScans()-2, 1));
	}

	private double db(double amp)
	{
		// An amplitude of 0 gives negative infinity, and a negative one gives NaN.
		return 20*Math.log10(amp);				// Amplitude squared would be for power
	}
	
	/**
	 * Lazily builds the average scan and peaks, then takes the peak amplitude near offset and
	 * floor-divides it by 128 with >>7. It converts that to dB and adjusts it for gain against the
	 * fixed reference. The result is linear in that dB figure: 1.33 dB gives 4, and every 1.1355
	 * dB lower adds 1, so -10.025 dB gives 14. isHR adds one more.
	 */
	public double calcAutoDielectricMini(double dzxBaseGain, double dzxGainAdj, long offset, boolean isHR)
	{
		if (dzxBaseGain == 0) return 0;
		if (avgScan == null)
		{
			calcAverageScan();
			calcMaxPeak();
		}
		long	max = calcAveragePeakAmplitude(offset)>>7;

		// Uses the AirDCDBamplitude to normalize the max DC height at the surface
		double	AirDCDBamp			=	78.27;			// Air DC reference amplitude in dB
		double	baseGain			= 6;			// Default base gain of the DZX
		System.out.println(maxMinAvgWidth[1] + " min " + maxMinAvgWidth[0] + " max " + maxMinAvgWidth[2] + " avg " + max + " max>>7");
		double	DBAmpRelToAirDC		= db(max) + (Math.abs(dzxBaseGain) + dzxGainAdj - baseGain) - AirDCDBamp;
		System.out.println(dzxBaseGain + " dzxBaseGain " + db(max) + " db(max) " + DBAmpRelToAirDC + " DBAmpRelToAirDC");
		double	dPerm			= 4+(DBAmpRelToAirDC-1.33)/-1.1355;
		if (isHR) dPerm+=1;
		return dPerm;
	}
	
	public int[] getAverageScan()
	{
		return avgScan;
	}
	
	/**
	 * Returns the drop per sample from the file average to the mean of the last quarter of
	 * avgScan. The divisor 3*len/8 is the distance from the scan's middle to the middle of that
	 * quarter, so average 500, quarter mean 200 and length 800 give 300/300 = 1.
	 */
	public int tiltPerSampleFromAverageScan()
	{
		long	average2	= 0;
		if (avgScan==null) calcAverageScan();
		for (int i=avgScan.length-avgScan.length/4; i < avgScan.length; i++)
		{
			average2	+= avgScan[i];
		}
		average2	= (int)(average2/(avgScan.length/4));
		return (int)(maxMinAvgWidth[2]-average2)/(3*avgScan.length/8);
	}
	public void printAverageScan() 
	{ 
		System.out.print("Printing average scan: ");
		for (int i=0; i<avgScan.length; i++) System.out.print(avgScan[i] + ",");
		System.out.println();
	}

	/**
	 * calcHistogram Puts separate R, G, B and Gray histogram arrays into [0..3][0..255] of a 2D long[5][256] array,
	 * with the cumulative sum of all four in [4][0..255]
	 */
	public void calcHistogram(long width)
	{
		// Uses the same sampling as calcMaxMinAvgWidth32, so the same scans feed both.
		if ( (width <= 0) || (width > dzt.getFileLengthInScans()) ) width	= dzt.getFileLengthInScans();
		int skip	= (int) (dzt.getFileLengthInScans() / width);
		
		int numHist	= 4;
		histogram		= new long[numHist+1][256];
		for (int i=1; i< dzt.getFileLengthInScans(); i+=skip)
		{
			Scan		s		= dzt.getScan(i);
			long[][]	hist2	= s.calcHistogram(maxMinAvgWidth);
			for(int l=0; l<numHist; l++)
			{
				for(int h=0; h<256; h++)
				{
					histogram[l][h] += hist2[l][h];
				}
			}
		}
		// Layer 4 is a running total over all four layers, so [4][255] is the total count used by
		// the percent search.
		histogram[numHist][0]	= histogram[0][0] + histogram[1][0] + histogram[2][0] + histogram[3][0];
		for(int h=1; h<256; h++)
		{
			histogram[numHist][h] = histogram[numHist][h-1] + histogram[0][h] + histogram[1][h] + histogram[2][h] + histogram[3][h];
		}
	}

	/**
	 * calcHistogramStartMiddleEndBinByPercent records and returns the first, middle and last bin values that contain some percent of all hits
	 * @param int percent Percent of the hits to keep 
	 * @return int[] with start, middle and end bin information
	 */
	public int[] calcHistogramStartMiddleEndBinByPercent(int percent)
	{
		startMiddleEnd	= new int[3];
		startMiddleEnd[0]	= 0;
		startMiddleEnd[1]	= 127;
		startMiddleEnd[2]	= 255;
		
		long	count		= histogram[4][255];
		// Splits the excluded share between both tails: percent 90 gives 0.05, so the thresholds
		// are 5%, 50% and 95% of the total.
		double	startRatio	= (100 - percent)/200.0d;
		long	startCount	= (long)(startRatio*count);
		long	endCount	= (long)((1- startRatio)*count);
		long	middleCount	= (long)(0.5*count);
		// Each slot takes the last bin whose running total is still under its threshold; if no bin
		// is under it, the 0, 127 or 255 default stays.
		for(int h=0; h<256; h++)
		{
			if (histogram[4][h] < startCount) startMiddleEnd[0]	= h;
			if (histogram[4][h] < middleCount) startMiddleEnd[1]	= h;
			if (histogram[4][h] < endCount) startMiddleEnd[2]	= h;
		}
		return startMiddleEnd;
	}

	/**
	 * Turns the percent bins back into amplitudes, treating each bin as inc units wide with bin 0
	 * at avg - width/2. Width 1000 and avg 400 give inc 4, so bin 10 maps to 40 + 400 - 500 = -60.
	 * [3] is rebuilt from these trimmed limits the same way as maxMinAvgWidth[3]. This needs the
	 * histogram, which the constructors build.
	 */
	public long[]	calcAmplitudesForMaxMinAvgWidthAtPercentOfRange(int percent)
	{
		long[]	mmaw	= new long[4];
		mmaw[0]			= Integer.MIN_VALUE;
		mmaw[1]			= Integer.MAX_VALUE;
		
		int inc 		= (int) (maxMinAvgWidth[3]/256) + 1;
		calcHistogramStartMiddleEndBinByPercent(percent);
		mmaw[0] = inc * startMiddleEnd[2] + maxMinAvgWidth[2] - maxMinAvgWidth[3]/2;
		mmaw[1] = inc * startMiddleEnd[0] + maxMinAvgWidth[2] - maxMinAvgWidth[3]/2;
		mmaw[2]	= maxMinAvgWidth[2];
		mmaw[3] = (maxMinAvgWidth[2]-mmaw[1] > mmaw[0]-maxMinAvgWidth[2])? 2*(maxMinAvgWidth[2]-mmaw[1]) : 2*(mmaw[0]-maxMinAvgWidth[2]);
		return mmaw;
	}

	public void printHistogram()
	{
		System.out.print("Printing histogram: ");
		for(int l=0; l<5; l++)
		{
			System.out.print(" histogram l= " + l + ": ");
			for(int h=0; h<256; h++)
			{
				System.out.print(histogram[l][h] + ",");
			}
			System.out.println();
		}
	}

	public void printMaxMinAvgWidth()
	{
		System.out.println("Dzt MaxMinAvgWidth: " +
				maxMinAvgWidth[0] + "," +
				maxMinAvgWidth[1] + "," +
				maxMinAvgWidth[2] + "," +
				maxMinAvgWidth[3]
				);
	}

}
