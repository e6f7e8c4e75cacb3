/*
 * Starts IntegrityChecker through main before each test, holds its frame and its one text area,
 * and disposes every window afterwards, so each test reads only the log its own actions write.
 */
package com.jaltelix.dzt.testware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltelix.dzt.Gui;
import com.jaltelix.dzt.SampleData;

import java.awt.Frame;
import java.io.File;

import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * IntegrityChecker, started by its main: the repeated-scan log and the Help save dialog.
 */
public class IntegrityCheckerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Frame frame;
	private JTextArea log;

	@Before
	public void start() throws Exception {
		IntegrityChecker.main(null);
		frame = Gui.frame("Integrity Checker");
		log = Gui.one(frame, JTextArea.class);
	}

	@After
	public void stop() throws Exception {
		Gui.disposeAll();
	}

	@Test
	public void openOrDropLogsHeaderAndRepeatedScans() throws Exception {
		// Copying scan 8 over scans 16 and 24 makes two repeated scans out of 400, a ratio of 2 /
		// 400 = 0.005.
		File f = SampleData.writeDzt(tmp.newFile("R.dzt"), 1, 400, 400, 0);
		SampleData.copyScan(f, 8, 16);
		SampleData.copyScan(f, 8, 24);
		Gui.press(Gui.button(frame, "Open a File..."));
		Gui.choose(f);
		String expected = "Range:   8.0\nDiel:    6.5\nLengthInMeters4.0\nScans/m: 100.0\nmeters/mark0.5\nLengthInScans400\n"
				+ "16 16  MarkDelta: 16 0.08\n24 24  MarkDelta: 8 0.04\n--------\n"
				+ " RepeatedScanRatio: 0.005 Count:2";
		// The lambda yields null until the log ends in a newline, and the full log text after
		// that.
		assertEquals(expected + "Opening: R.dzt.\n", Gui.waitFor(() -> log.getText().endsWith("\n") ? log.getText() : null));

		Gui.press(Gui.button(frame, "Open a File..."));
		// Choosing null cancels the dialog, which appends a line and leaves the earlier Opening
		// line in place.
		Gui.choose(null);
		Gui.waitFor(() -> log.getText().endsWith("Opening: R.dzt.\nOpen command cancelled by user.\n"));

		// A dropped .dzt starts a new log; only the first dropped file is read.
		Gui.drop(log, f, tmp.newFile("other.dzt"));
		// The dropped file's log holds the same header and repeat lines but no Opening line.
		assertEquals(expected, Gui.waitFor(() -> log.getText().startsWith("Range") && !log.getText().contains("Opening") ? log.getText() : null));
	}

	@Test
	public void helpButtonLogsTheSaveDialogAnswer() throws Exception {
		Gui.press(Gui.button(frame, "Help"));
		Gui.choose(new File(tmp.getRoot(), "report.txt"));
		Gui.waitFor(() -> log.getText().equals("Saving: report.txt.\n"));
		Gui.press(Gui.button(frame, "Help"));
		Gui.choose(null);
		Gui.waitFor(() -> log.getText().endsWith("report.txt.\nSave command cancelled by user.\n"));
		assertTrue(log.getText().startsWith("Saving"));
	}
}
