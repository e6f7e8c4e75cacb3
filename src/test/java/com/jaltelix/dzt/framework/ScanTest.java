/*
 * Checks Scan statistics, histograms, conversions to arrays and text, and comparison for 32, 16
 * and 8 bit samples read from little-endian buffers. In 32 and 16 bit scans the first two samples
 * are header words, which the statistics and text leave out.
 */
package com.jaltelix.dzt.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

/**
 * Statistics, histograms, arrays, comparison and text of 8, 16 and 32 bit scans.
 */
public class ScanTest {

	private static Scan scan32(int... words) {
		ByteBuffer b = ByteBuffer.allocate(words.length * 4).order(ByteOrder.LITTLE_ENDIAN);
		for (int w : words) {
			b.putInt(w);
		}
		// putInt leaves the position at the end; rewinding returns it to zero so the Scan sees
		// every word from the first.
		b.rewind();
		return new Scan(b, (short) 32, 0);
	}

	@Test
	public void statisticsOf32BitScans() {
		Scan s = scan32(7, 0xE4000000, 10, 20, 30, 40, 50, 60, 70, 80);
		assertEquals(7, s.getScanNumberFromScanHeader32());
		assertEquals(0xE4000000, s.hasMarkType());
		// The two header words are left out: mean 45, and twice the larger spread is 70.
		assertArrayEquals(new long[] { 80, 10, 45, 70 }, s.calcMaxMinAvgWidth());
		assertEquals(45, s.calcScanWeight());
		assertArrayEquals(new long[] { 55, 0 }, s.calcScanWeight2());
		assertEquals(10, s.calcAbsAvgAmp());
		long[][] hist = s.calcHistogram();
		assertEquals(1, hist[2][20]);
		assertEquals(1, hist[2][30]);
		assertArrayEquals(hist, s.calcHistogram(s.calcMaxMinAvgWidth()));
		// Reducing ten words to five takes every second one, header words included: indices 0, 2,
		// 4, 6 and 8 give 7, 10, 30, 50 and 70.
		assertArrayEquals(new int[] { 7, 10, 30, 50, 70 }, s.toArray(5));
		// The range includes its start and excludes its end: indices 2 and 3 hold 10 and 20.
		assertArrayEquals(new long[] { 10, 20 }, s.toArray(2, 4));
		assertEquals(10, s.toArray().length);
		assertEquals(",10,20,30,40,50,60,70,80", s.toString(10));
		assertEquals("10samples converted to 5,10,30,50,70", s.toString(5));
	}

	@Test
	public void statisticsOf16And8BitScans() {
		ByteBuffer b = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
		for (int v : new int[] { 1, 2, 100, 200, 300, 400, 500, 600, 700, 800, 900, 1000 }) {
			b.putChar((char) v);
		}
		b.rewind();
		Scan s16 = new Scan(b, (short) 16, 0);
		// After the two header words, samples 100 to 1000 sum to 5500, so the mean is 550.
		assertEquals(550, s16.calcScanWeight());
		assertArrayEquals(new long[] { 600, 300, 450, 300 }, s16.calcMaxMinAvgWidth());
		assertEquals(-1, s16.getScanNumberFromScanHeader32());
		assertEquals(0, s16.hasMarkType());
		// Text subtracts 32768 from each unsigned sample, so 100 becomes -32668.
		assertTrue(s16.toString(24).startsWith(",-32668,-32568,"));
		// Samples are binned by their high byte: 800, 900 and 1000 fall in bin 3 of the last quarter.
		assertEquals(3, s16.calcHistogram()[3][3]);
		// Ten samples: the last quarter of the rows holds samples 8 and 9.
		Scan s10 = new Scan(ByteBuffer.allocate(20), (short) 16, 0);
		assertEquals(2, s10.calcHistogram()[3][0]);
		assertArrayEquals(s10.calcHistogram(), s10.calcHistogram(s10.calcMaxMinAvgWidth()));

		ByteBuffer b8 = ByteBuffer.wrap(new byte[] { 0, 0, (byte) 200, 100, (byte) 128, 0, 50, 10 });
		Scan s8 = new Scan(b8, (short) 8, 0);
		// Unsigned bytes: (200+100+128+0+50+10)/6.
		assertEquals(81, s8.calcScanWeight());
		assertArrayEquals(new int[] { 0, 0, 200, 100, 128, 0, 50, 10 }, s8.toArray());
		// Text subtracts 128 from each byte after the two header bytes: 200 gives 72 and 0 gives
		// -128.
		assertEquals(",72,-28,0,-128,-78,-118", s8.toString(16));
	}

	@Test
	public void scansCompareOnTheirMiddleSamples() {
		int[] a = new int[256];
		for (int i = 0; i < 256; i++) {
			a[i] = i * 3;
		}
		int[] b = a.clone();
		b[5] = -1;
		// The arrays differ only at word 5, near the start, and still compare equal; a difference
		// at word 150 does not.
		assertTrue(Scan.compareTwoScans(scan32(a), scan32(b)));
		b[150] = -1;
		assertFalse(Scan.compareTwoScans(scan32(a), scan32(b)));
	}
}
