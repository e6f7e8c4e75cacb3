/*
 * Decodes the fixed binary header of a DZT data file into typed fields and exposes them through
 * getters, some of them converted. Every constructor except the empty one passes a buffer to
 * setAllParameters. That method reads the fixed fields sequentially, jumps to absolute offsets for
 * the later ones, then cuts out the gain, process and note sections and an 80-byte block that it
 * hands to Tmf. The file-based constructors map the first 1024 bytes in little-endian order. Read
 * failures are printed and swallowed, leaving any unread fields at their defaults.
 */
package com.jaltelix.dzt.framework;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.BitSet;

public class Header {
	/**
	 * US-ASCII decoding replaces any byte above 127 with the replacement character rather than
	 * failing.
	 */
	private Charset charset = Charset.forName("US-ASCII");

	private short rh_tag;
	private short rh_data;
	private short rh_nsamp;
	private short rh_bits;
	private char rh_zero;
	private float rhf_sps;
	private float rhf_spm;
	private float rhf_mpm;
	private float rhf_pos;
	private float rhf_range;
	private short rh_npass;
	private int rhb_cdt;
	private int rhb_mdt;
	private short rh_gain;
	private short rh_nrgain;
	private short rh_text;
	private short rh_ntext;
	private short rh_proc;
	private short rh_nproc;
	private short rh_nchan;
	private float rhf_espr;
	private float rhf_top;
	private float rhf_depth;
	private float rh_coordX0;
	private float rh_coordX1;
	private float rhf_servo_level;
	private CharBuffer reserved;
	private byte rh_accomp;
	private short rh_sconfig;
	private short rh_linenum;
	private float rh_coordY0;
	private float rh_coordY1;
	private int rh_lineorder;
	private int rh_slicetype;
	private char rh_dtype;
	private CharBuffer rh_antname;
	private byte rh_pass0TX;
	private byte rh_pass1TX;
	private byte rh_version;
	private byte rh_system;
	private CharBuffer rh_name;
	private short rh_chksum;

	private ByteBuffer gainHistory;
	private ByteBuffer processHistory;
	private ByteBuffer notes;
	private CharBuffer daNotes;

	private int rhv;
	private BitSet rh_verBS;
	private ByteBuffer RGPS;

	private Tmf tmfInfo;

	public short getHeaderTag() {
		return rh_tag;
	}

	public short getHeaderLength() {
		return rh_data;
	}

	/**
	 * @return Samples per sweep
	 */
	public short getSamplesPerScan() {
		return rh_nsamp;
	}

	public short getBitsPerSamp() {
		return rh_bits;
	}

	/**
	 * @return ZerOffset
	 */
	public int getZeroOffset() {
		// rh_zero is read with getChar, so it is an unsigned 16-bit value that widens to 0..65535.
		return rh_zero;
	}

	public float getScansPerSecond() {
		return rhf_sps;
	}

	public float getScansPerMeter() {
		return rhf_spm;
	}

	public float getScansPerFoot() {
		// One foot is 0.3048 m, so 100 scans per meter gives 30.48 scans per foot.
		return rhf_spm * 0.3048F;
	}

	public float getMetersPerMark() {
		return rhf_mpm;
	}

	public float getFeetPerMark() {
		// Divides by 0.3048: 1 meter per mark gives about 3.28 feet per mark.
		return rhf_mpm / 0.3048F;
	}

	public float getTimePosition() {
		return rhf_pos;
	}

	public float getTimeRange() {
		return rhf_range;
	}

	/**
	 * @return 3D passes
	 */
	public short get3dPasses() {
		return rh_npass;
	}

	public boolean is3Ddata() {
		if (rh_npass > 1)
			return true;
		return false;
	}

	public int getDateCreation() {
		return rhb_cdt;
	}

	public int getDateModified() {
		return rhb_mdt;
	}

	public short getGainOffset() {
		return rh_gain;
	}

	public short getGainSize() {
		return rh_nrgain;
	}

	public short getNoteOffset() {
		return rh_text;
	}

	public short getNoteSize() {
		return rh_ntext;
	}

	public short getProcessOffset() {
		return rh_proc;
	}

	public short getProcessSize() {
		return rh_nproc;
	}

	/**
	 * @return Number of receivers. 1 = single channel, 2> = multi channel
	 */
	public short getNumChannels() {
		return rh_nchan;
	}

	public boolean isMultiChannel() {
		if (rh_nchan > 1)
			return true;
		return false;
	}

	public float getDielConstant() {
		return rhf_espr;
	}

	public float getTop() {
		return rhf_top;
	}

	public float getDepth() {
		return rhf_depth;
	}

	public float getSurfacePercent() {
		// Negated ratio of top to depth as a percentage: top -0.5 and depth 5 give 10; a depth of
		// 0 yields an infinite or NaN float.
		return -(rhf_top / rhf_depth) * 100;
	}

	public float getSurfacePercentByRange() {
		return -(rhf_pos / rhf_range) * 100;
	}

	public short getSurfaceSample() {
		// Same ratio scaled by samples per scan and truncated by the cast: top -0.5, depth 5 and
		// 512 samples give 51.2, returned as 51.
		return (short) -((rhf_top / rhf_depth) * rh_nsamp);
	}

	public float getSurfaceTime() {
		// Applies the same top/depth fraction to the time range instead of to the sample count.
		return -(rhf_top / rhf_depth) * rhf_range;
	}

	public float getCoordX0() {
		return rh_coordX0;
	}

	public float getCoordX1() {
		return rh_coordX1;
	}

	public float getGainServoLevel() {
		return rhf_servo_level;
	}

	public String getReserved() {
		return reserved.toString().trim();
	}

	public byte getAntennaConfigComponent() {
		return rh_accomp;
	}

	public short getSetupConfigNumber() {
		return rh_sconfig;
	}

	public short getLineNumber() {
		return rh_linenum;
	}

	public float getCoordY0() {
		return rh_coordY0;
	}

	public float getCoordY1() {
		return rh_coordY1;
	}

	public int getLineOrder() {
		return rh_lineorder;
	}

	public int getSliceType() {
		return rh_slicetype;
	}

	public char getDType() {
		return rh_dtype;
	}

	public String getAntennaName() {
		// Unlike the other text getters, this one is not trimmed, so trailing padding stays; isHR
		// searches this raw text.
		return rh_antname.toString();
	}

	public int getHeaderVersion() {
		return rhv;
	}

	public String getOrigFileName() {
		return rh_name.toString().trim();
	}

	public String getNotes() {
		return daNotes.toString().trim();
	}

	public Tmf getTmfInfo() {
		return tmfInfo;
	}

	public Header() {
		rh_tag = 0;
		rh_data = 0;
		rh_nsamp = 0;
		rh_bits = 0;
		rh_zero = 0;
	}

	public Header(byte[] rawHeader) {
		// The wrapped buffer shares the caller's array, and little-endian order is set before any
		// read.
		ByteBuffer headerBuf = ByteBuffer.wrap(rawHeader);
		headerBuf.order(ByteOrder.LITTLE_ENDIAN); // DZT's are little endian!!
		setAllParameters(headerBuf);
	}

	public Header(ByteBuffer headerBuf) {
		// Reads with whatever byte order the caller's buffer already has, starting at its current
		// position.
		setAllParameters(headerBuf);
	}

	public Header(String fileNameWithPath) {
		File f = new File(fileNameWithPath);
		try (FileChannel roChannel = new RandomAccessFile(f, "r").getChannel()) {
			// Maps only the first 1024 bytes, which covers the fixed fields and the block at
			// 944..1023.
			ByteBuffer buf = roChannel.map(FileChannel.MapMode.READ_ONLY, 0, 1024);
			buf.order(ByteOrder.LITTLE_ENDIAN);
			setAllParameters(buf);
		} catch (Exception xe) {
			// On failure this prints the message without a line break and leaves every field at
			// its default.
			System.out.print(xe.toString());
		}
	}

	public Header(File dir, String fileName) {
		File f = new File(dir, fileName);
		try (FileChannel roChannel = new RandomAccessFile(f, "r").getChannel()) {
			ByteBuffer buf = roChannel.map(FileChannel.MapMode.READ_ONLY, 0, 1024);
			buf.order(ByteOrder.LITTLE_ENDIAN); // DZT's are little endian!!
			setAllParameters(buf);
		} catch (Exception xe) {
			System.out.print(xe.toString());
		}
	}

	/**
	 * The fixed fields are read sequentially and must stay in this order. When the buffer starts
	 * at 0, the four shorts and the zero char cover bytes 0..9, and rh_coordY1 ends at byte 93.
	 */
	public void setAllParameters(ByteBuffer headerBuf) {
		rh_tag = headerBuf.getShort();
		rh_data = headerBuf.getShort();
		rh_nsamp = headerBuf.getShort();
		rh_bits = headerBuf.getShort();
		rh_zero = headerBuf.getChar();
		rhf_sps = headerBuf.getFloat();
		rhf_spm = headerBuf.getFloat();
		rhf_mpm = headerBuf.getFloat();
		rhf_pos = headerBuf.getFloat();
		rhf_range = headerBuf.getFloat();
		rh_npass = headerBuf.getShort();
		rhb_cdt = headerBuf.getInt();
		rhb_mdt = headerBuf.getInt();
		rh_gain = headerBuf.getShort();
		rh_nrgain = headerBuf.getShort();
		rh_text = headerBuf.getShort();
		rh_ntext = headerBuf.getShort();
		rh_proc = headerBuf.getShort();
		rh_nproc = headerBuf.getShort();
		rh_nchan = headerBuf.getShort();
		rhf_espr = headerBuf.getFloat();
		rhf_top = headerBuf.getFloat();
		rhf_depth = headerBuf.getFloat();
		rh_coordX0 = headerBuf.getFloat();
		rh_coordX1 = headerBuf.getFloat();
		rhf_servo_level = headerBuf.getFloat();
		// Reads three bytes one at a time so they can be decoded as text; the position moves past
		// them.
		ByteBuffer resBB = ByteBuffer.wrap(new byte[] { headerBuf.get(), headerBuf.get(), headerBuf.get() });
		reserved = charset.decode(resBB);
		rh_accomp = headerBuf.get();
		rh_sconfig = headerBuf.getShort();
		rh_linenum = headerBuf.getShort();
		rh_coordY0 = headerBuf.getFloat();
		rh_coordY1 = headerBuf.getFloat();
		// Absolute jump that skips byte 94; from here on, offsets count from the buffer's start,
		// not from where reading began.
		headerBuf.position(95);
		// Reads bytes 95-96 but keeps only the low byte, which in little-endian order is byte 95,
		// so the value lies in 0..255; the slice type reuses it.
		rh_lineorder = headerBuf.getShort() & 0xFF;
		rh_slicetype = rh_lineorder;
		// getChar consumes bytes 97-98, leaving the position at 99.
		rh_dtype = headerBuf.getChar();
		byte[] antName = new byte[14];
		// The absolute get does not move the position, so the name is byte 98 followed by bytes
		// 99..111 from the loop, 14 bytes in all.
		antName[0] = headerBuf.get(98);// Fence post is stored beyond buff 96 (or 98)
		for (int i = 1; i < 14; i++) {
			antName[i] = headerBuf.get();
		}
		rh_antname = charset.decode(ByteBuffer.wrap(antName));
		// After the name the position is 112: one pass byte, one version byte at 113, twelve
		// file-name bytes at 114..125 and the checksum at 126-127.
		rh_pass0TX = headerBuf.get();
		rh_pass1TX = rh_pass0TX;
		rh_version = headerBuf.get();
		rh_system = rh_version;
		// Masking makes the version unsigned, so a stored byte of -1 reads as 255.
		rhv = (0xFF & rh_version);
		byte[] fName = new byte[12];
		for (int i = 0; i < 12; i++) {
			fName[i] = headerBuf.get();
		}
		rh_name = charset.decode(ByteBuffer.wrap(fName));
		rh_chksum = headerBuf.getShort();

		// Each cut moves the buffer's position itself. An exception in any cut, such as one from
		// an offset outside the buffer, skips the remaining sections, so later fields such as
		// tmfInfo stay null.
		try {
			gainHistory = cutBuffer(headerBuf, getGainOffset(), getGainSize());
			processHistory = cutBuffer(headerBuf, getProcessOffset(), getProcessSize());
			notes = cutBuffer(headerBuf, getNoteOffset(), getNoteSize());
			daNotes = charset.decode(notes);
			// The last 80 bytes of the 1024-byte header, 944..1023, are handed to Tmf.
			RGPS = cutBuffer(headerBuf, 944, 80);
			tmfInfo = new Tmf(RGPS);
		} catch (Exception xe) {
			System.out.print(xe.toString());
		}
	}

	/**
	 * Copies length bytes from absolute position start into a new array and leaves the source
	 * positioned after them. A zero or negative length returns an empty buffer without moving the
	 * source. A negative start, as from a stored offset read as a negative short, makes position
	 * throw.
	 */
	public static ByteBuffer cutBuffer(ByteBuffer buf, int start, int length) {
		byte[] temp;
		if (length > 0) {
			temp = new byte[length];
			buf.position(start);
			for (int i = 0; i < length; i++) {
				temp[i] = buf.get();
			}
		} else {
			temp = new byte[0];
		}
		return ByteBuffer.wrap(temp);
	}

	/**
	 * Sets bit i when bit i of the byte is 1 and prints the bits lowest first, so 5 prints
	 * 10100000 and yields bits 0 and 2; the sign bit of a negative byte also tests true at i = 7.
	 */
	public static BitSet fromByte(byte bytes) {
		BitSet bits = new BitSet();
		for (int i = 0; i < 8; i++) {
			if ((bytes & (1 << (i % 8))) > 0) {
				bits.set(i);
				System.out.print("1");
			} else {
				System.out.print("0");
			}
		}
		return bits;
	}

	public boolean isHR() {
		String antName = getAntennaName().toUpperCase();
		// Looks for an H followed by a space anywhere in the upper-cased, untrimmed antenna name.
		return antName.contains("H ");
	}
}
