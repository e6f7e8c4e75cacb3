/*
 * Reads every scan header of a file once, at construction, to find distance marks and the header
 * scan numbers at the start and end; scan loss and mark spacing are derived from these. Marks of
 * one type are kept in two parallel lists, the header scan number and the scan's index in the
 * file, one entry per mark. Other nonzero mark types are only printed. The remaining methods read
 * these stored values.
 */
package com.jaltelix.dzt.framework;

import java.util.ArrayList;

public class DztMarks
{
	private ArrayList<Long>	markExpectedLocation	= new ArrayList<Long>();
	private ArrayList<Long>	markRawLocation			= new ArrayList<Long>();
	private double 			metersPerMarkFromHead;
	private long			endScanNumFromHead;
	private long			endMinus1ScanNumFromHead;
	private long			startScanNumFromHead;
	private long			secondScanNumFromHead;
	private long			fileLengthInScans;

	public DztMarks(DztFileInfo dzt)
	{
		metersPerMarkFromHead	= dzt.getHead().getMetersPerMark();		
		long	lastMarkLoc	= 0;
		fileLengthInScans		= dzt.getFileLengthInScans();
		for (long i=0; i< fileLengthInScans; i++)
		{
			Scan s	= dzt.getScan(i);

			endScanNumFromHead	= s.getScanNumberFromScanHeader32();
			if ((i <= 5) || (i > (fileLengthInScans-5)) ) 
			{
				if (i==0 ) startScanNumFromHead	= endScanNumFromHead;
				if (i==1 ) secondScanNumFromHead	= endScanNumFromHead;
				if (i==(fileLengthInScans -2)) endMinus1ScanNumFromHead	= endScanNumFromHead;
				System.out.print(i + "," + endScanNumFromHead + "; ");
			}

			long 	markType		= s.hasMarkType();
			if (markType == 0xE4000000)
			{
				markExpectedLocation.add(endScanNumFromHead);
				markRawLocation.add(i);
				lastMarkLoc			= i;
			}
			else if (markType != 0)
			{
				System.out.println("Scan: " + i + " Mark Type: " + markType + " size " + markExpectedLocation.size());
			}

		}
		long deltaEnd	= endScanNumFromHead - endMinus1ScanNumFromHead;
		// A last header number below the one before it, or more than 100 above it, is replaced by
		// the one before.
		if ((deltaEnd < 0) || (deltaEnd > 100)) endScanNumFromHead	= endMinus1ScanNumFromHead; 
		

		getDistanceMarkSpacingInScans();		// prints the mark spacing
		
		System.out.println("Absolute Scan Loss     " + getScanLossAbsolute());
		System.out.println("Ratio Scan Loss        " + getScanLossRatio());
		System.out.println(getMarkAndOffsets(0));
	}
	public String getMarkAndOffsets(int i)
	{
		String retVal	= "Out of range";
		if ((i >= 0) && (i < markExpectedLocation.size()))
		retVal			= "ExpectedLocation: " + markExpectedLocation.get(i) + 
							"ActualLocation: " + markRawLocation.get(i);
		
		return retVal;
	}
	public boolean areScanNumPresent()
	{
		if (secondScanNumFromHead >= 1) return true;
		return false;
	}
	
	public boolean isScanOneGood()
	{
		if (secondScanNumFromHead == 1) return true;
		return false;
	}
	
	public boolean isScanZeroGood()
	{
		if (startScanNumFromHead == 0) return true;
		return false;
	}
	
	/**
	 * Counts header scan numbers beyond the scans in the file: a last number of 1009 in a
	 * 1000-scan file gives 10. When scan 1's number is not 1, the start number is also taken off
	 * and the result is made negative.
	 */
	public long getScanLossAbsolute()
	{
		long retVal		= endScanNumFromHead - fileLengthInScans + 1;
		if (!isScanOneGood()) retVal	= -1*Math.abs(endScanNumFromHead - startScanNumFromHead - fileLengthInScans +1);
		return retVal;
	}
	
	public long getCorrectedFileLengthInScans()
	{
		long retVal		= endScanNumFromHead + 1;
		if (!isScanOneGood()) retVal	= endScanNumFromHead - secondScanNumFromHead + 2;
		return retVal;
	}

	public double getScanLossRatio()
	{
		return 1.0*getScanLossAbsolute()/getCorrectedFileLengthInScans();
	}

	public ArrayList<Long>	getDistanceMarksCor()
	{
		return markExpectedLocation;
	}
	public ArrayList<Long>	getDistanceMarksRaw()
	{
		return markRawLocation;
	}

	/**
	 * Returns the gap between the last two marks, or -1 with fewer than two marks. The gap is
	 * negated when the mean spacing from zero to the last mark, by integer division, is larger:
	 * marks 0, 100, 200 and 290 give 90 against 96, so -90.
	 */
	public long	getDistanceMarkSpacingInScans()
	{
		long retVal	= -1;
		if (markExpectedLocation.size() > 1)
		{
			long	lastMarkLoc				= markExpectedLocation.get(markExpectedLocation.size()-1);
			long	secondToLastMarkLoc		= markExpectedLocation.get(markExpectedLocation.size()-2);
			retVal	= lastMarkLoc - secondToLastMarkLoc;
			if (lastMarkLoc / (markExpectedLocation.size() - 1) > retVal) retVal *= -1;
			System.out.println("DistanceMarkSpacing " + retVal + " vs " + lastMarkLoc / (markExpectedLocation.size() - 1));
		}
		return retVal;
	}

}
