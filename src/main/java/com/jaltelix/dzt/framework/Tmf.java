/*
 * Parses a tmf buffer into a start and an end GPS record plus a table of scan numbers and tick
 * counts, and converts those tick counts to UTC times. The constructors each pass a buffer and its
 * length to setAllParameters, which fills index 0 and 1 of the RGPS arrays through setRGPSinfo and
 * then the scanNumber and tickCount tables from the bytes between the two records.
 * getUtcTimeFromTickCount joins both parts by measuring a record's ticks from the start record's
 * tick count and UTC time.
 */
package com.jaltelix.dzt.framework;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;


/*	Parser for tmf GPS data.
 *
 * Layout as read here:
 * a 40 byte GPS record at the start and another at the end of the file,
 * each holding a 4 byte record type, a 4 byte tick count and the
 * latitude, longitude, altitude and external UTC time as little endian doubles;
 * between them 8 byte records of scan number and tick count.
 */	


public class Tmf {
	private Charset charset = Charset.forName("UTF-8");
	/**
	 * Index 0 holds the start record and index 1 the end record, as in each RGPS array below.
	 */
	private String[] RGPSrecordType= {"",""};
	private long[] RGPStickCount = new long[2];	

	private double[] RGPSlatitude = {0.0,0.0};
	private double[] RGPSlongitude = {0.0,0.0};
	private double[] RGPSaltitude = {0.0,0.0};
	private double[] RGPSexternalUTCtime = {0.0,0.0};

	/**
	 * One entry per middle record; empty when the data is 80 bytes or shorter, in which case
	 * tickCount stays null.
	 */
	public long[] scanNumber;
	public long[] tickCount;
 
	public String getRGPSrecordType(int i){
		return RGPSrecordType[i];
	}

	public long getRGPStickCount(int i){
		return RGPStickCount[i];
	}
	
	public double getRGPSlatitude(int i){
		return RGPSlatitude[i];
	}
		
	public double getRGPSlongitude(int i){
		return RGPSlongitude[i];
	}
		
	public double getRGPSaltitude(int i){
		return RGPSaltitude[i];
	}
		
	public double getRGPSexternalUTCtime(int i){
		return RGPSexternalUTCtime[i];
	}

	public Tmf(byte[] rawTmf){
		ByteBuffer tmfBuffer = ByteBuffer.wrap(rawTmf);
		setAllParameters(tmfBuffer,rawTmf.length);
	}
	
	/**
	 * Takes the whole backing array's length, so the buffer must be array-backed, since array()
	 * throws otherwise.
	 */
	public Tmf(ByteBuffer tmfBuf){
		setAllParameters(tmfBuf,tmfBuf.array().length);
	}
	
	
	/**
	 * Maps the file read-only and parses it; any exception, such as a missing file, is printed
	 * instead of thrown.
	 */
	public Tmf(String fileNameWithPath){
		File f = new File(fileNameWithPath);

		try (FileChannel roChannel = new RandomAccessFile(f, "r").getChannel()) {
			int fileLengthInBytes = (int)f.length();
			ByteBuffer tmfBuf = roChannel.map(FileChannel.MapMode.READ_ONLY, 0, fileLengthInBytes);
			tmfBuf.order(ByteOrder.LITTLE_ENDIAN);
			setAllParameters(tmfBuf,fileLengthInBytes);
            
		}catch (Exception xe){
			System.out.print(xe.toString());
		}
		
	}
	
	
//	splits hhmmss.ss into hours, minutes and seconds
	private static double[] utcToHMS(double utc){
		int hours = (int)utc/10000;
		int min = (int)utc/100- hours*100;
		double sec = utc- hours*10000-min*100;
		double[] vals={hours,min,sec};
		return vals;
	}
	
	/**
	 * Milliseconds since midnight: 123045.5 gives (12*3600+30*60+45.5)*1000 = 45045500.
	 */
	public static long utcToTicks(double utc){
		double[] vals=utcToHMS(utc);
		long ticks=(long)((vals[0]*3600+vals[1]*60+vals[2])*1000);
		return ticks;
	}

	/**
	 * Inverse of utcToTicks: 45045500 gives 12 hours, 30 minutes and 45.5 seconds, returned as
	 * 123045.5.
	 */
	public static double ticksToHMS(long ticks){
		int hours = (int)ticks/3600000;
		int min = (int)(ticks/60000-hours*60);
		double sec = (double)ticks/1000-hours*3600-min*60;
		return hours*10000+min*100+sec;
	}
	
	//TODO adjust for day rests
	public double getUtcTimeFromTickCount(int i){				
		// Start UTC 120000.0 at tick 1000 and a record tick of 61000 give 60000 elapsed ticks,
		// hence 120100.0.
		long tickDelta=tickCount[i]-RGPStickCount[0];
		long startUtcToTicks=utcToTicks(RGPSexternalUTCtime[0]);
		long utcInTicks=tickDelta+startUtcToTicks;
		
		return ticksToHMS(utcInTicks);
	}
	
	/**
	 * Records are read only when at least 40 bytes exist, and below 80 bytes the start and end
	 * windows overlap; failures reading them are printed.
	 */
	private void setAllParameters(ByteBuffer tmfBuf,int length) {
		scanNumber = new long[0];

		tmfBuf.rewind();
		if(length>=40){
			try{
				setRGPSinfo(Header.cutBuffer(tmfBuf,0,40),0);
	            tmfBuf.rewind();
	            //last 40 bytes hold the end record
	            setRGPSinfo(Header.cutBuffer(tmfBuf,length-40,40),1);
			}
			catch (Exception eee){
				System.out.println("malformed tmf "+eee.toString());
			}

		}		
		tmfBuf.rewind();
		
		if(length>80){//long enough to have scan information
			// A trailing partial record is dropped by the division, e.g. 180 bytes give (180-80)/8
			// = 12 records.
			int numRecords = (length-80)/8;
			ByteBuffer scansAndTime;
			scansAndTime = Header.cutBuffer(tmfBuf,40,length-80);
			scanNumber = new long[numRecords];
			tickCount = new long[numRecords];
			
			for(int i=0; i<numRecords;i++){
				long x0 = 0xff & scansAndTime.get(i*8+0);
			    long x1 = 0xff & scansAndTime.get(i*8+1);
			    long x2 = 0xff & scansAndTime.get(i*8+2);
				// Scan number comes from bytes 0 to 2 only, low byte first; byte 3 is not read.
				scanNumber[i] = 0xffffffffL & (x0 << 0 | x1 << 8 | x2 << 16);
				long x4 = 0xff & scansAndTime.get(i*8+4);
			    long x5 = 0xff & scansAndTime.get(i*8+5);
			    long x6 =0xff & scansAndTime.get(i*8+6);
			    long x7 = 0xff & scansAndTime.get(i*8+7);
			    // Tick count is the unsigned little-endian 32-bit value in bytes 4 to 7.
			    tickCount[i] = 0xffffffffL & (x4 << 0 | x5 << 8 | x6 << 16 | x7 << 24);
			}

		}
		
	}
	
	
	/**
	 * The tick count is built byte by byte so it does not depend on buffer order, while the
	 * doubles do, so little endian is set before reading them.
	 */
	private void setRGPSinfo(ByteBuffer RGPS, int index){
		
		byte[] recordType= new byte[4];
		int j =index;
		for (int i=0; i<4;i++){
			recordType[i]=RGPS.get(i);
		}
		RGPSrecordType[j] = charset.decode(ByteBuffer.wrap(recordType)).toString();

		long x0 = 0xff & RGPS.get(4);
	    long x1 = 0xff & RGPS.get(5);
	    long x2 =0xff & RGPS.get(6);
	    long x3 = 0xff & RGPS.get(7);
		RGPStickCount[j] = 0xffffffffL & (x0 << 0 | x1 << 8 | x2 << 16 | x3 << 24);
		
		RGPS.order(ByteOrder.LITTLE_ENDIAN);

		RGPSlatitude[j] = RGPS.getDouble(8);

		RGPSlongitude[j] = RGPS.getDouble(16);

		RGPSaltitude[j] = RGPS.getDouble(24);
		
		RGPSexternalUTCtime[j] = RGPS.getDouble(32);
	}
	
	
	/**
	 * 0 selects the start record and 1 the end; other values throw ArrayIndexOutOfBoundsException.
	 */
	public String ToStringVert(int start0end1){
		int i=start0end1;
		return getRGPSrecordType(i)+" \n"
				+"lat:"+getRGPSlatitude(i)+" \n"
				+"Long:"+getRGPSlongitude(i)+" \n"
				+"ms:"+getRGPStickCount(i)+" \n"
				+"UTC:"+getRGPSexternalUTCtime(i)+" \n"
				+"Alt:"+getRGPSaltitude(i)
				+"\n";				
	}

	
	public String startToString(){
		return "Start "+getRGPSrecordType(0)+" "
				+"lat:"+getRGPSlatitude(0)+" "
				+"Long:"+getRGPSlongitude(0)+" "
				+"ms:"+getRGPStickCount(0)+" "
				+"UTC:"+getRGPSexternalUTCtime(0)+" "
				+"Alt:"+getRGPSaltitude(0)
				;				
	}

public String endToString(){
	System.out.println("HERE");
	return "End  "+getRGPSrecordType(1)+" "
			+"lat:"+getRGPSlatitude(1)+" "
			+"Long:"+getRGPSlongitude(1)+" "
			+"ms:"+getRGPStickCount(1)+" "
			+"UTC:"+getRGPSexternalUTCtime(1)+" "
			+"Alt:"+getRGPSaltitude(1)
			;				
}
}
