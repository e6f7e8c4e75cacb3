package com.jaltelix.dzt.curves;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;

import org.junit.Test;

/**
 * Bezier points, normals, offsets and lengths; open and closed node paths.
 */
public class CurvesTest {

	private static final Point2D.Double[] P = { new Point2D.Double(0, 0), new Point2D.Double(1, 0),
			new Point2D.Double(2, 1), new Point2D.Double(3, 3) };

	@Test
	public void bezierPointsNormalsOffsetsAndLengths() {
		assertEquals(new Point2D.Double(0, 0), CubicBezier.xyBezier(P, 0));
		assertEquals(new Point2D.Double(3, 3), CubicBezier.xyBezier(P, 1));
		assertEquals(CubicBezier.xyBezier(P, 0.5).y, CubicBezier.compBezier(new double[] { 0, 0, 1, 3 }, 0.5), 1e-12);
		// The slope at t=0 is 3*(P1-P0) = (3,0), whose normal is (0,-1).
		assertEquals(new Point2D.Double(3, 0), CubicBezier.xyBezierSlope(P, 0));
		assertEquals(new Point2D.Double(0, -1), CubicBezier.xyBezierNormal(P, 0));

		Point2D.Double[][] path = CubicBezier.xyBezierPathAndOffset(P, 4, 2.0);
		assertEquals(5, path.length);
		for (Point2D.Double[] p : path) {
			assertEquals(1, p[1].distance(0, 0), 1e-9);
			assertEquals(p[0].x + 2 * p[1].x, p[2].x, 1e-9);
			assertEquals(p[0].y - 2 * p[1].y, p[3].y, 1e-9);
		}
		Point2D.Double[][] line = { { new Point2D.Double(0, 0) }, { new Point2D.Double(3, 0) }, { new Point2D.Double(3, 4) } };
		assertArrayEquals(new double[] { 7, 3, 7 }, CubicBezier.lengthPath(line, true), 1e-12);
		assertArrayEquals(new double[] { 7, 3, 4 }, CubicBezier.lengthPath(line, false), 1e-12);
		assertEquals(3, CubicBezier.xyBezierPathAndNormal(P, 2).length);
	}

	@Test
	public void openAndClosedNodePaths() {
		// Open path: the end handles point along the first and last legs.
		NodePath open = new NodePath(new Node(0, 0));
		open.addNode(new Node(100, 0));
		open.addNode(new Node(200, 100));
		open.setCurvature(0.5);
		Point2D.Double[] first = open.getControlPoints(0);
		assertEquals(new Point2D.Double(0, 0), first[0]);
		assertEquals(new Point2D.Double(50, 0), first[1]);
		assertEquals(new Point2D.Double(100, 0), first[3]);
		// The middle node's handles lie on one line through it, along the mean of its two legs.
		Point2D.Double out = open.getNode(1).P1();
		assertEquals(0, (first[3].x - first[2].x) * (out.y - first[3].y) - (first[3].y - first[2].y) * (out.x - first[3].x), 1e-6);
		assertTrue(first[2].x < 100 && first[2].y < 0 && out.x > 100 && out.y > 0);
		assertNull(open.getControlPoints(2)[0]);

		open.setNode(1, new Node(100, 50));
		assertEquals(new Point2D.Double(100, 50), open.getNode(1).P0());
		open.setNode(7, new Node(1, 1));
		open.removeNode(2);
		assertEquals(2, open.getSize());

		// Closed loop: a last node on the first joins the ends smoothly.
		NodePath loop = new NodePath(new Node(0, 1000));
		loop.addNode(new Node(1000, 0));
		loop.addNode(new Node(0, -1000));
		loop.addNode(new Node(-1000, 0));
		loop.addNode(new Node(0, 1000));
		loop.setCurvature(0.39);
		assertEquals(new Point2D.Double(551.5432893255071, 1000), loop.getNode(0).P1());
		assertEquals(new Point2D.Double(-551.5432893255071, 1000), loop.getNode(4).P2());
		assertTrue(loop.getNode(0).equals(loop.getNode(4)));
		assertEquals(1414.2135, loop.getNode(0).distanceLine(loop.getNode(1)), 1e-4);
		loop.clear();
		assertEquals(0, loop.getSize());

		// A loop of two points turns back at each: the handles stay on the nodes.
		NodePath back = new NodePath(new Node(0, 0));
		back.addNode(new Node(100, 0));
		back.addNode(new Node(0, 0));
		back.setCurvature(0.5);
		assertArrayEquals(new Point2D.Double[] { new Point2D.Double(0, 0), new Point2D.Double(0, 0), new Point2D.Double(100, 0),
				new Point2D.Double(100, 0) }, back.getControlPoints(0));
	}
}
