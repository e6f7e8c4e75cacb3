/*
 * Shows a four-column Swing table that compares two Header objects field by field: a label, a
 * mismatch flag, the source value and the test value. The panel builds a JTable on a shared inner
 * model at construction, wraps it in a scroll pane, and sets each column's width to the wider of
 * its header text and a sample long value. Calling setData makes the model rebuild its rows from
 * the getters of both Headers, marking a row "FALSE" when their text forms differ. It then fires a
 * data-changed event so tables listening to the model redraw. Until setData is called, the model
 * holds two placeholder rows, and main opens the panel alone in a frame on the event dispatch
 * thread.
 */
package com.jaltelix.dzt.testware;

import com.jaltelix.dzt.framework.Header;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class TableRenderDemo extends JPanel{
	
	/**
	 * Gates console traces in initColumnSizes and in the model's setValueAt; the inner model reads
	 * this same field through its enclosing panel, so one switch turns on both.
	 */
	private boolean DEBUG = false;
	JTable table;
	/**
	 * Created during field initialization, after the JPanel super constructor and before the
	 * constructor body, so the model already exists when the constructor builds the table on it.
	 */
	MyTableModel tm = new MyTableModel () ;
	
	public TableRenderDemo (){
		// GridLayout(1, 0) means one row with any number of columns, so the single scroll pane
		// added below fills the whole panel.
		super(new GridLayout(1, 0));

      table = new JTable(tm);

      // This preferred viewport size feeds frame.pack(); with the JTable default row height of 16
      // pixels, 70 pixels shows about four rows at once and the rest scroll.
      table.setPreferredScrollableViewportSize(new Dimension(500, 70));
      // Stretches the table to the viewport height even with few rows, e.g. the two placeholder
      // rows take 32 of the 70 pixels and the table background still covers the rest.
      table.setFillsViewportHeight(true);

      //Add the scroll pane to this panel.
      JScrollPane scrollPane = new JScrollPane(table);     
     
      //Set up column sizes.
      initColumnSizes(table);
      
      // The scroll pane, not the bare table, becomes the panel's child; inside a JScrollPane the
      // table's header is placed in the column header area above the rows.
      add(scrollPane);
		
	}
	
	public void setData (Header source, Header test) {
		 
		// Replacing the model's rows fires a data-changed event, and the JTable the constructor
		// added listens to tm, so that table redraws with the new rows.
		tm.setData(source, test);
		table = new JTable(tm);
		 
		table.setPreferredScrollableViewportSize(new Dimension(500, 70));
		table.setFillsViewportHeight(true);
		 
		JScrollPane scrollPane = new JScrollPane (table);
		 
		initColumnSizes (table);
		
		
	}
	 /*
	  * This method picks good column sizes. If all column heads are wider than
   * the column's cells' contents, then you can just use column.sizeWidthToFit(). */
	 private void initColumnSizes(JTable table) {
        // The cast holds for tables built on MyTableModel, which is what both callers pass; the
        // model also supplies the sample widths in longValues.
        MyTableModel model = (MyTableModel)table.getModel();
        TableColumn column = null;
        Component comp = null;
        int headerWidth = 0;
        int cellWidth = 0;
        Object[] longValues = model.longValues;
        TableCellRenderer headerRenderer =
            table.getTableHeader().getDefaultRenderer();

        // The bound is fixed at 4, the number of entries in columnNames; a larger bound than the
        // model's column count would make getColumn throw.
        for (int i = 0; i < 4; i++) {
            column = table.getColumnModel().getColumn(i);

            // The header renderer lays out the column title with no table, unselected and
            // unfocused, and its preferred width is the pixel width the title needs.
            comp = headerRenderer.getTableCellRendererComponent(
                                 null, column.getHeaderValue(),
                                 false, false, 0, 0);
            headerWidth = comp.getPreferredSize().width;

            // The table's default renderer is chosen by the class that getColumnClass reads from
            // row 0; with the placeholder rows, columns 2 and 3 report Integer, so the number
            // renderer measures the Integer 20 there.
            comp = table.getDefaultRenderer(model.getColumnClass(i)).
            getTableCellRendererComponent(
            table, longValues[i],
            false, false, 0, i);
           
            cellWidth = comp.getPreferredSize().width;

            if (DEBUG) {
                System.out.println("Initializing width of column "
                                   + i + ". "
                                   + "headerWidth = " + headerWidth
                                   + "; cellWidth = " + cellWidth);
            }

            // The larger width wins, e.g. column 2 gets the width of "None of the above" if that
            // text is wider than the title "Source File".
            column.setPreferredWidth(Math.max(headerWidth, cellWidth));
        }
    }
	 
	 /*
     * Create a comboBox to represent a simple pull-down menu.  
     * This method specifies the use of a combo box as the editor.
     */
    public void setUpSportColumn(JTable table, TableColumn sportColumn) {

        //Set up the editor for the sport cells.
        JComboBox comboBox = new JComboBox();
        // These six choices are fixed; picking one hands the chosen String to the model's
        // setValueAt when editing stops.
        comboBox.addItem("Snowboarding");
        comboBox.addItem("Rowing");
        comboBox.addItem("Knitting");
        comboBox.addItem("Speed reading");
        comboBox.addItem("Pool");
        comboBox.addItem("None of the above");
        // DefaultCellEditor shows the combo box only while a cell of this column is being edited,
        // and the model's isCellEditable decides whether editing may start at all.
        sportColumn.setCellEditor(new DefaultCellEditor(comboBox));

        //Set up tool tips for the sport cells.
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        // One renderer instance draws every cell of the column, so the tool tip applies to each of
        // them and replaces the renderer the table would otherwise pick by column class.
        renderer.setToolTipText("Click for combo box");
        sportColumn.setCellRenderer(renderer);
    }


	/**
	 * Table model keeping rows in a two-dimensional Object array, four cells per row in the order
	 * of columnNames; as a non-static inner class it reaches the panel's DEBUG flag.
	 */
	class MyTableModel extends AbstractTableModel{
		private String[] columnNames = {"Param",
                "Equal",
                "Source File",
                "Test File"};
	
		/**
		 * Compares text forms: equal text yields the empty string, so the Equal cell stays blank,
		 * while different text yields "FALSE"; e.g. "256" against "512" gives "FALSE", "1" against
		 * "1" gives "".
		 */
		private String response (String sourceValue, String testValue){
			String retValue = "";
			
			// setData passes getter results joined with "", so a null result arrives as the text
			// "null" and the receiver of equals is never null on that path.
			if (!sourceValue.equals(testValue)){
				retValue = "FALSE";
			}
			return retValue;
		}
		
		/**
		 * Placeholder rows shown until setData runs; their Integer cells make columns 2 and 3
		 * report Integer as their column class.
		 */
		private Object[][] data = {{"Diel", "true", new Integer(1), new Integer(2)},
                {"Samples", "false", new Integer(256), new Integer(512)}};
                
                /**
                 * Builds a new array with one row per Header property in this fixed order; each
                 * getter result is joined with "", so every cell becomes a String and
                 * getColumnClass then reports String for all four columns. Both Headers must be
                 * non-null because their getters are called directly.
                 */
                public void setData (Header source, Header test){
                    data = new Object[][] { 
                            {"3dPasses", response(source.get3dPasses()+"",test.get3dPasses()+""), 
                             source.get3dPasses()+"", test.get3dPasses()+""}, 
                            {"AntConfigComponent", response(source.getAntennaConfigComponent()+"",test.getAntennaConfigComponent()+""),
                             source.getAntennaConfigComponent()+"", test.getAntennaConfigComponent()+""},  
                            {"Antenna Name", response(source.getAntennaName()+"",test.getAntennaName()+""),
                             source.getAntennaName()+"", test.getAntennaName()+""},  
                            {"Bits", response(source.getBitsPerSamp()+"",test.getBitsPerSamp()+""),
                             source.getBitsPerSamp()+"", test.getBitsPerSamp()+""},  
                            {"CoordX0",response(source.getCoordX0()+"",test.getCoordX0()+""),
                             source.getCoordX0()+"", test.getCoordX0()+""},  
                            {"CoordY0",response(source.getCoordY0()+"",test.getCoordY0()+""),
                             source.getCoordY0()+"", test.getCoordY0()+""},  
                            {"CoordX1", response(source.getCoordX1()+"",test.getCoordX1()+""),
                             source.getCoordX1()+"", test.getCoordX1()+""},  
                            {"CoordY1", response(source.getCoordY1()+"",test.getCoordY1()+""),
                             source.getCoordY1()+"", test.getCoordY1()+""},  
                            {"Date Created",response(source.getDateCreation()+"",test.getDateCreation()+""),
                             source.getDateCreation()+"", test.getDateCreation()+""},  
                            {"Date Modified",response(source.getDateModified()+"",test.getDateModified()+""),
                             source.getDateModified()+"", test.getDateModified()+""},  
                            {"Depth", response(source.getDepth()+"",test.getDepth()+""),
                             source.getDepth()+"", test.getDepth()+""},  
                            {"Diel", response(source.getDielConstant()+"",test.getDielConstant()+""),
                             source.getDielConstant()+"", test.getDielConstant()+""},  
                            {"DType",response(source.getDType()+"",test.getDType()+""),
                             source.getDType()+"", test.getDType()+""},  
                            {"Feet/Mark",response(source.getFeetPerMark()+"",test.getFeetPerMark()+""),
                             source.getFeetPerMark()+"", test.getFeetPerMark()+""},  
                            {"Gain Offset",response(source.getGainOffset()+"",test.getGainOffset()+""),
                             source.getGainOffset()+"", test.getGainOffset()+""},  
                            {"Gain Servo Level",response(source.getGainServoLevel()+"",test.getGainServoLevel()+""),
                             source.getGainServoLevel()+"", test.getGainServoLevel()+""},
                            {"Gain Size",response(source.getGainSize()+"",test.getGainSize()+""),
                             source.getGainSize()+"", test.getGainSize()+""},
                            {"Header Length",response(source.getHeaderLength()+"",test.getHeaderLength()+""),
                             source.getHeaderLength()+"", test.getHeaderLength()+""},
                            {"Header Tag",response(source.getHeaderTag()+"",test.getHeaderTag()+""),
                             source.getHeaderTag()+"", test.getHeaderTag()+""},
                            {"Line Number",response(source.getLineNumber()+"",test.getLineNumber()+""),
                             source.getLineNumber()+"", test.getLineNumber()+""},
                            {"Line Order",response(source.getLineOrder()+"",test.getLineOrder()+""),
                             source.getLineOrder()+"", test.getLineOrder()+""},
                            {"Meters/Mark",response(source.getMetersPerMark()+"",test.getMetersPerMark()+""),
                             source.getMetersPerMark()+"", test.getMetersPerMark()+""},
                            {"Note Offset",response(source.getNoteOffset()+"",test.getNoteOffset()+""),
                             source.getNoteOffset()+"", test.getNoteOffset()+""},
                            {"Notes",response(source.getNotes()+"",test.getNotes()+""),
                             source.getNotes()+"", test.getNotes()+""},
                            {"Note Size",response(source.getNoteSize()+"",test.getNoteSize()+""),
                             source.getNoteSize()+"", test.getNoteSize()+""},
                            {"Num Channels",response(source.getNumChannels()+"",test.getNumChannels()+""),
                             source.getNumChannels()+"", test.getNumChannels()+""},
                            {"Orig File Name",response(source.getOrigFileName()+"",test.getOrigFileName()+""),
                             source.getOrigFileName()+"", test.getOrigFileName()+""},
                            {"Process Offset",response(source.getProcessOffset()+"",test.getProcessOffset()+""),
                             source.getProcessOffset()+"", test.getProcessOffset()+""},
                            {"Process Size",response(source.getProcessSize()+"",test.getProcessSize()+""),
                             source.getProcessSize()+"", test.getProcessSize()+""},
                            {"Reserved",response(source.getReserved()+"",test.getReserved()+""),
                             source.getReserved()+"", test.getReserved()+""},
                            {"Samples/Scan",response(source.getSamplesPerScan()+"",test.getSamplesPerScan()+""),
                             source.getSamplesPerScan()+"", test.getSamplesPerScan()+""},
                            {"Scans/Foot",response(source.getScansPerFoot()+"",test.getScansPerFoot()+""),
                             source.getScansPerFoot()+"", test.getScansPerFoot()+""},
                            {"Scans/Meter",response(source.getScansPerMeter()+"",test.getScansPerMeter()+""),
                             source.getScansPerMeter()+"", test.getScansPerMeter()+""},
                            {"Scans/Second",response(source.getScansPerSecond()+"",test.getScansPerSecond()+""),
                             source.getScansPerSecond()+"", test.getScansPerSecond()+""},
                            {"Setup Config Num",response(source.getSetupConfigNumber()+"",test.getSetupConfigNumber()+""),
                             source.getSetupConfigNumber()+"", test.getSetupConfigNumber()+""},
                            {"Slice Type",response(source.getSliceType()+"",test.getSliceType()+""),
                             source.getSliceType()+"", test.getSliceType()+""},
                            {"Surface Percent",response(source.getSurfacePercent()+"",test.getSurfacePercent()+""),
                             source.getSurfacePercent()+"", test.getSurfacePercent()+""},
                            {"Surface by Range",response(source.getSurfacePercentByRange()+"",test.getSurfacePercentByRange()+""),
                             source.getSurfacePercentByRange()+"", test.getSurfacePercentByRange()+""},
                            {"Surface as Sample",response(source.getSurfaceSample()+"",test.getSurfaceSample()+""),
                             source.getSurfaceSample()+"", test.getSurfaceSample()+""},
                            {"Surface Time",response(source.getSurfaceTime()+"",test.getSurfaceTime()+""),
                             source.getSurfaceTime()+"", test.getSurfaceTime()+""},
                            {"Time Position",response(source.getTimePosition()+"",test.getTimePosition()+""),
                             source.getTimePosition()+"", test.getTimePosition()+""},
                            {"Time Range",response(source.getTimeRange()+"",test.getTimeRange()+""),
                             source.getTimeRange()+"", test.getTimeRange()+""},
                            {"Top",response(source.getTop()+"",test.getTop()+""),
                             source.getTop()+"", test.getTop()+""},
                            {"Zero Offset",response(source.getZeroOffset()+"",test.getZeroOffset()+""),
                             source.getZeroOffset()+"", test.getZeroOffset()+""}

                            
                        };
                    // A full data-changed event makes listening tables re-query the row count and
                    // every cell, which matters because the row count changes from the two
                    // placeholder rows.
                    fireTableDataChanged();
                }
		/**
		 * Sample widest values indexed by column number, read only by initColumnSizes to measure
		 * widths; they never appear as cells.
		 */
		public final Object[] longValues = {"Jane", "Kathy",
                "None of the above",
                new Integer(20), Boolean.TRUE};
			
		public int getColumnCount() {
			return columnNames.length;
		}

		/**
		 * Follows the current array: two rows before setData, one per listed property afterwards.
		 */
		public int getRowCount() {
			return data.length;
		}

		public String getColumnName(int col) {
	        return columnNames[col];
        }

		public Object getValueAt(int row, int col) {
			return data[row][col];
		}
		
		/*
	     * JTable uses this method to determine the default renderer/
	     * editor for each cell.
	     */
	    public Class getColumnClass(int c) {
	        // Only row 0 is examined, so every row of a column is taken to share its type; e.g.
	        // the placeholder row gives String, String, Integer, Integer, and JTable then uses its
	        // right-aligned number renderer and number editor for the last two columns.
	        return getValueAt(0, c).getClass();
	    }

	    /*
	     * Don't need to implement this method unless your table's
	     * editable.
	     */
	    public boolean isCellEditable(int row, int col) {
	        //Note that the data/cell address is constant,
	        //no matter where the cell appears onscreen.
	        if (col < 2) {
	            // Columns 0 and 1, the label and the comparison flag, are read-only; only the
	            // source and test value columns accept edits.
	            return false;
	        } else {
	            return true;
	        }
	    }

	    /*
	     * Don't need to implement this method unless your table's
	     * data can change.
	     */
	    public void setValueAt(Object value, int row, int col) {
	        // value.getClass() is evaluated only inside this traced branch.
	        if (DEBUG) {
	            System.out.println("Setting value at " + row + "," + col
	                               + " to " + value
	                               + " (an instance of "
	                               + value.getClass() + ")");
	        }

	        // Writes into the model's array only; a later setData replaces the whole array and
	        // drops such edits.
	        data[row][col] = value;
	        // Notifies listeners of one changed cell, so the table repaints just that cell instead
	        // of reloading all rows.
	        fireTableCellUpdated(row, col);

	        if (DEBUG) {
	            System.out.println("New value of data:");
	            printDebugData();
	        }
	    }

	    /**
	     * Prints each row's cells on one line, indexed from 0, then a separator line, reading the
	     * array directly rather than through getValueAt.
	     */
	    private void printDebugData() {
	        int numRows = getRowCount();
	        int numCols = getColumnCount();

	        // Bounds come from getRowCount and getColumnCount, so the dump follows whichever array
	        // setData last installed.
	        for (int i=0; i < numRows; i++) {
	            System.out.print("    row " + i + ":");
	            for (int j=0; j < numCols; j++) {
	                System.out.print("  " + data[i][j]);
	            }
	            System.out.println();
	        }
	        System.out.println("--------------------------");
	    }		
	}
    
   
	/**
	 * Builds and shows the window; it touches Swing components, so main runs it on the event
	 * dispatch thread.
	 */
	private static void createAndShowGUI () {
		 //Create and set up the window.
	     JFrame frame = new JFrame("TableRenderDemo");
	     // Closing the window ends the whole JVM.
	     frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	
	     //Create and set up the content pane.
	     TableRenderDemo newContentPane = new TableRenderDemo();
	     newContentPane.setOpaque(true); //content panes must be opaque
	     frame.setContentPane(newContentPane);
	
	     //Display the window.
	     frame.pack();
	     // pack just above sized the frame from the preferred sizes, including the 500 by 70
	     // viewport; setData is never called here, so the window shows the two placeholder rows.
	     frame.setVisible(true);
	
	 }	
	
	/**
	 * Hands GUI creation to the event dispatch thread instead of building components on the main
	 * thread.
	 */
	public static void main (String args[]){
		//Schedule a job for the event dispatch thread:
		//creating and showing this application's GUI.
		
		SwingUtilities.invokeLater(new Runnable() {
			// Runs later on the event dispatch thread, possibly after main has already returned.
			public void run() {
				createAndShowGUI();
			}
		});
	}
}
