package com.jaltelix.dzt.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltelix.dzt.SampleData;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Histogram, gain paths, surface and auto dielectric, and the distance marks and scan loss.
 */
public class DztHistogramMarksTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void binsAndWidths() throws Exception {
		DztHistogram hist = new DztHistogram(new DztFileInfo(SampleData.writeDzt(tmp.newFile("A.dzt"), 1, 400, 400, 0)));
		long[] mmaw = hist.getMaxMinAvgWidth32();
		assertTrue(mmaw[0] > 1000000);
		assertTrue(mmaw[1] < -400000);
		assertEquals(2 * Math.max(mmaw[0] - mmaw[2], mmaw[2] - mmaw[1]), mmaw[3]);

		int[] wide = hist.calcHistogramStartMiddleEndBinByPercent(90);
		int[] narrow = hist.calcHistogramStartMiddleEndBinByPercent(20);
		assertTrue(wide[0] < narrow[0] && narrow[0] <= wide[1] && wide[1] <= narrow[2] && narrow[2] < wide[2]);
		// The noise centres the hits around the average, bin 128 of the 256.
		assertTrue(Math.abs(wide[1] - 127) < 5);

		long[] range = hist.calcAmplitudesForMaxMinAvgWidthAtPercentOfRange(99);
		assertEquals(mmaw[2], range[2]);
		assertTrue(range[0] < mmaw[0] && range[1] > mmaw[1]);
	}

	@Test
	public void averagesWeighEachScanOnce() throws Exception {
		DztFileInfo dzt = new DztFileInfo(SampleData.writeDzt(tmp.newFile("A.dzt"), 2, 400, 400, 0));
		// Every fourth scan from scan 1 counts once.
		DztHistogram hist = new DztHistogram(dzt, 100);
		long mean = 0;
		for (int i = 1; i < 400; i += 4) {
			mean += dzt.getScan(i).calcMaxMinAvgWidth()[2];
		}
		assertEquals(mean / 100, hist.getMaxMinAvgWidth32()[2]);

		// Both channels' samples, averaged over scans 1 on as they are, and over scans 2 on after
		// each scan is shifted to the file's level.
		long[] plain = new long[512];
		long[] level = new long[512];
		for (int i = 1; i < 400; i++) {
			Scan sc = dzt.getScan(i);
			long shift = sc.calcScanWeight() - hist.getMaxMinAvgWidth32()[2];
			int[] a = sc.toArray();
			for (int s = 0; s < 512; s++) {
				plain[s] += a[s];
				level[s] += i > 1 ? a[s] - shift : 0;
			}
		}
		hist.calcAverageScan2();
		int[] asRead = hist.getAverageScan();
		hist.calcAverageScan();
		for (int s = 0; s < 512; s++) {
			assertEquals(plain[s] / 399, asRead[s]);
			assertEquals(level[s] / 398, hist.getAverageScan()[s]);
		}
	}

	@Test
	public void gainPaths() throws Exception {
		DztHistogram hist = new DztHistogram(new DztFileInfo(SampleData.writeDzt(tmp.newFile("A.dzt"), 1, 20, 20, 0)));
		// From half the initial width at the top to the initial width times the ratio at the bottom.
		hist.calcGainPath(1.0, 1000, 0.25, 0.67);
		assertEquals(500, hist.getGainWidth(0), 10);
		assertEquals(1000, hist.getGainWidth(255));
		int min = 1000;
		for (int i = 0; i < 256; i++) {
			min = Math.min(min, hist.getGainWidth(i));
		}
		assertTrue(min < 400);
		// A ratio of zero or less is clamped to 0.01.
		hist.calcGainPath(0, 1000, 0.25, 0.67);
		assertEquals(10, hist.getGainWidth(255));
		hist.calcGainPath2(0.5, 1000, 0.25, 0.67);
		assertEquals(1000, hist.getGainWidth(0), 10);
		assertEquals(500, hist.getGainWidth(255));
	}

	@Test
	public void surfaceAndAutoDielectric() throws Exception {
		File f = SampleData.writeDzt(tmp.newFile("A.dzt"), 1, 400, 400, 0);
		DztHistogram hist = new DztHistogram(new DztFileInfo(f), 1000);
		// Without a .dzx the base gain is 0 and there is no estimate.
		DzxTargets none = new DzxTargets(new File(tmp.getRoot(), "A.dzx").getPath());
		assertEquals(0, hist.calcAutoDielectricMini(none.getBaseGain(), none.getGainAdj(), 16, false), 0);

		DzxTargets dzx = new DzxTargets(SampleData.writeDzx(new File(tmp.getRoot(), "A.dzx"), 5.0, -6.0).getPath());
		double diel = hist.calcAutoDielectricMini(dzx.getBaseGain(), dzx.getGainAdj(), 16, false);
		assertEquals(4.15, diel, 0.01);
		assertEquals(diel + 1, hist.calcAutoDielectricMini(dzx.getBaseGain(), dzx.getGainAdj(), 16, true), 1e-9);
		assertEquals(12, hist.getMaxPeak());
		assertTrue(hist.getAverageScan()[12] > 900000);
		assertEquals(0, hist.tiltPerSampleFromAverageScan());

		// A header surface at 10% of the range puts the surface at a tenth of the samples.
		SampleData.putFloat(f, 22, -0.8f);
		DztHistogram byHeader = new DztHistogram(new DztFileInfo(f), 100);
		byHeader.calcMaxPeak();
		assertEquals(25, byHeader.getMaxPeak());
	}

	@Test
	public void marksScanLossAndFilledImage() throws Exception {
		DztFileInfo dzt = new DztFileInfo(SampleData.writeDzt(tmp.newFile("A.dzt"), 1, 400, 400, 0));
		DztMarks marks = new DztMarks(dzt);
		assertEquals(Arrays.asList(0L, 50L, 100L, 150L, 200L, 250L, 300L, 350L), marks.getDistanceMarksCor());
		assertEquals(50, marks.getDistanceMarkSpacingInScans());
		assertEquals(0, marks.getScanLossAbsolute());

		// Ten scan numbers are missing after scan 99.
		DztFileInfo lost = new DztFileInfo(SampleData.writeDzt(tmp.newFile("B.dzt"), 1, 200, 100, 10));
		DztMarks lostMarks = new DztMarks(lost);
		assertTrue(lostMarks.areScanNumPresent());
		assertTrue(lostMarks.isScanZeroGood());
		assertEquals(10, lostMarks.getScanLossAbsolute());
		assertEquals(210, lostMarks.getCorrectedFileLengthInScans());
		assertEquals(10.0 / 210, lostMarks.getScanLossRatio(), 1e-12);
		assertEquals(Arrays.asList(0L, 50L, 110L, 160L), lostMarks.getDistanceMarksCor());
		assertEquals(Arrays.asList(0L, 50L, 100L, 150L), lostMarks.getDistanceMarksRaw());
		assertEquals("ExpectedLocation: 110ActualLocation: 100", lostMarks.getMarkAndOffsets(2));
		assertEquals("Out of range", lostMarks.getMarkAndOffsets(4));
		// The last interval is shorter than the mean spacing, so it is given negative.
		assertEquals(-50, lostMarks.getDistanceMarkSpacingInScans());

		// toImage3 draws each scan at its own number and fills the gap only when asked.
		DztHistogram hist = new DztHistogram(lost);
		BufferedImage filled = lost.toImage3(0, 0, 0, true, hist, false, true, 16, 2, lostMarks, true, true);
		BufferedImage gaps = lost.toImage3(0, 0, 0, true, hist, false, true, 16, 2, lostMarks, false, false);
		assertEquals(210, filled.getWidth());
		assertEquals(2 * 254, filled.getHeight());
		for (int x = 100; x < 110; x++) {
			assertEquals(0, gaps.getRGB(x, 300));
			assertEquals(0xFF, filled.getRGB(x, 300) >>> 24);
		}
		assertEquals(0xFF, gaps.getRGB(110, 300) >>> 24);
		// Only the file's own scans are read: column 0 is scan 0, as in a file without loss.
		DztFileInfo whole = new DztFileInfo(SampleData.writeDzt(tmp.newFile("D.dzt"), 1, 200, 200, 0));
		BufferedImage plain = whole.toImage3(0, 0, 0, true, new DztHistogram(whole), false, true, 16, 2, new DztMarks(whole), false, false);
		for (int y = 0; y < plain.getHeight(); y++) {
			assertEquals(plain.getRGB(0, y), gaps.getRGB(0, y));
		}
		// Distance marks are white ticks at the top.
		assertEquals(-1, filled.getRGB(110, 3));

		// Numbering that does not start at 0, 1.
		DztMarks shifted = new DztMarks(new DztFileInfo(SampleData.writeDzt(tmp.newFile("C.dzt"), 1, 200, 0, 5)));
		assertEquals(200, shifted.getCorrectedFileLengthInScans());
		assertEquals(0, shifted.getScanLossAbsolute());
		assertTrue(!shifted.isScanZeroGood() && !shifted.isScanOneGood());
	}
}
