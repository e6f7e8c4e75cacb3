/*
 * Provides a Swing panel that opens a DZT file, either through a file chooser or by dropping files
 * on the log area, and writes an analysis into a text log. Both open paths assign the shared dzt
 * field and then call firstOpen, which reads it, so dzt must be set before that call. firstOpen
 * prints header values, then walks the file in steps of 8 scans. It logs every position where
 * Scan.compareTwoScans reports true against the scan 8 positions earlier, and ends with a count
 * and a ratio. main installs the Nimbus look and feel when it is available, then builds the window
 * on the event dispatch thread.
 */
package com.jaltelix.dzt.testware;

import com.jaltelix.dzt.accessories.FileDrop;
import com.jaltelix.dzt.framework.DztFileInfo;
import com.jaltelix.dzt.framework.Scan;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class IntegrityChecker extends JPanel implements ActionListener {

	private static final String newline = "\n";

	JButton openButton;
	JButton saveButton;
	JTextArea log = new JTextArea(5, 20);
	JTextField jTfileName; // name of file
	JFileChooser fc; // filechooser
	/**
	 * Replaced on every successful open or drop, and read by firstOpen, which fails if it is still
	 * null.
	 */
	DztFileInfo dzt; // the opened file
	/**
	 * Holds every file from the latest drop, but only the first one is ever analysed.
	 */
	ArrayList<File> fileArray;

	/**
	 * ****************************************************************
	 * constructor.................................................
	 **************************************************************** 
	 */
	public IntegrityChecker() {
		super(new BorderLayout());

		log.setMargin(new Insets(5, 5, 5, 5));
		log.setEditable(false);

		jTfileName = new JTextField("");
		jTfileName.setColumns(25);

		fileArray = new ArrayList<File>();

		// make a scrollpane for the log
		JScrollPane logScrollPane = new JScrollPane(log);

		// code to allow dropping of a file on the window

		new FileDrop(System.out, log, new FileDrop.Listener() {
			public void filesDropped(File[] files) {

				// Cleared first, so the list never mixes files from earlier drops.
				fileArray.clear();
				for (int i = 0; i < files.length; i++) {
					// getCanonicalPath can throw IOException. The file is already in fileArray by
					// then, and nothing is opened for it.
					try {
						fileArray.add(files[i]);
						// Only index 0 is considered, and only when its path ends in "dzt"
						// ignoring case, so "A.DZT" is accepted.
						if (i == 0) {
							if (files[i].getCanonicalPath().toLowerCase()
									.endsWith("dzt")) { // only allow dzt
														// files
								dzt = new DztFileInfo(files[i]
										.getCanonicalPath());
								jTfileName.setText(files[i].getCanonicalPath());
								firstOpen(); // do some preliminaries
							}
						}
					} catch (IOException e) {
					}

				}

			} // end filesDropped
		}); // end FileDrop.Listener

		fc = new JFileChooser();

		// Add a custom icon to the buttons
		openButton = new JButton("Open a File...",
				createImageIcon("open.png"));
		openButton.addActionListener(this);

		saveButton = new JButton("Help", createImageIcon("Help.png"));
		saveButton.addActionListener(this);

		// For layout purposes, put the buttons in a separate panel
		JPanel buttonPanel = new JPanel(); // use FlowLayout
		buttonPanel.add(openButton);
		buttonPanel.add(jTfileName);
		buttonPanel.add(saveButton);

		// Add the buttons to the layout
		add(buttonPanel, BorderLayout.PAGE_START);
		add(logScrollPane, BorderLayout.CENTER);

	}

	/**
	 * ****************************************************************
	 * method: firstOpen()
	 **************************************************************** 
	 */
	public void firstOpen() {
		long i, lastMark, countMarks;
		float spm, mpm;
		double meters;
		boolean shift;

		// Clearing first makes each analysis replace the previous log rather than add to it.
		log.setText(null);
		lastMark = countMarks = 0;
		shift = false;
		spm = dzt.getHead().getScansPerMeter();
		mpm = dzt.getHead().getMetersPerMark();
		meters = dzt.getFileLengthInMeters();
		// information from the header..............
		log.append("Range:   " + dzt.getHead().getTimeRange() + newline);
		log.append("Diel:    " + dzt.getHead().getDielConstant() + newline);
		log.append("LengthInMeters" + meters + newline);
		log.append("Scans/m: " + spm + newline);
		log.append("meters/mark" + mpm + newline);

		log.append("LengthInScans" + dzt.getFileLengthInScans() + newline);
		lastMark = 0;
		// compare every 8th scan with the one 8 scans before it
		for (i = 8; i < dzt.getFileLengthInScans(); i += 8) {
			dzt.getScan(i).hasMarkType();

			// On a hit the log shows the index, the scan number from the header, and the distance
			// from the previous hit, then that distance over 2 * spm. With spm 40 and a distance
			// of 16, that gives 16 / 80 = 0.2. lastMark starts at 0, so the first distance is
			// measured from scan 0.
			if (Scan.compareTwoScans(dzt.getScan(i), dzt.getScan(i - 8))) {

				log.append(i
						+ " "
						+ dzt.getScan(i).getScanNumberFromScanHeader32()
						+ "  MarkDelta: " + (i - lastMark) + " "
						+ (i - lastMark) / (2.0f * spm) + newline);

				lastMark = i;
				countMarks++;
				shift = true;
			} else {

				// shift records whether the previous sampled pair was a hit, so one dashed line
				// closes each run of consecutive hits.
				if (shift) {
					log.append("--------" + newline);
				}
				shift = false;
			}
		}

		// Hits are divided by all scans, not by compared pairs. For example, 10 hits in 800 scans
		// gives 0.0125, although only 99 pairs were compared. With zero scans this is 0.0 / 0 and
		// prints NaN.
		log.append(" RepeatedScanRatio: " + ((1.0 * countMarks) / dzt
				.getFileLengthInScans()));
		// Appended without a newline, so the count follows the ratio on the same line.
		log.append(" Count:" + countMarks);
	} // end firstOpen

	/**
	 * ****************************************************************
	 * actionPerformed.................................................
	 **************************************************************** 
	 */
	public void actionPerformed(ActionEvent e) {

		// Handle open button action.........................
		if (e.getSource() == openButton) {
			int returnVal = fc.showOpenDialog(IntegrityChecker.this);

			if (returnVal == JFileChooser.APPROVE_OPTION) {

				File file = fc.getSelectedFile();

				// Unlike the drop path, no extension check is made here.
				dzt = new DztFileInfo(file.getAbsolutePath()); // get the file
				firstOpen(); // fire analysis

				// firstOpen has already cleared the log, so this line appears after the analysis.
				log.append("Opening: " + file.getName() + "." + newline);
			} else {
				log.append("Open command cancelled by user." + newline);
			}
			// Moving the caret to the end scrolls the log to its newest line.
			log.setCaretPosition(log.getDocument().getLength());

			// Handle save button action....................................
		} else if (e.getSource() == saveButton) {
			int returnVal = fc.showSaveDialog(IntegrityChecker.this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();

				// This is where a real application would save the file.
				log.append("Saving: " + file.getName() + "." + newline);
			} else {
				log.append("Save command cancelled by user." + newline);
			}
			log.setCaretPosition(log.getDocument().getLength());
		}
	}

	/**
	 * *************************************************************************************************************
	 * createImageIcon.................................................
	 */
	protected static ImageIcon createImageIcon(String path) {
		// The path is resolved relative to this class's package. A missing resource yields null,
		// and the button then shows only its text.
		URL imgURL = IntegrityChecker.class.getResource(path);
		if (imgURL != null) {
			return new ImageIcon(imgURL);
		} else {
			System.err.println("Couldn't find file: " + path);
			return null;
		}
	}

	/**
	 * *************************************************************************************************************
	 * createAndShowGUI.................................................
	 */
	private static void createAndShowGUI() {

		// Create and set up the window.
		JFrame frame = new JFrame("Integrity Checker");
		// Closing the window ends the whole JVM.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		// Add content to the window.
		frame.add(new IntegrityChecker());

		// Display the window.
		frame.pack();
		frame.setVisible(true);

	}

	/**
	 * *********************************************************************************
	 * main.................................................
	 */
	public static void main(String[] args) {

		// Use the event dispatch thread for Swing components
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					// The look and feel is set before any component is created so that the
					// components use it. Any failure is ignored and the default remains.
					for (UIManager.LookAndFeelInfo info : UIManager
							.getInstalledLookAndFeels()) {
						if ("Nimbus".equals(info.getName())) {
							UIManager.setLookAndFeel(info
									.getClassName());
							break;
						}
					}
				} catch (Exception e) {
				}
				createAndShowGUI();
			}
		});

	} // end main
}
