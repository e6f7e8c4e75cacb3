/*
 * Drives TriViewer and TriViewer2 through their main methods, and TriViewer2's image subtraction
 * directly, disposing all windows after each test. Files are loaded by drop or chooser and awaited
 * by polling on a picture width or a path field. The comparison table and the difference picture
 * are then read back.
 */
package com.jaltelix.dzt.testware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltelix.dzt.Gui;
import com.jaltelix.dzt.SampleData;
import com.jaltelix.dzt.viewers.ScrollablePicture;
import com.jaltelix.dzt.viewers.SimpleViewer;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * TriViewer alone, and two of them side by side in TriViewer2.
 */
public class TriViewerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void stop() throws Exception {
		Gui.disposeAll();
	}

	@Test
	public void triViewerOpensRedrawsScrollsAndConverts() throws Exception {
		TriViewer.main(null);
		Frame frame = Gui.frame(TriViewer.titleString);
		ScrollablePicture picture = Gui.one(frame, ScrollablePicture.class);
		List<JTextField> fields = Gui.all(frame, JTextField.class);
		File a = SampleData.writeDzt(tmp.newFile("A.dzt"), 1, 400, 400, 0);
		Gui.drop(Gui.one(frame, SimpleViewer.class), a);
		Gui.waitFor(() -> picture.getPreferredSize().width == 400);
		assertEquals(a.getCanonicalPath(), fields.get(0).getText());

		// Moving over the picture needs no oscilloscope, and dragging past its edge scrolls it.
		JViewport view = (JViewport) picture.getParent();
		Gui.mouse(picture, MouseEvent.MOUSE_MOVED, 20, 20);
		// Dragging toward the far corner and releasing must leave the viewport scrolled right.
		Gui.mouse(picture, MouseEvent.MOUSE_DRAGGED, 390, 400);
		Gui.mouse(picture, MouseEvent.MOUSE_RELEASED, 390, 400);
		assertTrue(view.getViewPosition().x > 0);

		BufferedImage before = Gui.shot(picture);
		Gui.edt(() -> Gui.button(frame, "Background Removal").doClick());
		assertFalse(Gui.sameImage(before, Gui.shot(picture)));
		Gui.edt(() -> Gui.all(frame, JSlider.class).get(1).setValue(40));
		// Dielectric 4.0 gives 30 / 2 = 15.0 cm/ns.
		assertEquals("Dielectric: 4.0 Velocity: 15.0 cm/ns", fields.get(1).getText());

		File b = SampleData.writeDzt(tmp.newFile("B.dzt"), 1, 200, 200, 0);
		Gui.press(Gui.button(frame, "Open File"));
		Gui.choose(b);
		Gui.waitFor(() -> picture.getPreferredSize().width == 200);

		Gui.press(Gui.button(frame, "Convert to Image (.jpg)"));
		// Convert shows a help message, which closeMessage dismisses; the CSV and JPEG are then
		// written for B, the file now open.
		assertTrue(Gui.closeMessage().startsWith("Help - Convert: "));
		File csv = new File(tmp.getRoot(), "B.csv");
		Gui.waitFor(() -> csv.exists() && new String(Files.readAllBytes(csv.toPath())).contains("AmplitudeRange"));
		// The test settings put each raw scan before the summary.
		List<String> rows = Files.readAllLines(csv.toPath());
		// Rows 0 to 199 are the 200 scans, each starting with its index and an empty field; the
		// summary starts at row 200.
		assertTrue(rows.get(0).startsWith("0,,"));
		assertTrue(rows.get(199).startsWith("199,,"));
		assertEquals("SamplesPerScan,256", rows.get(200));
		assertTrue(new File(tmp.getRoot(), "B.jpg").exists());

		Gui.press(Gui.button(frame, "Help/About"));
		assertTrue(Gui.closeMessage().startsWith("Help - About: SS Mini Viewer: 1.0.7t"));
	}

	/**
	 * Returns columns 1 to 3, joined by "|", of the first row whose column 0 equals param, or null
	 * if no row matches; by the assertions, column 1 is empty for a match and FALSE for a
	 * difference.
	 */
	private static String row(JTable t, String param) {
		for (int r = 0; r < t.getRowCount(); r++) {
			if (param.equals(t.getValueAt(r, 0))) {
				return t.getValueAt(r, 1) + "|" + t.getValueAt(r, 2) + "|" + t.getValueAt(r, 3);
			}
		}
		return null;
	}

	@Test
	public void triViewer2ComparesHeadersAndProfiles() throws Exception {
		TriViewer2.main(null);
		Frame frame = Gui.frame("TriViewer");
		new File("C:\\Users\\user\\desktop\\pointList.txt").delete();
		List<SimpleViewer> viewers = Gui.all(frame, SimpleViewer.class);
		// The third picture in the frame is the difference image.
		ScrollablePicture difference = Gui.all(frame, ScrollablePicture.class).get(2);
		JTable table = Gui.one(frame, JTable.class);
		assertEquals(2, table.getRowCount());

		File a = SampleData.writeDzt(tmp.newFile("A.dzt"), 1, 300, 300, 0);
		Gui.drop(viewers.get(0), a);
		Gui.drop(viewers.get(1), a);
		Gui.waitFor(() -> Gui.all(frame, ScrollablePicture.class).get(1).getPreferredSize().width == 300);
		Gui.mouse(Gui.all(frame, ScrollablePicture.class).get(0), MouseEvent.MOUSE_MOVED, 20, 20);
		Gui.edt(() -> Gui.button(frame, "Compare and select Table by clicking header to update").doClick());
		// Comparing grows the table from 2 rows to 44.
		assertEquals(44, table.getRowCount());
		assertEquals("|6.5|6.5", row(table, "Diel"));
		BufferedImage same = Gui.shot(difference);
		assertEquals(300, same.getWidth());
		// 0xff80ff80 marks a pixel that is equal in both images, so the same file on both sides
		// gives it at the pixel checked.
		assertEquals(0xff80ff80, same.getRGB(150, 100));

		File b = SampleData.writeDzt(tmp.newFile("B.dzt"), 1, 300, 300, 0);
		// Writing 9.0 at byte 54 changes the dielectric the table reports for B.
		SampleData.putFloat(b, 54, 9.0f);
		Gui.drop(viewers.get(1), b);
		Gui.waitFor(() -> Gui.all(frame, JTextField.class).get(3).getText().endsWith("B.dzt"));
		JSlider offset = Gui.all(frame, JSlider.class).get(4);
		Gui.edt(() -> offset.setValue(5));
		Gui.edt(() -> Gui.button(frame, "Compare and select Table by clicking header to update").doClick());
		assertEquals("FALSE|6.5|9.0", row(table, "Diel"));
		assertEquals("|256|256", row(table, "Samples/Scan"));
		// Offset 5 widens the difference by 5 columns, 300 + 5, the same rule maxWidth shows
		// below.
		assertEquals(305, difference.getPreferredSize().width);
	}

	@Test
	public void subtractImagesMarksEqualPixelsAndShiftsTheSecond() {
		TriViewer2 t = new TriViewer2();
		BufferedImage one = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
		BufferedImage two = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
		one.setRGB(0, 0, 0xff000010);
		one.setRGB(1, 0, 0xff000020);
		two.setRGB(0, 0, 0xff000010);
		two.setRGB(1, 0, 0xff000030);
		// Each result pixel at x is one(x) minus two(x + shift), with height 1, the shorter
		// image's; equal pixels become 0xff80ff80. Unshifted, 0xff000020 minus 0xff000030 is -16,
		// which is 0xfffffff0.
		BufferedImage d = t.subtractImages(one, two, 0);
		assertEquals(2, d.getWidth());
		assertEquals(1, d.getHeight());
		assertEquals(0xff80ff80, d.getRGB(0, 0));
		assertEquals(0xfffffff0, d.getRGB(1, 0));

		// Shifted by one: columns outside an image count as 0.
		d = t.subtractImages(one, two, 1);
		assertEquals(3, d.getWidth());
		// With shift 1, x = 0 pairs one(0) 0xff000010 with two(1) 0xff000030, giving -32, which is
		// 0xffffffe0; at x = 2 both lie outside and compare equal.
		assertEquals(0xffffffe0, d.getRGB(0, 0));
		assertEquals(0xff000020, d.getRGB(1, 0));
		assertEquals(0xff80ff80, d.getRGB(2, 0));
		// The width is the larger width plus the shift's size: 100 + 5.
		assertEquals(105, t.maxWidth(100, 80, -5));
	}
}
