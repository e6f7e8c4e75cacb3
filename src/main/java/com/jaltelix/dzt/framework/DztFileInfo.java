/*
 * Reads a multi-channel binary scan file and renders its samples as images, extending File so each
 * instance is also the path it reads. A constructor runs setupDztFileInfo, which opens a read-only
 * channel, parses little-endian channel headers and derives the scan record size and count. Every
 * other method depends on that state. getScan then memory-maps one fixed-size record after the
 * headers. toImage2 and toImage3 turn scans into colour columns through the histogram's gain path
 * and the colour lookup table, and toImage calls toImage2 with defaults. toSliceArray2 builds
 * per-band maximum-amplitude slices through toRawZSlices and maxAmp and caches them in slices for
 * later calls.
 */
package com.jaltelix.dzt.framework;

import com.jaltelix.dzt.accessories.Performance;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class DztFileInfo extends File
{
	//Public Constants
	public final static int THRESHOLD_QUARTER = 0;
	public final static int THRESHOLD_AVERAGE = 1;
	public final static int THRESHOLD_MIN_VAL = 2;
	
	//Colors enumerations
	public final static int TYPE_MAX = 0;
	/**
	 * toSliceArray2 gives TYPE_MAX and TYPE_DEPTH their own colouring branches, and any other
	 * value, including TYPE_MAXWDEPTH, takes the combined amplitude-and-depth branch.
	 */
	public final static int TYPE_DEPTH = 1;
	public final static int TYPE_MAXWDEPTH = 2;

	public final static boolean X_DIRECTION = true;
	public final static boolean Y_DIRECTION = false;

	//Member Variables
	private ZSlice slices[];
	
	/**
	 * Bytes in one channel's scan record; a full record in the file spans this times the channel
	 * count.
	 */
	private int bytesPerScan;
	/**
	 * Number of whole scan records, not bytes; set to -1 when the header gives a zero scan size.
	 */
	private long fileLength;
	/**
	 * Byte offset where scan data begins; getScan and outputDztDoubleSamp measure every record
	 * from here.
	 */
	private int lengthOfHeaders;
	
	private boolean has3D; // Like a 3D system
	private boolean hasGPS; //Has GPS information recorded
	private boolean isEnglishUnits;

	/**
	 * Opened once in setup and kept open; every getScan maps its record from this channel.
	 */
	private FileChannel roChannel;
	/**
	 * Sized to eight in setup, but only the first getNumChannels entries are filled.
	 */
	private Header head[];
	private Scan[] scanArray;
	/**
	 * Maps palette indexes to ARGB values for the image builders and back again for gap filling in
	 * toImage3.
	 */
	private DztColors colorTable;
	
	public Header getHead()
	{
		// Channel 0's header supplies every size, scale and offset used in this class.
		return head[0];
	}
	
	public Header getHead(int channel)
	{
		// The channel must be below the number of headers read, or the entry is null or out of
		// range.
		return head[channel];
	}


	public DztFileInfo(File f)
	{
		// The absolute path is used, so a relative File still resolves to the same file from any
		// working directory.
		super(f.getAbsolutePath() );
		setupDztFileInfo();
	}
	
	public DztFileInfo(String fileNameWithPath)
	{
		super(fileNameWithPath);
		setupDztFileInfo();
	}
	
	public DztFileInfo(File dir, String fileName)
	{
		super(dir, fileName);
		setupDztFileInfo();		
	}
	
	public DztFileInfo(String dir, String fileName)
	{
		super(dir, fileName);
		setupDztFileInfo();
	}
	
	/**
	 * Handles the constructor function for all constructors
	 * Initially opens a memory mapped instance of the file and pulls 
	 * out and stores the returned head 
	 * File length is calculated for later reference
	 */
	private void setupDztFileInfo()
	{
		try
		{	
			// A file reporting more than eight channels throws in the loop below; the catch prints
			// it and leaves the later fields unset.
			head = new Header[8];
			roChannel = new RandomAccessFile(this, "r").getChannel();
			// Read the first 1024 bytes into buf
			ByteBuffer buf = roChannel.map(FileChannel.MapMode.READ_ONLY, 0, 1024);
			// Header fields are stored little-endian, so the default big-endian order would
			// misread every multi-byte value.
			buf.order(ByteOrder.LITTLE_ENDIAN);
			head[0] = new Header(buf);

			int size = head[0].getHeaderLength();
			// A header length of 128 is scaled to 128 × 1024 bytes for the per-channel maps; other
			// lengths, such as 1024, are used as they are.
			if (size == 128)
				size *= 1024;
			
			for (int i = 0; i < head[0].getNumChannels(); i++) 
			{
				// Channel i's header starts at i × 1024 bytes, and head[0] is parsed again from
				// this larger map.
				buf = roChannel.map(FileChannel.MapMode.READ_ONLY, i * 1024, size);
				buf.order(ByteOrder.LITTLE_ENDIAN);
				head[i] = new Header(buf);
			}
		
			// Must follow header parsing because it reads head[0]; testEnglishUnits likewise.
			setFileLength();
			testEnglishUnits();
			
			// A single empty slice is the marker toSliceArray2 checks to decide whether slices
			// still need computing.
			slices = new ZSlice[1];
			slices[0] = new ZSlice();
			
			
			colorTable = new DztColors();
		}
		catch (Exception xe)
		{
			// Failures are only printed, so an instance can exist with null fields that later
			// calls will hit.
			System.out.print(xe.toString());
		}
	}
	
	public void setColorPalatte(int[] palette)
	{
		colorTable.initLUT(palette);
	}
	
	public int getIndexFromColor(int color)
	{
		return colorTable.getIndex(color);
	}

	
	public void outputDztDoubleSamp()
	{
		try
		{
			FileChannel outFile = (new FileOutputStream(new File(getParentFile(), "TrialImage.dzt"))).getChannel();
			System.out.println("Before outFile.write head");
			
			// Copies the header bytes from roChannel's position, which is 0 because map calls do
			// not move it.
			outFile.transferFrom(roChannel, 0, lengthOfHeaders);
			ByteBuffer sps = ByteBuffer.allocate(2);
			sps.order(ByteOrder.LITTLE_ENDIAN);
			// The short at byte 4 of the copied header is overwritten with the doubled
			// samples-per-scan count.
			sps.putShort(0, (short) (head[0].getSamplesPerScan() * 2));
			outFile.write(sps,4); //Sets the samples per scan
			System.out.println("After outFile.write head");
			int width = (int) this.getFileLengthInScans();
			for(int i = 0; i < width; i++)
			{
				System.out.println("Before outFile.write scan");

				Scan scan = getScan(i);
				int[] s = scan.toArray();
				int offset = -128;
				// Each output sample is a 4-byte int. Samples 0 and 1 go to bytes 0 and 4, and
				// sample 2 fills bytes 8, 12 and 16. From j = 3 on, the midpoint of samples j−1
				// and j lands at j×8−4 and sample j at j×8, so j = 3 writes at 20 and 24.
				ByteBuffer bb = ByteBuffer.allocate(bytesPerScan * 2);
				bb.order(ByteOrder.LITTLE_ENDIAN);
				bb.putInt(0, s[0]);
				bb.putInt(4, s[1]);
				bb.putInt(8, s[2]);
				bb.putInt(12, s[2]);
				bb.putInt(16, s[2]);
				for(int j = 3; j < s.length; j++)
				{
					bb.putInt(j * 8 - 4, (s[j - 1] + s[j]) / 2);
					bb.putInt(j * 8, s[j]);
				}		
				// Scan i is placed after the copied headers at twice the original record size per
				// scan.
				outFile.write(bb,i * bytesPerScan * 2 + lengthOfHeaders);
				
			}
			outFile.close();
		}
		catch(Exception e)
		{
			System.out.println(e.toString());
		}
		System.out.println("After outFile.write scan");

	}
	
	public Scan getScan(long scanNumber)
	{
		// If the map below fails, this zero-filled buffer is what the returned Scan wraps.
		ByteBuffer buf = ByteBuffer.allocateDirect(bytesPerScan * head[0].getNumChannels() );
		// Worked example: 1024-byte scans, 2 channels and 2048 header bytes put scan 3 at 2048 + 3
		// × 2048 = 8192.
		long scanPosition = lengthOfHeaders + (scanNumber * bytesPerScan * head[0].getNumChannels());

		try
		{
			buf = roChannel.map(FileChannel.MapMode.READ_ONLY, scanPosition, bytesPerScan * head[0].getNumChannels());
		}
		catch (Exception xe)
		{
			System.out.print(xe.toString());
		}
		return (new Scan(buf, head[0].getBitsPerSamp(), head[0].getZeroOffset()));

	}
	
	protected void setFileLength()
	{
		// Division comes first, so 16 bits and 512 samples give 2 × 512 = 1024 bytes.
		bytesPerScan = (head[0].getBitsPerSamp() / 8 * head[0].getSamplesPerScan());
		lengthOfHeaders = head[0].getHeaderLength() * head[0].getNumChannels();
		// For 32-bit files whose antenna name does not start with "SS ", data always starts at
		// 131072 bytes, whatever the header length says.
		if (head[0].getBitsPerSamp() == 32 && !head[0].getAntennaName().startsWith("SS "))
			lengthOfHeaders = 1024 * 128;
		// Integer division drops any trailing bytes that do not fill a whole record for all
		// channels.
		if (bytesPerScan > 0)
			fileLength = (this.length() - lengthOfHeaders) / (bytesPerScan * head[0].getNumChannels());
		else
			fileLength = -1;
	}
	
	public int getBytesPerScan()
	{
		return bytesPerScan;	
	}
	
	public long getFileLengthInScans()
	{
		return fileLength;
	}
	
	public double getFileLengthInMeters()
	{
		return (fileLength / head[0].getScansPerMeter());
	}
	
	public double getFileLengthInFeet()
	{
		return (fileLength / head[0].getScansPerFoot());
	}

	protected void testEnglishUnits()
	{
		// Only the fractional part of scans-per-foot is tested: 12.0 leaves 0 and counts as
		// English units, while 12.5 leaves 0.5 and does not.
		float temp = head[0].getScansPerFoot() - (int) head[0].getScansPerFoot();
		if (temp <= 0.01) //Accounts for miniscule errors
			isEnglishUnits = true;
		else
			isEnglishUnits = false;
	}
	
	public boolean hasEnglishUnits()
	{
		return isEnglishUnits;
	}

	
	public int calcEstSurfaceSample()
	{
		// Worked example: 512 samples, top −2 and depth 20 give 512 × 2 / 20 = 51.2, truncated to
		// sample 51.
		return (int) (-head[0].getSamplesPerScan() * head[0].getTop() / head[0].getDepth());
	}

	public int getTotalRepeats()
	{
		// Counts adjacent scan pairs that Scan.compareTwoScans reports as matching, reading each
		// scan once; files of one scan or fewer return 0.
		int count = 0;
		
		Scan testScan1 = getScan(0);
		for(int i = 1; i < fileLength; i++)
		{
			Scan testScan2 = getScan(i);
			if(Scan.compareTwoScans(testScan1, testScan2))
				count++;
			testScan1 = testScan2;
		}
		return count;
	}
	
	/**
	 * A function intended to get the highest amplitude in a range
	 * @param scanArray A scan converted to an integer array
	 * @param startSample The beginning sample point in the range
	 * @param length	The size of the range
	 * @return	An array of (2) integers representing the highest 
	 * amplitude in the range and the sample point
	 */
	public int[] maxAmp(int[] scanArray, int startSample, int length)
	{
		// The end is fixed before startSample is moved, so a band starting at 0 covers samples 2
		// to length−1.
		int endSample = startSample + length;
		if(startSample == 0)
			startSample = 2;
		long temp = 0;
		int maxIndex = 0;
		// The running maximum starts at 0, so a band with no positive sample returns value 0 and
		// index 0.
		int max = 0;
		for(int i = startSample; i < endSample; i++)
		{
			max = Math.max(max, scanArray[i]);
			// The index changes only when the maximum rises, so ties keep the first sample
			// reaching the peak: in 5, 9, 9, 3 it is the first 9.
			if(max > temp)
				maxIndex = i;
			temp = max;
		}
		int[] retVals = {max,maxIndex};
		return retVals;
	}
	
	public ZSlice[] toRawZSlices(int startScan, int startSample, int scansPerPass, int numPasses, int numSlices, boolean asXorY)
	{
		Scan s = null;
		ZSlice[] slices = new ZSlice[numSlices];
		int x = scansPerPass;
		int y = numPasses;
		if(asXorY)
		{
			y = scansPerPass;
			x = numPasses;
		}
		for (int i = 0; i < numSlices; i++) 
		{
			slices[i] = new ZSlice(x, y);
		}
		int scanLength = 0;
		for(int p = 0; p < numPasses; p++)
		{	
			//Start scanning at start scan number, end at max scan number
			int sInd = startScan + p * scansPerPass;
			for(int i = 0; i < scansPerPass; i++)
			{
				s = this.getScan(sInd++);
				int[] scanArray = s.toArray();
				scanLength = scanArray.length;
				for(int sl = 0; sl < numSlices; sl++)
				{
					// Each scan is split into numSlices equal bands by integer division. With 512
					// samples and 3 slices the bands start at 0, 170 and 340, and samples 510 and
					// 511 fall in no band.
					int test[] = maxAmp(scanArray, sl * scanArray.length/numSlices, scanArray.length/numSlices);
					slices[sl].avgVal += test[0];
					slices[sl].sliceArray[p][i] = test[0]; //[0] is the max value [1] the sample number
					slices[sl].depthArray[p][i] = test[1]; //[0] is the max value [1] the sample number
					slices[sl].maxAmp = Math.max(slices[sl].maxAmp, test[0]);
					slices[sl].minAmp = Math.min(slices[sl].minAmp, test[0]);
					
					slices[sl].maxDepth = Math.max(slices[sl].maxDepth, test[1]);
					slices[sl].minDepth = Math.min(slices[sl].minDepth, test[1]);
				}
			}
		}
		
		for(int sl = 0; sl < numSlices; sl++)
		{
			// Turns the summed band maxima into their mean over every scan read.
			slices[sl].avgVal = slices[sl].avgVal / (scansPerPass * numPasses);
		}
		
		System.out.println(slices[0].minDepth + " " + slices[0].maxDepth);

		return slices;
	}
	
	public BufferedImage toSliceArray2(int startScan, int startSample, int scansPerPass, int numPasses, int numSlices, int threshold, int type)
	{
		BufferedImage image = null;
		Performance.initNanoTimeVals();
		// Slices are computed only on the first call; later calls reuse them even when the scan
		// and pass arguments differ.
		if(slices[0].isEmpty())	
		{
			// The crossing passes follow the caller's passes, sized so that both sets, once
			// stretched ten times along the passes, cover the same grid transposed.
			slices = toRawZSlices(startScan + scansPerPass * numPasses, startSample, (numPasses - 1) * 10 + 1, (scansPerPass - 1) / 10 + 1, numSlices, true);
			Performance.printlnMetric("rawSlice1");
			// With 51 scans per pass over 6 passes, the crossing set above reads (6−1)×10+1 = 51
			// scans per pass over (51−1)/10+1 = 6 passes.
			ZSlice[] slicesY = toRawZSlices(startScan, startSample, scansPerPass, numPasses, numSlices, true);
			Performance.printlnMetric("rawSlice2");

			for (int i = 0; i < slices.length; i++) 
			{
				System.out.println(slices[0].minDepth + " " + slices[0].maxDepth);

				slices[i] = slices[i].interpolate(10, 1);
				slicesY[i] = slicesY[i].interpolate(10,1);
				slices[i].addOppositeDir(slicesY[i]);
			}
		}
		
		for(int i = 0; i < slices.length; i++)
		{
			//Convert read values into current representation

			
			int bufferedImageType = BufferedImage.TYPE_INT_ARGB;
			int xSize = slices[i].getX();
			int ySize = slices[i].getY();
			// The slices stand side by side in one image.
			if (i == 0)
				image = new BufferedImage(xSize * slices.length, ySize, bufferedImageType);
			int range = slices[i].getRangeByThreshold(threshold);
			int zeroAdj = slices[i].getAdjustedZeroLevel(threshold);
			int depth = slices[i].maxDepth;
			
			Performance.printlnMetric("startImage");
			for(int x = 0; x < xSize; x++)
			{
				for(int y = 0; y < ySize; y++)
				{
					if(type == TYPE_MAX)
						image.setRGB(i * xSize + x, y, DztColors.genColor2((int)(255F * (slices[i].sliceArray[x][y]-slices[i].minAmp)/range), 1, i, slices[i].depthArray[x][y], depth));
					else if(type == TYPE_DEPTH)
					{
						// Values at or below the adjusted zero level get one fixed colour. Others
						// map depth linearly: with depths 40 to 120, depth 80 gives 127.
						if(slices[i].sliceArray[x][y] <= zeroAdj)
							image.setRGB(i * xSize + x, y, DztColors.genColor2(255, 1, -1, depth, depth));
						else
							image.setRGB(i * xSize + x, y, 
								DztColors.genColor2((int)(255F * 
										(slices[i].depthArray[x][y]-slices[i].minDepth)/(slices[i].maxDepth - slices[i].minDepth)), 1, -1, depth, depth));
					}
					else
					{
						// Half of 255 minus the depth sample plus up to 127 from amplitude: depth
						// 55 at peak amplitude gives 100 + 127 = 227.
						image.setRGB(i * xSize + x, y, 
							DztColors.genColor2((int)((255-slices[i].depthArray[x][y])/2 + 
								127F*(slices[i].sliceArray[x][y]-slices[i].minAmp)/range), 1, i, slices[i].depthArray[x][y], depth));
					}
				}
			}
			Performance.printlnMetric("finishImage");
			Performance.printlnMetricFromStartTime("totalTime");
		}
		return image;
	}
	
	public BufferedImage toImage2(int startScan, int pixelsHoriz, int skipHoriz, boolean shrinkIfTooBig, DztHistogram hist, boolean bkgRemoval, boolean autoGain, int gainValue, int surface)
	{
		System.out.println("Total Memory"+Runtime.getRuntime().totalMemory() );
		long freeMem = Runtime.getRuntime().freeMemory();
		System.out.println("Free Memory"+ freeMem);
		System.out.println("Free Memory as 32 bit x 256 sample scans"+ freeMem / 2048);

		// Stays all zeros unless background removal fills it from the histogram's average scan.
		int[] avgScan = new int[head[0].getSamplesPerScan() ];
		if (bkgRemoval)
		{
			hist.calcAverageScan();
			avgScan = hist.getAverageScan();
		}
		
		// Channels are stacked vertically, and the rows above the surface sample are left out of
		// the image.
		int totalHeight = head[0].getSamplesPerScan() * head[0].getNumChannels();
		int height = totalHeight - surface;

		int width = (int)this.getFileLengthInScans();
		if ((int) (freeMem / 2048) < (int)this.getFileLengthInScans() && shrinkIfTooBig)
			skipHoriz = width / (int)this.getFileLengthInScans();	
		// When skipHoriz is raised to 1 here, the pixelsHoriz limit below is not applied.
		if (skipHoriz < 1)
			skipHoriz = 1;
		else if(pixelsHoriz != 0)
		{
			// With 1000 scans, start 100 and 300 pixels: skip 2 needs 700 scans and fits, so width
			// is 300; skip 4 would pass the end, so width becomes 900 / 4 = 225.
			if(startScan + pixelsHoriz * skipHoriz < width)
				width = pixelsHoriz;
			else
				width = (width - startScan) / skipHoriz; 
		}
		
		int bufferedImageType = BufferedImage.TYPE_INT_ARGB;
		BufferedImage image = null;
		try
		{
			image = new BufferedImage(width, height, bufferedImageType);
		}
		catch(Exception oopsTooBig)
		{
			System.out.println("Error: Attempted image size is too large x:" + width + " y:"+ 2*height + " pixels: "+ 2*height * width);
			// A failed image construction is reported and the caller gets null.
			return null;
		}
		
		// Element 3 seeds the gain width, and element 2 is the centre added back during background
		// removal.
		long[] mmaw = hist.calcAmplitudesForMaxMinAvgWidthAtPercentOfRange( 99);
		long startWidth = mmaw[3];
		// Dividing by gainValue scales the gain width: toImage passes 16, so a start width of 100
		// becomes 200.
		hist.calcGainPath(1.0, (int) (startWidth * 32F / gainValue), 0.25, 0.67);
		

		long center =  mmaw[2];
		long tiltPerSample = 0;

		for(int i = startScan; i < width + startScan; i++)
		{
			Scan s = this.getScan(startScan + (i - startScan) * skipHoriz);
			// Each scan's weight is subtracted, which centres its samples in the colour range.
			long offset = s.calcScanWeight();
			
			int color = 128;
			int[] scanArray = s.toArray(totalHeight);
			int driftNo = surface;
			for(int j = driftNo; j < scanArray.length; j++)
			{
				int jp = j-driftNo;
				// The gain width for this row spans 256 colour steps. Offset 1000 and width 512
				// give start 744 and step 2, so sample 1000 maps to colour 128.
				long start = offset - hist.getGainWidth(j-surface)/ 2; 
				double startIncrement = 1.0 * hist.getGainWidth(j - surface) / 256.0;
				
				if(bkgRemoval)				
					color = (int) ((scanArray[j] - avgScan[j] + hist.getGainWidth(j- surface) / 2 + center - j * tiltPerSample - offset) / (startIncrement));
				else
					color = (int) ((scanArray[j] - start - j * tiltPerSample) / (startIncrement) );
				
				// Image columns start at zero for the first drawn scan
				image.setRGB(i - startScan, jp, colorTable.getLUT(color));
			}
		}

		return image;
	}

	
	public BufferedImage toImage3(int startScan, int pixelsHoriz, int skipHoriz, boolean shrinkIfTooBig, DztHistogram hist, boolean bkgRemoval, boolean autoGain, int gainValue, int surface, DztMarks marks, boolean showMarks, boolean spackleMissing)
	{
		System.out.println("Total Memory"+Runtime.getRuntime().totalMemory() );
		long freeMem = Runtime.getRuntime().freeMemory();
		System.out.println("Free Memory"+ freeMem);
		System.out.println("Free Memory as 32 bit x 256 sample scans"+ freeMem / 2048);

		int[] avgScan = new int[head[0].getSamplesPerScan() ];
		if (bkgRemoval)
		{
			hist.calcAverageScan();
			avgScan = hist.getAverageScan();
		}
		
		int totalHeight = head[0].getSamplesPerScan() * head[0].getNumChannels();
		int height = totalHeight - surface;

		// Width comes from the marks' corrected length, while the loop below also stops at the
		// file's real scan count.
		int width = (int)marks.getCorrectedFileLengthInScans();
		if ((int) (freeMem / 2048) < (int)this.getFileLengthInScans() && shrinkIfTooBig)
			skipHoriz = width / (int)this.getFileLengthInScans();	
		if (skipHoriz < 1)
			skipHoriz = 1;
		else if(pixelsHoriz != 0)
		{
			if(startScan + pixelsHoriz * skipHoriz < width)
				width = pixelsHoriz;
			else
				width = (width - startScan) / skipHoriz; 
		}
		
		int bufferedImageType = BufferedImage.TYPE_INT_ARGB;
		BufferedImage image = null;
		try
		{
			// Each sample gets two rows, so the image is twice the cropped height.
			image = new BufferedImage(width, 2*height, bufferedImageType);
		}
		catch(Exception oopsTooBig)
		{
			System.out.println("Error: Attempted image size is too large x:" + width + " y:"+ 2*height + " pixels: "+ 2*height * width);
			return null;
		}
		
		long[] mmaw = hist.calcAmplitudesForMaxMinAvgWidthAtPercentOfRange( 99);
		long startWidth = mmaw[3];
		if (autoGain)
		{
			// gainValue 10 gives 0.08, 2.2 × start width, 0.43 − 0.033 = 0.397 and 0.54 + 0.045 =
			// 0.585 as the gain path arguments.
			hist.calcGainPath(( 0.8/(gainValue)), (int)(startWidth * 2.2 ), (0.43 - 1.0*(gainValue)/300), (0.54 + (1.0*gainValue)/220));
			
		}
		else
		{
			hist.calcGainPath2(1.0, (int) (startWidth), 0.25, 0.67);
		} 
		

		long center =  mmaw[2];
		long tiltPerSample = 0;

		int scanPrev[] = new int[totalHeight];
		int iCor = 0;
		int iCorPrev = -1;
		for(int i = startScan; i < width + startScan && startScan + (i - startScan) * skipHoriz < fileLength; i++)
		{
			Scan s = this.getScan(startScan + (i - startScan) * skipHoriz);
			long offset = s.calcScanWeight();
			
			int color = 128;
			int scanArray[] = s.toArray(totalHeight);
			int driftNo = surface;
			int lastColor = 128;
			
			
			// The column comes from the scan number stored in the scan's own header; values
			// outside the image go to column 0.
			iCor = s.getScanNumberFromScanHeader32();
			if(iCor < 0 || iCor > width-1)
				iCor = 0;
			
			for(int j = driftNo; j < scanArray.length; j++)
			{
				int jp = j-driftNo;
				long start = offset - hist.getGainWidth(j-surface)/ 2; 
				double startIncrement = 1.0 * hist.getGainWidth(j - surface) / 256.0;
				
				// Without gap filling, a sample equal to the same sample of the previous scan is
				// drawn with colour 0; scanPrev starts at zeros.
				if(!spackleMissing && (scanArray[j] == scanPrev[j]) )
					color = 0;
				else if(bkgRemoval)				
					color = (int) ((scanArray[j] - offset + ((center - avgScan[j])*1) + hist.getGainWidth(j- surface) / 2 - j * tiltPerSample) / (startIncrement));
				else
					color = (int) ((scanArray[j] - start - j * tiltPerSample) / (startIncrement) );
				// The upper row blends this sample's colour with the row above it, smoothing the
				// doubled height.
				image.setRGB(iCor, (jp+1)*2-2, colorTable.getLUT((color+lastColor)/2));
				image.setRGB(iCor, (jp+1)*2-1, colorTable.getLUT(color));	
				
				int diff = iCor-iCorPrev;
				try
				{
					// When the header's scan number skips columns, the gap is filled by a linear
					// blend. From column 10 to 13 (diff 3), column 11 takes 1/3 of the new colour
					// and column 12 takes 2/3.
					if(spackleMissing && (diff > 1) && (i > 0) )
					{
						int colorPrev1 = colorTable.getIndex(image.getRGB(iCorPrev, (jp+1)*2-1));
						int colorPrev2 = colorTable.getIndex(image.getRGB(iCorPrev, (jp+1)*2-2));

						for(int k = iCorPrev + 1; k < iCor; k++)
						{
							double ratio = (1.0 * (k-iCorPrev))/diff;
							image.setRGB(k, (jp+1)*2-1, colorTable.getLUT((int)(color * ratio + colorPrev1 * (1 - ratio))));
							image.setRGB(k, (jp+1)*2-2, colorTable.getLUT((int)((color+lastColor)/2 * ratio + colorPrev2 * (1 - ratio))));
						}
					}
				}
				catch (Exception e)
				{
					System.out.println("Error: " +  i + " " +  iCorPrev +   " " +   iCor +   " " +   width);
				}
				lastColor = color;
				
			}
			// The next scan compares against this array for the repeated-sample test.
			scanPrev=scanArray;
			iCorPrev=iCor;
		}
		
		if(showMarks)
		{
			ArrayList<Long> markList = marks.getDistanceMarksCor();
			for(int m = 0; m < markList.size(); m++)
			{
				for(int n=0; n < 25; n++)
				{
					// −1 is opaque white in ARGB, so each mark column gets a 25-pixel white tick
					// at the top.
					image.setRGB(markList.get(m).intValue(), n, -1);
				}
			}
		}

		return image;
	}


	
//	---Defaults that are set for all Image creation------------------------
	public BufferedImage toImage(int startScan, int pixelsHoriz, int skipHoriz, boolean autoGain, boolean autoSurface, boolean autoBkgRem, int colorTable)
	{
		// Builds a histogram of this file and uses its maximum peak as the surface. It then calls
		// toImage2 with shrinking on, no background removal and a gain value of 16.
		DztHistogram hist = new DztHistogram(this);
		int surface = hist.getMaxPeak();

		return toImage2(startScan, pixelsHoriz,skipHoriz, true, hist, false, autoGain, 16, surface);
	}
}
