/*
 * Builds a Swing panel that loads a radar data file, picked in a chooser or dropped onto the
 * viewer, and renders it with the chosen palette, gain, surface and background options. Both open
 * paths build a DztFileInfo and a DzxTargets for a sibling path and then call testFileSize. That
 * call leads to firstOpen, which sets the dielectric and gain baseline and then calls
 * createImgAndHist. Once a file is loaded, every toggle, the palette list and the gain slider call
 * createImgAndHist again. The loaded file, the read-out field and the chart traces are static so
 * that the public static setDepthLbl and setTrace can update them without an instance. An export
 * action writes a ruled JPEG and a CSV beside the data file on a background thread.
 */
package com.jaltelix.dzt.viewers;

import com.jaltelix.dzt.accessories.FileDrop;
import com.jaltelix.dzt.accessories.ImageFileView;
import com.jaltelix.dzt.accessories.ImageFilter;
import com.jaltelix.dzt.accessories.ImagePreview;
import com.jaltelix.dzt.framework.DztFileInfo;
import com.jaltelix.dzt.framework.DztHistogram;
import com.jaltelix.dzt.framework.DztMarks;
import com.jaltelix.dzt.framework.DzxTargets;

import info.monitorenter.gui.chart.Chart2D;
import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.traces.Trace2DSimple;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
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

/**
 * Acts as the ActionListener only for the open button; every other control gets its own anonymous
 * listener.
 */
public class SSMiniViewer extends JPanel implements ActionListener {
	
	private static final long serialVersionUID = 7426869885106412574L;
	/**
	 * The constructor switches on every test setting only when this string contains the letter t.
	 */
	private static final String hrVersionUID = "1.0.14e";	
	/**
	 * Feature flags that the constructor and getJPControls read while building the panel, so
	 * changing them after construction does not add or remove controls.
	 */
	private static boolean addTestControls = true;	
	private static boolean addAboutButton = true;	
	private static boolean outputRawScansWithImage = false;
	private static boolean spackleInMissingScans = true;
	private static boolean showSpackleFixButton = false;
	private static boolean showDistanceMarks = false;
	private static boolean openFromExeDir = true;
	private static boolean openAnyFileType = true;
	/**
	 * Public and kept in step with the oscilloscope panel's visibility by toggleOscope.
	 */
	public static boolean showOscope = true;
	
	public static final String titleString = "RadView 2012";
	public static final String errorStrWrongFileType = "Please open StructureScan Mini or SIR-3000 Data"; 
	public static final String errorStrWrongFileType1 = "File must be single channel and less than 32Mb"; 
	public static final String errorTitleWrongFileType = "Wrong File Type error"; 
	private static final String openString = "Open File";
	
	/**
	 * Must run before getJPControls, because the flags decide which controls are built and placed;
	 * the constructor calls it first.
	 */
	private void setTestSettings() {
		addTestControls = true;	
		addAboutButton = true;	
		outputRawScansWithImage = true;
		spackleInMissingScans = true;	
		showSpackleFixButton = true;
		showDistanceMarks = true;		
		openFromExeDir = true;	
		openAnyFileType = true;		
		showOscope = true;
	}
	
	// Object Values
	private JFileChooser fc;
	/**
	 * Static so that setTrace can test it. It stays null until a file passes testFileSize, and a
	 * rejected file sets it back to null.
	 */
	private static DztFileInfo dzt;
	/**
	 * Built from the data file's path with its last letter swapped, and read for base gain, gain
	 * adjustment and auto dielectric.
	 */
	private DzxTargets dzx = null;
	private SimpleViewer svw;
	private DztHistogram hist;
	private DztMarks marks;
	/**
	 * The last full rendered image, used by the thumbnail button and by the export; it stays null
	 * until createImgAndHist has run.
	 */
	private BufferedImage wholeBI;

	private JButton openButton = null;
	private JButton outputButton = null;
	private JButton aboutButton = null;
	
	//Panels for the JPanel arrangment
	private JPanel jPControls = null;
	private JPanel ViewPan = null;
	private JPanel GainPan = null;
	private JPanel OpenPan = null;
	private JPanel BgrPan = null;
	private JPanel HelpPan = null;
	private JPanel HelpPan2 = null;
	private JPanel InfoPan = null;
	private JPanel DielPan = null;
	private JPanel jPOscope = null; 
	/**
	 * Static and replaced each time getOscope runs, so that setTrace always draws on the chart
	 * that is currently shown.
	 */
	private static Chart2D Oscope = null;
	private static ITrace2D traceR = null;
	private static ITrace2D traceG = null;
	private static ITrace2D traceBlue = null;
	private static ITrace2D traceBlack = null;
	
	private JButton smallView = null;
	private JButton slug = null;
	/**
	 * Static like jTdistance so that static code can reach the labels without an instance.
	 */
	private static JLabel smallViewLeft = null;
	private JLabel smallViewRight = null;
	private JTextField jTfileName = null;
	/**
	 * Assigned in getJPControls; setDepthLbl does nothing while it is still null.
	 */
	private static JTextField jTdistance = null;
	private JTextField jTdiel = null;
	
	private JToggleButton jCBautoGain = null;
	private JToggleButton jCBautoSurface = null;
	private JToggleButton jCBbgrRemoval = null;
	private JToggleButton jCBspackleScans = null;
	private JSlider jSlGain = null;
	private JSlider jSlDiel = null;
	private JComboBox jCmbColorTable = null; 
	private JToggleButton jCBtoggleOscope;
	

	/**
	 * One row per palette, indexed by the palette list's selected index, so the row order must
	 * match the ten list entries inserted in getJPControls. Each value is an opaque ARGB colour,
	 * and rows run from 3 to 17 colours.
	 */
	private static int[][] paletteNum = {
		// Rainbow
		{ 0xFFC0C0C0, 0xFF800080, 0xFF000080, 0xFF008000, 0xFF808000, 0xFFFF0000, 0xFF800000,
		0xFF404040, 0xFF000000, 0xFF808080, 0xFF800000, 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF0000FF,
		0xFFFF00FF, 0xFFFFFFFF },
		// Grayscale BW
		{ 0xFF000000, 0xFF808080, 0xFFFFFFFF },
		// Grayscale WB
		{ 0xFFFFFFFF, 0xFF808080, 0xFF000000 },
		// GRAY GLOW
		{ 0xFF000000, 0xFF202020, 0xFF404040, 0xFF606060, 0xFF808080, 0xFFA0A0A0,
		0xFF00FF00, 0xFFE0E0E0, 0xFFFFFFFF },
		// BLUE, WHITE, RED
		{ 0xFF0000FF, 0xFFFFFFFF, 0xFFFF0000 },
		// DEEPBLUE, WHITE, RED
		{ 0xFF000040, 0xFF000080, 0xFFFFFFFF, 0xFFFF8080, 0xFFFF0000 },
		// BLACK, WHITE, DARKRED
		{ 0xFF000000, 0xFFFFFFFF, 0xFFA00000 },
		// GRAY / RED, GREEN, BLUE
		{ 0xFF000000, 0xFF202020, 0xFF404040, 0xFF606060, 0xFF808080, 0xFFA00000,
		0xFF00C000, 0xFF0000E0, 0xFFFFFFFF },
		// POSITIVE PEAKS
		{ 0xFF808080, 0xFF808080, 0xFF808080, 0xFF808080, 0xFF008000, 0xFFC0C000, 0xFFFFFFFF },
		// muted negative peaks
		{ 0xFF404040, 0xFF505050, 0xFF606060, 0xFF808080, 0xFF008000, 0xFFC0C000, 0xFFFFFFFF }
	};
		
	// Static Values
	private static int gainValue = 8;
    /**
     * Sample index used as the surface; createImgAndHist resets it to 2 on each call and replaces
     * it with the histogram's maximum peak when Find Surface is on.
     */
    private static int surface   = 2;
	
	/**
	 * Metric: dist is in metres and shown as cm truncated to two decimals, e.g. 1.23456 gives
	 * 12345 and then "123.45cm". Depth is already in cm and truncated to one decimal, e.g. 7.89
	 * gives 7.8. Time is truncated to two decimals, e.g. 3.14159 gives 3.14ns. Until getJPControls
	 * has built jTdistance, as in viewers that have no read-out, nothing is shown.
	 */
	public static void setDepthLbl(double dist, double depth, double time, boolean isMetric) {
	if(jTdistance == null) return;
    // Truncates the time to hundredths, e.g. 3.14159 gives 314 and then 3.14.
    int time100 = (int)(time*100.0);
	if(isMetric) {
		int topX = (int) (10000.0*dist);
		int topY = (int) (10.0*depth);
		jTdistance.setText(" X: "+(topX/100.0)+"cm Y: "+(topY/10.0)+"cm "+time100/100.0+"ns");
	} else {
		// Imperial: dist is read as feet plus a fraction. For example, 3.6 gives 3 ft and 7.2 in,
		// which is 7 in plus 1.6 eighths truncated to 1, so the read-out is "3'-7 1/8\" ".
		int feetX = (int)dist;
		double inchesRem  = (dist-feetX)*12;
		int inchesX       = (int)inchesRem;
		int eightsOfinchesX = (int) ((inchesRem-inchesX)*8.0);
		String eighths = eighthsOfInchesToString(eightsOfinchesX);
		// Depth is printed as whole inches plus truncated eighths, e.g. 4.75 gives 4 and 6
		// eighths, shown as "4 3/4\" ".
		int inchesY = (int) (depth);
		int eightsOfinchesY = (int) ((depth-inchesY)*8.0);
		String eighthsY= eighthsOfInchesToString(eightsOfinchesY);
		jTdistance.setText(" X: "+feetX+"'-"+inchesX+eighths+" Y: "+inchesY+eighthsY+" "+time100/100.0+"ns");
		}
	}
	
	/**
	 * Reduces a count of eighths to the smallest fraction and adds the inch mark. Zero gives only
	 * the mark, 4 gives 1/2, 2 or 6 give quarters (6 gives " 3/4\" ") and odd counts stay in
	 * eighths. Callers pass the truncated eighths of a fraction, which is 0 to 7.
	 */
	public static String eighthsOfInchesToString(int eighthsOfInches) {
		String eighths;
		eighths = "\" ";
		if(eighthsOfInches!=0) {
			if(eighthsOfInches%4==0) {
				eighths = " 1/2\" ";
			}else if(eighthsOfInches%2==0) {
				eighths = " "+eighthsOfInches/2+"/4\" ";
			} else {
				eighths = " "+eighthsOfInches+"/8\" ";
			}
		}
		return eighths;
	}
	
	// This is where it all gets put together
	public SSMiniViewer() 
	{
		// For example, the version "1.0.14e" has no t, so the flag defaults above stay in effect.
		if(hrVersionUID.contains("t")) {
			setTestSettings(); // test versions turn on the test settings
		}
		// dzt is static, so a new panel clears any file left by an earlier instance.
		dzt   =  null;
		hist  =  null;
		wholeBI = null;

		setLayout(new BorderLayout());
		// Builds the control bar first, because the drop listener, firstOpen and setDepthLbl all
		// write to the text fields it creates.
		add(getJPControls(),BorderLayout.NORTH);
		
		if(showOscope) {
			add(getOscope(),BorderLayout.EAST);
		}
		
        ViewPan  =  new JPanel();
        ViewPan.setLayout(new BorderLayout());
        smallView      = new JButton();
        // Rebuilds the thumbnail from wholeBI at the button's current width minus 10 px and 64 px
        // high, so clicking it fits the strip to the window after a resize.
        smallView.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(svw!=null  && dzt!=null){
					smallView.setIcon( new ImageIcon( wholeBI.getScaledInstance(smallView.getWidth()-10, 64, Image.SCALE_DEFAULT)) );
				}
			}
		});
        smallViewLeft = new JLabel("-----------");
        smallViewRight = new JLabel("---");
        smallViewLeft.setForeground(Color.LIGHT_GRAY);
        smallViewRight.setForeground(Color.LIGHT_GRAY);
        ViewPan.add(smallView, BorderLayout.SOUTH);
        // Shows the bundled splash image until the first file is rendered.
        svw       =  new SimpleViewer("RadView2012Splash.jpg");
        try {
        	// Any failure while hiding the watermark on the splash is ignored.
        	svw.ShowWatermark(false);
        } catch(Exception e ) {}
		ViewPan.add(svw,BorderLayout.CENTER);
        add(ViewPan,BorderLayout.CENTER);
        fc  = null;
        setupFileChooser();

        // Drop events go to the viewer component, and FileDrop is given System.out for its
        // messages.
        new FileDrop( System.out, svw, new FileDrop.Listener()
        {   @Override
			public void filesDropped( File[] files )
            {
        	//if they drop more than one file, then just grab the first one to try to open.
                for( int i = 0; i < (1); i++ )
                {
                	try 
                    {   
                    	// Only paths ending in dzt, in any case, are opened; other dropped files
                    	// are ignored, and an IOException from resolving the path is swallowed.
                    	if ( files[i].getCanonicalPath().toLowerCase().endsWith("dzt") )
                    	{
                    		// Follows the same order as actionPerformed: build the file, show its
                    		// path, build the targets, then test the size.
                    		dzt = new DztFileInfo( files[i].getCanonicalPath());
                    		jTfileName.setText(files[i].getCanonicalPath());
		                    // The .dzx path keeps the .dzt path's case: the last letter t or T
		                    // becomes x or X.
		                    dzx = new DzxTargets(files[i].getCanonicalPath().replaceFirst("t$", "x").replaceFirst("T$", "X"));
		                    // Prints the auto dielectric read from the targets file, for
		                    // inspection on the console.
		                    System.out.println("------------------------------------------------------"+dzx.getAutoDielectric());
                    		testFileSize();
                    	}
                    }
                    catch( IOException e ) {}
                }
            }
        });
	}//end ssMiniViewer constructor
	
	private void testFileSize() {
		// Files are accepted only with one channel and at most 32772 scans. Otherwise an error
		// shows, nothing is drawn and the file is dropped, so the controls wait for another.
		boolean fileWithinSize = (dzt.getHead().getNumChannels()==1 && dzt.getFileLengthInScans()<=32772);
		if (fileWithinSize)	{
			firstOpen();
		}
		else {
			dzt = null;
			JOptionPane.showMessageDialog(this, errorStrWrongFileType1,errorTitleWrongFileType, JOptionPane.ERROR_MESSAGE);
		}
	}
	
	//oscilloscope trace at right
	private JPanel getOscope() {
		// The holder panel is created once, but the chart and all four traces are rebuilt on every
		// call. The constructor calls this only when showOscope is set.
		if (jPOscope == null) {
			jPOscope = new JPanel();
		}
		jPOscope.setPreferredSize(new Dimension(256,512));
		jPOscope.setLayout(new GridLayout(1,1));
		Oscope = new Chart2D();
		Oscope.setBackground(new Color(0xd6d9df));
		Oscope.setPreferredSize(new Dimension(256,512));
			
			// Red, green and blue each carry one colour channel of a scan, and black draws the
			// marker path built in setTrace.
			traceR = new Trace2DSimple();
			traceR.setColor(Color.RED);
			traceR.setName("");
			Oscope.addTrace(traceR);
			traceG = new Trace2DSimple();
			traceG.setColor(Color.GREEN);
			traceG.setName("");
			Oscope.addTrace(traceG);
			traceBlue = new Trace2DSimple();
			traceBlue.setColor(Color.BLUE);
			traceBlue.setName("");
			Oscope.addTrace(traceBlue);
			traceBlack = new Trace2DSimple();
			traceBlack.setColor(Color.BLACK);
			traceBlack.setName("");
			Oscope.addTrace(traceBlack);

		
		jPOscope.add(Oscope);
		
		return jPOscope;
	}
	
	/**
	 * Each scan entry packs red in bits 16-23, green in 8-15 and blue in 0-7, and each channel is
	 * drawn as its own trace. Depth is plotted negated so deeper samples appear lower. Traces come
	 * from getOscope; without them, as in viewers that have no oscilloscope, nothing is drawn.
	 */
	public static void setTrace(int[] scan, int crosshairY) {	
			// The traces are cleared before the file check, so with no file loaded the chart is
			// left empty.
			if(traceR == null) return;
			traceR.removeAllPoints();
			traceG.removeAllPoints();
			traceBlack.removeAllPoints();
			traceBlue.removeAllPoints();
			
			if(dzt!=null) {
					// the last entries of scan are not samples
					for (int i=0; i<scan.length-6;i++)
					{
						// Each sample is plotted with its channel value, 0 to 255, on x against
						// its negated depth on y, which gives a vertical waveform per colour.
						traceR.addPoint((scan[i] & 0xFF0000)>>16, -SimpleViewer.viewParams.getSampleAsDepth(i));
						traceG.addPoint((scan[i] & 0xFF00)>>8, -SimpleViewer.viewParams.getSampleAsDepth(i));
						traceBlue.addPoint((scan[i]& 0xFF), -SimpleViewer.viewParams.getSampleAsDepth(i));
					}
					// The black path joins the trailing entries of scan: four of them at the
					// crosshair's depth, the last one at sample 0's depth, then runs across the
					// zero-depth line from 0 to 255 and down the right edge.
					traceBlack.addPoint(128, -SimpleViewer.viewParams.getSampleAsDepth(490));
					traceBlack.addPoint(scan[(scan.length)-5], -SimpleViewer.viewParams.getSampleAsDepth(crosshairY));
					traceBlack.addPoint(scan[(scan.length)-4], -SimpleViewer.viewParams.getSampleAsDepth(crosshairY));
					traceBlack.addPoint(scan[(scan.length)-3], -SimpleViewer.viewParams.getSampleAsDepth(crosshairY));
					traceBlack.addPoint(scan[(scan.length)-2], -SimpleViewer.viewParams.getSampleAsDepth(crosshairY));
					traceBlack.addPoint(scan[(scan.length)-1], -SimpleViewer.viewParams.getSampleAsDepth(0));
					traceBlack.addPoint(0, 0);
					traceBlack.addPoint(255, 0);
					traceBlack.addPoint(255, -SimpleViewer.viewParams.getSampleAsDepth(490));
				}
		}
		
	//JPanel for controls area N
 	private JPanel getJPControls() {
		if (jPControls == null){
			jPControls  =  new JPanel();
		}
		jPControls.setLayout(new FlowLayout());
		
		// ColorMap Selector
		jCmbColorTable  =  new JComboBox();
        // Positions 0 to 9 must line up with the rows of paletteNum, because createImgAndHist
        // indexes that table with the selected index.
        jCmbColorTable.insertItemAt( "Rainbow", 0 );
        jCmbColorTable.insertItemAt( "Grayscale: Black->White", 1 );
        jCmbColorTable.insertItemAt( "Grayscale: White->Black", 2 );
        jCmbColorTable.insertItemAt( "Gray Glow", 3 );
        jCmbColorTable.insertItemAt( "Blue White Red", 4 );
        jCmbColorTable.insertItemAt( "DeepBlue White Red", 5 );
        jCmbColorTable.insertItemAt( "Black White DarkRed", 6 );        
        jCmbColorTable.insertItemAt( "Gray-Red-Green-Blue", 7 );
        jCmbColorTable.insertItemAt( "Positive Peaks Only", 8 );
        jCmbColorTable.insertItemAt( "Muted Negative Peaks", 9 );
        
        // Index 1 starts the viewer on the black-to-white grayscale palette.
        jCmbColorTable.setSelectedIndex( 1 );
        // Redraws only after a file is loaded; before that, a palette change is simply read at the
        // next render.
        jCmbColorTable.addItemListener( new ItemListener() {
            @Override
			public void itemStateChanged( ItemEvent e ) {
                if( svw != null && dzt != null)
                    createImgAndHist();
            }
        } );
        
        jCBautoGain = new JToggleButton();
        setupCheckBox(jCBautoGain,"gain.png","Gain");

        jSlGain = new JSlider();
        // Range 1 to 99, starting at 32, with major ticks every 4 and minor ticks every 2.
        setupSlider(jSlGain,1,99,32,4,2,JSlider.HORIZONTAL);
        jSlGain.addChangeListener( new ChangeListener() {
            @Override
			public void stateChanged( ChangeEvent e ) {
                // Redraws only when the gain toggle is on, a file is loaded, the drag has ended
                // and the value differs from gainValue. gainValue is updated before rendering, so
                // a repeated event with the same value is skipped.
                if( (svw != null && dzt != null) && (gainValue != jSlGain.getValue()) && jCBautoGain.isSelected() && !jSlGain.getValueIsAdjusting()) {
                    
                    gainValue = jSlGain.getValue();
                    createImgAndHist();
                }
            }
        } );

        jSlDiel  =  new JSlider();
        // Stores the dielectric in tenths, from 2.1 to 20.0. setupSlider sets the range before the
        // value, so the start value of 1 is clamped to 21, which is 2.1.
        setupSlider(jSlDiel,21,200,1,1,2,JSlider.HORIZONTAL);
        jSlDiel.addChangeListener( new ChangeListener(){
            @Override
			public void stateChanged(ChangeEvent e1) {
                // Updates the view dielectric and refreshes even with no file loaded, because this
                // listener does not check dzt.
                SimpleViewer.viewParams.setDielectric(jSlDiel.getValue()/10f);
				svw.refreshView();
				// Velocity is 299.792458 divided by the square root of the dielectric, rounded,
				// then divided by 10 to give cm/ns. For example, 6.4 gives 118.5, which rounds to
				// 119 and shows as 11.9.
				jTdiel.setText("Dielectric: " + jSlDiel.getValue()/10f + " Velocity: " + (Math.round(299.792458/Math.sqrt(jSlDiel.getValue()/10f))/10f)+" cm/ns");  //broadcast new diel to jTdiel
			}
        } );

        jCBautoSurface = new JToggleButton();
        // setupCheckBox starts every toggle selected, so Find Surface, Gain, Fix and Oscope begin
        // on; background removal alone is switched off just after.
        setupCheckBox(jCBautoSurface,"surface.png","Find Surface");
        
        jCBbgrRemoval = new JToggleButton();
        setupCheckBox(jCBbgrRemoval,"BgrRem.png","Background Removal");
        jCBbgrRemoval.setSelected(false);
          
        // SETUP BUTTONS AND NECESSARY VALUES
        openButton = new JButton();
        // Loads the icon and label; if the icon resource is missing the button keeps no text
        // either.
        setupButton(openButton, "Open.png", openString);

        // This panel's actionPerformed opens the file chooser.
        openButton.addActionListener(this);
        
        jTfileName	= new JTextField(""); 
        jTfileName.setColumns(25);
        
        jTdiel = new JTextField("");
        jTdiel.setColumns(5);
        
        jTdistance = new JTextField("");
        jTdistance.setColumns(25);
        
        if(addAboutButton) {
        	aboutButton      = new JButton();
        	setupButton(aboutButton, "Help.png", "Help/About");
        	// The text is set again because setupButton skips setText when the icon fails to load.
        	aboutButton.setText("Help/About");
        	aboutButton.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					AboutBox();
				}
        	});
        }
        
        // createImgAndHist reads this toggle only when spackleInMissingScans is on, which is the
        // same flag that decides whether it exists.
        if(spackleInMissingScans) {
        	jCBspackleScans = new JToggleButton();
        	setupCheckBox(jCBspackleScans,"","Fix");
        }
        
        // TOGGLE OSCOPE
        jCBtoggleOscope = new JToggleButton();
        // setupCheckBox also attaches the redraw listener, so one click both shows or hides the
        // chart and re-renders the image.
        setupCheckBox(jCBtoggleOscope,"miniOscope2.png","Oscope");
        jCBtoggleOscope.addActionListener(new ActionListener(){
        	@Override
			public void actionPerformed(ActionEvent e){
        		toggleOscope();
        	}
        });
        
        // The control panels are only added along with the test controls
        if (addTestControls)	{
        	// Export is only offered in the test control bar.
        	outputButton  =  new JButton();
            outputButton.setText("Convert to Image (.jpg)");
            outputButton.addActionListener(new ActionListener()
        	{
    			@Override
    			public void actionPerformed(ActionEvent e) 
    			{
    				generateOutputImage();
    			}
        	});
        	
        	OpenPan  =  new JPanel();
        	OpenPan.setLayout(new GridLayout(2,1));
        	OpenPan.add(openButton);
        	OpenPan.add(outputButton);
        	jPControls.add(OpenPan);
        
            // File name, dielectric and distance
            InfoPan  =  new JPanel();
            // Three stacked rows: file name, dielectric read-out with its slider, and the distance
            // read-out.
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
            
            jPControls.add(InfoPan);
        
        	// Gain and Slider
            GainPan  =  new JPanel();
            // Groups the gain toggle with its slider inside a gray border.
            GainPan.setBorder(BorderFactory.createLineBorder(Color.gray,2));
            GainPan.setLayout(new GridLayout(2,1));
            GainPan.add(jCBautoGain);
            GainPan.add(jSlGain);
            jPControls.add(GainPan);

            // BackgroundRemoval and ColorMap
            BgrPan  =  new JPanel();
            // Background removal sits above the palette list.
            BgrPan.setLayout(new GridLayout(2,1));
            BgrPan.add(jCBbgrRemoval);
            BgrPan.add(jCmbColorTable);
            jPControls.add(BgrPan);
            
        	HelpPan  =  new JPanel();
        	HelpPan.setLayout(new GridLayout(2,2));
        	HelpPan.add(jCBautoSurface);
        	HelpPan.add(jCBtoggleOscope);
        	HelpPan.add(aboutButton);
        	if(showSpackleFixButton) {
        		HelpPan.add(jCBspackleScans);
        	}
        	jPControls.add(HelpPan);	
        }
        
		

		return jPControls;
	}

 	//Set the icon and the name of a button; nothing is set if the icon can't be loaded
 	private void setupButton(JButton button, String resourceName, String Name) {
 		// The icon is loaded from resources next to SimpleViewer; any failure leaves the button as
 		// it was.
 		try {
        	button.setIcon( new ImageIcon(ImageIO.read( SimpleViewer.class.getResource( resourceName ))) );
        	button.setText(Name);
        } catch( Exception e ) {}
 	}

 	/**
 	 * Runs the export on a SwingWorker thread. The information dialog opens at once, so it does
 	 * not wait for the files to be written.
 	 */
 	private void generateOutputImage() {
 		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>()	{
 			@Override
 			protected Void doInBackground() throws Exception {
 				if( svw != null && dzt != null){
 		            try {
 		            	// Create data sheet
 		                int ruleSize = 40;
 		            	// Drops the last four characters of the shown path, e.g. "C:\a\b.dzt"
 		            	// becomes "C:\a\b", which is the base name for both the .jpg and the .csv.
 		            	String fname = jTfileName.getText(0, jTfileName.getText().length()-4);
 		            	Writer output = null;
 		            	File file     = new File(fname+".csv");
 		            	
 		                // Makes a canvas 40 px wider and taller than the image and fills the
 		                // top-left 40 px square with the rule background. The image is placed at
 		                // (40, 40), with the horizontal rule along the top strip.
 		                BufferedImage newBI = new BufferedImage(wholeBI.getWidth()+ruleSize, wholeBI.getHeight()+ruleSize, BufferedImage.TYPE_INT_RGB);
 		                Graphics2D g2 = newBI.createGraphics();
 		                g2.setColor(Rule2.BACKGROUNDCOLOR);
 		                g2.fillRect(0, 0, ruleSize, ruleSize);
 		                g2.drawImage(wholeBI, ruleSize, ruleSize, null);
 		                
 		                //add horizontal and vertical rules
 		                g2.drawImage(svw.getRuleHorizontal().getImage(), ruleSize, 0, null);
 		                // Puts the vertical rule down the left strip, then writes the JPEG before
 		                // the CSV is opened.
 		                g2.drawImage(svw.getRuleVertical().getImage(),0, ruleSize, null);
 		                ImageIO.write(newBI, "jpg", new File(fname+".jpg"));
 		                
 		            	output = new BufferedWriter(new FileWriter(file));
 		                int sps =  dzt.getHead().getSamplesPerScan();
 		                // Each raw row is the auto dielectric for that scan, the scan index and
 		                // the scan's text at the file's samples per scan.
 		                if(outputRawScansWithImage) {
 		                	for (int i = 0; i < dzt.getFileLengthInScans(); i++) {
 		                		output.write(hist.calcAutoDielectricMini(dzx.getBaseGain(), dzx.getGainAdj(), i, dzt.getHead().isHR())+",");
 		                		output.write(i +","+dzt.getScan(i).toString(sps)+"\n");               		
 		                	}
 		                }
 		                // Add in headers at the bottom
 		                output.write("SamplesPerScan,"+dzt.getHead().getSamplesPerScan()+"\n");
 		                output.write("Bits,"+dzt.getHead().getBitsPerSamp()+"\n");
 		                output.write("Range,"+dzt.getHead().getTimeRange()+"\n");
 		                output.write("Position,"+dzt.getHead().getTimePosition()+"\n");
 		                output.write("Depth,"+dzt.getHead().getDepth()+"\n");
 		                output.write("Dielectric,"+dzt.getHead().getDielConstant()+"\n");
 		                output.write("AntennaType,"+dzt.getHead().getAntennaName().trim()+"\n");
 		                output.write("GainOffset,"+dzt.getHead().getGainOffset()+"\n");
 		                // Lengths are truncated to hundredths, e.g. 12.3456 gives 1234 and then
 		                // 12.34.
 		                output.write("FileLength(ft),"+ ((int)(dzt.getFileLengthInFeet()*100)/100f)+"\n");
 		                output.write("FileLength(m),"+ ((int)(dzt.getFileLengthInMeters()*100)/100f)+"\n");
 		                output.write("FileLength(scans),"+ dzt.getFileLengthInScans()+"\n");
 		                // Reports the peak that createImgAndHist last found with Find Surface on.
 		                output.write("SurfaceSample,"+hist.getMaxPeak()+"\n");
 		                output.write("MaxAmp,"+hist.getMaxMinAvgWidth32()[0]+"\n");
 		                output.write("MinAmp,"+hist.getMaxMinAvgWidth32()[1]+"\n");
 		                output.write("AvgAmp,"+hist.getMaxMinAvgWidth32()[2]+"\n");
 		                output.write("AmplitudeRange,"+hist.getMaxMinAvgWidth32()[3]+"\n");	 	     
 		                // Reached only when every write succeeds; any exception skips the close
 		                // and just prints its message.
 		                output.close();
 		            } catch( Exception io ) 
 		            {
 		            	System.out.println(io.getMessage());
 	                }
 				}
 				return null;
 			} // end doInBackground
 		}; //end worker SwingWorker<Void, Void>() ----> into new thread;
 		worker.execute();
 		JOptionPane.showMessageDialog (outputButton,
 				"Convert to Image: \n  - Exported images will be placed in the same directory as the " +
 				"\n    original dzt file.", "Help - Convert", JOptionPane.INFORMATION_MESSAGE);
 	}
 	
 	/**
 	 * Flips the chart panel's visibility and keeps the public showOscope flag matching it.
 	 */
 	private void toggleOscope() { 
		if (jPOscope.isVisible()) {
			jPOscope.setVisible(false);
			showOscope = false;
	  	 } else {
	  		 jPOscope.setVisible(true);
	  		 showOscope = true;
	  	 }
	}
 	
 	/**
 	 * Shows the version and usage tips with a logo scaled to 100 by 40 px. If the logo fails to
 	 * load, only its message is printed and no dialog opens.
 	 */
 	private void AboutBox() {
 		try {
 			ImageIcon GSSIsplash = new ImageIcon(ImageIO.read(SimpleViewer.class.getResource("GSSIwTranspar2.png")).getScaledInstance(100, 40, Image.SCALE_FAST));
 			JOptionPane.showMessageDialog (this,
 		    "RadView 2012: "+hrVersionUID+"\nCopyright 2012 Example Radar Co \n"+
 			"This is an experimental viewer - No warranty expressed or implied.\n"+
 		    "Please Send Feedback to feedback@viewer-support.example\n\n"+
 			"Tips and Hints:\n"+
 			"  - Click on the \"m\" button in the upper left corner of the \n"+
 		    "    image to switch between english and metric units.\n"+
 			"  - If you have a long file it might take a few moments \n"+
 		    "    to process changes to the file.\n"+
 		    "  - If the Horizontal Scale disappears click on the \"m\" button in\n"+
 		    "    the upper left corner of the image two times and it will restore.\n"+
 		    "  - Exported images will be placed in the same directory as the \n    original dzt file.", 
 			"Help - About", JOptionPane.INFORMATION_MESSAGE,GSSIsplash);
 		} catch(Exception heck) {
 			System.out.println(heck.getMessage().toString());
 		}
 	}
 	
 	/**
 	 * A missing icon leaves only the text. The toggle starts selected, and each click re-renders
 	 * once a file is loaded.
 	 */
 	private void setupCheckBox(JToggleButton control, String iconFileName, String name) {
 		try {
 			control.setIcon(new ImageIcon(ImageIO.read( SimpleViewer.class.getResource(iconFileName) )));
 		} catch (Exception e1) {} // do nothing on exception - allow no icon
 		control.setText(name);
 		control.setSelected(true);
        control.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed( ActionEvent e ) {
                if( svw != null && dzt != null){
                    createImgAndHist();
                }
            }
        });
 	}
 	
 	/**
 	 * Minimum and maximum are set before the value, so the start value is clamped into the new
 	 * range.
 	 */
 	private void setupSlider(JSlider control, int min, int max, int start, int majorSpacing, int minorSpacing, int orientation) {
 		//Slider minimum value, maximum value, and initial value
 		//and whether they should be horizontal or vertical 
        control.setOrientation(orientation);
        control.setMinimum(min);
        control.setMaximum(max);
        control.setValue(start);
        control.setMajorTickSpacing(majorSpacing);
        control.setMinorTickSpacing(minorSpacing);
 	}

 	/**
 	 * Needs dzt, hist and marks from firstOpen. It reapplies the selected palette on every call,
 	 * so any control change re-renders with the current palette.
 	 */
 	public void createImgAndHist(){
		surface = 2;
		dzt.setColorPalatte( paletteNum[jCmbColorTable.getSelectedIndex()] );
         if( jCBautoSurface.isSelected() ) {
			hist.calcMaxPeak(); // finds the max peak, which gives the depth of the surface
			surface = hist.getMaxPeak();
          }
		
		// When openAnyFileType is false, only files whose antenna name starts with one of the two
		// listed prefixes are rendered; other files show the splash image and an error. Because
		// the flag is true, the test short-circuits.
		if ((!openAnyFileType) && !(dzt.getHead().getAntennaName().trim().toUpperCase().startsWith("SS EZ")) && (!dzt.getHead().getAntennaName().trim().toUpperCase().startsWith("SS MINI")))
		{
			try {
				svw.ShowWatermark(true);
				svw.setImage( ImageIO.read( SimpleViewer.class.getResource( "RadView2012Splash.jpg" )) );
				JOptionPane.showMessageDialog(this, errorStrWrongFileType, (errorTitleWrongFileType), JOptionPane.ERROR_MESSAGE);
			} catch( Exception e ) {
			}
		} 
		else
		{
				// Files whose marks carry scan numbers use toImage3, which also takes the marks,
				// the distance-mark flag and the Fix toggle; all other files use toImage2.
				if(marks.areScanNumPresent() && spackleInMissingScans) {
					wholeBI = dzt.toImage3(0,0,0, true, hist, jCBbgrRemoval.isSelected(), jCBautoGain.isSelected(),
	                        jSlGain.getValue(), surface, marks, showDistanceMarks, jCBspackleScans.isSelected());
				} else {
					wholeBI = dzt.toImage2(0,0,0, true, hist, jCBbgrRemoval.isSelected(), jCBautoGain.isSelected(),
                        jSlGain.getValue(), surface);
				}
				
			
			svw.ShowWatermark(true);
			svw.setImage(wholeBI);
			// The thumbnail is wholeBI scaled to the button's width minus 10 px and 64 px high.
			smallView.setIcon( new ImageIcon( wholeBI.getScaledInstance(smallView.getWidth()-10, 64, Image.SCALE_DEFAULT)) );
		}
		// Repaints in both branches, so the splash or the new image appears at once.
		svw.repaint();
 }
 	
 /**
 * This method is here to setup the fc object as needed.
 */
 private void setupFileChooser() {
 	// Builds the chooser only once, and the same instance is reused for every open.
 	if (fc == null) {
		String userDir = System.getProperty("user.dir");
		if (openFromExeDir) {
			fc = new JFileChooser(userDir);
		} else {
			fc = new JFileChooser();
		}
		fc.addChoosableFileFilter(new ImageFilter());
		// Turns off the accept-all filter, so only the types that ImageFilter allows are listed.
		fc.setAcceptAllFileFilterUsed(false);
		fc.setFileView(new ImageFileView());
		fc.setAccessory(new JScrollPane(new ImagePreview(fc)));
       }
 }
 
 /**
  * Only the open button registers this panel as its listener, so every event here opens the
  * chooser.
  */
 @Override
 public void actionPerformed(ActionEvent e)
 {
 	setupFileChooser();
     int returnVal = fc.showDialog( this, openString);
     if (returnVal == JFileChooser.APPROVE_OPTION)
     {
      	// Puts the label back in case the button's text was changed.
      	openButton.setText(openString);
       	jTfileName.setText(fc.getSelectedFile().toString()) ;
       	dzt = new DztFileInfo(fc.getSelectedFile());
       	// Swaps the last letter of the path the same way the drop handler does, so the targets
       	// file keeps the data file's case.
       	dzx = new DzxTargets(fc.getSelectedFile().toString().replaceFirst("t$", "x").replaceFirst("T$", "X"));
       	System.out.println("------------------------------------------------------"+dzx.getAutoDielectric());
       	testFileSize();
     }
 } // end actionPerformed

 /**
  * Runs once per accepted file. It builds the histogram and marks, sets the dielectric and gain
  * baseline, renders the image and then loads the view parameters from the header.
  */
 private void firstOpen() {
     hist = new DztHistogram( dzt, 1000 );
     hist.printHistogram();
     // Computes the auto dielectric at scan 16 and truncates it to two decimals, e.g. 6.4789 gives
     // 647 and then 6.47.
     double dAuto = (int) (100.0*hist.calcAutoDielectricMini(dzx.getBaseGain(), dzx.getGainAdj(), 16,dzt.getHead().isHR())) / 100.0;
     double dTemp = dzt.getHead().getDielConstant();
     
     if (dAuto != 0.0) {	// Use the Auto Dielectric if it is valid
    	if(outputRawScansWithImage) {
    		JOptionPane.showMessageDialog(this, "  Type and Serial: "+dzt.getHead().getAntennaName()+"\n"+"  SoftwareVersion: "+dzx.getSoftwareVersion()+"\n"+
    					"  AutoDielectric:  "+dAuto+" vs Header "+dTemp+"\n"+"  BaseGain         "+dzx.getBaseGain()+"\n"+"  BaseGainAdj      "
    					+dzx.getGainAdj()+"\n"+"  Offset           "+dzx.getOffset(),"Params for Spreadsheet",JOptionPane.INFORMATION_MESSAGE);
    	}
 		dTemp = dAuto;
 	} else {
        // A result of 0.0 counts as no auto value, so the header's dielectric is used instead.
        dAuto =  dzt.getHead().getDielConstant(); // fall back to the header's dielectric
    }

 	SimpleViewer.viewParams.setDielectric( dAuto );
 	jTdiel.setText("Dielectric: " + dAuto);
 	// setValue fires the dielectric slider's listener when the value changes. That listener
 	// overwrites jTdiel and the view dielectric with the tenths value, e.g. 6.47 becomes 64 and
 	// then 6.4. The setDielectric at the end of this method reapplies the full value to the view.
 	jSlDiel.setValue( (int)(dAuto*10) );

    //Adjust the baseline of the GAIN slider here based on the dielectric
 	if( dAuto <= 12.0 && dAuto>=2.0 ){
 			// Sets the baseline to 8 times the dielectric minus 32, e.g. 6.5 gives 20. Values
 			// below 4 give 0 or less and are clamped to the slider's minimum of 1. gainValue reads
 			// the slider back, so it holds the clamped value.
 			jSlGain.setValueIsAdjusting(true); // keeps the gain listener from redrawing the image
 			jSlGain.setValue( (int)(dAuto*8)-32 );
 			gainValue = jSlGain.getValue(); // the image below is drawn at this gain, so later changes redraw it
 			jSlGain.setValueIsAdjusting(false);
 	}
 	// Shows the total length until setDepthLbl replaces it, truncated to hundredths in both units.
 	jTdistance.setText("Total Length: "+ ((int)(dzt.getFileLengthInFeet()*100)/100f) +" ft ("+
 	((int)(dzt.getFileLengthInMeters()*100)/100f)+" m)");
     
     System.out.println("Depth"+ dzt.getHead().getDepth()+",Top "+ dzt.getHead().getTop()+",Range "+ dzt.getHead().getTimeRange()+",Pos "+ dzt.getHead().getTimePosition()+",Bits "+ dzt.getHead().getBitsPerSamp()+",Name "+ dzt.getHead().getAntennaName().trim());
		
 	// Asks for a garbage collection when less than 10,000,000 bytes of heap are free, before the
 	// image is rendered.
 	long freeMem = Runtime.getRuntime().freeMemory();
 	if( freeMem < 10000000 )
 		Runtime.getRuntime().gc();

 	// Must come before createImgAndHist, which reads marks to choose the renderer.
 	marks = new DztMarks(dzt);
 	if(showSpackleFixButton) {
 		smallViewRight.setForeground(Color.BLACK);
 		smallViewRight.setText("L"+marks.getScanLossAbsolute());
 	}
 	// The dielectric is applied again after the header values are loaded, so the auto or fallback
 	// value is the one in effect when the view refreshes.
 	createImgAndHist();
 	SimpleViewer.viewParams.setViewParamsFromHeader( dzt.getHead() );
 	SimpleViewer.viewParams.setDielectric( dAuto );
 	svw.refreshView();
 }
 
 ///////////////////// STANDARD ////////////////////////
 
 private static void createAndShowGUI() {
     // Picks the Nimbus look and feel when it is installed.
     try {
         for( UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels() ) {
             if( "Nimbus".equals( info.getName() ) ) {
                 UIManager.setLookAndFeel( info.getClassName() );
                 break;
             }
         }
     } catch( Exception e ) {  } // If Nimbus is not available, the default look and feel stays.

     // Closing the window ends the program, and a missing icon leaves the frame with the default
     // icon.
     JFrame frame = new JFrame(titleString);
     frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );        
     JPanel newContentPane = new SSMiniViewer();
     Image ic = null;
     try {
    	 ic = ImageIO.read(SSMiniViewer.class.getResource("miniData.png"));
     } catch (Exception e) {
    	 e.printStackTrace();
     }
     frame.setIconImage(ic);

     // The panel asks for 1280 by 720, and pack sizes the frame around that.
     newContentPane.setPreferredSize( new Dimension( 1280,720 ) );
     frame.setContentPane( newContentPane );          // Add content pane's contents.
     // Display the window.
     frame.pack();
     frame.setVisible( true );
 }

 /**
  * Builds the interface on the event dispatch thread, as Swing requires.
  */
 public static void main(final String[] args) { // MAIN
 	SwingUtilities.invokeLater( new Runnable() {   // Schedule a job for the event dispatch thread:
         @Override
		public void run() { createAndShowGUI(); }   // creating and showing this application's GUI.
    });
 }
}
