package com.jaltelix.dzt.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaltelix.dzt.SampleData;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The .dzt header with its GPS block, and the .tmf GPS file.
 */
public class HeaderTmfTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void headerFieldsFromFileBufferAndBytes() throws Exception {
		File f = SampleData.writeDzt(tmp.newFile("A.dzt"), 1, 10, 10, 0);
		Header h = new Header(f.getPath());
		assertEquals(256, h.getSamplesPerScan());
		assertEquals(6.5f, h.getDielConstant(), 0);
		assertEquals(30.48f, h.getScansPerFoot(), 1e-4);
		assertEquals(0.5f / 0.3048f, h.getFeetPerMark(), 1e-4);
		assertEquals(0x5A8C1234, h.getDateCreation());
		assertEquals(7, h.getLineNumber());
		assertEquals(195, h.getHeaderVersion());
		assertEquals("SS MINI", h.getAntennaName().trim());
		assertEquals(14, h.getAntennaName().length());
		assertEquals("FILE____003", h.getOrigFileName());
		assertEquals("survey notes", h.getNotes());
		assertFalse(h.isHR());
		assertFalse(h.is3Ddata());

		// The GPS block in the last 80 bytes gives the start and end records.
		Tmf gps = h.getTmfInfo();
		assertEquals("GGA ", gps.getRGPSrecordType(0));
		assertEquals(1000, gps.getRGPStickCount(0));
		assertEquals(44.5, gps.getRGPSlatitude(0), 0);
		assertEquals(-71.35, gps.getRGPSlongitude(1), 0);
		assertEquals(121.0, gps.getRGPSaltitude(1), 0);
		assertEquals(123556.78, gps.getRGPSexternalUTCtime(1), 0);
		assertEquals(0, gps.scanNumber.length);

		// The same header through a caller's little-endian buffer, and from a directory and name.
		ByteBuffer buf = ByteBuffer.wrap(Files.readAllBytes(f.toPath()), 0, 1024).order(ByteOrder.LITTLE_ENDIAN);
		Header fromBuffer = new Header(buf);
		assertEquals(h.getTimeRange(), fromBuffer.getTimeRange(), 0);
		assertEquals(44.5, fromBuffer.getTmfInfo().getRGPSlatitude(0), 0);
		assertEquals(h.getScansPerMeter(), new Header(tmp.getRoot(), "A.dzt").getScansPerMeter(), 0);
		// Neither file constructor leaves the file open.
		assertEquals(0, openHandles(f));

		// A byte array is read little-endian too.
		ByteBuffer bytes = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
		SampleData.writeHeader(bytes, 0, 2, 9.0f);
		Header fromBytes = new Header(bytes.array());
		assertEquals(255, fromBytes.getHeaderTag());
		assertEquals(256, fromBytes.getSamplesPerScan());
		assertEquals(9.0f, fromBytes.getDielConstant(), 0);
		assertTrue(fromBytes.isMultiChannel());
		assertEquals("survey notes", fromBytes.getNotes());
		assertEquals(-71.35, fromBytes.getTmfInfo().getRGPSlongitude(1), 0);

		// A missing file leaves every field at its default.
		assertEquals(0, new Header(new File(tmp.getRoot(), "none.dzt").getPath()).getHeaderTag());
	}

	@Test
	public void headerSurfaceAndAntennaRules() throws Exception {
		ByteBuffer b = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
		SampleData.writeHeader(b, 0, 1, 6.5f);
		b.putFloat(58, -0.5f);	// top
		b.putFloat(62, 5f);		// depth
		b.putFloat(22, -0.8f);	// time position
		b.putShort(30, (short) 3);	// 3D passes
		SampleData.put(b, 98, "HS 1600 H 2");
		Header h = new Header(b);
		assertEquals(25, h.getSurfaceSample());
		assertEquals(10f, h.getSurfacePercent(), 1e-4);
		assertEquals(10f, h.getSurfacePercentByRange(), 1e-4);
		assertEquals(0.8f, h.getSurfaceTime(), 1e-6);
		assertTrue(h.is3Ddata());
		assertTrue(h.isHR());
		assertTrue(Header.fromByte((byte) 0x81).get(7));
		assertEquals(2, Header.fromByte((byte) 0x81).cardinality());
	}

	@Test
	public void tmfRecordsAndTickConversions() throws Exception {
		File f = SampleData.writeTmf(tmp.newFile("A.tmf"), new long[] { 0, 1000, 100, 2500, 0x12ABCDEF, 0xFFFFFFFFL });
		Tmf t = new Tmf(f.getPath());
		assertEquals(3, t.scanNumber.length);
		assertEquals(100, t.scanNumber[1]);
		// Only the low three bytes make the scan number; the tick count is unsigned.
		assertEquals(0xABCDEF, t.scanNumber[2]);
		assertEquals(4294967295L, t.tickCount[2]);
		assertEquals(61000, t.getRGPStickCount(1));
		assertEquals(0, openHandles(f));
		// 1500 ms after the start record's 12:34:56.78.
		assertEquals(123458.28, t.getUtcTimeFromTickCount(1), 1e-6);
		assertEquals(45296780, Tmf.utcToTicks(123456.78));
		assertEquals(123456.78, Tmf.ticksToHMS(45296780), 1e-6);
		assertTrue(t.startToString().startsWith("Start GGA  lat:44.5 Long:-71.25 ms:1000"));

		// The same data as a byte array.
		assertEquals(2500, new Tmf(Files.readAllBytes(f.toPath())).tickCount[1]);

		// Records alone need more than 80 bytes; a missing file leaves them unset.
		Tmf bare = new Tmf(new byte[80]);
		assertEquals(0, bare.scanNumber.length);
		assertNull(bare.tickCount);
		assertNull(new Tmf(new File(tmp.getRoot(), "none.tmf").getPath()).scanNumber);
	}

	/** How many of this process's file descriptors are open on f. */
	private static long openHandles(File f) throws IOException {
		Path real = f.toPath().toRealPath();
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(real);
				} catch (IOException closedMeanwhile) {
					return false;
				}
			}).count();
		}
	}
}
