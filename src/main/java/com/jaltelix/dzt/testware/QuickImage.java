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
import java.util.ArrayList;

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

/**
 * Panel that opens a DZT file through the chooser or by drag and drop, draws it in the main viewer
 * and a thumbnail, and exports a .jpg and a .csv next to the data. The option flags are static, so
 * they are shared by every instance.
 */
public class QuickImage extends JPanel implements ActionListener 
{
	private static final long serialVersionUID = 7426869885106412574L;
	/**
	 * A "t" anywhere in this string makes the constructor call setTestSettings.
	 */
	private static final String hrVersionUID = "1.0.7t";  
	
	private static boolean addTestControls = true;
	private static boolean addAboutButton = true;
	private static boolean outputRawScansWithImage = false;
	private static boolean spackleInMissingScans = true;
	private static boolean showSpackleFixButton = false; // false hides the manual button for the scan loss fix
	private static boolean showDistanceMarks = false;
	private static boolean openFromExeDir = true; 
	private static boolean openAnyFileType = false;
	
	/* UI dialog messages. Created here so we don't need to scatter them all over the code. */
	public static final String titleString = "Quick Image Creator - Prototype for Sample Client";
	public static final String errorStrWrongFileType = "Please open StructureScan Mini Data";
	public static final String errorTitleWrongFileType = "Wrong File Type error";
	private static final String openString = "Open File";
	
	private JFileChooser fc;
	public DztFileInfo dzt;
	private SimpleViewer svw;
	private DztHistogram hist;
	private DztMarks marks; 
	
	private BufferedImage wholeBI;
	private ArrayList<File> fileArray;
	
	// Overrides the flags for test builds.
	private void setTestSettings()
	{
		addTestControls = true;
		addAboutButton = true;
		spackleInMissingScans = true;
		showDistanceMarks = true;
		openFromExeDir = true; 
		openAnyFileType = true;
	}
	
	public BufferedImage getImage() { return wholeBI;  }
	
	private JButton openButton = null;
	private JButton outputButton = null;
	private JButton aboutButton = null;
	
	// main display
	private JPanel svwPane = null;
	
	// other UI bits added into both the Info and Controls panes.
	private JPanel jPControls = null;
	private JPanel ViewPan = null;
	private JPanel GainPan = null;
	private JPanel OpenPan = null;
	private JPanel BgrPan = null;
	private JPanel HelpPan = null;
	private JPanel InfoPan = null;
	private JPanel DielPan = null;

	private JButton smallView = null;
	private JButton slug= null;
	
	private JLabel smallViewLeft = null; 
	private JLabel smallViewRight = null;
	
	// Used to put name of file - so a user will know what he's actually looking at.
	private JTextField jTfileName = null;
	private JTextField jTdistance = null;
	private JTextField jTdiel = null;
	
	private JToggleButton jCBautoGain = null;
	private JToggleButton jCBautoSurface = null;
	private JToggleButton jCBbgrRemoval = null;
	private JToggleButton jCBspackleScans = null;
	
	private JSlider jSlGain = null;
	private JSlider jSlDiel = null;
	
	private JComboBox jCmbColorTable = null;
	
	/* These are some color tables that we are considering for displaying SS mini. */ 
	private static int [][] paletteNum = 
	{  {0xffc0c0c0, 0xff800080, 0xff000080, 0xff008000, 0xff808000, 0xffff0000, 0xff800000, 0xff404040, 0xff000000, 0xff808080, 0xff800000, 0xffff0000, 0xffffff00, 0xff00ff00, 0xff0000ff, 0xffff00ff, 0xffffffff  },
       {0xff000000, 0xff808080, 0xffffffff  },
       {0xffffffff, 0xff808080, 0xff000000  },
       {0xff000000, 0xff202020, 0xff404040, 0xff606060, 0xff808080, 0xffa0a0a0, 0xff00ff00, 0xffe0e0e0, 0xffffffff  },
       {0xff0000ff, 0xffffffff, 0xffff0000  },
       {0xff000040, 0xff000080, 0xffffffff, 0xffff8080, 0xffff0000  },
       {0xff000000, 0xffffffff, 0xffa00000  },
       {0xff000000, 0xff202020, 0xff404040, 0xff606060, 0xff808080, 0xffa00000, 0xff00c000, 0xff0000e0, 0xffffffff  },
       {0xff808080, 0xff808080, 0xff808080, 0xff808080, 0xff008000, 0xffc0c000, 0xffffffff  },
       {0xff404040, 0xff505050, 0xff606060, 0xff808080, 0xff008000, 0xffc0c000, 0xffffffff  }     
	};
	
	/**
	 * Last gain value applied by the gain slider listener. It starts below the slider's start of
	 * 32, so the first released move always redraws. It is static and shared between instances.
	 */
	private static int gainValue = 8; // so we don't update the display if we don't have to.
	/**
	 * Default surface sample. createImgAndHist resets to it on every redraw unless auto surface is
	 * on.
	 */
	private static int surface = 2; // surface value - could be auto found.
	
	public QuickImage()
	{
		// This runs before any controls are built, so the test flags decide which controls
		// getJPControls creates. showSpackleFixButton and outputRawScansWithImage keep their
		// declared values.
		if(hrVersionUID.contains("t")) setTestSettings();
		fileArray = new ArrayList<File>();
		dzt = null;
		hist = null;
		wholeBI = null;
		this.setLayout(new BorderLayout());

		// Right side settings controls.
		add(getJPControls(), BorderLayout.EAST);
		// InfoPan is only assigned inside getJPControls when addTestControls is set, so this must
		// come after that call.
		add(InfoPan, BorderLayout.NORTH);
		
		ViewPan = new JPanel();
		ViewPan.setLayout(new BorderLayout());
		
		smallView = new JButton();
		smallView.addActionListener(new ActionListener()
		{ 
			public void actionPerformed(ActionEvent e) 
			{
				// Rebuilds the thumbnail at the button's current width less 10 and 64 pixels high.
				if(svw!=null && dzt!=null) smallView.setIcon(new ImageIcon(wholeBI.getScaledInstance(smallView.getWidth()-10, 64, Image.SCALE_DEFAULT)));
			}
		});

		// make an invisible spacer off to each side so our image is center aligned. 
		smallViewLeft = new JLabel("-----------");
		smallViewRight = new JLabel("---");
		smallViewLeft.setForeground(Color.LIGHT_GRAY);
		smallViewRight.setForeground(Color.LIGHT_GRAY);
		
		ViewPan.add(smallViewLeft, BorderLayout.WEST);
		ViewPan.add(smallView, BorderLayout.CENTER);
		ViewPan.add(smallViewRight, BorderLayout.EAST);

		// Create the main viewer
		svwPane = new JPanel();
		svwPane.setLayout(new BorderLayout());
		svw = new SimpleViewer("QuickImageSplash.jpg");
		add(svw, BorderLayout.CENTER);
		
		add(ViewPan, BorderLayout.SOUTH);
		fc = null;
		setupFileChooser();
		
		// this will handle our drag and drop of a dzt file.
		// set it to the viewer only. That way it's not over the edit controls.
		// all dropped files are remembered for the export, but only the first one is opened if it is a dzt.
		new FileDrop( System.out, svw, new FileDrop.Listener(){ 
	        public void filesDropped( File[] files )
	        {   
	        	// Each drop replaces the remembered list. A file is added before its canonical
	        	// path is read, so it stays in the list even if that read throws.
	        	fileArray.clear();
				for( int i = 0; i < files.length; i++ )
	            {   
	                try
	                {
	                	fileArray.add(files[i]);
	                	// Only the first dropped file is opened, and only if its lower-cased path
	                	// ends in "dzt".
	                	if(i==0 && files[i].getCanonicalPath().toLowerCase().endsWith("dzt"))
	                	{
		                	dzt = new DztFileInfo(files[i].getCanonicalPath());
		                	jTfileName.setText(files[i].getCanonicalPath());
		                	firstOpen();
	                	}	
	                }	                
	                catch( IOException e ) { }
	            }

	        }   // end filesDropped
	    });
		
	}
	
	private JPanel getJPControls()
	{
		if( jPControls == null )
			jPControls = new JPanel();
		
		// Four rows: OpenPan, GainPan, BgrPan and HelpPan, added in that order below.
		jPControls.setLayout(new GridLayout(4,1));
		
		// what colors we should use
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
		// Item positions must match the row order of paletteNum, because createImgAndHist uses the
		// selected index as the row.
		jCmbColorTable.setSelectedIndex(1);
		
		jCmbColorTable.addItemListener(new ItemListener() 
		{ 
			public void itemStateChanged(ItemEvent event) 
			{
				if(svw!=null && dzt!=null) createImgAndHist();  
		    }
		});
		
		// Automatic Gain
		jCBautoGain = new JToggleButton();
		setupCheckBox(jCBautoGain, "gain.png", "Gain");
		
		// jDslGain - Standard slider now.
		jSlGain = new JSlider();
		// Each setupSlider call comes before its listener is added, so setting the start value
		// fires no event while svw is still null.
		setupSlider(jSlGain, 1, 99, 32, 4, 2, JSlider.HORIZONTAL);
		
		jSlGain.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) 
			{
				if(svw!=null && dzt!=null)
				{
					// Redraws only when the value differs from the last applied one, auto gain is
					// on and the drag has ended.
					if(gainValue!= jSlGain.getValue())
					{
						if(jCBautoGain.isSelected()) // if the box is not checked we do nothing when this is changed.
						{
							if(!jSlGain.getValueIsAdjusting()) // no changes while moving - wait till finished.
							{
								gainValue = jSlGain.getValue();
								createImgAndHist(); 
							}
						}							
					}
				}
			}
		});
		
		// slider control for dielectric
		jSlDiel = new JSlider();
		// Units are tenths of the dielectric, 10..200 for 1.0..20.0. The start of 1 is under the
		// minimum, so the slider model holds it at 10.
		setupSlider(jSlDiel, 10, 200, 1, 1, 2, JSlider.HORIZONTAL);

		jSlDiel.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) 
			{
				SimpleViewer.viewParams.setDielectric(jSlDiel.getValue()/10.0f);
				svw.refreshView();
				// 299.792458 / sqrt(dielectric) is the speed in mm/ns. Rounding it and dividing by
				// 10 gives cm/ns to one decimal. Example: dielectric 9.0 gives 99.93, which rounds
				// to 100 and shows as 10.0 cm/ns.
				jTdiel.setText("Dielectric: "+(jSlDiel.getValue()/10.0f) + " Velocity: "+ Math.round(299.792458/Math.sqrt(jSlDiel.getValue()/10.0f)) / 10.0f + " cm/ns");
			}
		});
		
		// toggle for automatic surface finding
		jCBautoSurface = new JToggleButton();
		setupCheckBox(jCBautoSurface, "surface.png", "Find Surface");

		// static background Removal
		jCBbgrRemoval = new JToggleButton();
		setupCheckBox(jCBbgrRemoval, "BgrRem.png", "Background Removal");
		
		/*
	     * Initialize all the buttons.
	     */
		// Create open button
		openButton = new JButton();
		setupButton(openButton, "Open.png", openString);
		openButton.addActionListener(this);
		
		// Create a textField that will name the data we just got that way if we are exporting data user will know what file it came from.
		jTfileName = new JTextField("");
		jTfileName.setColumns(25);
		
		// will be dielectric
		jTdiel = new JTextField("");
		jTdiel.setColumns(5);
		
		// will be distance 
		jTdistance = new JTextField("");
		jTdistance.setColumns(25);
		
		if(addAboutButton)
		{
			aboutButton = new JButton();
			setupButton(aboutButton, "Help.png", "Help/About");
			aboutButton.setText("Help/About");
			aboutButton.addActionListener(new ActionListener()
			{ 
				public void actionPerformed(ActionEvent e) 
				{
					AboutBox();
				}
			});				
		}
		
		// jCBspackleScans exists only under this flag. createImgAndHist reads it only when the
		// same flag is true.
		if(spackleInMissingScans)
		{
			jCBspackleScans = new JToggleButton();
			setupCheckBox(jCBspackleScans, "", "Fix");
		}
		
		// This will get wrapped up in the controls panel.
		if(addTestControls)
		{
			outputButton = new JButton();
			outputButton.setText("Convert to Image (.jpg)");
			outputButton.addActionListener(new ActionListener()
			{ 
				public void actionPerformed(ActionEvent e) 
				{				
					try
					{
						// Each remembered .dzt is reopened and redrawn before its export is
						// queued. The first exception stops the rest of the list.
						for(int i=0; i<fileArray.size(); i++)
						{
							if(fileArray.get(i).getCanonicalPath().toLowerCase().endsWith("dzt"))
							{
			                	dzt = new DztFileInfo(fileArray.get(i).getCanonicalPath());
			                	jTfileName.setText(fileArray.get(i).getCanonicalPath());
			                	firstOpen();
			                	generateOutputImage();
							}
						}
					} catch (Exception e1)  { } // just ignore exceptions - the remaining files are then not exported.
				}
			});	
			
			// order and add the panels
			OpenPan = new JPanel();
			OpenPan.setLayout(new GridLayout(2,1));
			OpenPan.add(openButton);
			OpenPan.add(outputButton);

			jPControls.add(OpenPan);
			
			InfoPan = new JPanel();
			InfoPan.setLayout(new GridLayout(3,1));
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
			
			GainPan = new JPanel();
			GainPan.setBorder(BorderFactory.createLineBorder(Color.gray, 2));
	        GainPan.setLayout(new GridLayout(2,1));
	        GainPan.add(jCBautoGain);
	        GainPan.add(jSlGain);				 
	        
	        jPControls.add(GainPan);
	        
	        BgrPan = new JPanel();
	        BgrPan.setLayout(new GridLayout(2,1));
	        BgrPan.add(jCBbgrRemoval);
	        BgrPan.add(jCmbColorTable);
	        
	        jPControls.add(BgrPan);
	        
	        HelpPan = new JPanel();
	        HelpPan.setLayout(new GridLayout(3,1));
	        HelpPan.add(jCBautoSurface);
	        HelpPan.add(aboutButton);
	        
	        if(showSpackleFixButton) // show the manual button for controlling the fix to scan loss in testing mode.
	        {
		        HelpPan.add(jCBspackleScans);
	        }

	        jPControls.add(HelpPan);

		}
		return jPControls;
	}
	
	/*
	 * if the icon isn't found just simplify and work with the text.
	 */
	private void setupButton(JButton button, String resrc, String Name) 
	{
		try
		{
			button.setIcon(new ImageIcon(ImageIO.read(SimpleViewer.class.getResource(resrc))));
			button.setText(Name);
		}
		catch(Exception e) 
		{ // nothing to do in catch...
		}
	}
	
	/**
	 * Runs the SwingWorker in the calling thread, so that each export of the Convert loop reads the
	 * dzt, wholeBI, hist and file name of its own file before the next one is opened. Errors go
	 * only to standard output.
	 */
	private void generateOutputImage()
	{
		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>()
		{
			@Override
			protected Void doInBackground() throws Exception 
			{
				if(svw!=null && dzt!=null)
				{
					try {
						
						final int ruleSize = 40;
						
						// Drops the last four characters of the path, so "scan.dzt" becomes "scan"
						// and both outputs land beside the data file. A name shorter than four
						// characters throws, and the catch below handles it.
						String fname = jTfileName.getText(0, jTfileName.getText().length() -4);
						Writer output = null;
						File file = new File(fname +".csv");
						
						// make a large image to handle all the rules pieces.
						BufferedImage newBI = new BufferedImage(wholeBI.getWidth() + ruleSize, wholeBI.getHeight() + ruleSize, BufferedImage.TYPE_INT_RGB);						    
					    Graphics2D g2 = newBI.createGraphics();
					    g2.setColor(new Color(0xd0d0d0));
					    g2.fillRect(0, 0, ruleSize, ruleSize);
									
					    // paste the datasets into place
					    g2.drawImage(wholeBI, ruleSize, ruleSize, null);
					    g2.drawImage(svw.getRuleHorizontal().getImage(), ruleSize, 0, null);
					    g2.drawImage(svw.getRuleVertical().getImage(), 0, ruleSize, null);
					    
					    // The image is written before the .csv is opened, so it exists even if the
					    // .csv step fails.
					    ImageIO.write(newBI, "jpg", new File(fname +".jpg"));
						
					output = new BufferedWriter(new FileWriter(file));
					
					int sps = dzt.getHead().getSamplesPerScan();
					
					// When on, one row per scan index ("i,samples") comes before the summary rows.
					if(outputRawScansWithImage) // do some data logging and export the raw scans too.
					{
						for(int i=0; i< dzt.getFileLengthInScans(); i++)
						{
							output.write(i +"," + dzt.getScan(i).toString(sps) + "\n");
						}
					}
					output.write("SamplesPerScan,"+ dzt.getHead().getSamplesPerScan() +"\n");
					output.write("Bits,"+ dzt.getHead().getBitsPerSamp() +"\n");
					output.write("Range,"+ dzt.getHead().getTimeRange() +"\n");
					output.write("Position,"+ dzt.getHead().getTimePosition() +"\n");
					output.write("Depth,"+ dzt.getHead().getDepth() +"\n");
					output.write("Dielectric,"+ dzt.getHead().getDielConstant() +"\n");
					output.write("AntennaType,"+ dzt.getHead().getAntennaName().trim() +"\n");
					output.write("GainOffset,"+ dzt.getHead().getGainOffset() +"\n");
					// Truncates to two decimals: 12.3456 ft is written as 12.34.
					output.write("FileLength(ft),"+ (int)(dzt.getFileLengthInFeet()*100.0) / 100.0f +"\n");
					output.write("FileLength(m),"+ (int)(dzt.getFileLengthInMeters()*100.0) / 100.0f +"\n");
					output.write("FileLength(scans),"+ dzt.getFileLengthInScans() +"\n");
					output.write("SurfaceSample,"+ hist.getMaxPeak() +"\n");
					output.write("MaxAmp,"+ hist.getMaxMinAvgWidth32()[0] +"\n");
					output.write("MinAmp,"+ hist.getMaxMinAvgWidth32()[1] +"\n");
					output.write("AvgAmp,"+ hist.getMaxMinAvgWidth32()[2] +"\n");
					output.write("AmplitudeRange,"+ hist.getMaxMinAvgWidth32()[3] +"\n");
					
					output.close();
				} catch ( Exception io) 
				{ 
					System.out.println(io.getMessage()); 
				}
				}
				return null;
			}			
		};
		worker.run();
	}
	
	private void AboutBox()
	{
		try
		{
			JOptionPane.showMessageDialog(this, "Quick Image Creator: "+ hrVersionUID +"\nCopyright 2010 Example Vendor \nThis is an experimental viewer - No warranty expressed or implied.\nPlease Send Feedback to support@vendor.example\n\n" +
					"Tips and Hints:\n  - Click on the \"m\" button in the upper left corner of the \n    image to switch between english and metric units.\n  - If you have a long file it might take a few moments \n    to process changes to the file.\n  - If the Horizontal Scale disappears click on the \"m\" button in\n    the upper left corner of the image two times and it will restore.\n  - Exported images will be placed in the same directory as the \n    original dzt file." 
					, "Help - About", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(ImageIO.read(SimpleViewer.class.getResource("GSSIwTranspar2.png")).getScaledInstance(100, 40, Image.SCALE_FAST)));   
		} catch(Exception heck) { System.out.println(heck.getMessage().toString()); }
	}
	
	/*
	 * Common setup for our toggle buttons: icon, text, selected, and redraw on click.
	 */
	private void setupCheckBox(JToggleButton control, String iconFileName, String name)
	{
		// An icon that cannot be loaded, including the empty name used for the fix toggle, leaves
		// a text-only button.
		try {
			control.setIcon(new ImageIcon(ImageIO.read(SimpleViewer.class.getResource(iconFileName))));
		} catch (Exception e1) { } // Just use text if icon load fails.
		control.setText(name);
		control.setSelected(true);
		control.addActionListener(new ActionListener()
		{ 
			public void actionPerformed(ActionEvent e) 
			{
				if(svw!=null && dzt!=null) createImgAndHist();
			}
		});			
	}
	
	/*
	 * Standard setup for sliders for our program
	 */
	private void setupSlider(JSlider control, int min, int max, int start, int majorSpacing, int minorSpacing, int orientation)
	{
		control.setOrientation(orientation);
		control.setMinimum(min);
		control.setMaximum(max);
		control.setValue(start);
		control.setMajorTickSpacing(majorSpacing);
		control.setMinorTickSpacing(minorSpacing);
	}
	
	/* 
	 * Central creator of the displayed image from the current settings.
	 */
	public void createImgAndHist()
	{
		// Reset on every redraw so a surface found earlier does not stay once auto surface is
		// turned off.
		surface = 2;
		
		dzt.setColorPalatte(paletteNum[jCmbColorTable.getSelectedIndex()]);

		if(jCBautoSurface.isSelected())
		{
			hist.calcMaxPeak();
			surface = hist.getMaxPeak();
		}

		// The antenna name is trimmed and upper-cased before comparing. openAnyFileType, which the
		// test settings turn on, skips the check.
		if( openAnyFileType || // accept any dzt file, not only SS EZ / SS MINI data.
			dzt.getHead().getAntennaName().trim().toUpperCase().equals("SS EZ") ||
			dzt.getHead().getAntennaName().trim().toUpperCase().equals("SS MINI")
		){	
			// toImage3 fills in lost scans and is only used when the marks carry scan numbers and
			// the fix is enabled. Otherwise toImage2 draws the scans as they are.
			if(marks.areScanNumPresent() && spackleInMissingScans)
			{
				wholeBI = dzt.toImage3(0, 0, 0, true, hist, jCBbgrRemoval.isSelected(), jCBautoGain.isSelected(),  jSlGain.getValue(), surface, marks, showDistanceMarks, jCBspackleScans.isSelected());
			}
			else
			{
				wholeBI = dzt.toImage2(0, 0, 0, true, hist, jCBbgrRemoval.isSelected(), jCBautoGain.isSelected(),  jSlGain.getValue(), surface);
			}
			svw.ShowWatermark(true);
			svw.setImage(wholeBI);
			
			smallView.setIcon(new ImageIcon(wholeBI.getScaledInstance(smallView.getWidth()-10, 64, Image.SCALE_DEFAULT)));
		}
		else
		{
			try 
			{
				svw.ShowWatermark(true);				
				// For other data the splash is shown again and an error dialog follows. Any
				// failure here is ignored.
				svw.setImage(ImageIO.read(SimpleViewer.class.getResource("QuickImageSplash.jpg"))); // show the splash again for anything except ss mini data. 
				JOptionPane.showMessageDialog(this, errorStrWrongFileType, errorTitleWrongFileType, JOptionPane.ERROR_MESSAGE);
			} 
			catch (Exception e) {}
		} 
		svw.repaint();
	}
	
	private void setupFileChooser()
	{
		// The chooser is built once. Turning off the accept-all filter limits the choices to
		// ImageFilter.
		if (fc == null ) // only need to do this once.
		{
			String userDir = System.getProperty("user.dir");
			// In that case the chooser starts in the working directory.
			if(openFromExeDir)
			{
				fc = new JFileChooser(userDir);
			} 
			else
			{
				fc = new JFileChooser(); 
			}
	
			fc.addChoosableFileFilter(new ImageFilter());
			fc.setAcceptAllFileFilterUsed(false);
	
			//Add custom icons for file types.
			fc.setFileView(new ImageFileView());
	
			//Add the preview pane.
			fc.setAccessory(new JScrollPane(new ImagePreview(fc)));			
	  	}	
	}
	
	//Handle open button action.
	public void actionPerformed(ActionEvent event) 
	{
		setupFileChooser();
		
		int returnVal = fc.showDialog(this, openString);
		if (returnVal == JFileChooser.APPROVE_OPTION) 
		{
			// show the name of the file we actually opened
			openButton.setText(openString);
			jTfileName.setText(fc.getSelectedFile().toString());
			dzt = new DztFileInfo(fc.getSelectedFile());
			
			firstOpen();
		}
	}
	
	private void firstOpen()
	{
		/* We should try to put up a distance that will aid the user in determing if he is looking at the correct data. 
		 * We use fields from the original header. */
		jTdiel.setText("Dielectric: "+ dzt.getHead().getDielConstant());
		// Converts to slider tenths, so 6.5 becomes 65. The slider's change listener then replaces
		// the text above with the dielectric and velocity whenever the value changes.
		jSlDiel.setValue((int)(dzt.getHead().getDielConstant()*10.0f));
		
		/* Gain dial preset derived from the dielectric: dielectric * 8 - 15.*/
		if(dzt.getHead().getDielConstant()<=12.0f && dzt.getHead().getDielConstant()>=2.0f)
		{
			// The gain listener skips values while adjusting, so this preset causes no extra
			// redraw. The redraw below reads the slider value directly, so gainValue takes it
			// before the slider is released for the user's changes.
			jSlGain.setValueIsAdjusting(true); // keep the gain listener from redrawing on this change.
			jSlGain.setValue((int)(dzt.getHead().getDielConstant()*8.0f)-15);
			gainValue = jSlGain.getValue();
			jSlGain.setValueIsAdjusting(false);
		}
		
		jTdistance.setText("Total Length: "+((int)(dzt.getFileLengthInFeet()*100.0)/100.0f ) +" ft" +" ("+ ((int)(dzt.getFileLengthInMeters()*100.0)/100.0f ) +" m)");
		
		System.out.println("Depth"+ dzt.getHead().getDepth()+",Top "+ dzt.getHead().getTop() +",Range "+dzt.getHead().getTimeRange()+",Pos "+dzt.getHead().getTimePosition() +",Bits "+dzt.getHead().getBitsPerSamp()+",Name "+dzt.getHead().getAntennaName().trim());
		
		// get a histogram first thing and then never calc it again.
		if(Runtime.getRuntime().freeMemory()<10000000)  Runtime.getRuntime().gc();
		// hist and marks must exist before createImgAndHist, which reads both.
		hist = new DztHistogram(dzt);
		
		/*
		 * This gets us the marks we need to pre-process the scans,
		 * e.g. to fill in missing scans when building the image.
		 */
		marks = new DztMarks(dzt);
		
		if(showSpackleFixButton)
		{
			smallViewRight.setForeground(Color.BLACK);
			// Shows "L" followed by the absolute scan loss reported by the marks.
			smallViewRight.setText("L"+marks.getScanLossAbsolute());
		}
		
		// this actually displays the image derived from the scans. 
		createImgAndHist();

		 /* sets up the view parameters from the header
		 * Prepares the screen to work on the file we just opened. */
		SimpleViewer.viewParams.setViewParamsFromHeader(dzt.getHead());
		svw.refreshView();
	}
	
	/**
	 * Create the GUI and show it.  For thread safety,
	 * this method should be invoked from the
	 * event-dispatching thread.
	 */
	private static void createAndShowGUI() 
	{
		try {
		 // Uses Nimbus if it is installed. Otherwise the default look and feel stays.
		 for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) 
		 {
		       if ("Nimbus".equals(info.getName())) 
		       {
		           UIManager.setLookAndFeel(info.getClassName());
		           break;
		       }
		  }
		}
		catch (Exception e) 
		{ } // if the modern look and feel can't be set just ignore it.
		
		//Create and set up the window.
		JFrame frame = new JFrame(titleString);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);  // this is only when this program is run as an application.

		//Create and set up the content pane.
		JPanel newContentPane = new QuickImage();
		
		//Display the window.
		Image ic = null;
		
		try {
			// If the icon cannot be read, ic stays null and the frame keeps its default icon.
			ic = ImageIO.read(SSMiniViewer.class.getResource("miniData.png"));
		} catch (Exception e) 
		{ 
			e.printStackTrace(); 
		}
		
		frame.setIconImage(ic);
		
		// Must be set before pack, which sizes the frame from the preferred size.
		newContentPane.setPreferredSize(new Dimension(1000, 715));
		frame.setContentPane(newContentPane);
		frame.pack();
		frame.setVisible(true);
	}
	
    public static void main(String[] args) 
    {
        //Schedule a job for the event-dispatching thread:
        //creating and showing this application's GUI.
        SwingUtilities.invokeLater(new Runnable() 
        {
            public void run() 
            {
                createAndShowGUI();
            }
        });
    }
    
}
