/*
 * Swing test panel that puts two TriViewer panes on either side of a TableRenderDemo table, with
 * an offset slider and a SimpleViewer underneath. Pressing the compare button fills the table from
 * both viewers' headers. It also shows a per-pixel difference of the two viewers' images, with the
 * second image shifted sideways by the slider value. main first writes a file of random point
 * groups on the calling thread, then builds and shows the frame on the Swing event thread.
 */
package com.jaltelix.dzt.testware;

import com.jaltelix.dzt.viewers.SSMiniViewer;
import com.jaltelix.dzt.viewers.SimpleViewer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class TriViewer2 extends JPanel implements ActionListener {
    private TriViewer smv1;
    private TriViewer smv2;

    private JTextField fileName1;
    private JTextField fileName2;

    private JPanel viewerPane;
    private TableRenderDemo centerPane;

    private JTable headerView;

    private JButton compare = new JButton("Compare and select Table by clicking header to update");

    private BufferedImage bi;
    private SimpleViewer sv;
    private JPanel comparePanel;

    private JSlider offset;

    /**
     * Configures a slider in one call; tick marks and their numeric labels are always painted.
     */
    private void setupSlider(JSlider control, int min, int max, int start, int majorSpacing, int minorSpacing, int orientation) {
        control.setOrientation(orientation);
        control.setMinimum(min);
        control.setMaximum(max);
        control.setValue(start);
        control.setMajorTickSpacing(majorSpacing);
        control.setMinorTickSpacing(minorSpacing);
        control.setPaintTicks(true);
        control.setPaintLabels(true);
    }

    public TriViewer2() {
        compare.addActionListener(this);

        comparePanel = new JPanel();
        comparePanel.setLayout(new BorderLayout());

        offset = new JSlider();
        // Offset runs from -20 to 20 columns, starting at 0, with labels every 10 and minor ticks
        // every 1.
        setupSlider(offset, -20, 20, 0, 10, 1, JSlider.HORIZONTAL);
        comparePanel.add(offset, BorderLayout.NORTH);

        viewerPane = new JPanel();
        viewerPane.setLayout(new BorderLayout());

        centerPane = new TableRenderDemo();
        centerPane.setSize(300,725);

        smv1 = new TriViewer();
        smv1.setSize(600, 725);

        smv2 = new TriViewer();
        smv2.setSize(600, 725);

        // viewerPane is a BorderLayout: first viewer west, table center, second viewer east,
        // compare button north.
        viewerPane.add(smv1, BorderLayout.WEST);
        viewerPane.add(centerPane, BorderLayout.CENTER);
        viewerPane.add(smv2, BorderLayout.EAST);

        viewerPane.add(compare, BorderLayout.NORTH);

        add(viewerPane);

        // The bottom viewer starts on a splash image, and each compare press replaces it with a
        // difference image.
        sv = new SimpleViewer("MiniViewerSplash.jpg");
        sv.setPreferredSize(new Dimension(1900, 420));

        comparePanel.add(sv, BorderLayout.SOUTH);

        add(comparePanel, BorderLayout.SOUTH);
    }

    /**
     * Both TriViewer images and the slider value are read at the moment of the press, so the
     * comparison shows whatever each viewer holds then.
     */
    public void actionPerformed(ActionEvent event) {

        centerPane.setData(smv1.dzt.getHead(), smv2.dzt.getHead());

        sv.setImage(subtractImages(smv1.getImage(), smv2.getImage(), offset.getValue()));

    }

    /**
     * Column c of the second image lands at c-offset. Example: w1=100, w2=80, offset=-5 gives
     * max(105, 85) = 105; w1=80, w2=100, offset=-5 gives max(85, 105) = 105.
     */
    public int maxWidth(int w1, int w2, int offset) {
        return Math.max(w1+Math.abs(offset), w2-offset);
    }

    // takes 2 images and subtracts each pixel of one from the other,
    // with the 2nd image shifted by offset, and the result's size adjusted to account for that;
    // identical pixels are marked with a fixed color
    public BufferedImage subtractImages(BufferedImage img1, BufferedImage img2, int offset) {
        int w1 = img1.getWidth();
        int w2 = img2.getWidth();
        int c1, c2, c;

        // Rows beyond the shorter image are dropped, while the width is widened so that the
        // shifted range of neither image is cut off.
        int width = maxWidth(w1, w2, offset);
        int height = Math.min(img1.getHeight(), img2.getHeight());

        BufferedImage newBI = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

        // Column x of the result takes img1 column x and img2 column x+offset; a source column out
        // of range contributes 0, so with offset -5 the first 5 result columns read no pixel from
        // img2.
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++) {
                c1 = 0;
                c2 = 0;

                if (x < w1)
                    c1 = img1.getRGB(x, y);

                if (x+offset >= 0 && x+offset < w2)
                    c2 = img2.getRGB(x + offset, y);

                // Otherwise the result is -|c1 - c2| on the packed ARGB ints, so borrows cross
                // channel bits instead of each channel being subtracted on its own; e.g.
                // c1=0xff000010, c2=0xff000020 gives -16, stored as 0xfffffff0.
                if (c1 == c2)
                    c = 0xff80ff80;
                else if (c1<c2)
                    c = c1-c2;
                else
                    c = c2-c1;

                newBI.setRGB(x,y, c);
            }

        return newBI;
    }

    /**
     * Switches to Nimbus if it is installed; any exception leaves the current look and feel in
     * place.
     */
    private static void createAndShowGUI() {
        try {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
        }} catch (Exception e) {
            //do nothing, LookAndFeel has not changed
        }

        JFrame frame = new JFrame("TriViewer");

        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        TriViewer2 newContentPane = new TriViewer2();

        Image ic = null;
        // The icon is looked up relative to SSMiniViewer's package; if reading fails the stack
        // trace is printed and setIconImage receives null.
        try { ic = ImageIO.read(SSMiniViewer.class.getResource("mini32.png")); } catch (Exception e) { e.printStackTrace(); }
        frame.setIconImage(ic);

        // pack() sizes the frame from this preferred size.
        newContentPane.setPreferredSize(new Dimension(1900, 1100));

        frame.setContentPane(newContentPane);

        frame.pack();

        frame.setVisible(true);
	}

    /**
     * Writes groups × number waypoint entries as one tag per line with no enclosing root element,
     * replacing any existing file. Group j gets name a_j, color j%10 and diameter 1+j%10, so j=13
     * gives color 3 and diameter 4. Each point has three coordinates drawn uniformly from [0,
     * 1200).
     */
    public static void genPoints(int number, int groups, double seed) {
        String fname = "C:\\Users\\user\\desktop\\pointList.txt";
        Writer output = null;
        File file = new File(fname);
        double x, y, z;

        try {
            output = new BufferedWriter(new FileWriter(file));

            Math.random();

            x = 0;
            y = 0;
            z = 0;



            for (int j=0; j<groups; j++) {
                output.write("\n<FreeDrawGroup>");
                output.write("\n<groupName>a_" + j + "</groupName>");
                output.write("\n<display>1</display>");
                output.write("\n<color>" + (j%10) + "</color>");
                output.write("\n<sizePx>5</sizePx>");
                output.write("\n<outline>0</outline>");
                output.write("\n<readOnly>0</readOnly>");
                output.write("\n<diameter>" + (1+(j%10)) + "</diameter>");
                output.write("\n<link>0</link>");
                for (int i=0; i<number; i++) {
                    output.write("\n<FreeDrawWayPt>");
                    output.write("\n<localCoords>" + (1200*Math.random()) + "," + (1200*Math.random()) + "," + (1200*Math.random()) + "</localCoords>");

                    output.write("\n<time>0.000000</time>");
                    output.write("\n</FreeDrawWayPt>");
                }
                output.write("\n</FreeDrawGroup>");
            }

            // Closing flushes the buffered text to the file.
            output.close();

        } catch ( IOException e ) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) {
        // Ten points in each of 1000 groups are written before the GUI is scheduled, so the window
        // appears only after the file is complete.
        genPoints(10, 1000, 10);

        // Schedule a job for the event dispatch thread:
        // creating and showing this application's GUI.
        SwingUtilities.invokeLater(new Runnable() {
                                       public void run() {
                                           createAndShowGUI();
                                       }
                                   });

    }

}
