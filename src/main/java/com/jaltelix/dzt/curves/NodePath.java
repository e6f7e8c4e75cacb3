/*
 * Holds an ordered list of Nodes as a spline and turns each adjacent pair into the four control
 * points of a cubic Bezier segment for CubicBezier to sample. Each change re-runs Node.updateNode
 * on the affected nodes so their handles follow their neighbours. When the first and last
 * positions match, the list is treated as a closed loop.
 */
package com.jaltelix.dzt.curves;

import java.awt.geom.Point2D;
import java.util.LinkedList;

public class NodePath {
	
	private LinkedList<Node> nodes = new LinkedList<Node>();
	/**
	 * Sets handle length as a fraction of the distance to each neighbour.
	 */
	private double curvature = 0.3334; // acceptable range 0-1
	private static final int ALL = 1;
	private static final int PREV = 0;
	
	
	// -------------- Constructors --------------------------------------------
	public NodePath(){
	}
	
	public NodePath(Node firstNode){
		this();
		addNode(firstNode);
	}
	
	
	// -------------- Public Methods ------------------------------------------
	public void setCurvature(double between0and1){
		this.curvature = between0and1;
		updateNodes(ALL);
	}
	
	public void setNode(int index, Node newNode){
		// An out-of-range index is ignored, but the handles are still recomputed.
		if (index < nodes.size()) {
			nodes.set(index, newNode);
		}
		updateNodes(ALL);
	}
	
	public void addNode(Node aNode){
		nodes.add(aNode);
		// With two nodes nothing runs here, so the handles sit on the node points and the segment
		// is straight; from three on, only the new node's predecessor and the ends are redone.
		if(nodes.size() > 2){
			updateNodes(PREV);
		}
	}
	
	public void removeNode(int index){
		nodes.remove(index);
		updateNodes(ALL);
	}

	public void clear(){
		nodes.clear();
	}
	
	public Node getNode(int index){
		return nodes.get(index);
	}
	
	public int getSize(){
		return nodes.size();
	}
	
	/**
	 * 
	 * @param ALLorPREV = NodePath.ALL or NodePath.PREV
	 */
	private void updateNodes(int ALLorPREV){
		int start = 1;
		int length = nodes.size();
		
		if( length > 2 ) {
			if (ALLorPREV == PREV) {
				// With five nodes, for example, start is 3, so the loop updates node 3 alone, the
				// one that just gained a next neighbour.
				start = length - 2;
			} 
			for( int i = start; i < length-1; i++){
				nodes.get(i).updateNode( nodes.get(i-1), nodes.get(i+1), curvature);				
			}
			//handle x[0] for start and end node, that are the same location but have different control points. 
			if ( nodes.get(0).equals( nodes.get(length-1) ) ) {
				nodes.get(0).updateNode( nodes.get(length-2), nodes.get(1), curvature);
				nodes.get(length-1).updateNode( nodes.get(length-2), nodes.get(1), curvature);
			}
		}
		//if not a node circuit, update first and last nodes.
		if( (length > 1) && (! nodes.get(0).equals( nodes.get(length-1) )) ){
			// Open ends pass themselves as the missing neighbour. That zero-length leg yields a
			// zero unit vector and zero distance, so the outward handle stays on the node and the
			// inward one points along the single leg.
			nodes.get(0).updateNode( nodes.get(0), nodes.get(1), curvature);
			nodes.get(length-1).updateNode( nodes.get(length-2), nodes.get(length-1), curvature);
		}
	}
	
	
	/** Input nodes must be in proper order relative to direction of travel for expected results.
	 * @param startNode, starts with 0.
	 */
	public Point2D.Double[] getControlPoints(int startNode){
		Point2D.Double[] P = new Point2D.Double[4];
		int length = nodes.size();

		// A start at or past the last node, or a path of fewer than two nodes, returns an array of
		// four nulls.
		if( (length > 1) && (startNode < (length - 1)) ) { 
		
		P[0] = nodes.get(startNode).P0();
		// The forward handle of this node and the backward handle of the next node form the middle
		// points.
		P[1] = nodes.get(startNode).P1();
		P[2] = nodes.get(startNode+1).P2();
		P[3] = nodes.get(startNode+1).P3();
		
		}
		
		return P;
	}
	
	// -------------- main method ---------------------------------------------
	public static void main(String[] args) {
		Node node0 = new Node(0, 1000);
		Node node1 = new Node(1000, 0);
		Node node2 = new Node(0, -1000);
		Node node3 = new Node(-1000, 0);
		Node node4 = new Node(0, 1000);
		
		NodePath np = new NodePath(node0);
		System.out.println("node1 added " + np.getSize());
		System.out.println("1) " + node0.toString());
		System.out.println("2) " + node1.toString());
		System.out.println("3) " + node2.toString());
		System.out.println("4) " + node3.toString());
		
		np.addNode(node1);
		System.out.println("node2 added" + np.getSize());
		System.out.println("1) " + node0.toString());
		System.out.println("2) " + node1.toString());
		System.out.println("3) " + node2.toString());
		System.out.println("4) " + node3.toString());
		
		np.addNode(node2);
		System.out.println("node3 added" + np.getSize());
		System.out.println("1) " + node0.toString());
		System.out.println("2) " + node1.toString());
		System.out.println("3) " + node2.toString());
		System.out.println("4) " + node3.toString());
		
		np.addNode(node3);
		System.out.println("node3 added" + np.getSize());
		System.out.println("1) " + node0.toString());
		System.out.println("2) " + node1.toString());
		System.out.println("3) " + node2.toString());
		System.out.println("4) " + node3.toString());
		
		// node4 repeats node0's position, so this add closes the loop and both seam nodes get loop
		// handles.
		np.addNode(node4);
		System.out.println("node3 added" + np.getSize());
		System.out.println("1) " + node0.toString());
		System.out.println("2) " + node1.toString());
		System.out.println("3) " + node2.toString());
		System.out.println("4) " + node3.toString());
		System.out.println("5) " + node4.toString());

		
		np.setCurvature(0.39);
		
		System.out.println("curvature changed");
		System.out.println("1) " + node0.toString());
		System.out.println("2) " + node1.toString());
		System.out.println("3) " + node2.toString());
		System.out.println("4) " + node3.toString());
		System.out.println("5) " + node4.toString());
		
		
		
		Point2D.Double[] p;
		Point2D.Double[][] path;
		double[] length;
		//iterate through segments
		for (int seg=0; seg<np.getSize()-1; seg++) {
			p = np.getControlPoints(seg);
			System.out.println("Segment: " + seg + "{ ");
			path = CubicBezier.xyBezierPathAndOffset(p, 10, -2.0);
			length = CubicBezier.lengthPath(path, true);
			for (int i=0; i<path.length; i++) {
				// The second column is the percentage of the segment covered, since lengthPath
				// puts the total length in element 0.
				System.out.println(	i + ", " + 
						(Math.round(100*length[i]/length[0])) + ", " +
						(Math.round(100*path[i][0].x)/100.0) + ", " + 
						(Math.round(100*path[i][0].y)/100.0) + ", " + 
						(Math.round(1000*path[i][1].x)/1000.0) + ", " + 
						(Math.round(1000*path[i][1].y)/1000.0) + ", " + 
						(Math.round(100*path[i][2].x)/100.0) + ", " + 
						(Math.round(100*path[i][2].y)/100.0) + ", " +  
						(Math.round(100*(path[i][0].x + (2.0*path[i][1].x)))/100.0) + ", " + 
						(Math.round(100*(path[i][0].y + (2.0*path[i][1].y)))/100.0) );
			}
			System.out.println("");
		}
		
	
	}
}
