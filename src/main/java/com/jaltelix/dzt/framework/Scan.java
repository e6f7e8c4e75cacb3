/*
 * Wraps one scan's little-endian sample buffer and derives statistics, histograms, samplings and
 * text from it. The constructor picks a view by word width: an IntBuffer for 32, a CharBuffer of
 * unsigned 16-bit values for 16, and the raw bytes, read as unsigned, for other widths. The later
 * methods branch on the same width and read the view that branch set by absolute index. Leading
 * words act as a header: the 32-bit view's first two ints are read as scan number and mark, and
 * the statistics start their loops at index 2 or 4.
 */
package com.jaltelix.dzt.framework;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.IntBuffer;

public class Scan 
{
//data members
	private ByteBuffer samples8;
	/**
	 * Char view, so each 16-bit sample reads as an unsigned value from 0 to 65535.
	 */
	private CharBuffer samples16;
	private IntBuffer samples32;
	
	/**
	 * Sample word size in bits; selects which view the constructor sets and which branch each
	 * method takes.
	 */
	private short width;
	private int offset;
	
	public Scan(){}
	
	/**
	 * The caller's buffer is switched to little endian before a view is made, because a view takes
	 * its byte order when it is created; this also changes the order of the passed buffer.
	 */
	public Scan(ByteBuffer samples, short scanWidth, int zeroOffset)
	{
		width=scanWidth;
		offset=zeroOffset;
	
		if (width==64) {
			
//TODO fix this to be double?
			samples.order(ByteOrder.LITTLE_ENDIAN);			
			long[] samplesAsLongArray = new long[samples.capacity()/4]; 
			for(int i = 0; i < samples.capacity()/4; i++){
				long x0 = 0xff & samples.get(i*4+0);
			    long x1 = 0xff & samples.get(i*4+1);
			    long x2 =0xff & samples.get(i*4+2);
			    long x3 = 0xff & samples.get(i*4+3);
				// Joins four bytes low byte first as an unsigned 32-bit value, e.g. bytes 01 00 00
				// 80 give 0x80000001.
				samplesAsLongArray[i] = 0xffffffffL & (x0 << 0 | x1 << 8 | x2 << 16 | x3 << 24);
			}
		}
		//if data word size is 32
		else if (width==32){
			samples.order(ByteOrder.LITTLE_ENDIAN);
			samples32 = samples.asIntBuffer();
		}
		else if (width==16){
			samples.order(ByteOrder.LITTLE_ENDIAN);
			samples16 = samples.asCharBuffer();
		}
		else{
			samples8=samples;
		}
		
	
	}//end Scan constructor
	
	/**
	 * Returns the first int of the 32-bit view, or -1 for any other width.
	 */
	public int getScanNumberFromScanHeader32(){
		int scanNum = -1;
		if(width==32){
			scanNum = samples32.get(0);
			samples32.rewind();
		}
		return scanNum;
	}
	
	/**
	 * Returns the second 32-bit word, or 0 when the width is not 32.
	 */
	public int hasMarkType(){
		int markVal = 0;
		if(width==32){
			markVal = samples32.get(1);
			samples32.rewind();
		}
		return markVal;
	}
	
	/**
	 * Returns {max, min, mean, window}: 32-bit covers index 2 to the end, 16-bit index 4 to
	 * capacity-4, and other widths leave max and min at the Integer sentinels. Window is twice the
	 * larger distance from the mean to an extreme, e.g. max 900, min 100, mean 400 gives 2*500 =
	 * 1000.
	 */
	public long[] calcMaxMinAvgWidth(){
		long[] maxMin = {Integer.MIN_VALUE,Integer.MAX_VALUE,0,0};
		//              max               min               average, width
		long sum = 0;
		if (width==32){
			//QQQ integer seem short for max value 
			for(int i=2; i<samples32.capacity();i++){
				int temp = samples32.get(i);
				if (temp > maxMin[0]) maxMin[0]=temp;
				if (temp < maxMin[1]) maxMin[1]=temp;
				sum +=temp;
			}
			samples32.rewind();
			// The divisor equals the number of summed samples; integer division truncates, and a
			// capacity of 2 throws ArithmeticException.
			maxMin[2]=sum / (samples32.capacity()-2);
		}
		else if (width ==16){
			for(int i=4; i<samples16.capacity() - 4; i++){
				int temp = samples16.get(i);
				if (temp > maxMin[0]) maxMin[0]=temp;
				if (temp < maxMin[1]) maxMin[1]=temp;
				sum +=temp;
			}
			samples16.rewind();
			// The loop above sums capacity-8 samples, matching this divisor.
			maxMin[2]=sum / (samples16.capacity()-8);			
		}
		//figure out bounderies
		maxMin[3]=((maxMin[2]-maxMin[1]) > (maxMin[0]-maxMin[2])) ? 2*(maxMin[2]-maxMin[1]) : 2*(maxMin[0]-maxMin[2]); 
		return maxMin;		
	}
	/**
	 * Builds four 256-bin histograms, one per quarter of the scan. For 32-bit, bins span the
	 * window centred on the given mean with inc = window/256 + 1; e.g. mean 400, window 1000 gives
	 * inc 4 and low edge -100, so sample 300 lands in bin (300+100)/4 = 100. Samples falling
	 * outside 0..255 are not counted.
	 */
	public long[][] calcHistogram(long[] maxMinAvgWidth){
		int numHist = 4;
		long[][] hist = new long[numHist][256]; 
		int temp = 0;
		int inc = 256;
		if(width == 32){
			// This local shadows the width field for the rest of the block.
			long width = maxMinAvgWidth[3];
			inc = (int) (width/256) +1;
			for(int i = 4; i<samples32.capacity() - 4; i++){ 
				temp = (int)(-(maxMinAvgWidth[2]-(maxMinAvgWidth[3]/2)) + samples32.get(i))/inc; 
				// Row is i / (capacity/4), which places each sample in its quarter of the scan.
				if(temp<256 && temp>=0) hist[i/(samples32.capacity()/numHist)][temp]++;
			}
			return hist;
		}
		// The 16-bit path ignores the bounds argument: the bin is the sample's high byte, so every
		// unsigned value falls in 0..255, and the row is i*4/capacity.
		if(width == 16){
			for(int i =2; i < samples16.capacity(); i++){
				temp = samples16.get(i)/256; 
				if(temp<256 && temp>=0) hist[i*numHist/samples16.capacity()][temp]++;
			}
			return hist;
		}

		return hist;
	}
	
	/**
	 * Same binning as the other overload, except that for 32-bit it derives the bounds itself from
	 * calcMaxMinAvgWidth.
	 */
	public long[][] calcHistogram(){//recompute max min and average
		int numHist = 4;
		long[][] hist = new long[numHist][256]; 
		int temp = 0;
		int inc = 256;
		if(width == 32){
			long[] maxMin = calcMaxMinAvgWidth();
			long width = maxMin[3];
			inc = (int) (width/256) +1;
			for(int i = 4; i<samples32.capacity() - 4; i++){ 
				temp = (int)(-(maxMin[2]-(maxMin[3]/2)) + samples32.get(i))/inc; 
				if(temp<256 && temp>=0) hist[i/(samples32.capacity()/numHist)][temp]++;
			}
		}
		if(width == 16){
			for(int i =2; i < samples16.capacity(); i++){
				temp = samples16.get(i)/256; 
				if(temp<256 && temp>=0) hist[i*numHist/samples16.capacity()][temp]++;
			}
			return hist;
		}

		return hist;
	}
	/**
	 * Puts the truncated mean of the 32-bit view from index 4 onward in element 0; element 1 stays
	 * 0, and other widths return {0,0}.
	 */
	public long[] calcScanWeight2(){
		long[] sum={0,0}; 
		long[] average={0,0}; 
		if(width==32){
			long tempGet=0;
			for(int i=4; i<samples32.capacity();i++){
				tempGet = samples32.get(i);
				sum[0] +=tempGet;
			}
			samples32.rewind();
			average[0]=sum[0] / (samples32.capacity()-4);		
		
			return average;
		}
		
		return average;
	}
	
	/**
	 * Truncated mean of all samples after the first two, for any width, with 8-bit samples read
	 * unsigned; a capacity of 2 throws ArithmeticException.
	 */
	public long calcScanWeight(){
		long sum=0; 
		long average=0; 
		if(width==32){
			long tempGet=0;
			for(int i=2; i<samples32.capacity();i++){
				tempGet = samples32.get(i);
				sum +=tempGet;
			}
			samples32.rewind();
			average=sum / (samples32.capacity()-2);		
		
			return average;
		}
		else if(width==16){
			for(int i=2; i<samples16.capacity();i++){
				sum +=samples16.get(i);
			}
			samples16.rewind();
			average=sum / (samples16.capacity()-2);		
			return average;
		}
		else {
			for(int i=2; i<samples8.capacity();i++){
				sum +=(0xFF & samples8.get(i));
			}
			samples8.rewind();
			average=sum / (samples8.capacity()-2);		
			return average;
		}
	}
	
	/**
	 * Mean absolute deviation from calcScanWeight's mean over indices 4 to capacity-3, which is
	 * capacity-6 samples; e.g. samples 5 and 9 about a mean of 7 each add 2, giving 2.
	 */
	public long calcAbsAvgAmp(){
		long sum=0; 
		long average=0; 
		long temp = 0;
		long off = calcScanWeight();	
		if(width==32){
			for(int i=4; i<samples32.capacity()-2; i++){
				temp = samples32.get(i) - off;//TODO remove off set correctly
				if (temp<0)
				temp*=-1;
				sum +=temp;
			}
			samples32.rewind();
			//offset makes it loose accuracy
			average=sum / (samples32.capacity()-6);	
			return average;
		}
		else if(width==16){
			for(int i=4; i<samples16.capacity() - 2; i++){
				temp = samples16.get(i) - off;//TODO remove off set correctly
				if (temp<0)
				temp*=-1;
				sum +=temp;
			}
			samples16.rewind();
			//TODO offset inaccurately
			average=sum / (samples16.capacity()-6);		
			return average;
		}
		else {
			for(int i=4; i<samples8.capacity()- 2; i++){
				temp = (0xFF & samples8.get(i)) - off;//TODO remove off set correctly
				if (temp<0)
				temp*=-1;
				sum +=temp;
			}
			samples8.rewind();
			average=sum / (samples8.capacity()-6);		
			return average;
		}
	}
	
	/**
	 * Copies samples from startSamp inclusive to endSamp exclusive into longs, reading 8 and
	 * 16-bit values unsigned; an index past the view throws IndexOutOfBoundsException and endSamp
	 * below startSamp throws NegativeArraySizeException.
	 */
	public long[] toArray(int startSamp, int endSamp){
		long[] retArray = new long[endSamp-startSamp];
				
		if(width==32){
			for(int i=startSamp; i<endSamp;i++){
				retArray[i-startSamp] = samples32.get(i);
			}
			return retArray;
		}
		else if(width==16){
			for(int i=startSamp; i<endSamp;i++){
				retArray[i-startSamp] = samples16.get(i);
			}
			return retArray;
		}
		else{
			for(int i=startSamp; i<endSamp;i++){
				retArray[i-startSamp] = (0xFF & samples8.get(i));
			}
			return retArray;
		}
	}
	
	/**
	 * Asking for capacity values gives a step of 1, so all samples are returned.
	 */
	public int[] toArray(){
		if(width==32){
			return toArray(samples32.capacity());
		}
		else if(width==16){
			return toArray(samples16.capacity());
		}
		else{
			return toArray(samples8.capacity());
		}
	}
	
	
	
	/**
	 * Takes every skip-th sample from index 0 with skip = capacity/size; e.g. 1000 samples at size
	 * 256 gives skip 3 and values from indices 0, 3, ..., 765. When size exceeds capacity the
	 * whole view is returned, and size 0 throws ArithmeticException.
	 */
	public int[] toArray(int size){
		int[] retArray;
				
		if(width==32){
			int skip = samples32.capacity()/size;
			if(skip ==0) {
				skip = 1;
				retArray = new int[samples32.capacity()];
			}
			else{			
				retArray = new int[size];
			}
			int j=0;
			for(int i=0; i<retArray.length;i++){
				retArray[i] = samples32.get(j);
				j+=skip;
			}
			return retArray;
		}
		else if(width==16){
			int skip = samples16.capacity()/size;
			if(skip == 0) {
				skip = 1;
				retArray = new int[samples16.capacity()];
			}
			else{
				retArray = new int[size];
			}
			int j=0;
			for(int i=0; i<retArray.length;i++){
				retArray[i] = samples16.get(j);
				j+=skip;
			}
			return retArray;
		}
		else{
			int skip = samples8.capacity()/size;
			if(skip == 0){ 
				skip = 1;
				retArray = new int[samples8.capacity()];
			}
			else{
				retArray = new int[size];
			}
			int j=0;
			for(int i=0; i<retArray.length;i++){
				retArray[i] = (0xFF & samples8.get(j));
				j+=skip;
			}
			return retArray;
		}
	}
	
	/**
	 * True when both scans, each sampled to 256 values, agree at positions 10 through 199; each
	 * sampling must yield at least 200 values or the array index throws.
	 */
	public static boolean compareTwoScans(Scan one, Scan two){
		boolean returnVal = true;
		int[] oneArray = one.toArray(256);
		int[] twoArray = two.toArray(256);
		int scanSize=200;
		for (int count=scanSize; returnVal && count>10;count--){
			if (oneArray[count-1]!=twoArray[count-1]) 
				returnVal = false;
		}
		return returnVal;
	}
	
	/**
	 * Joins samples from index 2 with step capacity/size, comma first; 16-bit values are shifted
	 * by 32768 and 8-bit by 128 so mid-scale prints as 0. The count prefix appears for 32-bit only
	 * when the step exceeds 1, but for other widths whenever it is nonzero.
	 */
	public String toString(int size){
		String temp = "";
				
		if(width==32){
			int skip = samples32.capacity()/size;
			if(skip ==0 || skip ==1) skip = 1;
			else{
				temp = temp+samples32.capacity()+"samples converted to "+size;
			}
			long tempGet=0;
			for(int i=2; i<samples32.capacity();i+=skip){
				tempGet = samples32.get(i);
				temp+=","+tempGet;
			}
			samples32.rewind();
			return temp;	
		}
		else if(width==16){
			int skip = samples16.capacity()/size;
			if(skip == 0) skip = 1;
			else{
				temp = temp+samples16.capacity()+"samples converted to "+size;
			}
			for(int i=2; i<samples16.capacity();i+=skip){
				temp+=","+(samples16.get(i)-(256*256/2));
			}
			samples16.rewind();
			return temp;
		}
		else{
			int skip = samples8.capacity()/size;
			if(skip == 0) skip = 1;
			else{
				temp = temp+samples8.capacity()+"samples converted to "+size;
			}
			for(int i=2; i<samples8.capacity();i+=skip){
				int tempInt=(0xFF & samples8.get(i))-(128);
				temp+=","+tempInt;
			}
			samples8.rewind();
			return temp;
		}
	}
	
	
	
}
