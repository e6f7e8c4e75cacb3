/*
 * Displays ground-penetrating radar data files in a Swing panel and exports them. A file arrives
 * through the Open button or by dropping it on the viewer; firstOpen then copies header values
 * into the text fields and sliders, builds the histogram and marks, and calls createImgAndHist.
 * createImgAndHist renders the full image with the current palette, gain, surface and background
 * settings into wholeBI, which the main viewer, the thumbnail button and the image/CSV export all
 * share. The toggles, the palette box and the gain slider each re-render through createImgAndHist,
 * but only once both svw and dzt are set.
 */
package com.jaltelix.dzt.testware;

import com.jaltelix.dzt.accessories.FileDrop;
import com.jaltelix.dzt.accessories.ImageFileView;
import com.jaltelix.dzt.accessories.ImageFilter;
import com.jaltelix.dzt.accessories.ImagePreview;
import com.jaltelix.dzt.framework.DztFileInfo;
import com.jaltelix.dzt.framework.DztHistogram;
import com.jaltelix.dzt.framework.DztMarks;
import com.jaltelix.dzt.viewers.SSMiniViewer;
import com.jaltelix.dzt.viewers.SimpleViewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TriViewer extends JPanel implements ActionListener
{
	private static final long serialVersionUID = 7426869885106412574L;
    /**
     * Because this value contains "t", the constructor always calls setTestSettings, which turns
     * on every flag below.
     */
    private static final String hrVersionUID = "1.0.7t";
	/**
	 * These static flags are read while the controls are built and while images are rendered, so
	 * setTestSettings has to run before getJPControls.
	 */
	private static boolean addTestControls = true;													//show extra controls for file information etc.
	private static boolean addAboutButton = true;													//show the help/about button
	private static boolean outputRawScansWithImage = false;
	/**
	 * This also decides whether jCBspackleScans is created; createImgAndHist reads that toggle
	 * only when this flag is true, so the two conditions must stay in step.
	 */
	private static boolean spackleInMissingScans = true;
	private static boolean showSpackleFixButton = false;
	private static boolean showDistanceMarks = false;
	private static boolean openFromExeDir = true;
	private static boolean openAnyFileType = false;
	
	private void setTestSettings(){
		addTestControls = true;
		addAboutButton = true;
		outputRawScansWithImage = true;
		spackleInMissingScans = true;
		showSpackleFixButton = true;
		showDistanceMarks = true;
		openFromExeDir = true;
		openAnyFileType = true;//------------------------------------
	}
	
	//-----------------------------------------------------------------------------
	//			Setup variables and objects needed for displaying the
	//			title bar, error message information etc.
	//-----------------------------------------------------------------------------
    public static final String titleString = "TriViewer For Test";  //--title string for the app and title bar
    public static final String errorStrWrongFileType = "Please open StructureScan Mini Data"; //--message box text for loading bad data file
    public static final String errorTitleWrongFileType = "Wrong File Type error";	//--title bar for loading bad data file warning / error dialog
    

    //-----------------------------------------------------------------------------
    //			Setup variables and objects needed for the application
    //-----------------------------------------------------------------------------
	private static final String openString = "Open File";
    private JFileChooser fc;
    public DztFileInfo dzt;
   	private SimpleViewer svw;
    private DztHistogram hist;
    private DztMarks marks;
	/**
	 * The last full rendering, built by createImgAndHist. It stays null until a file has been
	 * opened.
	 */
	private BufferedImage wholeBI;
   	
	public BufferedImage getImage(){
		return wholeBI;
	}
   	//-----------------------------------------------------------------------------
    //			Setup all the java GUI components (Java Swing)
    //-----------------------------------------------------------------------------
    private JButton openButton = null;
    private JButton outputButton = null;
    private JButton aboutButton = null;
    private JPanel  svwPane = null;
	private JPanel  jPControls = null;
	private JPanel ViewPan = null, GainPan = null, OpenPan = null, BgrPan = null, HelpPan = null, InfoPan = null, DielPan = null;
	private JButton smallView = null, slug = null;
	private JLabel smallViewLeft = null;
	private JLabel smallViewRight = null;
	private JTextField jTfileName = null, jTdistance = null, jTdiel = null;
	private JToggleButton jCBautoGain = null, jCBautoSurface = null, jCBbgrRemoval = null, jCBspackleScans = null;
	private JSlider jSlGain = null, jSlDiel = null;
	/**
	 * Its selected index picks the row of paletteNum, so the order of the items and the order of
	 * the rows must match.
	 */
	private JComboBox jCmbColorTable = null;

	//-----------------------------------------------------------------------------
    //			int[], color palette choices
    //-----------------------------------------------------------------------------
	private static int paletteNum[][] = {{0xFFC0C0C0,0xFF800080,0xFF000080,0xFF008000,0xFF808000,0xFFFF0000,0xFF800000,0xFF404040,0xFF000000,
												 0xFF808080,0xFF800000,0xFFFF0000,0xFFFFFF00,0xFF00FF00,0xFF0000FF,0xFFFF00FF,0xFFFFFFFF},
									      {0xFF000000,0xFF808080,0xFFFFFFFF},
									      {0xFFFFFFFF,0xFF808080,0xFF000000},
									      {0xFF000000,0xFF202020,0xFF404040,0xFF606060,0xFF808080,0xFFA0A0A0,0xFF00FF00,0xFFE0E0E0,0xFFFFFFFF},
									      {0xFF0000FF,0xFFFFFFFF,0xFFFF0000},
									      {0xFF000040,0xFF000080,0xFFFFFFFF,0xFFFF8080,0xFFFF0000},
									      {0xFF000000,0xFFFFFFFF,0xFFA00000},
									      {0xFF000000,0xFF202020,0xFF404040,0xFF606060,0xFF808080,0xFFA00000,0xFF00C000,0xFF0000E0,0xFFFFFFFF},
									      {0xFF808080,0xFF808080,0xFF808080,0xFF808080,0xFF008000,0xFFC0C000,0xFFFFFFFF},
									      {0xFF404040,0xFF505050,0xFF606060,0xFF808080,0xFF008000,0xFFC0C000,0xFFFFFFFF}};

	/**
	 * The gain used for the last rendering. The gain slider re-renders only when its value differs
	 * from this one.
	 */
	private static int gainValue = 8;
	/**
	 * The surface sample passed to rendering. createImgAndHist resets it to 2 and replaces it with
	 * the histogram peak when Find Surface is on.
	 */
	private static int surface = 2;
	//-----------------------------------------------------------------------------
    //			JPanel that gets used for interface layout and code
    //-----------------------------------------------------------------------------
    public TriViewer() {
    	if(hrVersionUID.contains("t")){ setTestSettings(); }
    	
        dzt = null;
        hist = null;
    	wholeBI = null;

    	setLayout(new BorderLayout());

        // getJPControls creates InfoPan, so it must run before InfoPan is added to the north side.
        add(getJPControls(), BorderLayout.EAST);
        add(InfoPan, BorderLayout.NORTH);
        ViewPan = new JPanel();	
        ViewPan.setLayout(new BorderLayout());
        smallView = new JButton();
        // Clicking the thumbnail rescales the current image to the button's present width minus 10
        // pixels and a height of 64. Nothing happens before a file is loaded.
        smallView.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){
            if (svw != null && dzt != null){ 
				smallView.setIcon(new ImageIcon(wholeBI.getScaledInstance(smallView.getWidth() - 10, 64, Image.SCALE_DEFAULT ) ));
			}
		}});
        smallViewLeft = new JLabel("-----------");
        smallViewRight = new JLabel("---");
		smallViewLeft.setForeground(Color.LIGHT_GRAY);
		smallViewRight.setForeground(Color.LIGHT_GRAY);
        ViewPan.add(smallViewLeft, BorderLayout.WEST);
        ViewPan.add(smallView, BorderLayout.CENTER);
        ViewPan.add(smallViewRight, BorderLayout.EAST);

        svwPane = new JPanel();	
        svwPane.setLayout(new BorderLayout());
        svw = new SimpleViewer("file1.png");		
		add(svw, BorderLayout.CENTER);
		add(ViewPan, BorderLayout.SOUTH);

        fc = null;
        setupFileChooser();

		// Only the first dropped file is looked at, and only when its canonical path ends in "dzt"
		// in any letter case. Other files are ignored, and path errors are swallowed.
		new FileDrop( System.out, svw, new FileDrop.Listener(){

			public void filesDropped( File[] files )
			{   
				for( int i = 0; i < 1; i++ ){
					try{
		                if(files[i].getCanonicalPath().toLowerCase().endsWith("dzt")){
		                	dzt = new DztFileInfo(files[i].getCanonicalPath());
		                	jTfileName.setText(files[i].getCanonicalPath());
		                	firstOpen();
		                }
					}catch(IOException e){
					}
				}
			}
		});  
    }
    
	/**
	 * Builds every control. The panels are assembled only when addTestControls is on, and
	 * jPControls is a four-row grid filled in the order open/export, gain, background/palette,
	 * help.
	 */
	private JPanel getJPControls(){
		if (jPControls == null){ jPControls = new JPanel(); }
		jPControls.setLayout(new GridLayout(4,1));
		
		jCmbColorTable = new JComboBox();
		jCmbColorTable.insertItemAt("Rainbow", 0);
		jCmbColorTable.insertItemAt("Grayscale: Black->White", 1);
		jCmbColorTable.insertItemAt("Grayscale: White->Black", 2);
		jCmbColorTable.insertItemAt("Gray Glow", 3);
		jCmbColorTable.insertItemAt("Blue White Red", 4);
		jCmbColorTable.insertItemAt("DeepBlue White Red", 5);
		jCmbColorTable.insertItemAt("Black White DarkRed", 6);
		jCmbColorTable.insertItemAt("Gray-Red-Green-Blue", 7);
		jCmbColorTable.insertItemAt("Positive Peaks Only", 8);
		jCmbColorTable.insertItemAt("Muted Negative Peaks", 9);
		// Index 1 is the black-to-white grayscale palette, so that row of paletteNum is used at
		// first.
		jCmbColorTable.setSelectedIndex(1);	//choose a default from above
		jCmbColorTable.addItemListener(new ItemListener() {
		    @Override
            public void itemStateChanged(ItemEvent e) { //--Palette select
		        if (svw != null && dzt != null){ createImgAndHist(); }
		    }
		});

		jCBautoGain = new JToggleButton(); setupCheckBox(jCBautoGain, "gain.png", "Gain");
				
		jSlGain = new JSlider(); //--Gain slider
		setupSlider(jSlGain, 1, 99, 32, 4, 2, JSlider.HORIZONTAL);
		jSlGain.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e){
				// Redraws only when auto gain is on and the drag has finished. firstOpen sets the
				// slider while valueIsAdjusting is true, so loading a file does not trigger a
				// second rendering.
				if (svw != null && dzt != null && gainValue != jSlGain.getValue() && jCBautoGain.isSelected() && !(jSlGain.getValueIsAdjusting())){
					gainValue = jSlGain.getValue();
					createImgAndHist();
				}
			}
		});
				
		// The value is in tenths: the range 10..200 gives dielectric values from 1.0 to 20.0.
		jSlDiel = new JSlider();		//Dielectric Constant (slider value is tenths)
		setupSlider(jSlDiel, 10, 200, 1, 1, 2, JSlider.HORIZONTAL);
		jSlDiel.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e){
				// Runs on every change, including the setValue call in firstOpen. That call
				// replaces the text firstOpen has just written into jTdiel, but only when the
				// value actually changes.
				SimpleViewer.viewParams.setDielectric(jSlDiel.getValue() / 10.0f);
				svw.refreshView();
				//velocity = c / sqrt(dielectric), rounded to 0.1 cm/ns
				jTdiel.setText("Dielectric: " + jSlDiel.getValue() / 10.0f + " Velocity: " + 
						Math.round(299.792458 / Math.sqrt(jSlDiel.getValue() / 10.0f)) / 10f + " cm/ns");
			}
		});

		jCBautoSurface = new JToggleButton(); setupCheckBox(jCBautoSurface, "surface.png", "Find Surface");
		jCBbgrRemoval = new JToggleButton(); setupCheckBox(jCBbgrRemoval, "BgrRem.png", "Background Removal");

		openButton = new JButton();
		setupButton(openButton, "Open.png", openString);
		openButton.addActionListener(this);

		jTfileName = new JTextField("");
		jTfileName.setColumns(25);
		jTdiel = new JTextField("");
		jTdiel.setColumns(5);
		jTdistance = new JTextField("");
		jTdistance.setColumns(25);
		
		if (addAboutButton){
			aboutButton = new JButton();
			// setupButton sets the label only if the icon loads, so the label is also set here
			// directly.
			setupButton(aboutButton, "Help.png", "Help/About"); aboutButton.setText("Help/About");
			aboutButton.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){ AboutBox(); } });
		}

		// The toggle is created whenever this flag is on, even if its button is never added to a
		// panel, because createImgAndHist still reads its state.
		if (spackleInMissingScans){
			jCBspackleScans = new JToggleButton(); setupCheckBox(jCBspackleScans, "", "Fix");
		}

		if (addTestControls){
            outputButton = new JButton();
            outputButton.setText("Convert to Image (.jpg)");
            outputButton.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e)
                { generateOutputImage(); } });
			OpenPan = new JPanel(); OpenPan.setLayout(new GridLayout(2,1));
			OpenPan.add(openButton);
			OpenPan.add(outputButton);
			jPControls.add(OpenPan);

			InfoPan = new JPanel(); InfoPan.setLayout(new GridLayout(3,1));
			jTfileName.setEditable(false);
			DielPan = new JPanel();
			DielPan.setLayout(new GridLayout(1,2));
			jTdiel.setEditable(false);
			
			jTdistance.setEditable(false);
			InfoPan.add(jTfileName);
			DielPan.add(jTdiel);
			DielPan.add(jSlDiel);
			InfoPan.add(DielPan);
			InfoPan.add(jTdistance);
			GainPan = new JPanel();	GainPan.setBorder(BorderFactory.createLineBorder(Color.gray, 2));
			GainPan.setLayout(new GridLayout(2,1));
			GainPan.add(jCBautoGain); GainPan.add(jSlGain);
			jPControls.add(GainPan);

			BgrPan = new JPanel(); BgrPan.setLayout(new GridLayout(2,1));
			BgrPan.add(jCBbgrRemoval);	BgrPan.add(jCmbColorTable);
			jPControls.add(BgrPan);
			
			HelpPan = new JPanel();HelpPan.setLayout(new GridLayout(3,1));
			HelpPan.add(jCBautoSurface);
			HelpPan.add(aboutButton);
			if (showSpackleFixButton){ HelpPan.add(jCBspackleScans); }
			jPControls.add(HelpPan);
		}
		return jPControls;
	}

	private void setupButton(JButton button, String resourceName, String Name){
		// If the resource is missing or cannot be read, the exception is swallowed, and the button
		// then has neither an icon nor its label.
		try{ button.setIcon(new ImageIcon(ImageIO.read(SimpleViewer.class.getResource(resourceName)))); button.setText(Name);}catch(Exception e){}
	}

    /**
     * Exports run on a SwingWorker so the interface stays responsive. The information dialog is
     * shown right after execute and does not wait for the export to finish.
     */
    private void generateOutputImage(){
        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            protected Void doInBackground() throws Exception {
                if (svw != null && dzt != null){
                    try {
                        // The number of pixels reserved at the top and left for the horizontal and
                        // vertical rulers.
                        int ruleSize = 40;
                        // Drops the last four characters of the shown path, for example
                        // "C:\\data\\line1.dzt" becomes "C:\\data\\line1", so the .jpg and .csv
                        // are written next to the source file.
                        String fname = jTfileName.getText(0, jTfileName.getText().length() - 4);
                        Writer output = null;
                        File file = new File(fname + ".csv");
                        BufferedImage newBI = new BufferedImage(wholeBI.getWidth() + ruleSize,
                                wholeBI.getHeight() + ruleSize, BufferedImage.TYPE_INT_RGB);
                        Graphics2D g2 = newBI.createGraphics();
                        // Fills the top-left corner where the two rulers would overlap, using the
                        // graphics object's default colour.
                        g2.fillRect(0, 0, ruleSize, ruleSize);
                        g2.drawImage(wholeBI, ruleSize, ruleSize, null);
                        g2.drawImage(svw.getRuleHorizontal().getImage(), ruleSize, 0, null);
                        g2.drawImage(svw.getRuleVertical().getImage(), 0, ruleSize, null);

                        ImageIO.write(newBI, "jpg", new File(fname + ".jpg"));
                        //---write the scan data and file information to the .csv file
                        output = new BufferedWriter(new FileWriter(file));
                        int sps = dzt.getHead().getSamplesPerScan();
                        // When enabled, writes one row per scan: the scan index followed by that
                        // scan's samples.
                        if (outputRawScansWithImage){
                            for (int i = 0; i < dzt.getFileLengthInScans(); i++){
                                output.write((i) + "," + dzt.getScan(i).toString(sps) + "\n"); }
                        }

                        output.write("SamplesPerScan," + dzt.getHead().getSamplesPerScan() + "\n");
                        output.write("Bits," + dzt.getHead().getBitsPerSamp() + "\n");
                        output.write("Range," + dzt.getHead().getTimeRange() + "\n");
                        output.write("Position," + dzt.getHead().getTimePosition() + "\n");
                        output.write("Depth," + dzt.getHead().getDepth() + "\n");
                        output.write("Dielectric," + dzt.getHead().getDielConstant() + "\n");
                        output.write("AntennaType," + dzt.getHead().getAntennaName().trim() + "\n");
                        output.write("GainOffset," + dzt.getHead().getGainOffset() + "\n");
                        // Truncates to two decimals: 123.456 ft becomes 12345, which is shown as
                        // 123.45.
                        output.write("FileLength(ft)," + (int)(dzt.getFileLengthInFeet() * 100.0) / 100.0f + "\n");
                        output.write("FileLength(m)," + (int)(dzt.getFileLengthInMeters() * 100.0) / 100.0f + "\n");
                        output.write("FileLength(scans)," + dzt.getFileLengthInScans() + "\n");
                        output.write("SurfaceSample," + hist.getMaxPeak() + "\n");
                        // Elements 0 to 3 of this array are the maximum, minimum, average and
                        // range columns below; the method is called again for each line.
                        output.write("MaxAmp," + hist.getMaxMinAvgWidth32()[0] + "\n");
                        output.write("MinAmp," + hist.getMaxMinAvgWidth32()[1] + "\n");
                        output.write("AvgAmp," + hist.getMaxMinAvgWidth32()[2] + "\n");
                        output.write("AmplitudeRange," + hist.getMaxMinAvgWidth32()[3] + "\n");
                        output.close();
                    } catch (Exception io) {

                        // Any failure only prints its message, so the user gets no sign that the
                        // export failed.
                        System.out.println(io.getMessage());
                    }
                }
                return null;
            }};
        worker.execute();
        JOptionPane.showMessageDialog(outputButton, "Convert to Image: \n" +
              "  - Exported images will be placed in the same directory as the \n"+
              "    original dzt file.", "Help - Convert", JOptionPane.INFORMATION_MESSAGE);
    }	//-----------------------------------------------------------------------------------------------/

    /**
     *  Show the Help/About Box
     */
    private void AboutBox(){
		try {
			JOptionPane.showMessageDialog(this, "SS Mini Viewer: " + hrVersionUID + "\n" + 
					"Copyright 2010 Sample Instruments \nThis is an experimental viewer - No warranty expressed or implied.\n" +
		            "Please Send Feedback to feedback@mail.example\n\n" +
	                "Tips and Hints:\n" +
	                "  - Click on the \"m\" button in the upper left corner of the \n" +
	                "    image to switch between english and metric units.\n"+
	                "  - If you have a long file it might take a few moments \n" +
	                "    to process changes to the file.\n" +
					"  - If the Horizontal Scale disappears click on the \"m\" button in\n" +
                    "    the upper left corner of the image two times and it will restore.\n" +
	                "  - Exported images will be placed in the same directory as the \n" +
	                "    original dzt file.", 
					"Help - About",
					JOptionPane.INFORMATION_MESSAGE, new ImageIcon(ImageIO.read(SimpleViewer.class.getResource("GSSIwTranspar2.png")
							).getScaledInstance(100,40,Image.SCALE_FAST)));
		} catch (Exception heck) { System.out.println(heck.getMessage().toString()); }
    } //end AboutBox

    /**
     * Every toggle starts selected, which means gain, surface finding, background removal and
     * fixing begin switched on. Clicking a toggle re-renders once a file is loaded.
     */
    private void setupCheckBox(JToggleButton control, String iconFileName, String name){
		try{ control.setIcon(new ImageIcon(ImageIO.read(SimpleViewer.class.getResource(iconFileName)))); }catch(Exception e){}
		control.setText(name);
		control.setSelected(true);
		control.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){
	        if (svw != null && dzt != null){ createImgAndHist(); }
	    }});
    }

    private void setupSlider(JSlider control, int min, int max, int start, int majorSpacing, int minorSpacing, int orientation){
    	control.setOrientation(orientation);
    	control.setMinimum(min);
    	control.setMaximum(max);
    	control.setValue(start);
    	control.setMajorTickSpacing(majorSpacing);
    	control.setMinorTickSpacing(minorSpacing);
    }
    
	/**
	 * Needs dzt, hist, marks and the controls to exist already, which is why firstOpen builds hist
	 * and marks before calling it.
	 */
	public void createImgAndHist() {	// set dzt params
		surface = 2;
		dzt.setColorPalatte(paletteNum[jCmbColorTable.getSelectedIndex()]);
		if (jCBautoSurface.isSelected()){
		      hist.calcMaxPeak();
		      surface = hist.getMaxPeak();
		}
				
		// Unless openAnyFileType is set, only files whose trimmed, upper-cased antenna name is "SS
		// EZ" or "SS MINI" are rendered. Any other file shows the splash image and an error
		// dialog.
		if (!(openAnyFileType) && (!dzt.getHead().getAntennaName().trim().toUpperCase().equals("SS EZ"))
		           && (!dzt.getHead().getAntennaName().trim().toUpperCase().equals("SS MINI")))
		{
			try{
				svw.ShowWatermark(true); //enable in viewer
				svw.setImage(ImageIO.read(SimpleViewer.class.getResource("MiniViewerSplash.jpg")));
				JOptionPane.showMessageDialog(this, errorStrWrongFileType, errorTitleWrongFileType, JOptionPane.ERROR_MESSAGE);
			} catch (Exception e) {}
		}else{
		    // toImage3 is chosen when the marks carry scan numbers and filling is enabled; it also
		    // takes the marks, the distance-mark flag and the Fix toggle state. Otherwise toImage2
		    // renders without marks.
		    if (marks.areScanNumPresent() && spackleInMissingScans){
		        wholeBI = dzt.toImage3(0, 0, 0, true, hist, jCBbgrRemoval.isSelected(),
		              jCBautoGain.isSelected(), jSlGain.getValue(), surface, marks, showDistanceMarks, jCBspackleScans.isSelected());
		    }else{
		        wholeBI = dzt.toImage2(0, 0, 0, true, hist, jCBbgrRemoval.isSelected(),
		              jCBautoGain.isSelected(), jSlGain.getValue(), surface);
		    }
			svw.ShowWatermark(true); //enable in viewer
			svw.setImage(wholeBI);
			smallView.setIcon(new ImageIcon(wholeBI.getScaledInstance(smallView.getWidth() - 10, 64, Image.SCALE_DEFAULT )));
		}//-----------------------------------
		svw.repaint();
	}
	
	/**
	 * Builds the chooser once and reuses it, so it keeps its last directory. It starts in the
	 * working directory when openFromExeDir is set, and only files the ImageFilter accepts are
	 * offered.
	 */
	private void setupFileChooser(){
    	if (fc == null){
    		String userDir = System.getProperty("user.dir");
    		if (openFromExeDir){
    			fc = new JFileChooser(userDir);
    		}else{
    			fc = new JFileChooser();
    		}
	        fc.addChoosableFileFilter(new ImageFilter());
	        fc.setAcceptAllFileFilterUsed(false);
	        fc.setFileView(new ImageFileView());
	        fc.setAccessory(new JScrollPane(new ImagePreview(fc)));
    	}
	}

    /**
     * Only the Open button registers this panel as its listener. A cancelled dialog leaves the
     * current file unchanged.
     */
    public void actionPerformed(ActionEvent e){
    	setupFileChooser(); 
        int returnVal = fc.showDialog(TriViewer.this, openString);    //show the dialog
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            openButton.setText(openString);
        	jTfileName.setText(fc.getSelectedFile().toString()); 
            dzt = new DztFileInfo(fc.getSelectedFile()); //--------------------------------------------------
            firstOpen();
        }
    }
    /**
     * Fills in the header-driven fields, the dielectric and gain, then builds the histogram and
     * marks, and only after that renders the image and applies the header's view parameters.
     */
    private void firstOpen(){
    	jTdiel.setText("Dielectric: " + dzt.getHead().getDielConstant());
    	jSlDiel.setValue((int)(dzt.getHead().getDielConstant() * 10));
    	// For a dielectric from 2 to 12 the start gain is dielectric * 8 - 15: 6 gives 33, and 12
    	// gives 81, which stays inside the slider's 1..99 range.
    	if ((dzt.getHead().getDielConstant() <= 12) && (dzt.getHead().getDielConstant() >= 2)){
    	    jSlGain.setValueIsAdjusting(true);
    	    jSlGain.setValue((int)(dzt.getHead().getDielConstant() * 8) - 15);
    	    gainValue = jSlGain.getValue(); // the image below is drawn at this gain, so later changes redraw it
    	    jSlGain.setValueIsAdjusting(false);
    	}
    	jTdistance.setText("Total Length: " + (int)(100.0 * dzt.getFileLengthInFeet()) / 100.0f +
      									" ft (" + (int)(100.0 * dzt.getFileLengthInMeters()) / 100.0f + " m)");
      	System.out.println("Depth" + dzt.getHead().getDepth() + 
		        			",Top " + dzt.getHead().getTop() +
							",Range " + dzt.getHead().getTimeRange() + 
							",Pos " + dzt.getHead().getTimePosition() + 
							",Bits " + dzt.getHead().getBitsPerSamp() + 
							",Name " + dzt.getHead().getAntennaName().trim());
      	long freeMem = Runtime.getRuntime().freeMemory();
    	// The threshold is 10,000,000 bytes of free heap. Collecting garbage first gives the
    	// histogram and image buffers that follow more room.
    	if (freeMem < 10000000){ Runtime.getRuntime().gc(); } //collect garbage if we are down to less than 10meg of free memory
    	hist = new DztHistogram(dzt);
    	marks = new DztMarks(dzt);
        if (showSpackleFixButton){
            smallViewRight.setForeground(Color.BLACK);
            // Shows "L" followed by the absolute scan loss that the marks report.
            smallViewRight.setText("L" + marks.getScanLossAbsolute());
        }
      	
    	createImgAndHist();
		SimpleViewer.viewParams.setViewParamsFromHeader(dzt.getHead());
		svw.refreshView();
    	
    }

    /**
     * Uses the Nimbus look and feel when it is installed; otherwise it quietly keeps the default
     * look.
     */
    private static void createAndShowGUI(){
        try{
	        for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
	            if ("Nimbus".equals(info.getName())) {
	                UIManager.setLookAndFeel(info.getClassName());
	                break;
    }   }   } catch (Exception e) {}

        JFrame frame = new JFrame(titleString);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        JPanel newContentPane = new TriViewer();
	    Image ic = null; try{ic = ImageIO.read(SSMiniViewer.class.getResource("mini32.png"));}catch(Exception b){b.printStackTrace();}
		frame.setIconImage(ic);
        // Sets the starting window size; pack then sizes the frame around it.
        newContentPane.setPreferredSize(new Dimension(400,715));
        frame.setContentPane(newContentPane);
        frame.pack();
        frame.setVisible(true);
    }

    public static void main(String[] args) {
        // The frame is built on the event dispatch thread, as Swing requires.
        SwingUtilities.invokeLater(new Runnable() {
            public void run(){
                createAndShowGUI();
            }
        });
    }
}
