/*
 * Runs each console program's main with System.out redirected into a buffer, then checks the
 * captured lines by count, exact text or prefix. The DZX test finds the last "Num targets: n" line
 * and reads the n lines after it as comma-separated targets whose scan numbers must rise strictly
 * and include a fixed set.
 */
package com.jaltelix.dzt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltelix.dzt.curves.CubicBezier;
import com.jaltelix.dzt.curves.NodePath;
import com.jaltelix.dzt.framework.DztDepthTable;
import com.jaltelix.dzt.framework.DzxTargets;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The console programs, read from what they print.
 */
public class ConsoleProgramsTest {

	interface Program {
		void run() throws Exception;
	}

	/**
	 * Restores System.out in finally even when the program throws, so later tests print normally;
	 * the autoflushing stream keeps the buffer complete. split drops trailing empty strings.
	 */
	private static List<String> lines(Program p) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			p.run();
		} finally {
			System.setOut(out);
		}
		List<String> lines = new ArrayList<String>();
		for (String l : buf.toString().split("\n")) {
			lines.add(l);
		}
		return lines;
	}

	@Test
	public void cubicBezierPrintsPathLengthsNormalsAndOffsets() throws Exception {
		List<String> l = lines(() -> CubicBezier.main(null));
		assertEquals(13, l.size());
		assertEquals(329.11, Double.parseDouble(l.get(0)), 0.01);
		// Start point, its normal (0,-1) and the point 100 along it; the curve ends at (255,400).
		assertEquals("0 201, 0.0, 600.0, 0.0, -1.0, 0.0, 500.0", l.get(1));
		assertTrue(l.get(11), l.get(11).startsWith("10 201, 255.0, 400.0, 0.0, -1.0, "));
		assertEquals("329.11", l.get(12));
	}

	@Test
	public void nodePathPrintsClosedLoopHandlesAndSegments() throws Exception {
		List<String> l = lines(() -> NodePath.main(null));
		assertTrue(l.contains("5)  CPprev: -551.5432893255071,1000.0 CPnode: 0.0,1000.0 CPnext: 551.5432893255071,1000.0"));
		// indexOf gives -1 when the header line is absent, which the next check rejects.
		int segment3 = l.indexOf("Segment: 3{ ");
		assertTrue(l.indexOf("Segment: 0{ ") > 0 && segment3 > 0);
		// The fourth segment runs from (-1000,0) back to the start at (0,1000).
		assertTrue(l.get(segment3 + 1), l.get(segment3 + 1).startsWith("0, 100, -1000.0, 0.0, "));
		// The eleven points of a segment, 0 to 10, follow its header line, so point 10 is eleven
		// lines below it.
		assertTrue(l.get(segment3 + 11), l.get(segment3 + 11).startsWith("10, 100, 0.0, 1000.0, "));
	}

	@Test
	public void depthTablePrintsTimeAndDepthOfEachSample() throws Exception {
		List<String> l = lines(() -> DztDepthTable.main(null));
		assertEquals(256, l.size());
		assertTrue(l.get(1).startsWith("1 Time 0.02734375 Depth 0.75"));
		assertTrue(l.get(255).startsWith("255 Time 6.97265625 Depth 33.1"));
	}

	@Test
	public void dzxDemoSkipsTheMissingFileAndPrintsSortedTargets() throws Exception {
		List<String> l = lines(() -> DzxTargets.main(null));
		assertFalse(l.contains("Targets"));
		// The loop keeps the last matching line; with none, start stays -1 and the get below
		// throws.
		int start = -1;
		for (int i = 0; i < l.size(); i++) {
			if (l.get(i).startsWith("Num targets: ")) {
				start = i;
			}
		}
		int n = Integer.parseInt(l.get(start).substring("Num targets: ".length()));
		assertTrue(n >= 5 && n <= 1005);
		// Starting at -1 lets scan 0 pass the strictly-increasing check.
		int previous = -1;
		List<Integer> scans = new ArrayList<Integer>();
		for (int i = start + 1; i <= start + n; i++) {
			// The scan number is the first comma-separated field.
			int x = Integer.parseInt(l.get(i).split(",")[0]);
			assertTrue(x > previous);
			previous = x;
			scans.add(x);
		}
		for (int x : new int[] { 0, 116, 399, 400, 700 }) {
			assertTrue(scans.contains(x));
		}
	}
}
