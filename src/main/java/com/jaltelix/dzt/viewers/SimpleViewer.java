/*
 * A Swing panel that shows an image in a scroll pane framed by a horizontal and a vertical ruler,
 * with a toggle button in the upper-left corner that switches between metric and feet. The ruler
 * scales come from the static ViewParams shared by every viewer. setRules copies scans per unit,
 * samples per scan, dielectric and range from it into the rulers, so it has to run again after
 * those values change. Toggling the button writes the unit choice into viewParams and both rulers,
 * then resets the picture's scroll step from the horizontal ruler.
 */
package com.jaltelix.dzt.viewers;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

public class SimpleViewer extends JPanel implements ItemListener
{
    /**
     * Static, so every SimpleViewer reads and writes one parameter set, and a unit toggle in one
     * viewer changes what the others show on their next setRules.
     */
    public static ViewParams viewParams = new ViewParams();
    private Rule2 ruleHoriz, ruleVert;
    public JToggleButton isMetric;
    private ScrollablePicture picture;
    /**
     * Static and reassigned each time the main constructor runs.
     */
    public static BufferedImage watermark;
    public static final String watermarkName = "GSSIwTranspar.png";
    public void ShowWatermark(boolean showHide){
        picture.ShowWatermark(showHide);
    }

    private String splashScreenName = "splashScreen.png";

    /**
     * The splash resource is loaded first and then replaced by bi, so setRules runs again to size
     * the rulers for the new image.
     */
    public SimpleViewer(BufferedImage bi){
        this("RadView2012Splash.jpg");
        picture.setImage(bi);
        setRules();
    }

    public Rule2 getRuleHorizontal(){
        return ruleHoriz;
    }

    public Rule2 getRuleVertical(){
        return ruleVert;
    }

    /**
     * setSelected fires itemStateChanged only when the button's state actually changes, which then
     * writes the same unit back into viewParams and the rulers.
     */
    public void refreshView(){
        setIsMetricExternal(viewParams.getIsMetric());
        setRules();
    }

    /**
     * setRules runs before the new image is set, so its ruler lengths come from the previous
     * image; the lines after setImage then resize the rulers from the picture component's current
     * size.
     */
    public void setImage(BufferedImage bi){
        setRules();
        picture.setImage(bi);
        picture.setMaxUnitIncrement((int) ruleHoriz.getIncrement());
        ruleHoriz.setPreferredWidth(picture.getWidth());
        ruleVert.setPreferredHeight(picture.getHeight());
        picture.repaint();
    }

    /**
     * The horizontal scale depends only on scans per unit in the current units, while the vertical
     * scale combines samples, dielectric and range, which together map samples to depth.
     */
    public void setRules(){
        ruleHoriz.setPreferredWidth(picture.getImageWidth());
        ruleHoriz.setScansPerUnit(viewParams.getScansPerUnit(), viewParams.getIsMetric());
        ruleHoriz.repaint();

        ruleVert.setPreferredHeight((picture.getImageHeight()));
        ruleVert.setSamplePerScan(viewParams.getSamplesPerScan());
        ruleVert.setDiel(viewParams.getDiel());
        ruleVert.setRange(viewParams.getRange());
        ruleVert.repaint();
    }

    /**
     *  The main constructor is responsible for loading the image from the jar archive, initializing the rules and scroll
     *  panel, and putting it all together.
     */
    public SimpleViewer(String splashScreenStr) {
        splashScreenName = splashScreenStr;
        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

        // Load images:
        URL urlWatermark = SimpleViewer.class.getResource(watermarkName);
        URL urlSplashScreen = SimpleViewer.class.getResource(splashScreenStr);
        BufferedImage imgTemp = null;
        // Any failure is only printed; if the watermark read throws, the splash read is skipped,
        // and imgTemp stays null when it is handed to ScrollablePicture.
        try{
            watermark = ImageIO.read(urlWatermark);
            imgTemp = ImageIO.read(urlSplashScreen);
        }catch(Exception e){
            System.out.println(e.toString());
        }

        // Set up our rulers and picture viewer:
        ruleHoriz = new Rule2(Rule2.HORIZONTAL, true);
        ruleVert  = new Rule2(Rule2.VERTICAL, true);
        // The picture scrolls in steps of the horizontal ruler's increment, so a scroll click
        // moves one ruler unit.
        picture = new ScrollablePicture(imgTemp, ruleHoriz.getIncrement());

        setRules();

        JPanel buttonCorner = new JPanel(); //use FlowLayout
        // Starts selected with the label "m", meaning metric, although this constructor does not
        // itself set viewParams to metric.
        isMetric = new JToggleButton("m", true);

        isMetric.setFont(new Font("SansSerif", Font.PLAIN, 11));
        isMetric.setMargin(new Insets(2,2,2,2));
        isMetric.addItemListener(this);
        buttonCorner.setBackground(JComponentWithDefaults.BACKGROUNDCOLOR);
        buttonCorner.add(isMetric);

        //Create the scroll pane and add the picture to it.
        JScrollPane pictureScrollPane = new JScrollPane(picture);
        pictureScrollPane.setPreferredSize(new Dimension(445, 512));
        pictureScrollPane.setViewportBorder(
                BorderFactory.createLineBorder(Color.black));
        pictureScrollPane.setColumnHeaderView(ruleHoriz);
        pictureScrollPane.setRowHeaderView(ruleVert);
        pictureScrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER,buttonCorner);
        pictureScrollPane.setCorner(JScrollPane.LOWER_LEFT_CORNER, new Corner());
        pictureScrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, new Corner());
        add(pictureScrollPane);

        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }

    public void setIsMetricExternal(boolean isMetric){
        this.isMetric.setSelected(isMetric);
    }

    public boolean isMetric(){
        return isMetric.isSelected();
    }


    @Override
    public void itemStateChanged(ItemEvent e) {
        // Selected means metric; both branches update viewParams and the two rulers together so
        // that readouts and tick spacing agree.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            viewParams.setMetric(true);
            ruleVert.setIsMetric(true);
            ruleHoriz.setIsMetric(true);
            isMetric.setText("m");
        }
        else {
            viewParams.setMetric(false);
            ruleVert.setIsMetric(false);
            ruleHoriz.setIsMetric(false);
            isMetric.setText("ft");
        }
        // The ruler increment depends on the units, so the picture's scroll step has to be
        // refreshed after every switch.
        picture.setMaxUnitIncrement((int)ruleHoriz.getIncrement());
    }
}
