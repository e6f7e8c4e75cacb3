/*
 * Swing applet, also runnable as an application through main, that lets the user place the nodes
 * of a NodePath, joins consecutive nodes with cubic Bezier pieces and paints a profile image along
 * the normals of those pieces. Mouse events on the canvas add, select, drag and delete nodes
 * through the shared np path and selectedNode index. Sliders and combo boxes feed curvature,
 * normal extent, segment counts and display options, which paintComponent reads on every repaint.
 * Each image row becomes a distance along a normal and each column a position along the path, so
 * opening a file rebuilds a circle whose circumference roughly matches the image width.
 */
package com.jaltelix.dzt.testware;

import com.jaltelix.dzt.accessories.ImageFileView;
import com.jaltelix.dzt.accessories.ImageFilter;
import com.jaltelix.dzt.accessories.ImagePreview;
import com.jaltelix.dzt.accessories.Performance;
import com.jaltelix.dzt.curves.CubicBezier;
import com.jaltelix.dzt.curves.Node;
import com.jaltelix.dzt.curves.NodePath;
import com.jaltelix.dzt.framework.DztFileInfo;
import com.jaltelix.dzt.framework.DztHistogram;
import com.jaltelix.dzt.framework.DztMarks;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;

public class BezierPathDemo extends JApplet implements ChangeListener, ActionListener {
	private static final long serialVersionUID = 2146724617692942409L;
	
	/**
	 * Indices of the interpolation combo box items, compared with getSelectedIndex in
	 * getNumSegments; their order must match the item strings built in getJControlPane.
	 */
	public static final int INTERP_NORMALS_PER_PATH_SEGMENT = 0;
	public static final int INTERP_UNITS_PER_NORMAL = 1;
	public static final int INTERP_CIRCLE_EXAMPLE = 2;
	

	private static final String openString = "Open File";
    //Label of the open button and of the file chooser's approve button.
	
	private NodePath np;
    private JPanel jContentPane = null;
    private JPanel jControlPane = null;

    private BezierCanvas jCanvas = null;
    private CanvasInterface myListener;
    
    private JSlider jSliderCurvature = null;
    private JSlider jSliderExtent = null;
    private JComboBox jComboInterpolationType;
    private JComboBox jComboMinDivisions;
    private JComboBox jComboShowBackground;
    private JComboBox jComboShowNodes;
    
    private JButton jButtonClear = null;
    private JButton jButtonOpen = null;
    private JFileChooser fc;
    
    /**
     * Replaced together on each approved Open; hist also supplies the maximum peak passed to
     * toImage3.
     */
    DztFileInfo dzt;
    DztHistogram hist;
    DztMarks marks;
    
	/**
	 * Index into np of the node being dragged, or -1 when none; shared by the mouse handlers and
	 * the blue highlight in paintComponent.
	 */
	int selectedNode;
	/**
	 * Normal length in pixels; stateChanged stores the raw slider value, and paintComponent
	 * overwrites it with a sign taken from the background combo.
	 */
	int extent;
	
	/**
	 * When true, painting prints the measured length of each piece to standard output.
	 */
	boolean showLengthsInConsole = true;
	
	public static void main(String[] args) {
		BezierPathDemo demo = new BezierPathDemo();
		JFrame frame = new JFrame( "BezierPathDemo" );
		frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
		frame.add( demo );
		// init already set the applet to 800 by 600, so the frame's content area is sized to match
		// before pack.
		frame.getContentPane().setPreferredSize( demo.getSize() );
		frame.pack();
		frame.setVisible( true );
	}
	
	public BezierPathDemo(){
		// Switches to Nimbus if it is installed, before init creates any component; only the first
		// match is tried, and a failure only prints a trace and leaves the default look.
		for( UIManager.LookAndFeelInfo info: UIManager.getInstalledLookAndFeels()){
		if ( "Nimbus".equals( info.getName() )){
			try {
				UIManager.setLookAndFeel( info.getClassName() );
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (UnsupportedLookAndFeelException e) {
				e.printStackTrace();
			}
			break;
		}
	}
        this.init();
	}
	
	public void setNodePathCircle( int scans ){
		// Radius chosen so the circumference 2πr is about scans pixels, e.g. 1200 scans gives
		// (int)191.08 = 191. The five nodes go bottom, left, top, right and back to bottom around
		// the centre (256+r, 256+r), so four Bezier pieces close the loop.
		int r = (int) ( scans / 6.28 );
		np = new NodePath( new Node( 256.0 + r, 256.0 + 2*r));
		np.addNode( new Node( 256.0, 256.0 + r));
		np.addNode( new Node( 256.0 + r, 256.0));
		np.addNode( new Node( 256.0 + 2*r, 256.0 + r));
		np.addNode( new Node( 256.0 + r, 256.0 + 2*r));
		// Resets curvature, selection and extent to roughly the sliders' start values without
		// moving the sliders.
		np.setCurvature( 0.39 );
		selectedNode = -1;
		extent = 250;	
	}
	
    /**
     * This method initializes this
     */
	public void init() {
        this.setSize(800, 600);
		this.setContentPane(getJContentPane());

		//Example for circular arrangement of curves for column view
		np = new NodePath( new Node( 375.0, 500.0 ));
		np.addNode( new Node( 250.0, 375.0 ));
		np.addNode( new Node( 375.0, 250.0 ));
		np.addNode( new Node( 500.0, 375.0 ));
		np.addNode( new Node( 375.0, 500.0 ));
		// Default circle sized for 1200 scans until a file is opened.
		setNodePathCircle( 1200 );
		
		np.setCurvature( 0.39 );
		selectedNode = -1;
		extent = 250;	

	}
	
	/**
	 * Reruns init, which rebuilds the node path but keeps the existing content pane, because
	 * getJContentPane builds it only once.
	 */
	public void restart() {
		init();
	}
	
    /**
     * This method initializes jContentPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        if (jContentPane == null) {
            jContentPane = new JPanel();
            jContentPane.setLayout(new BorderLayout());

            jSliderCurvature = new JSlider();
            // Curvature runs from -100 to 100 hundredths; stateChanged maps it to 0.001 +
            // value/100.
            setupSlider( jSliderCurvature, -100, 100, 39, 10, 5, JSlider.VERTICAL);           
            jContentPane.add( jSliderCurvature, BorderLayout.WEST);
            
            jSliderExtent = new JSlider();
            setupSlider( jSliderExtent, 0, 768, 250, 50, 10, JSlider.VERTICAL);       
            jContentPane.add( jSliderExtent, BorderLayout.EAST);
            
            // The canvas must exist before the control pane is built, because setting the combos'
            // initial selections fires actionPerformed, which calls jCanvas.repaint.
            jContentPane.add( getJCanvas(), BorderLayout.CENTER );           
            jContentPane.add( getJControlPane(), BorderLayout.NORTH );           
          }
        return jContentPane;
    }
    
    /**
     * This method initializes jControlPane	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJControlPane() {
    	if (jControlPane == null) {
    		jControlPane = new JPanel();
    		jControlPane.setLayout(new FlowLayout());
    		
    		jButtonOpen = new JButton( openString );
    		jButtonOpen.addActionListener( this );
    		jControlPane.add( jButtonOpen );
    		
    		jButtonClear = new JButton("Clear All Points");
    		jButtonClear.addActionListener( this );
    		jControlPane.add( jButtonClear );

    		jComboInterpolationType = new JComboBox( new String[]{ "Normals Per Path Segment", "Units Per Normal", "Column Example" });
    		jComboInterpolationType.addActionListener( this );
    		// Selecting after adding the listener fires actionPerformed, which at this point only
    		// schedules a repaint.
    		jComboInterpolationType.setSelectedIndex( 1 );
    		jControlPane.add( jComboInterpolationType );
    		
    		jComboMinDivisions = new JComboBox( new String[]{ "1","3","5"} );
    		jComboMinDivisions.addActionListener( this );
    		jControlPane.add( jComboMinDivisions );
    		jComboMinDivisions.setSelectedIndex( 2 );	
    		
    		// Index 0 makes extent positive and index 1 negative in paintComponent, so the two
    		// choices draw the normals on opposite sides of the path.
    		jComboShowBackground = new JComboBox( new String[]{ "Column","Tunnel" } );
    		jComboShowBackground.addActionListener( this );
    		jControlPane.add( jComboShowBackground );
    		jComboShowBackground.setSelectedIndex( 1 );	
    		
    		jComboShowNodes = new JComboBox( new String[]{ "Show Nodes","Hide Nodes" } );
    		jComboShowNodes.addActionListener( this );
    		jControlPane.add( jComboShowNodes );
    		
		}
		return jControlPane;
	}
    
	private void setupSlider(
		JSlider control,
		int min,
		int max,
		int start,
		int major,
		int minor,
		int orientation
	){
		// The value is set before the listener is added, so configuring a slider never triggers
		// stateChanged.
		control.setOrientation( orientation );
        control.setMinimum( min );
        control.setMaximum( max );
        control.setValue( start );
        control.setMajorTickSpacing( major );
        control.setMinorTickSpacing( minor );
        control.setPaintTicks(true);
        control.setPaintLabels(true);

        control.addChangeListener( this );		
	}    

	private BezierCanvas getJCanvas() {
		if (jCanvas == null) {
			jCanvas = new BezierCanvas();
			// One adapter is registered both as mouse listener and as motion listener, because
			// drags reach only motion listeners.
			myListener = new CanvasInterface();
			jCanvas.addMouseListener( myListener );
			jCanvas.addMouseMotionListener( myListener );
		}
		return jCanvas;
	}

	private class CanvasInterface extends MouseInputAdapter {
		
		@Override
		public void mousePressed( MouseEvent e ){
			int x = e.getX();
			int y = e.getY();
			// A press within 5 pixels of a node selects it; otherwise a new node is appended and
			// selected, so a following drag moves it. A popup press on empty space therefore adds
			// a node instead of deleting one.
			selectedNode = onNode(x,y);
			if( selectedNode < 0 ){
				np.addNode( new Node( x, y ));
				selectedNode = np.getSize() - 1;
			}else{
				deleteIfPopup( e.isPopupTrigger(), x, y );
			}
			jCanvas.repaint();
		}
		
		@Override
		public void mouseReleased( MouseEvent e ){
			int x = e.getX();
			int y = e.getY();
			// Popup triggers are checked on both press and release because platforms differ in
			// which event reports them.
			deleteIfPopup( e.isPopupTrigger(), x, y );
			jCanvas.repaint();
		}
		
		@Override
		public void mouseDragged( MouseEvent e ){
			int x = e.getX();
			int y = e.getY();
			// After a delete resets selectedNode to -1, a drag moves nothing.
			if( selectedNode != -1 ){
				np.setNode( selectedNode, new Node( x, y ));
			}
			jCanvas.repaint();
		}
		
		public int onNode( int x, int y ){
			// Returns the lowest index within 5 pixels of (x, y), so overlapping nodes resolve to
			// the earlier one, or -1 if none.
			for( int i=0; i<np.getSize(); i += 1){
				if( np.getNode( i ).P0().distance( x, y ) <= 5 ){
					return i;
				}
			}
			return -1;
		}
		
		private void deleteIfPopup( boolean popupTrigger, int x, int y ){
			if( popupTrigger == true ){
				selectedNode = onNode( x, y );
				if( selectedNode != -1){ 
					// Removal shifts later indices, so the selection is cleared rather than kept.
					np.removeNode( selectedNode );
					selectedNode = -1;
					jCanvas.repaint();
				}
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
    	//Button clicked on control window
    	if( e.getSource() == jButtonClear ){
    		try{ 
    			// With no nodes left, paintComponent draws no pieces until two nodes are added
    			// again.
    			np.clear();
    			selectedNode = -1;
    		}catch( Exception e1 ){
    			e1.printStackTrace();
    		}
    	}
    	//Handle open button action.
    	else if ( e.getSource() == jButtonOpen ) {
    		if ( fc == null ){
    			// Built once and reused, so later dialogs keep the last directory and the image
    			// filter.
    			fc = new JFileChooser();
    			fc.addChoosableFileFilter( new ImageFilter() );
    			fc.setAcceptAllFileFilterUsed( false );
    			fc.setFileView( new ImageFileView() );
    			fc.setAccessory( new JScrollPane( new ImagePreview( fc )));
    		}
    			
    		int returnVal = fc.showDialog( this, openString );
 
    		if ( returnVal == JFileChooser.APPROVE_OPTION) {
    			jButtonOpen.setText(openString);
    			// Histogram and marks are both derived from this file info and passed to toImage3
    			// together with the histogram's maximum peak.
    			dzt = new DztFileInfo( fc.getSelectedFile() );
    			    hist = new DztHistogram( dzt );
       				marks = new DztMarks( dzt );
    			   	jCanvas.data = dzt.toImage3(
    			   			0, 0, 0,
    			   			true, hist,
    						false, true, 8, hist.getMaxPeak(),
    						marks, true, true
    					);
    			   	// Sizes the circle so its circumference is about the image width. This also
    			   	// resets curvature, selection and extent, while the sliders keep their
    			   	// positions.
    			   	setNodePathCircle( jCanvas.data.getWidth() );
    		}    		
    	}
    	jCanvas.repaint();
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Both sliders share this listener, so any change rereads both. The 0.001 offset keeps
		// curvature nonzero at slider value 0; a value of 39 gives 0.391.
		np.setCurvature( 0.001 + (jSliderCurvature.getValue()/100f));	
		extent = jSliderExtent.getValue();	
		jCanvas.repaint();
	}
	
	/**
	 * Canvas area for drawing graphics
	 */
    private class BezierCanvas extends JPanel {
    	public BufferedImage img;
    	/**
    	 * Profile image whose rows are sampled along each normal and whose columns are stepped
    	 * along the path; img is loaded alongside it.
    	 */
    	public BufferedImage data;
		
		
		public BezierCanvas(){
			this.setBorder( BorderFactory.createLineBorder(Color.red));
			try {
				// On any failure, such as a missing profile, only the message is printed.
				data = new DztFileInfo( "FILE____003.dzt" ).toImage( 0, 0, 0, true, true, false, 1 );

				URL url = new URL("http://images.example/Documents/testImg.png");
				img = ImageIO.read(url);
			} catch (Exception e) {
				System.out.println(e.toString());
			}
	         
		}

		/**
		 * Picks how many segments a Bezier piece p is split into, from the interpolation mode and
		 * the min-divisions combo.
		 */
		private int getNumSegments( Point2D.Double[] p ){
			int inc = 3;
			double l0 = 0;
			int incMin = Integer.parseInt( jComboMinDivisions.getSelectedItem().toString() );
				
			//Curve length by fixed number of segments
	   		if( jComboInterpolationType.getSelectedIndex() == INTERP_NORMALS_PER_PATH_SEGMENT ){
	   				inc = incMin;
			//Curve length based on units per segment (e.g. if unit is cms, how many segments each cm)
	   		}else if( jComboInterpolationType.getSelectedIndex() == INTERP_UNITS_PER_NORMAL ){

					// Length is measured on a coarse 10-segment approximation and then divided by
					// incMin; e.g. l0 = 300 with incMin 5 gives 60 segments, with a floor of 1 for
					// very short pieces.
					Point2D.Double[][] pathForLength = CubicBezier.xyBezierPathAndNormal( p, 10 );
					l0 = CubicBezier.lengthPath( pathForLength, true )[0];

					inc = (int) ( l0 / incMin );
						if( inc < 1 ) inc = 1;

					if( showLengthsInConsole ) System.out.print( "10seg= " + l0 + "," );
			//Fixed segment count for the column example
	   		}else if( jComboInterpolationType.getSelectedIndex() == INTERP_CIRCLE_EXAMPLE ){
	   				int r = 12;
	   				// Integer steps: with incMin 5, 3π·5·12 = 565.49 truncates to 565, and 565/4 =
	   				// 141.
	   				inc = (int)( 3*Math.PI*incMin*r ) / 4;
	   		}
			return inc;
	   	}
		
		@Override
		public void paintComponent(
	    	Graphics g
	    ){
			// Every combo item is a digit string, so parsing succeeds; the value scales the image
			// column index below.
			int incMin = Integer.parseInt( jComboMinDivisions.getSelectedItem().toString() );
		      //Now we want the bounds of the panel, so they can be used to set the background color.
			super.paintComponent(g);
			g.setColor( new Color( 128, 128, 128 ));
			g.fillRect(0, 0, this.getBounds().width, this.getBounds().height );										

		      	//loop through each array of points
		      	int counter = 0;
	      	
		      	// The sign of extent selects the side of the path on which normals are drawn; the
		      	// slider itself stays non-negative.
		      	if( jComboShowBackground.getSelectedIndex() == 0 )	extent = jSliderExtent.getValue() * 1;
		      	else extent = jSliderExtent.getValue() * -1;
		      	
				// Starts timing; the printlnMetric calls below print elapsed times per piece and
				// for the whole loop.
				Performance.initNanoTimeVals();
		      	// One Bezier piece per pair of consecutive nodes, so fewer than two nodes draw
		      	// nothing; counter totals the segments of earlier pieces.
		      	for( int i = 0; i < np.getSize()-1; i += 1 ){
				   	Point2D.Double[] p = np.getControlPoints( i );
				   	int inc = getNumSegments( p );
				   	
				   	Point2D.Double[][] path = CubicBezier.xyBezierPathAndOffset(
							p,
							inc,
							extent
					);
				   	Performance.printlnMetric( "pathAndOffset " + i );
				   	if( showLengthsInConsole )
				   					System.out.println( "comp" + CubicBezier.lengthPath( path, true )[0]);
			      	
				   	// Each step joins curve point j to point j+1, so the last point starts no
				   	// step.
				   	for( int j = 0; j < path.length-1; j += 1 ){
					   	g.setColor( Color.white );
					   	g.drawLine(  (int)path[j][0].x, (int)path[j][0].y, (int)path[j+1][0].x, (int)path[j+1][0].y );
	
					   	int samples = (data == null) ? 0 : data.getHeight(); // without a profile only the path is drawn
					   	// Scales sample k to a distance along the normal, e.g. extent 250 over 500
					   	// samples gives 0.5 per sample. pixRatioH is at least 1. With 0 or 1
					   	// samples, the k loop below does not run.
					   	double pixRatioV = 1.0f * extent / samples;
					   	double pixRatioH = 1f;
					   	if( pixRatioV > pixRatioH ) pixRatioH = pixRatioV;
							// startSize is the spacing of neighbouring curve points and endSize
							// the spacing of neighbouring entry-3 points, so the dots grow or
							// shrink between the two.
							double startSize = Math.sqrt( Math.pow( path[j][0].x - path[j+1][0].x, 2) + Math.pow( path[j][0].y - path[j+1][0].y, 2) );
							double endSize = Math.sqrt( Math.pow( path[j][3].x - path[j+1][3].x, 2) + Math.pow( path[j][3].y - path[j+1][3].y, 2) );
					   	for( int k = 1; k < samples; k += 1 ){
					   		//adjust size according to change in offset curve length
						   	int size;
						   	// Linear blend from startSize toward endSize, scaled by pixRatioH,
						   	// plus 3 as a minimum; e.g. start 4, end 8 and pixRatioH 1 at k =
						   	// samples/2 give 3 + 6 = 9.
						   	size = 3 + Math.abs( (int)( pixRatioH * k / samples * (endSize-startSize) + startSize ) );
	
						   	//get color corresponding to data sample
					   		try{
				   				// The image column comes from the normal's index in the piece plus
				   				// the segments drawn in earlier pieces, scaled by incMin. A column
				   				// outside the image throws and falls back to transparent.
				   				g.setColor( new Color( data.getRGB( (j+counter)*incMin, k )));
					   		}catch( Exception e ){
				   				g.setColor( new Color(255,255,255,0 ));
					   		}

						   	// The dot centre moves from curve point j against vector path[j][1] by
						   	// k·pixRatioV; subtracting size/2 centres the oval there.
						   	g.fillOval(
							   	(int)( -path[j][1].x * k * pixRatioV + path[j][0].x) - size/2,
							   	(int)( -path[j][1].y * k * pixRatioV + path[j][0].y) - size/2,
							   	size,
							   	size
						   	);
						}

				   }
				   // Advances the column base so the next piece's image columns continue after
				   // this piece's segments.
				   counter += inc;
				   Performance.printlnMetric( "drawCurvesAndOffsets" );
		      }
		      Performance.printlnMetricFromStartTime( "coreDrawCodeXXXXXXXXXXXXXXX" );

			  // Nodes are drawn after the image dots so they stay on top, and the selected node is
			  // redrawn in blue over its green dot.
			  if( jComboShowNodes.getSelectedIndex() == 0 ){ 
				   //draw green control points
				   for( int i=0; i<np.getSize(); i += 1 ){
					   g.setColor( Color.green );
					   g.fillOval( (int)(np.getNode( i ).P0().x) - 5, (int)(np.getNode( i ).P0().y) - 5, 10, 10 );
				   }
	
				   //draw selected control point
				   if( selectedNode != -1 ){
					   g.setColor( Color.blue );
					   g.fillOval( (int)(np.getNode( selectedNode ).P0().x) - 5, (int)(np.getNode( selectedNode ).P0().y) - 5, 10, 10 );
				   }
			  }
			}

	   	  }
}
