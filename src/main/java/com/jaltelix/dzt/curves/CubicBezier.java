package com.jaltelix.dzt.curves;

import java.awt.geom.Point2D;

public class CubicBezier {

	/**
	 * Row k holds the coefficients of control point k's weight in powers of t: (1-t)^3, 3t(1-t)^2,
	 * 3t^2(1-t) and t^3. At t=0 only point 0 counts and at t=1 only point 3, so the curve passes
	 * through both.
	 */
	private final static Short LOCATION[][] = {{1,-3,3,-1},
		{0,3,-6,3},
		{0,0,3,-3},
		{0,0,0,1}};

	/**
	 * Each row is the derivative of the matching LOCATION row. For example, d/dt of 1-3t+3t^2-t^3
	 * is -3+6t-3t^2.
	 */
	private final static Short SLOPE[][] = {{-3,6,-3},
		{3,-12,9},
		{0,6,-9},
		{0,0,3}};

	// If t is between 0 and 1 then the value is between in the curve region between the start and the end
	protected static double vectXYZpart(double xyzComp, int ptNum, double t) {
		// A t outside 0..1 extrapolates beyond the end points.
		return (xyzComp * (LOCATION[ptNum][0] + LOCATION[ptNum][1]*t + LOCATION[ptNum][2]*t*t + LOCATION[ptNum][3]*t*t*t));
	}
	protected static double slopeXYZpart(double xyzComp, int ptNum, double t) {
		return (xyzComp * (SLOPE[ptNum][0] + SLOPE[ptNum][1]*t + SLOPE[ptNum][2]*t*t));
	}

	public static double compBezier(double ctrlPtsXYorZ[], double t){
		return (vectXYZpart(ctrlPtsXYorZ[0], 0, t) + vectXYZpart(ctrlPtsXYorZ[1], 1, t) + vectXYZpart(ctrlPtsXYorZ[2], 2, t) + vectXYZpart(ctrlPtsXYorZ[3], 3, t));
	}

	public static Point2D.Double xyBezier(Point2D.Double ctrlPts[], double t){
		return (new Point2D.Double(
				(vectXYZpart(ctrlPts[0].getX(), 0, t) + vectXYZpart(ctrlPts[1].getX(), 1, t) + vectXYZpart(ctrlPts[2].getX(), 2, t) + vectXYZpart(ctrlPts[3].getX(), 3, t)), 
				(vectXYZpart(ctrlPts[0].getY(), 0, t) + vectXYZpart(ctrlPts[1].getY(), 1, t) + vectXYZpart(ctrlPts[2].getY(), 2, t) + vectXYZpart(ctrlPts[3].getY(), 3, t))));
	}
	
	public static Point2D.Double xyBezierSlope(Point2D.Double ctrlPts[], double t){
		return (new Point2D.Double(
				(slopeXYZpart(ctrlPts[0].getX(), 0, t) + slopeXYZpart(ctrlPts[1].getX(), 1, t) + slopeXYZpart(ctrlPts[2].getX(), 2, t) + slopeXYZpart(ctrlPts[3].getX(), 3, t)), 
				(slopeXYZpart(ctrlPts[0].getY(), 0, t) + slopeXYZpart(ctrlPts[1].getY(), 1, t) + slopeXYZpart(ctrlPts[2].getY(), 2, t) + slopeXYZpart(ctrlPts[3].getY(), 3, t))));
	}
	
	public static Point2D.Double xyBezierNormal(Point2D.Double ctrlPts[], double t){
		Point2D.Double slope = xyBezierSlope(ctrlPts, t);
		// The normal is the tangent (dx,dy) turned a quarter turn to (dy,-dx) and scaled to length
		// 1. A slope of (3,4) gives (0.8,-0.6). A zero slope gives NaN components.
		double unit = Math.sqrt( Math.pow(slope.getX(),2) + Math.pow(slope.getY(),2) );
		double rise = ((-1.0) * slope.getX()) / unit;
		double run = (slope.getY()) / unit;
		slope.y = rise;
		slope.x = run;
		return (slope);	
	}
	
	/** Returns a Point2D[][] path for a given cubic bezier curve.
	 * 
	 * @param ctrlPts
	 * @param segments
	 * @return a separate Point2D element for the x,y place on the path and an
	 * element for the normal vector. The normal has a magnitude of 1 and a direction
	 * that is perpendicular to the curve at that point.
	 */
	public static Point2D.Double[][] xyBezierPathAndNormal(Point2D.Double ctrlPts[], int segments){
		// Returns segments+1 samples. With 10 segments, t = 0, 0.1, ..., 1.0. Segments must be
		// above 0, otherwise t becomes NaN.
		Point2D.Double[][] path = new Point2D.Double[segments+1][2];
		double t;
		double step = 1.0/segments;
		for(int i=0; i<=segments; i++){
			t = i*step;
			path[i][0] = xyBezier(ctrlPts, t);
			path[i][1] = xyBezierNormal(ctrlPts, t);
		}
		return path;
	}
	
	/** Returns a Point2D[][] path for a given cubic bezier curve.
	 * 
	 * @param ctrlPts
	 * @param segments
	 * @param offset - positive values offset to the left side of slope, negative to the right.
	 * @return Array contains for each segment the point on the path, the normal vector,
	 * a point at the distance of offset on the left side, a point at the distance of offset on
	 * the right side.
	 */
	public static Point2D.Double[][] xyBezierPathAndOffset(Point2D.Double ctrlPts[], int segments, double offset){
		Point2D.Double[][] path = new Point2D.Double[segments+1][4];
		double t;
		double step = 1.0/segments;
		for(int i=0; i<=segments; i++){
			t = i*step;
			path[i][0] = xyBezier(ctrlPts, t);
			path[i][1] = xyBezierNormal(ctrlPts, t);
			path[i][2] = new Point2D.Double(0.0, 0.0);
			// Column 2 is the point plus offset times the normal, and column 3 is the point minus
			// it.
			path[i][2].x = path[i][0].x + (offset*path[i][1].x);
			path[i][2].y = path[i][0].y + (offset*path[i][1].y);
			path[i][3] = new Point2D.Double(0.0, 0.0);
			path[i][3].x = path[i][0].x - (offset*path[i][1].x);
			path[i][3].y = path[i][0].y - (offset*path[i][1].y);
		}
		return path;
	}
	
	/** 
	 * @param Point2D.Double[][] path
	 * @param boolean runningTotal, if true each element equals the length of
	 * the previous elements plus the length of itself. 
	 * @return an array of doubles that lists the length of the path up to each point along the way.
	 */
	public static double[] lengthPath(Point2D.Double[][] path, boolean runningTotal){
		// Only column 0 is measured. deltas[0] serves as the accumulator and ends as the total
		// length. For points 3 then 4 apart, a running total gives {7,3,7} and per-segment gives
		// {7,3,4}.
		double[] deltas = new double[path.length];
		double temp = 0;
		int rt = 0;
		if (runningTotal == true){
			rt = 1;
		}
		for( int i=1; i<path.length; i++){
			temp = path[i][0].distance(path[i-1][0]);
			deltas[i] = (rt*deltas[0]) + temp;
			deltas[0] = deltas[0] + temp;
		}
		return (deltas);
	}
	
	
	/**
	 * Demo that prints each sample's share of 201 scans by arc length, plus the point, the normal
	 * and a point 100 units along the normal.
	 */
	public static void main(String[] args) {
		Point2D.Double P[] = new Point2D.Double[4];
		
		P[0] = new Point2D.Double(0.0, 600.0);
		P[1] = new Point2D.Double(63.0, 600.0);
		P[2] = new Point2D.Double(191.0, 400.0);
		P[3] = new Point2D.Double(255.0, 400.0);
				
		int density = 10;
		
		//Adjust scans to reduce or increase data in each tubular/layer output
		int scans = 201;

		Point2D.Double[][] path = CubicBezier.xyBezierPathAndOffset(P, density, 2.0);
		double[] length = CubicBezier.lengthPath(path, true);

		System.out.println(length[0] + "");
		for (int i=0; i<path.length; i++) {
			System.out.println(i + " " + 
					Math.round(scans*length[i]/length[0]) + ", " +
					(Math.round(100*path[i][0].x)/100.0) + ", " +
					(Math.round(100*path[i][0].y)/100.0) + ", " +
					(Math.round(1000*path[i][1].x)/1000.0) + ", " +
					(Math.round(1000*path[i][1].y)/1000.0) + ", " + 
					(Math.round(100*(path[i][0].x + (100*path[i][1].x)))/100.0) + ", " +
					(Math.round(100*(path[i][0].y + (100*path[i][1].y)))/100.0 ) );
		}
		System.out.println(Math.round(100*length[0])/100.0 + "");
	}

}
