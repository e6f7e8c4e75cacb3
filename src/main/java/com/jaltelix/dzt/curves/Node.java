package com.jaltelix.dzt.curves;

import java.awt.geom.Point2D;

/**
 * Index 1 holds the node point, 0 the incoming handle and 2 the outgoing handle. The constructor
 * puts all three on the point, so the handles stay collapsed until updateNode runs.
 */
public class Node {

	/**
	 * Node is meant to be used in conjunction with draw a cubic bezier
	 * spline using NodePath.getControlPoints.  
	 * ctrlPtsX/Y[1] represent the node point. [0] represent the point before it and [2] represent
	 * the point ahead it. The [0] and [2] points are used to define the slope of the line.
	 */
	private double[] x = new double[3];
	private double[] y = new double[3];
	
	// --------------  Constructor --------------------------------------
	public Node(double x, double y) {
		for (int i=0; i<3; i++) {
			this.x[i] = x;
			this.y[i] = y;
		}
	}

	// --------------  Private Methods --------------------------------
	private double[] delta(Node node) {
		double deltaVals[] = {(node.x[1] - this.x[1]), (node.y[1] - this.y[1])};
		return deltaVals;
	}
	
	
	public double distanceLine(Node node) {
		double[] delta = delta(node);	
		return (distanceLine(delta));
	}
	
	private static double distanceLine(double[] deltas) {
		return  (Math.sqrt( (deltas[0]*deltas[0]) + (deltas[1]*deltas[1])) ) ;					
	}
	
	private static double[] slopeVect(double[] deltas) {
		return (slopeVect(deltas, distanceLine(deltas)));
	}
	
	private static double[] slopeVect(double[] deltas, double distance) {
		double[] slope = {0.0, 0.0};
		// Coincident nodes give a zero vector instead of dividing by zero.
		if (distance > 0.0) {
			slope[0] = deltas[0]/distance;
			slope[1] = deltas[1]/distance;
		}
		return slope;	
	}
	
	// -------------- Public Methods ------------------------------------
	
	/** Callers are required to maintain integrity of points,
	 * nodes must be input in backwards order for there to be a reverse direction.
	 * Ending nodes must have values equaling the first node.
	 * @param prevNode  
	 * @param nextNode
	 * @param curvature - acceptable range 0-1
	 */
	public void updateNode(Node prevNode, Node nextNode, double curvature){
		//get vectors to next and previous points
		double[] deltaPrev = prevNode.delta(this);
		double[] deltaNext = this.delta(nextNode);

		// get distances to get unit vectors
		double distPrev = distanceLine(deltaPrev);
		double distNext = distanceLine(deltaNext);
				
		//get unit vectors
		double[] slopePrev = slopeVect(deltaPrev, distPrev);
		double[] slopeNext = slopeVect(deltaNext, distNext);
		
		//add two vectors
		double slopeX = (slopePrev[0] + slopeNext[0])/2.0;
		double slopeY = (slopePrev[1] + slopeNext[1])/2.0;
		
		//normalize slope vector; where the legs cancel, the handles stay on the node
		double factor = (slopeX == 0 && slopeY == 0) ? 0 : 1.0/(Math.sqrt( slopeX*slopeX + slopeY*slopeY ));
		
		//change [0] and [2]
		this.x[0] = this.x[1] - (slopeX*distPrev*factor*curvature);
		this.y[0] = this.y[1] - (slopeY*distPrev*factor*curvature);
		this.x[2] = this.x[1] + (slopeX*distNext*factor*curvature);
		this.y[2] = this.y[1] + (slopeY*distNext*factor*curvature);
	}

	@Override
	public String toString(){
		return (" CPprev: " + x[0] + "," + y[0] + " CPnode: " + x[1] + "," + y[1] + " CPnext: " + x[2] + "," + y[2] );
	}
	
	/**
	 * P0 and P3 both return the node point. P1 is the outgoing handle used when this node starts a
	 * segment, and P2 is the incoming handle used when it ends one.
	 */
	public Point2D.Double P0(){
		return ( new Point2D.Double( x[1], y[1]) );
	}
	
	public Point2D.Double P1(){
		return ( new Point2D.Double( x[2], y[2]) );
	}
	
	public Point2D.Double P2(){
		return ( new Point2D.Double( x[0], y[0]) );
	}

	public Point2D.Double P3(){
		return ( new Point2D.Double( x[1], y[1]) );
	}
	
	/**
	 * Compares only the node points and ignores the handles. This overloads Object.equals rather
	 * than overriding it, so collections do not call it.
	 */
	public boolean equals(Node aNode){
		if( (this.x[1] == aNode.x[1])&&(this.y[1] == aNode.y[1])){
			return true;
		}
		return false;
	}

}
