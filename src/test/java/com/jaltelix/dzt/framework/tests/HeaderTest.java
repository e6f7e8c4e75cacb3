package com.jaltelix.dzt.framework.tests;

import com.jaltelix.dzt.framework.Header;

import junit.framework.TestCase;

/**
 * Every assertion depends on the fixed file FILE____003.dzt in the working directory. The expected
 * values (tag 255, 1024-byte header, 32 bits, one channel, not 3D, no modified date) describe that
 * file only.
 */
public class HeaderTest extends TestCase {

	Header h;
	
	public HeaderTest(String name) 	{
		super(name);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();

		h = new Header("FILE____003.dzt");
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * Test method for {@link com.jaltelix.dzt.framework.Header#getHeaderTag()}.
	 */
	public void testGetHeaderTag() {
		assertTrue( h.getHeaderTag() == 255 );
	}

	/**
	 * Test method for {@link com.jaltelix.dzt.framework.Header#getHeaderLength()}.
	 */
	public void testGetHeaderLength() {
		assertTrue( h.getHeaderLength() == 1024 ); 
	}

	/**
	 * Test method for {@link com.jaltelix.dzt.framework.Header#getSamplesPerScan()}.
	 */
	public void testGetSamplesPerScan() {
		// Zero also passes this check, because only divisibility by 256 is tested.
		assertTrue( h.getSamplesPerScan() % 256 == 0);
	}

	/**
	 * Test method for {@link com.jaltelix.dzt.framework.Header#getBitsPerSamp()}.
	 */
	public void testGetBitsPerSamp() {
		assertTrue( h.getBitsPerSamp() == 32 );		
	}

	/**
	 * Test method for {@link com.jaltelix.dzt.framework.Header#getZeroOffset()}.
	 */
	public void testGetZeroOffset() {
		// A zero offset is expected only for 32-bit samples. Any other bit depth must report a
		// non-zero offset.
		if( h.getBitsPerSamp() == 32 ){
			assertTrue( h.getZeroOffset() == 0 );			
		}else{
			assertTrue( h.getZeroOffset() != 0 );
		}
	}

	/**
	 * Test method for {@link com.jaltelix.dzt.framework.Header#getScansPerSecond()}.
	 */
	public void testGetScansPerSecond() {
		assertTrue( h.getScansPerSecond() > 0 );
	}

	/**
	 * Test method for {@link com.jaltelix.dzt.framework.Header#getScansPerMeter()}.
	 */
	public void testGetScansPerMeter() {
		assertTrue( h.getScansPerMeter() > 0 );
	}

	/**
	 * Test method for {@link com.jaltelix.dzt.framework.Header#getScansPerFoot()}.
	 */
	public void testGetScansPerFoot() {
		// One metre is about 3.28 feet, so scans per metre must exceed 3.27 times scans per foot.
		// The test fails if both are zero.
		assertTrue( h.getScansPerMeter() > 3.27*h.getScansPerFoot() );
	}

	/**
	 * Test method for {@link com.jaltelix.dzt.framework.Header#is3Ddata()}.
	 */
	public void testIs3Ddata() {
		assertFalse( h.is3Ddata() );
	}

	/**
	 * Test method for {@link com.jaltelix.dzt.framework.Header#getDateCreation()}.
	 */
	public void testGetDateCreation() {
		assertFalse( h.getDateCreation() == 0 );
	}

	/**
	 * Test method for {@link com.jaltelix.dzt.framework.Header#getDateModified()}.
	 */
	public void testGetDateModified() {
		assertTrue( h.getDateModified() == 0 );
	}

	/**
	 * Test method for {@link com.jaltelix.dzt.framework.Header#getNumChannels()}.
	 */
	public void testGetNumChannels() {
		assertTrue( h.getNumChannels() == 1 );
	}

	/**
	 * Test method for {@link com.jaltelix.dzt.framework.Header#isMultiChannel()}.
	 */
	public void testIsMultiChannel() {
		assertFalse( h.isMultiChannel() );
	}
}
