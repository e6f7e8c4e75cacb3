package com.jaltelix.dzt.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltelix.dzt.SampleData;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * .dzx targets, the depth table, the colour tables and the z-slices.
 */
public class TablesAndTargetsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void dzxFieldsAndSortedTargets() throws Exception {
		File f = SampleData.writeDzx(tmp.newFile("A.dzx"), 5.0, -6.0, "400,95", "116,40", "400,66", "0,12");
		DzxTargets dzx = new DzxTargets(f.getPath());
		assertEquals(5.0, dzx.getAutoDielectric(), 0);
		assertEquals(6.0, dzx.getBaseGain(), 0);
		assertEquals(1.5, dzx.getGainAdj(), 0);
		assertEquals(-0.25, dzx.getOffset(), 0);
		assertEquals("2.1", dzx.getSoftwareVersion());
		// One target a scan, sorted by scan; a repeated scan keeps its last sample.
		assertEquals(3, dzx.size());
		assertEquals(0, dzx.getTarget(0).x);
		assertEquals(116, dzx.getTarget(1).x);
		assertEquals(66, dzx.getTarget(2).y);
		dzx.addReplaceTarget(399, 7);
		assertEquals(399, dzx.getTarget(2).x);
		assertEquals(400, dzx.getTarget(3).x);

		// A missing file leaves every field at zero and no targets.
		DzxTargets none = new DzxTargets(new File(tmp.getRoot(), "none.dzx").getPath());
		assertEquals(0, none.getAutoDielectric(), 0);
		assertEquals(0, none.getBaseGain(), 0);
		assertEquals(0, none.size());
	}

	@Test
	public void depthTableDepthsAndTicks() {
		DztDepthTable t = new DztDepthTable(256, 12, 7, 6, true, 1);
		assertEquals(3.5, t.getTimeAtSample(128), 1e-12);
		// Velocity 8.7 cm/ns; the first 25 samples cross the 6 cm antenna offset.
		double time = 125 * 7 / 256.0;
		assertEquals(Math.sqrt(Math.pow(time * 8.7 / 2, 2) - 9), t.getDepthAtSample(100), 1e-5);
		int[] ticks = t.getTickLocationsCmIn(10, true);
		assertTrue(t.getDepthAtSample(ticks[1] - 1) < 10 && t.getDepthAtSample(ticks[1]) >= 10);
		// A 200 MHz antenna: sample 0 is the surface, and its first step passes 1 and 2 cm.
		int[] near = new DztDepthTable(256, 9, 15, 30, true, 1).getTickLocationsCmIn(1, true);
		assertTrue(near[1] == 1 && near[2] == 1 && near[near.length - 1] > near[near.length - 2]);
		t.setMetric(false);
		assertEquals(Math.sqrt(Math.pow(time * 8.7 / 2, 2) - 9) / 2.54, t.getDepthAtSample(100), 1e-5);
		// A zero dielectric keeps the previous table.
		double before = t.getDepthAtSample(200);
		t.setDiel(0);
		assertEquals(before, t.getDepthAtSample(200), 0);

		// Factor 2 selects the piecewise model of the Mini over twice the samples.
		DztDepthTable mini = new DztDepthTable(256, 6, 8, 6, true, 2);
		assertEquals(1.0, mini.getDepthAtSample(16), 1e-9);
		assertEquals(10 + (4 - 1.645) / ((4.904 - 1.645) / 20), mini.getDepthAtSample(256), 1e-9);
		assertEquals(8.0 * 511 / 512, mini.getTimeAtSample(511), 1e-12);
	}

	@Test
	public void colourTables() {
		DztColors c = new DztColors();
		assertEquals(0xFF404040, c.getLUT(64));
		assertEquals(0xFFFEFEFE, c.getLUT(255));
		assertEquals(c.getLUT(0), c.getLUT(-5));
		assertEquals(c.getLUT(255), c.getLUT(300));
		assertEquals(64, c.getIndex(0xFF404040));
		assertEquals(128, c.getIndex(0xFF123456));
		c.initLUT(new int[] { 0xFFFF0000, 0xFF0000FF });
		assertEquals(0xFFFF0000, c.getLUT(0));
		assertEquals(0xFF7F007F, c.getLUT(128));
		assertEquals(0xFFFFFFFF, DztColors.genColor3(256, new int[] { 0xFF000000, 0xFF808080, 0xFFFFFFFF }));
		assertEquals(0xFF800000, DztColors.genColor2(0, 1, 0, 0, 10));
	}

	@Test
	public void zSliceInterpolationAndOppositeMerge() {
		ZSlice s = new ZSlice(3, 1);
		assertTrue(s.isEmpty());
		s.sliceArray[1][0] = 40;
		s.sliceArray[2][0] = 80;
		s.depthArray[2][0] = 8;
		s.maxAmp = 100;
		s.avgVal = 40;
		s.minAmp = 0;
		ZSlice wide = s.interpolate(4, 1);
		assertEquals(9, wide.getX());
		assertEquals(1, wide.getY());
		int[] row = new int[9];
		for (int x = 0; x < 9; x++) {
			row[x] = wide.sliceArray[x][0];
		}
		assertArrayEquals(new int[] { 0, 10, 20, 30, 40, 50, 60, 70, 80 }, row);
		assertEquals(6, wide.depthArray[7][0]);
		assertEquals(80, s.getRangeByThreshold(0));
		assertEquals(60, s.getRangeByThreshold(1));
		assertEquals(100, s.getRangeByThreshold(2));
		assertEquals(60, s.getAdjustedZeroLevel(0));

		// The transposed slice contributes where it is larger, with its depth.
		ZSlice a = new ZSlice(2, 1);
		a.sliceArray[0][0] = 5;
		a.sliceArray[1][0] = 9;
		a.minDepth = 3;
		ZSlice b = new ZSlice(1, 2);
		b.sliceArray[0][0] = 7;
		b.depthArray[0][0] = 2;
		b.sliceArray[0][1] = 1;
		b.minDepth = 2;
		b.maxAmp = 7;
		a.addOppositeDir(b);
		assertEquals(7, a.sliceArray[0][0]);
		assertEquals(2, a.depthArray[0][0]);
		assertEquals(9, a.sliceArray[1][0]);
		assertEquals(2, a.minDepth);
		assertEquals(7, a.maxAmp);
		// Sizes that are not transposed leave the slice alone.
		a.addOppositeDir(new ZSlice(2, 1));
		assertEquals(7, a.sliceArray[0][0]);
	}
}
