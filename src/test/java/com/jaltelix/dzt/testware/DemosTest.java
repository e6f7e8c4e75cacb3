package com.jaltelix.dzt.testware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltelix.dzt.Gui;
import com.jaltelix.dzt.SampleData;
import com.jaltelix.dzt.accessories.ImageFilter;

import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * TableRenderDemo and BezierPathDemo, each started by its main.
 */
public class DemosTest {

	private static final int GREEN = 0xFF00FF00;
	private static final int BLUE = 0xFF0000FF;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void stop() throws Exception {
		Gui.disposeAll();
	}

	@Test
	public void tableRenderDemoShowsTheSampleTable() throws Exception {
		TableRenderDemo.main(null);
		JTable table = Gui.one(Gui.frame("TableRenderDemo"), JTable.class);
		assertEquals(2, table.getRowCount());
		assertEquals("Param", table.getColumnName(0));
		assertEquals(256, table.getValueAt(1, 2));
		assertTrue(table.isShowing());
	}

	@Test
	public void bezierPathDemoEditsNodesAndDrawsTheProfileAlongThePath() throws Exception {
		BezierPathDemo.main(null);
		Frame frame = Gui.frame("BezierPathDemo");
		JPanel canvas = null;
		for (JPanel p : Gui.all(frame, JPanel.class)) {
			if (p.getClass().getSimpleName().equals("BezierCanvas")) {
				canvas = p;
			}
		}
		JPanel c = canvas;
		// The circle for 1200 scans has its top node at (447,256).
		BufferedImage start = Gui.shot(c);
		assertEquals(GREEN, start.getRGB(447, 256));
		// From the left node to the top node the normals show scans 300 to 600 of FILE____003.dzt, in
		// which the deeper target's reflection sinks from sample 140 to 230: its band moves outwards.
		assertTrue(reflection(start, 190) + 40 < reflection(start, 260));

		// Press on empty space adds a selected node, drag moves it, a popup click removes it.
		Gui.mouse(c, MouseEvent.MOUSE_PRESSED, 100, 100);
		assertEquals(BLUE, Gui.shot(c).getRGB(100, 100));
		Gui.mouse(c, MouseEvent.MOUSE_DRAGGED, 150, 120);
		BufferedImage moved = Gui.shot(c);
		assertEquals(BLUE, moved.getRGB(150, 120));
		assertFalse(moved.getRGB(100, 100) == BLUE);
		Gui.edt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, 150, 120, 1, true)));
		BufferedImage removed = Gui.shot(c);
		assertTrue(removed.getRGB(150, 120) != BLUE && removed.getRGB(150, 120) != GREEN);

		// Each combo and slider redraws differently.
		List<JComboBox> combos = Gui.all(frame, JComboBox.class);
		List<JSlider> sliders = Gui.all(frame, JSlider.class);
		BufferedImage last = removed;
		for (Runnable change : new Runnable[] { () -> combos.get(0).setSelectedIndex(0), () -> combos.get(1).setSelectedIndex(0),
				() -> combos.get(2).setSelectedIndex(0), () -> sliders.get(0).setValue(-20), () -> sliders.get(1).setValue(400) }) {
			Gui.edt(change);
			BufferedImage now = Gui.shot(c);
			assertFalse(Gui.sameImage(last, now));
			last = now;
		}
		Gui.edt(() -> combos.get(3).setSelectedIndex(1));
		assertFalse(Gui.shot(c).getRGB(447, 256) == GREEN);
		Gui.edt(() -> combos.get(3).setSelectedIndex(0));
		assertEquals(GREEN, Gui.shot(c).getRGB(447, 256));

		Gui.edt(() -> Gui.button(frame, "Clear All Points").doClick());
		assertFalse(Gui.shot(c).getRGB(447, 256) == GREEN);

		// A chosen file is drawn around a circle as long as the file: 400 scans give radius 63.
		File f = SampleData.writeDzt(tmp.newFile("A.dzt"), 1, 400, 400, 0);
		Gui.press(Gui.button(frame, "Open File"));
		assertTrue(Gui.choose(f).getFileFilter() instanceof ImageFilter);
		Gui.waitFor(() -> Gui.shot(c).getRGB(256, 319) == GREEN);
		assertEquals(GREEN, Gui.shot(c).getRGB(319, 256));

		// Without a profile the path and its nodes are still drawn.
		Gui.edt(() -> {
			try {
				c.getClass().getField("data").set(c, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals(GREEN, Gui.shot(c).getRGB(319, 256));
	}

	/** The distance from the loop's centre (447,447) of the strongest reflection along a ray. */
	private static int reflection(BufferedImage image, double degrees) {
		int strongest = 0;
		int at = 0;
		for (int d = 300; d < 440; d++) {
			int grey = image.getRGB(447 + (int) (d * Math.cos(Math.toRadians(degrees))), 447 + (int) (d * Math.sin(Math.toRadians(degrees)))) & 0xFF;
			if (Math.abs(grey - 128) > strongest) {
				strongest = Math.abs(grey - 128);
				at = d;
			}
		}
		return at;
	}
}
