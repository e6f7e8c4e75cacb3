/*
 * Starts QuickImage through main before each test, keeps its frame and picture, and disposes all
 * windows afterwards. Each open is awaited by polling until the picture's preferred width equals
 * the file's scan count; the text fields, redraws and exports are checked after that.
 */
package com.jaltelix.dzt.testware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltelix.dzt.Gui;
import com.jaltelix.dzt.SampleData;
import com.jaltelix.dzt.accessories.ImageFilter;
import com.jaltelix.dzt.viewers.ScrollablePicture;
import com.jaltelix.dzt.viewers.SimpleViewer;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * QuickImage, started by its main and driven through its controls.
 */
public class QuickImageTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Frame frame;
	private ScrollablePicture picture;

	@Before
	public void start() throws Exception {
		QuickImage.main(null);
		frame = Gui.frame(QuickImage.titleString);
		picture = Gui.one(frame, ScrollablePicture.class);
	}

	@After
	public void stop() throws Exception {
		Gui.disposeAll();
	}

	/**
	 * Text fields in frame order: by the assertions, index 0 holds the path, 1 the dielectric and
	 * velocity, and 2 the total length.
	 */
	private List<JTextField> fields() {
		return Gui.all(frame, JTextField.class);
	}

	@Test
	public void opensByChooserAndDropWithRedrawDielectricAndAbout() throws Exception {
		File a = SampleData.writeDzt(tmp.newFile("A.dzt"), 1, 400, 400, 0);
		Gui.press(Gui.button(frame, "Open File"));
		assertTrue(Gui.choose(a).getFileFilter() instanceof ImageFilter);
		Gui.waitFor(() -> picture.getPreferredSize().width == 400);
		assertEquals(a.getPath(), fields().get(0).getText());
		// 4.0 m divided by 0.3048 m per foot is 13.12 ft.
		assertEquals("Total Length: 13.12 ft (4.0 m)", fields().get(2).getText());
		// Moving over the picture needs no oscilloscope.
		Gui.mouse(picture, MouseEvent.MOUSE_MOVED, 50, 50);

		BufferedImage gray = Gui.shot(picture);
		Gui.edt(() -> Gui.one(frame, JComboBox.class).setSelectedIndex(4));
		// Combo index 4 must change the grey picture.
		assertFalse(Gui.sameImage(gray, Gui.shot(picture)));
		Gui.edt(() -> Gui.all(frame, JSlider.class).get(1).setValue(90));
		// Slider value 90 is dielectric 9.0; 30 cm/ns over its square root 3 gives 10.0.
		assertEquals("Dielectric: 9.0 Velocity: 10.0 cm/ns", fields().get(1).getText());

		// Only the first dropped file is opened.
		File b = SampleData.writeDzt(tmp.newFile("B.dzt"), 1, 200, 200, 0);
		Gui.drop(Gui.one(frame, SimpleViewer.class), b, a);
		Gui.waitFor(() -> picture.getPreferredSize().width == 200);
		// After a drop the field shows the canonical path; after the chooser it shows the path as
		// given.
		assertEquals(b.getCanonicalPath(), fields().get(0).getText());

		Gui.press(Gui.button(frame, "Help/About"));
		assertTrue(Gui.closeMessage().startsWith("Help - About: Quick Image Creator: 1.0.7t"));
	}

	@Test
	public void convertExportsEveryDroppedFile() throws Exception {
		File a = SampleData.writeDzt(tmp.newFile("A.dzt"), 1, 300, 300, 0);
		File b = SampleData.writeDzt(tmp.newFile("B.dzt"), 1, 200, 200, 0);
		// The text file between the two .dzt files is skipped: the picture shows A, and no
		// notes.csv appears.
		Gui.drop(Gui.one(frame, SimpleViewer.class), a, tmp.newFile("notes.txt"), b);
		Gui.waitFor(() -> picture.getPreferredSize().width == 300);
		Gui.press(Gui.button(frame, "Convert to Image (.jpg)"));
		for (String name : new String[] { "A", "B" }) {
			File csv = new File(tmp.getRoot(), name + ".csv");
			Gui.waitFor(() -> csv.exists() && new String(Files.readAllBytes(csv.toPath())).contains("AmplitudeRange"));
		}
		assertTrue(new String(Files.readAllBytes(new File(tmp.getRoot(), "A.csv").toPath())).contains("FileLength(scans),300\n"));
		assertTrue(new String(Files.readAllBytes(new File(tmp.getRoot(), "B.csv").toPath())).contains("FileLength(scans),200\n"));
		// Each JPEG is 40 pixels wider than its file has scans: 300 scans give 340.
		assertEquals(300 + 40, ImageIO.read(new File(tmp.getRoot(), "A.jpg")).getWidth());
		assertEquals(200 + 40, ImageIO.read(new File(tmp.getRoot(), "B.jpg")).getWidth());
		assertFalse(new File(tmp.getRoot(), "notes.csv").exists());
	}
}
