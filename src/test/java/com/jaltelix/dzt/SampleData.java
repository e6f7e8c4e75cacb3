package com.jaltelix.dzt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * Writes small synthetic survey files for the tests: .dzt profiles in the little-endian layout
 * that Header and DztFileInfo read, .dzx target files and .tmf GPS files. Its main writes the
 * sample FILE____003.dzt into the working directory.
 */
public class SampleData {

	public static final int SAMPLES = 256;
	public static final int MARK = 0xE4000000;

	/**
	 * A 32-bit "SS MINI" profile of the given scans, 100 scans/m, a mark every 50 scans. Channel c
	 * has the dielectric 6.5 + c. Scan numbers from lostFrom on are shifted up by lost, as if that
	 * many scans had been dropped.
	 */
	public static File writeDzt(File f, int channels, int scans, int lostFrom, int lost) throws IOException {
		ByteBuffer b = ByteBuffer.allocate(1024 * channels + scans * channels * SAMPLES * 4).order(ByteOrder.LITTLE_ENDIAN);
		for (int c = 0; c < channels; c++) {
			writeHeader(b, c * 1024, channels, 6.5f + c);
		}
		Random noise = new Random(3);
		b.position(1024 * channels);
		for (int i = 0; i < scans; i++) {
			for (int c = 0; c < channels; c++) {
				b.putInt(i < lostFrom ? i : i + lost);
				b.putInt(i % 50 == 0 ? MARK : 0);
				for (int j = 2; j < SAMPLES; j++) {
					b.putInt(sample(i, j, noise));
				}
			}
		}
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(b.array());
		}
		return f;
	}

	/** A surface reflection near sample 12, two buried-target hyperbolas and some noise. */
	static int sample(int scan, int j, Random noise) {
		double v = 1.0e6 * wavelet(j - 12);
		v += 4.0e5 * wavelet(j - Math.hypot(80, 0.6 * (scan - 120)));
		v += 3.0e5 * wavelet(j - Math.hypot(140, 0.6 * (scan - 280)));
		return (int) (v + noise.nextGaussian() * 1.5e4);
	}

	static double wavelet(double u) {
		double a = (u / 3) * (u / 3);
		return (1 - 2 * a) * Math.exp(-a);
	}

	public static void writeHeader(ByteBuffer b, int at, int channels, float diel) {
		b.putShort(at, (short) 255);
		b.putShort(at + 2, (short) 1024);
		b.putShort(at + 4, (short) SAMPLES);
		b.putShort(at + 6, (short) 32);
		b.putChar(at + 8, (char) 0);
		b.putFloat(at + 10, 64f);		// scans per second
		b.putFloat(at + 14, 100f);		// scans per metre
		b.putFloat(at + 18, 0.5f);		// metres per mark
		b.putFloat(at + 22, 0f);		// time position
		b.putFloat(at + 26, 8f);		// range in ns
		b.putShort(at + 30, (short) 0);	// 3D passes
		b.putInt(at + 32, 0x5A8C1234);	// creation date
		b.putInt(at + 36, 0);			// modified date
		b.putShort(at + 40, (short) 128);	// gain offset, size 0
		b.putShort(at + 44, (short) 200);	// notes offset and size
		b.putShort(at + 46, (short) 12);
		b.putShort(at + 48, (short) 300);	// process offset, size 0
		b.putShort(at + 52, (short) channels);
		b.putFloat(at + 54, diel);
		b.putFloat(at + 58, 0f);		// top
		b.putFloat(at + 62, 0.45f);		// depth
		b.putShort(at + 84, (short) 7);	// line number
		put(b, at + 98, "SS MINI");
		b.put(at + 113, (byte) 0xC3);	// header version
		put(b, at + 114, "FILE____003");
		put(b, at + 200, "survey notes");
		// GPS block: start and end records of type, tick count, lat, long, alt and UTC.
		gpsRecord(b, at + 944, 1000, 44.5, -71.25, 120.0, 123456.78);
		gpsRecord(b, at + 984, 61000, 44.6, -71.35, 121.0, 123556.78);
	}

	static void gpsRecord(ByteBuffer b, int at, int ticks, double lat, double lon, double alt, double utc) {
		put(b, at, "GGA ");
		b.putInt(at + 4, ticks);
		b.putDouble(at + 8, lat);
		b.putDouble(at + 16, lon);
		b.putDouble(at + 24, alt);
		b.putDouble(at + 32, utc);
	}

	public static void put(ByteBuffer b, int at, String s) {
		byte[] a = s.getBytes(StandardCharsets.US_ASCII);
		for (int i = 0; i < a.length; i++) {
			b.put(at + i, a[i]);
		}
	}

	/** A .tmf with a start record, one (scan, tick) record per given pair and an end record. */
	public static File writeTmf(File f, long[] scanTicks) throws IOException {
		ByteBuffer b = ByteBuffer.allocate(80 + 4 * scanTicks.length).order(ByteOrder.LITTLE_ENDIAN);
		gpsRecord(b, 0, 1000, 44.5, -71.25, 120.0, 123456.78);
		for (int i = 0; i < scanTicks.length; i += 2) {
			b.putInt(40 + 4 * i, (int) scanTicks[i]);
			b.putInt(44 + 4 * i, (int) scanTicks[i + 1]);
		}
		gpsRecord(b, b.capacity() - 40, 61000, 44.6, -71.35, 121.0, 123556.78);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(b.array());
		}
		return f;
	}

	/** A .dzx with the given dielectric and base gain and "scan,sample" targets. */
	public static File writeDzx(File f, double diel, double baseGain, String... targets) throws IOException {
		StringBuilder s = new StringBuilder("<DZX><GlobalProperties><dielectric>" + diel + "</dielectric></GlobalProperties>"
				+ "<DataCollection><softwareVersion>2.1</softwareVersion><BaseGain>" + baseGain + "</BaseGain>"
				+ "<BaseGainAdj>1.5</BaseGainAdj><TrOffset>250</TrOffset></DataCollection>");
		for (String t : targets) {
			s.append("<TargetWayPt><scanSampChanProp>" + t + ",0</scanSampChanProp></TargetWayPt>");
		}
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write((s + "</DZX>").getBytes(StandardCharsets.US_ASCII));
		}
		return f;
	}

	/** Overwrites the samples (words 2 on) of scan to with those of scan from, in a 1-channel file. */
	public static void copyScan(File f, int from, int to) throws IOException {
		try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
			byte[] samples = new byte[(SAMPLES - 2) * 4];
			raf.seek(1024 + from * SAMPLES * 4 + 8);
			raf.readFully(samples);
			raf.seek(1024 + to * SAMPLES * 4 + 8);
			raf.write(samples);
		}
	}

	/** Overwrites a little-endian float of the first header. */
	public static void putFloat(File f, int at, float value) throws IOException {
		try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
			raf.seek(at);
			raf.writeInt(Integer.reverseBytes(Float.floatToIntBits(value)));
		}
	}

	public static void main(String[] args) throws IOException {
		writeDzt(new File("FILE____003.dzt"), 1, 1200, 1200, 0);
	}
}
