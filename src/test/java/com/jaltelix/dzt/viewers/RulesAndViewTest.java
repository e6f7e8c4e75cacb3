/*
 * Checks how the ruler's tick spacing follows scan density and unit changes, what the shared view
 * parameters read from a file header and derive for a scan and a sample, and how the scrolling
 * picture sizes itself and rounds its scroll steps to its unit.
 */
package com.jaltelix.dzt.viewers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltelix.dzt.Gui;
import com.jaltelix.dzt.SampleData;
import com.jaltelix.dzt.framework.DztFileInfo;
import com.jaltelix.dzt.framework.Header;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.swing.SwingConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rulers' units, the shared view parameters and the scrolling picture.
 */
public class RulesAndViewTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void horizontalRulerSwitchesBetweenMetricAndImperial() {
		Rule2 r = new Rule2(Rule2.HORIZONTAL, true);
		// The true flag makes 250 a count per metre, and 250 × 0.2 m gives 50 scans between ticks.
		r.setScansPerUnit(250, true);
		// A tick every 20 cm.
		assertEquals(50, r.getIncrement(), 1e-9);
		// Switching units converts the stored density instead of reinterpreting it: 250 × 0.3048
		// is 76.2 scans per foot.
		r.setIsMetric(false);
		// 76.2 scans/ft: a tick every 2 ft.
		assertEquals(250 * 0.3048 * 2, r.getIncrement(), 1e-9);
		// A repeated switch to the unit already shown must not convert a second time.
		r.setIsMetric(false);
		assertEquals(250 * 0.3048 * 2, r.getIncrement(), 1e-9);
		// Going back must give exactly 50 again, so the two conversions undo each other within
		// 1e-9.
		r.setIsMetric(true);
		assertEquals(50, r.getIncrement(), 1e-9);
		r.setIsMetric(false);
		// With imperial already set, false keeps the unit: 240 / 12 is 20 scans per inch, and 2 in
		// is 40.
		r.setScansPerUnit(240, false);
		// 240 scans/ft: a tick every 2 in.
		assertEquals(40, r.getIncrement(), 1e-9);
		// A value given with a unit switch is taken in the new unit: 30 per m, a tick every metre.
		r.setScansPerUnit(30, true);
		assertEquals(30, r.getIncrement(), 1e-9);
		// 10 per metre with a 10 m tick gives 100 scans.
		r.setScansPerUnit(10, true);
		assertEquals(100, r.getIncrement(), 1e-9);
		// None of the density changes alter the width of the ruler image.
		assertEquals(32772, r.getImage().getWidth());

		Rule2 v = new Rule2(Rule2.VERTICAL, true);
		// A vertical ruler is as tall as the number of samples per scan.
		v.setSamplePerScan(512);
		assertEquals(512, v.getPreferredSize().height);
		BufferedImage metric = v.getImage();
		v.setIsMetric(false);
		// Only the height of 1200 is checked, along with the fact that the picture differs from
		// the metric one.
		assertEquals(1200, v.getImage().getHeight());
		assertFalse(Gui.sameImage(metric, v.getImage()));
	}

	@Test
	public void viewParamsFromHeader() throws Exception {
		ViewParams p = new ViewParams();
		// The sample header yields metric units, 512 samples at most and 100 scans per unit.
		p.setViewParamsFromHeader(new DztFileInfo(SampleData.writeDzt(tmp.newFile("A.dzt"), 1, 10, 10, 0)).getHead());
		assertTrue(p.getIsMetric());
		assertEquals(512, p.getMaxSamples());
		assertEquals(100, p.getScansPerUnit(), 0);
		p.setScanAndSample(500, 128);
		// 500 scans at 100 per metre is 5.0 m.
		assertEquals(5.0, p.getScanAsDist(), 1e-9);
		assertEquals(2.0, p.getSampleAsTime(), 1e-9);
		double cm = p.getSampleAsDepth();
		p.setMetric(false);
		// 100 scans per metre is 30.48 per foot, so 500 scans read as about 16.4 ft.
		assertEquals(500 / 30.48, p.getScanAsDist(), 1e-4);
		// The metric depth is in centimetres, so dividing by 2.54 gives inches for the same
		// sample.
		assertEquals(cm / 2.54, p.getSampleAsDepth(), 1e-9);
		p.setDielectric(4);
		// Changing the dielectric must move the depth for an unchanged sample.
		assertTrue(p.getSampleAsDepth() > cm / 2.54);

		// The padded name of a 400 MHz antenna gives its 15 cm separation, which moves the depths.
		ByteBuffer b = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
		SampleData.writeHeader(b, 0, 1, 6.5f);
		// Offset 6 holds the bit count that the comments below call a 16-bit or 32-bit file.
		b.putShort(6, (short) 16);
		Header other = new Header(b.array());
		ViewParams mini = new ViewParams();
		mini.setViewParamsFromHeader(other);
		// The antenna name sits at offset 98 and keeps a trailing space.
		SampleData.put(b, 98, "400MHz ");
		ViewParams mhz400 = new ViewParams();
		mhz400.setViewParamsFromHeader(new Header(b.array()));
		// At sample 100 the 400 MHz depth must exceed the other by more than one unit.
		assertTrue(mhz400.getSampleAsDepth(100) > mini.getSampleAsDepth(100) + 1);
		// A 16-bit file of another name reads the same after a 32-bit 400 MHz file as when opened first.
		b.putShort(6, (short) 32);
		mhz400.setViewParamsFromHeader(new Header(b.array()));
		// A second header must reset what the first set, not carry the separation over.
		mhz400.setViewParamsFromHeader(other);
		assertEquals(mini.getSampleAsDepth(100), mhz400.getSampleAsDepth(100), 1e-9);
	}

	@Test
	public void viewerOfAnImageShowsItWithRulers() {
		SimpleViewer v = new SimpleViewer(new BufferedImage(300, 200, BufferedImage.TYPE_INT_ARGB));
		// The horizontal ruler takes its width from the 300-pixel image.
		assertEquals(300, v.getRuleHorizontal().getPreferredSize().width);
	}

	@Test
	public void pictureScrollsByUnitsAndBlocks() {
		// With no image and a unit of 10, the preferred width falls back to 10000.
		ScrollablePicture empty = new ScrollablePicture(null, 10);
		assertEquals(10000, empty.getPreferredSize().width);
		// This passes whenever testImage is false or the reported width is 10000.
		assertFalse(empty.testImage() && empty.getImageWidth() != 10000);

		ScrollablePicture pic = new ScrollablePicture(new BufferedImage(300, 200, BufferedImage.TYPE_INT_ARGB), 10);
		// Steps land on multiples of 10: from x 23, left is 23 mod 10 = 3 and right is 10 - 3 = 7.
		assertEquals(3, pic.getScrollableUnitIncrement(new Rectangle(23, 0, 50, 50), SwingConstants.HORIZONTAL, -1));
		assertEquals(7, pic.getScrollableUnitIncrement(new Rectangle(23, 0, 50, 50), SwingConstants.HORIZONTAL, 1));
		// Already on a multiple (20), a step is a whole unit of 10.
		assertEquals(10, pic.getScrollableUnitIncrement(new Rectangle(0, 20, 50, 50), SwingConstants.VERTICAL, -1));
		// A block is the visible width less one unit: 50 - 10 = 40.
		assertEquals(40, pic.getScrollableBlockIncrement(new Rectangle(0, 0, 50, 60), SwingConstants.HORIZONTAL, 1));
		// A new image replaces the old one, and the preferred size follows its 400 × 100.
		pic.setImage(new BufferedImage(400, 100, BufferedImage.TYPE_INT_ARGB));
		assertEquals(400, pic.getImageWidth());
		assertEquals(100, pic.getPreferredSize().height);
	}
}
