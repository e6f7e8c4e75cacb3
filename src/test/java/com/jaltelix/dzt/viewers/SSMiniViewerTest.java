/*
 * Runs the viewer application as a user would: each test writes a 400-scan sample file into a
 * temporary folder, starts the program through its main, finds the frame by its title and then
 * presses buttons, moves sliders, drops files and moves the mouse through the Gui helper. Results
 * are read back from the picture's size and pixels, the frame's text fields and the static
 * SimpleViewer.viewParams. That static is shared by the whole program, so each test opens its own
 * file before checking it. stop disposes every window so the next test finds only its own frame.
 */
package com.jaltelix.dzt.viewers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jaltelix.dzt.Gui;
import com.jaltelix.dzt.SampleData;
import com.jaltelix.dzt.accessories.ImageFileView;
import com.jaltelix.dzt.accessories.ImageFilter;
import com.jaltelix.dzt.accessories.ImagePreview;

import info.monitorenter.gui.chart.Chart2D;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JViewport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The main viewer, started by its main under the Xvfb display and driven through its controls.
 */
public class SSMiniViewerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Frame frame;
	private SimpleViewer svw;
	private ScrollablePicture picture;
	private File dzt;

	@Before
	public void start() throws Exception {
		// The later assertions show this file has 400 scans, 256 samples per scan, 32 bits and its
		// surface at sample 12.
		dzt = SampleData.writeDzt(tmp.newFile("LINE1.dzt"), 1, 400, 400, 0);
		SSMiniViewer.main(null);
		// The frame is looked up by its title, and the viewer and picture are taken as the single
		// component of each class inside it.
		frame = Gui.frame("RadView 2012");
		svw = Gui.one(frame, SimpleViewer.class);
		picture = Gui.one(frame, ScrollablePicture.class);
	}

	@After
	public void stop() throws Exception {
		Gui.disposeAll();
	}

	/**
	 * The order of the text fields matters to the tests: 0 holds the path, 1 the dielectric and
	 * velocity, and 2 the total length or the mouse readout.
	 */
	private List<JTextField> fields() {
		return Gui.all(frame, JTextField.class);
	}

	private void open(File f) throws Exception {
		Gui.press(Gui.button(frame, "Open File"));
		Gui.choose(f);
		// Loading ends after the chooser closes, so this polls until the picture is one pixel wide
		// per scan.
		Gui.waitFor(() -> picture.getPreferredSize().width == 400);
	}

	@Test
	public void openFileDrawsProfileWithRulersAndDielectric() throws Exception {
		Gui.press(Gui.button(frame, "Open File"));
		JFileChooser fc = Gui.choose(dzt);
		// The chooser is fitted with the program's filter, file view and preview, and the filter
		// rejects a text file.
		assertTrue(fc.getFileFilter() instanceof ImageFilter);
		assertFalse(fc.getFileFilter().accept(tmp.newFile("notes.txt")));
		assertTrue(fc.getFileView() instanceof ImageFileView);
		Icon icon = fc.getFileView().getIcon(dzt);
		assertEquals(64, icon.getIconWidth());
		assertEquals("DZT metric", fc.getFileView().getTypeDescription(dzt));
		// The preview draws the selected profile.
		ImagePreview preview = (ImagePreview) ((JScrollPane) fc.getAccessory()).getViewport().getView();
		BufferedImage shown = Gui.shot(preview);
		// The two rows of the preview are compared so that a blank or uniform preview fails.
		assertFalse(shown.getRGB(100, 30) == shown.getRGB(100, 200));

		Gui.waitFor(() -> picture.getPreferredSize().width == 400);
		// Find Surface starts on: the surface at sample 12 is cut off and each sample is drawn twice.
		assertEquals(2 * (256 - 12), picture.getPreferredSize().height);
		assertEquals(dzt.getPath(), fields().get(0).getText());
		// 400 scans at 100 per metre is 4.0 m, which is 13.12 ft.
		assertEquals("Total Length: 13.12 ft (4.0 m)", fields().get(2).getText());
		// No .dzx beside the file, so the header's dielectric is used.
		assertEquals(6.5, SimpleViewer.viewParams.getDiel(), 1e-6);
		// 100 scans per metre and a tick each metre give an increment of 100.
		assertEquals(100, svw.getRuleHorizontal().getIncrement(), 1e-6);
		assertEquals(400, svw.getRuleHorizontal().getPreferredSize().width);

		// A .dzx of the same name gives the auto dielectric instead.
		File withDzx = new File(tmp.newFolder(), "LINE2.dzt");
		Files.copy(dzt.toPath(), withDzx.toPath());
		SampleData.writeDzx(new File(withDzx.getParent(), "LINE2.dzx"), 5.0, -6.0);
		open(withDzx);
		// The picture is already 400 wide from the first file, so open returns at once and only
		// the path field shows that LINE2 has loaded.
		Gui.waitFor(() -> fields().get(0).getText().endsWith("LINE2.dzt"));
		assertEquals(4.15, SimpleViewer.viewParams.getDiel(), 0.01);
	}

	@Test
	public void droppedFileOpensAndOversizedFilesAreRefused() throws Exception {
		Gui.drop(svw, dzt);
		Gui.waitFor(() -> picture.getPreferredSize().width == 400);
		// A dropped file shows its canonical path, while the chooser shows getPath.
		assertEquals(dzt.getCanonicalPath(), fields().get(0).getText());

		// A two-channel file is refused with the wrong-file-type message.
		File two = SampleData.writeDzt(tmp.newFile("TWO.dzt"), 2, 50, 50, 0);
		Gui.drop(svw, two);
		String message = Gui.closeMessage();
		// closeMessage returns the dialog title and its text joined by ": ".
		assertTrue(message, message.startsWith(SSMiniViewer.errorTitleWrongFileType + ": " + SSMiniViewer.errorStrWrongFileType1));
		// The refused file is not kept: the controls draw nothing more until another is opened.
		Gui.edt(() -> Gui.button(frame, "Background Removal").doClick());
		// So is a file of more than 32772 scans.
		File longLine = SampleData.writeDzt(tmp.newFile("LONG.dzt"), 1, 10, 10, 0);
		// The file is only lengthened past the 32772-scan limit, and its header is left as
		// written.
		try (RandomAccessFile raf = new RandomAccessFile(longLine, "rw")) {
			raf.setLength(1024 + 32773 * 1024L);
		}
		Gui.drop(svw, longLine);
		assertTrue(Gui.closeMessage().contains(SSMiniViewer.errorStrWrongFileType1));
		// Open File refuses them the same way. The chooser's preview cannot draw two channels and
		// throws on the selection, which stands.
		Gui.press(Gui.button(frame, "Open File"));
		// The chooser is found inside the dialog that Open File raised.
		JFileChooser fc = Gui.one(Gui.dialogWith(JFileChooser.class), JFileChooser.class);
		Gui.edt(() -> {
			try {
				// The preview's exception is caught so that approveSelection still runs on the
				// file that was selected.
				fc.setSelectedFile(two);
			} catch (ArrayIndexOutOfBoundsException previewFault) {
			}
			fc.approveSelection();
		});
		assertTrue(Gui.closeMessage().contains(SSMiniViewer.errorStrWrongFileType1));
		// The refused files are not drawn.
		assertEquals(400, picture.getPreferredSize().width);
	}

	@Test
	public void redrawControlsChangeTheProfile() throws Exception {
		open(dzt);
		BufferedImage first = Gui.shot(picture);

		// Choosing the first colour map must change the pixels drawn.
		Gui.edt(() -> Gui.one(frame, JComboBox.class).setSelectedIndex(0));
		BufferedImage rainbow = Gui.shot(picture);
		assertFalse(Gui.sameImage(first, rainbow));

		Gui.edt(() -> Gui.button(frame, "Background Removal").doClick());
		BufferedImage removed = Gui.shot(picture);
		assertFalse(Gui.sameImage(rainbow, removed));

		JSlider gain = Gui.all(frame, JSlider.class).get(1);
		Gui.edt(() -> {
			// Clearing the adjusting flag after the value is set gives the change the same ending
			// as a finished drag, and the test then expects a redraw.
			gain.setValue(70);
			gain.setValueIsAdjusting(false);
		});
		assertFalse(Gui.sameImage(removed, Gui.shot(picture)));

		Gui.edt(() -> Gui.button(frame, "Find Surface").doClick());
		// After Find Surface is clicked only 2 samples are cut, so the height grows to 2 × (256 -
		// 2).
		assertEquals(2 * (256 - 2), picture.getPreferredSize().height);
	}

	@Test
	public void dielectricSliderMovesVelocityAndDepthRuler() throws Exception {
		open(dzt);
		BufferedImage ruler = svw.getRuleVertical().getImage();
		// The slider counts tenths, so 90 is a dielectric of 9.0, and 30 cm/ns divided by √9 gives
		// 10 cm/ns.
		Gui.edt(() -> Gui.all(frame, JSlider.class).get(0).setValue(90));
		assertEquals("Dielectric: 9.0 Velocity: 10.0 cm/ns", fields().get(1).getText());
		assertEquals(9.0, SimpleViewer.viewParams.getDiel(), 1e-6);
		// The depth ruler must redraw for the new dielectric.
		assertFalse(Gui.sameImage(ruler, svw.getRuleVertical().getImage()));
	}

	@Test
	public void unitButtonSwitchesRulersAndReadout() throws Exception {
		open(dzt);
		// The unit button is labelled with the unit in use and flips the shared parameters and
		// both rulers together.
		AbstractButton units = Gui.button(frame, "m");
		Gui.edt(units::doClick);
		assertEquals("ft", units.getText());
		assertFalse(SimpleViewer.viewParams.getIsMetric());
		assertFalse(svw.getRuleHorizontal().isMetric());
		assertFalse(svw.getRuleVertical().isMetric());
		// 150 scans at 30.48 scans/ft is 4.92 ft: 4 ft 11 in and 0 eighths.
		Gui.mouse(picture, MouseEvent.MOUSE_MOVED, 150, 100);
		assertTrue(fields().get(2).getText(), fields().get(2).getText().startsWith(" X: 4'-11\"  Y: "));

		Gui.edt(units::doClick);
		assertEquals("m", units.getText());
		assertTrue(svw.getRuleVertical().isMetric());
		Gui.mouse(picture, MouseEvent.MOUSE_MOVED, 150, 100);
		// In metric the same 150 scans read as 150.0 cm.
		assertTrue(fields().get(2).getText(), fields().get(2).getText().startsWith(" X: 150.0cm Y: "));

		// Zero eighths leaves only the inch mark, and other counts are reduced: 4 is 1/2, 6 is 3/4
		// and 3 stays 3/8.
		assertEquals("\" ", SSMiniViewer.eighthsOfInchesToString(0));
		assertEquals(" 1/2\" ", SSMiniViewer.eighthsOfInchesToString(4));
		assertEquals(" 3/4\" ", SSMiniViewer.eighthsOfInchesToString(6));
		assertEquals(" 3/8\" ", SSMiniViewer.eighthsOfInchesToString(3));
	}

	@Test
	public void mouseDrawsTraceAndReadoutDragScrollsOscopeToggles() throws Exception {
		open(dzt);
		Chart2D oscope = Gui.one(frame, Chart2D.class);
		Gui.mouse(picture, MouseEvent.MOUSE_MOVED, 100, 100);
		String readout = fields().get(2).getText();
		assertTrue(readout, readout.startsWith(" X: 100.0cm Y: "));
		assertTrue(readout, readout.endsWith("ns"));
		// A red, a green and a blue point for each of the 488 rows, and nine black marker points.
		assertEquals(3 * 488 + 9, oscope.getTraces().stream().mapToInt(t -> t.getSize()).sum());

		// Shrinking the frame makes the 488-row picture taller than its viewport, so a drag near
		// the bottom has room to scroll.
		Gui.edt(() -> frame.setSize(700, 450));
		Gui.edt(frame::validate);
		JViewport view = (JViewport) picture.getParent();
		assertEquals(0, view.getViewPosition().y);
		Gui.mouse(picture, MouseEvent.MOUSE_DRAGGED, 390, 480);
		Gui.mouse(picture, MouseEvent.MOUSE_RELEASED, 390, 480);
		assertTrue(view.getViewPosition().y > 0);

		AbstractButton toggle = Gui.button(frame, "Oscope");
		Gui.edt(toggle::doClick);
		// The toggle hides the oscope's container and clears the static showOscope flag, and a
		// second click shows it again.
		assertFalse(oscope.getParent().isVisible());
		assertFalse(SSMiniViewer.showOscope);
		Gui.edt(toggle::doClick);
		assertTrue(oscope.getParent().isVisible());
	}

	@Test
	public void convertWritesImageAndSummaryBesideTheFile() throws Exception {
		open(dzt);
		Gui.press(Gui.button(frame, "Convert to Image (.jpg)"));
		// Convert first shows its help message, and the files appear only after it is closed.
		assertTrue(Gui.closeMessage().startsWith("Help - Convert: Convert to Image"));
		File csv = new File(tmp.getRoot(), "LINE1.csv");
		// The wait lasts until the summary holds its AmplitudeRange line, so the write has got
		// that far before the file is read.
		Gui.waitFor(() -> csv.exists() && new String(Files.readAllBytes(csv.toPath())).contains("AmplitudeRange"));
		String text = new String(Files.readAllBytes(csv.toPath()));
		assertTrue(text, text.startsWith("SamplesPerScan,256\nBits,32\nRange,8.0\n"));
		assertTrue(text, text.contains("AntennaType,SS MINI\n"));
		// The summary reports the 4.0 m length, the 400 scans and the surface at sample 12.
		assertTrue(text, text.contains("FileLength(m),4.0\nFileLength(scans),400\nSurfaceSample,12\n"));
		BufferedImage jpg = ImageIO.read(new File(tmp.getRoot(), "LINE1.jpg"));
		// The image adds 40 pixels in each direction around the 400 × 488 profile.
		assertEquals(400 + 40, jpg.getWidth());
		assertEquals(488 + 40, jpg.getHeight());
	}

	@Test
	public void helpButtonShowsAbout() throws Exception {
		Gui.press(Gui.button(frame, "Help/About"));
		String about = Gui.closeMessage();
		assertTrue(about, about.startsWith("Help - About: RadView 2012: 1.0.14e"));
	}

	@Test
	public void thumbnailClickRescalesIt() throws Exception {
		open(dzt);
		// The thumbnail is the button whose icon is 64 pixels high, and it may appear only after
		// loading.
		JButton thumb = (JButton) Gui.waitFor(() -> {
			for (JButton b : Gui.all(frame, JButton.class)) {
				if (b.getIcon() != null && b.getIcon().getIconHeight() == 64) {
					return b;
				}
			}
			return null;
		});
		assertNotNull(thumb);
		Gui.edt(() -> frame.setSize(900, 720));
		Gui.edt(frame::validate);
		Gui.edt(thumb::doClick);
		// After the frame grows, a click rescales the icon to 10 pixels less than the button's
		// width.
		assertEquals(thumb.getWidth() - 10, thumb.getIcon().getIconWidth());
	}
}
