/*
 * Reads an XML project file into a few scalar settings and an ordered list of target points, and
 * serves them through getters. The constructor walks GlobalProperties, DataCollection and
 * TargetWayPt elements in that order. Each matched element overwrites the values from the previous
 * one. Each waypoint goes through addReplaceTarget, so targets stay sorted by x with one point per
 * x. Any parse or lookup failure is printed and caught; dielectric is then reset to 0, and the
 * other fields keep whatever was read before the failure.
 */
package com.jaltelix.dzt.framework;

import com.jaltelix.dzt.accessories.Performance;

import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DzxTargets {
	private double dielectric;
	private double baseGain;
	private double baseGainAdj;
	private int trOffset;
	private String softwareVersion;

	public double getAutoDielectric() {
		return dielectric;
	}

	public double getBaseGain() {
		// Returns the stored gain with its sign flipped, so a stored 12.5 reads as -12.5;
		// getGainAdj returns its value unchanged.
		return -baseGain;
	}

	public double getOffset() {
		// Stored as an integer in thousandths and negated on the way out: a stored 250 gives
		// -0.25.
		return -trOffset / 1000.0;
	}

	public String getSoftwareVersion() {
		return softwareVersion;
	}

	/**
	 * Kept sorted ascending by x, with no two points sharing an x; the constructor only adds to it
	 * through addReplaceTarget.
	 */
	private ArrayList<Point> targets = new ArrayList<Point>();

	/**
	 * Scans the whole list. An equal x updates that point's y in place and stops with insertAt set
	 * to -1. Otherwise insertAt ends one past the last point with a smaller x. With x values [0,
	 * 116, 400], adding 399 gives insertAt 2 and [0, 116, 399, 400]; adding 400 again only changes
	 * y. An empty list inserts at 0.
	 */
	public void addReplaceTarget(int scanX, int sampleY) {
		Point pt = new Point(scanX, sampleY);
		int insertAt = 0;
		for (int i = 0; i < targets.size(); i++) {
			if (pt.x == targets.get(i).x) {
				insertAt = -1;
				targets.get(i).y = sampleY;
				break;
			} else if (pt.x > targets.get(i).x) {
				insertAt = i + 1;
			}
		}
		if (insertAt >= 0) {
			targets.add(insertAt, pt);
		}
	}

	public Point getTarget(int index) {
		// Returns the stored Point itself, so a later replace of the same x shows through it, and
		// changes made to it alter the list.
		return (targets.get(index));
	}

	public int size() {
		return (targets.size());
	}

	/**
	 * Any exception during the parse, including a missing child element or non-numeric text, jumps
	 * to the catch below and stops further reading.
	 */
	public DzxTargets(String filePath) {

		trOffset = 0;
		baseGain = 0;
		dielectric = 0;

		try {
			File file = new File(filePath);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities from the parsed file
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(file);
			// Merges adjacent text nodes so that each value element's first child holds its whole
			// text, which the reads below rely on.
			doc.getDocumentElement().normalize();
			System.out.println("Root element " + doc.getDocumentElement().getNodeName());

			NodeList nodeLst = doc.getElementsByTagName("GlobalProperties");
			System.out.println("GlobalProperties");

			for (int s = 0; s < nodeLst.getLength(); s++) {
				Node fstNode = nodeLst.item(s);
				if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
					Element fstElmnt = (Element) fstNode;
					NodeList fstNmElmntLst = fstElmnt.getElementsByTagName("dielectric");
					// Only the first dielectric under each GlobalProperties is read; if none
					// exists, item(0) is null and the next line throws.
					Element fstNmElmnt = (Element) fstNmElmntLst.item(0);
					NodeList fstNm = fstNmElmnt.getChildNodes();
					dielectric = Double.parseDouble(fstNm.item(0).getNodeValue());
					System.out.println("Dielectric: " + dielectric);
				}
			} // end for loop
			// Each DataCollection is read for softwareVersion, BaseGain, BaseGainAdj and TrOffset
			// in that order, so a missing later tag leaves the earlier values already set.
			nodeLst = doc.getElementsByTagName("DataCollection");

			for (int s = 0; s < nodeLst.getLength(); s++) {

				Node fstNode = nodeLst.item(s);

				if (fstNode.getNodeType() == Node.ELEMENT_NODE) {

					Element fstElmnt = (Element) fstNode;
					NodeList fstNmElmntLst = fstElmnt.getElementsByTagName("softwareVersion");
					Element fstNmElmnt = (Element) fstNmElmntLst.item(0);
					NodeList fstNm = fstNmElmnt.getChildNodes();
					softwareVersion = fstNm.item(0).getNodeValue();
					System.out.println("  UI Version: " + softwareVersion);

					fstNmElmntLst = fstElmnt.getElementsByTagName("BaseGain");
					fstNmElmnt = (Element) fstNmElmntLst.item(0);
					fstNm = fstNmElmnt.getChildNodes();
					baseGain = Double.parseDouble(fstNm.item(0).getNodeValue());
					System.out.println("  BaseGain: " + baseGain);

					fstNmElmntLst = fstElmnt.getElementsByTagName("BaseGainAdj");
					fstNmElmnt = (Element) fstNmElmntLst.item(0);
					fstNm = fstNmElmnt.getChildNodes();
					baseGainAdj = Double.parseDouble(fstNm.item(0).getNodeValue());
					System.out.println("  BaseGainAdj: " + baseGainAdj);

					fstNmElmntLst = fstElmnt.getElementsByTagName("TrOffset");
					fstNmElmnt = (Element) fstNmElmntLst.item(0);
					fstNm = fstNmElmnt.getChildNodes();
					// Parsed as an integer, so text such as 250.0 throws here and trOffset keeps
					// its previous value.
					trOffset = Integer.parseInt(fstNm.item(0).getNodeValue());
					System.out.println("  TrOffset: " + trOffset);

				}

			} // end for loop
			nodeLst = doc.getElementsByTagName("TargetWayPt");
			System.out.println("Targets");

			for (int s = 0; s < nodeLst.getLength(); s++) {

				Node fstNode = nodeLst.item(s);

				if (fstNode.getNodeType() == Node.ELEMENT_NODE) {

					Element fstElmnt = (Element) fstNode;
					NodeList fstNmElmntLst = fstElmnt.getElementsByTagName("scanSampChanProp");
					Element fstNmElmnt = (Element) fstNmElmntLst.item(0);
					NodeList fstNm = fstNmElmnt.getChildNodes();
					// Text is expected as scan,sample: "120,45" becomes x 120 and y 45, and any
					// field after the second comma is ignored.
					String targXY[] = fstNm.item(0).getNodeValue().split(",");
					addReplaceTarget(Integer.parseInt(targXY[0]), Integer.parseInt(targXY[1]));
				}

			} // end for loop

		} catch (Exception e) {
			e.printStackTrace();
			// Zeroing dielectric marks the failed load; baseGain, trOffset, softwareVersion and
			// targets keep whatever was set before the exception.
			dielectric = 0;
		}

	}

	/**
	 * Demo run: parses one fixed local file, then feeds repeated and random points to show that
	 * duplicates replace rather than append and that the printed list comes out in ascending x.
	 */
	public static void main(String[] argv) {
		Performance.initNanoTimeVals();
		DzxTargets dzx = new DzxTargets("E:\\MiniSIR_Data\\Proj_6\\File____010.dzx");
		Performance.printlnMetric("File Parsing Took");

		// Repeats of 400, 399, 116, 0 and 700 update y instead of adding entries, so these
		// fourteen calls add at most five new x values.
		dzx.addReplaceTarget(400, 95);
		dzx.addReplaceTarget(399, 95);
		dzx.addReplaceTarget(116, 95);
		dzx.addReplaceTarget(0, 95);
		dzx.addReplaceTarget(400, 66);
		dzx.addReplaceTarget(400, 67);
		dzx.addReplaceTarget(700, 67);
		dzx.addReplaceTarget(400, 95);
		dzx.addReplaceTarget(399, 95);
		dzx.addReplaceTarget(116, 95);
		dzx.addReplaceTarget(0, 95);
		dzx.addReplaceTarget(400, 66);
		dzx.addReplaceTarget(400, 67);
		dzx.addReplaceTarget(700, 67);
		Random r = new Random();
		for (int i = 0; i < 1000; i++) {
			dzx.addReplaceTarget(r.nextInt(8000), r.nextInt(256));
		}
		Performance.printlnMetric("Adding additional points");

		System.out.println("Num targets: " + dzx.size());
		for (int i = 0; i < dzx.size(); i++) {
			System.out.println(dzx.getTarget(i).x + "," + dzx.getTarget(i).y);
		}
		Performance.printlnMetric("Printing");

	}

	public double getGainAdj() {
		return baseGainAdj;
	}
}
