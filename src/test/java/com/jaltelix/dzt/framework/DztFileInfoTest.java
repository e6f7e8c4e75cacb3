package com.jaltelix.dzt.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltelix.dzt.SampleData;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Scans, lengths, units, profile images, repeats, z-slices and the doubled-sample copy of a file.
 */
public class DztFileInfoTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void lengthsUnitsAndChannels() throws Exception {
		DztFileInfo dzt = new DztFileInfo(SampleData.writeDzt(tmp.newFile("A.dzt"), 1, 400, 400, 0));
		assertEquals(400, dzt.getFileLengthInScans());
		assertEquals(1024, dzt.getBytesPerScan());
		assertEquals(4.0, dzt.getFileLengthInMeters(), 1e-9);
		assertEquals(13.1234, dzt.getFileLengthInFeet(), 1e-4);
		// 100 scans/m is 30.48 scans/ft, not a whole number of feet.
		assertFalse(dzt.hasEnglishUnits());
		assertEquals(37, dzt.getScan(37).getScanNumberFromScanHeader32());

		// Each channel keeps its own header.
		DztFileInfo two = new DztFileInfo(tmp.getRoot().getPath(), SampleData.writeDzt(tmp.newFile("B.dzt"), 2, 50, 50, 0).getName());
		assertEquals(6.5f, two.getHead().getDielConstant(), 0);
		assertEquals(7.5f, two.getHead(1).getDielConstant(), 0);
		assertEquals(50, two.getFileLengthInScans());

		// 32-bit data of an antenna whose name does not start with "SS " has 128 KiB of headers.
		File other = SampleData.writeDzt(tmp.newFile("C.dzt"), 1, 400, 400, 0);
		try (RandomAccessFile raf = new RandomAccessFile(other, "rw")) {
			raf.seek(98);
			raf.writeBytes("GS");
		}
		assertEquals((410624 - 131072) / 1024, new DztFileInfo(tmp.getRoot(), "C.dzt").getFileLengthInScans());
	}

	@Test
	public void profileImages() throws Exception {
		DztFileInfo dzt = new DztFileInfo(SampleData.writeDzt(tmp.newFile("A.dzt"), 1, 400, 400, 0).getPath());
		BufferedImage whole = dzt.toImage(0, 0, 0, true, true, false, 1);
		assertEquals(400, whole.getWidth());
		assertEquals(256, whole.getHeight());

		DztHistogram hist = new DztHistogram(dzt, 100);
		BufferedImage part = dzt.toImage2(0, 100, 2, false, hist, false, true, 16, 0);
		assertEquals(100, part.getWidth());
		assertEquals(256, part.getHeight());
		// Every second scan: column 10 of the part is scan 20 of the whole.
		BufferedImage all = dzt.toImage2(0, 0, 0, false, hist, false, true, 16, 0);
		assertEquals(all.getRGB(20, 100), part.getRGB(10, 100));
		// From scan 100 on: column 10 is scan 120.
		assertEquals(all.getRGB(120, 100), dzt.toImage2(100, 50, 2, false, hist, false, true, 16, 0).getRGB(10, 100));

		BufferedImage plain = dzt.toImage2(0, 0, 0, false, hist, false, true, 16, 2);
		BufferedImage removed = dzt.toImage2(0, 0, 0, false, hist, true, true, 16, 2);
		assertFalse(plain.getRGB(200, 5) == removed.getRGB(200, 5));

		dzt.setColorPalatte(new int[] { 0xFFFF0000, 0xFF0000FF });
		BufferedImage red = dzt.toImage2(0, 0, 0, false, hist, false, true, 16, 0);
		assertEquals(0, red.getRGB(200, 100) & 0x00FF00);
		assertEquals(0, dzt.getIndexFromColor(0xFFFF0000));
	}

	@Test
	public void repeatedScansAndZSlices() throws Exception {
		File f = SampleData.writeDzt(tmp.newFile("A.dzt"), 1, 400, 400, 0);
		SampleData.copyScan(f, 0, 1);
		SampleData.copyScan(f, 100, 101);
		SampleData.copyScan(f, 300, 301);
		DztFileInfo dzt = new DztFileInfo(f);
		assertEquals(3, dzt.getTotalRepeats());

		int[] amp = dzt.maxAmp(dzt.getScan(0).toArray(), 0, 128);
		assertEquals(12, amp[1]);
		assertTrue(amp[0] > 900000);

		// Four passes of ten scans, each scan split into two depth slices.
		ZSlice[] slices = dzt.toRawZSlices(0, 0, 10, 4, 2, true);
		assertEquals(4, slices[0].getX());
		assertEquals(10, slices[0].getY());
		assertEquals(12, slices[0].depthArray[0][0]);
		assertEquals(amp[0], slices[0].sliceArray[0][0]);
		// The second slice finds the deeper target near sample 219 under scan 0.
		assertTrue(Math.abs(slices[1].depthArray[0][0] - 219) <= 3);

		BufferedImage image = dzt.toSliceArray2(0, 2, 241, 13, 1, DztFileInfo.THRESHOLD_QUARTER, DztFileInfo.TYPE_MAX);
		assertEquals(241, image.getWidth());
		assertEquals(121, image.getHeight());
		// Three passes of 11 scans, then two crossing passes of 21: one 11 by 21 grid a slice,
		// the two slices side by side.
		File grid = SampleData.writeDzt(tmp.newFile("G.dzt"), 1, 75, 75, 0);
		BufferedImage both = new DztFileInfo(grid).toSliceArray2(0, 2, 11, 3, 2, DztFileInfo.THRESHOLD_QUARTER, DztFileInfo.TYPE_MAX);
		assertEquals(22, both.getWidth());
		assertEquals(21, both.getHeight());
	}

	@Test
	public void doubledSampleCopy() throws Exception {
		DztFileInfo dzt = new DztFileInfo(SampleData.writeDzt(tmp.newFile("A.dzt"), 1, 20, 20, 0));
		// The copy goes to this fixed name beside the file.
		File out = new File(tmp.getRoot(), "TrialImage.dzt");
		try {
			dzt.outputDztDoubleSamp();
			DztFileInfo copy = new DztFileInfo(out);
			assertEquals(512, copy.getHead().getSamplesPerScan());
			assertEquals(20, copy.getFileLengthInScans());
			int[] in = dzt.getScan(7).toArray();
			int[] doubled = copy.getScan(7).toArray();
			assertEquals(in[100], doubled[200]);
			assertEquals((in[99] + in[100]) / 2, doubled[199]);
		} finally {
			out.delete();
		}
	}
}
