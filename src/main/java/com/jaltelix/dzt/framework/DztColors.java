/*
 * Builds and queries a 256-entry table that maps sample values to ARGB colors by linear
 * interpolation between palette entries. The constructor fills the table from a black, gray, white
 * palette through initLUT. initLUT can refill it from another palette, and getLUT and getIndex
 * read it. The static genColor2 blends a dark red and black palette with a third color picked from
 * the ratio of current to total depth.
 */
package com.jaltelix.dzt.framework;

import java.util.ArrayList;

public class DztColors {
	/**
	 * Holds one packed ARGB int per sample value 0..255, always filled by initLUT before any read.
	 */
	private ArrayList <Integer> colorTableLUT = new ArrayList<>(256);
	
	public DztColors() {
		// With three entries, 0 maps to black and 128 to gray. 255 gets 0xFFFEFEFE, not pure
		// white, since interpolation stops one step short of the last entry.
		final int colPalette[] = {0xFF000000,  0xFF808080, 0xFFFFFFFF}; //black, gray, white
		initLUT(colPalette);		
	}

	public void initLUT(final int colPalette[]){
		// Clearing first keeps exactly 256 entries after repeated calls, so list positions stay
		// equal to sample values.
		colorTableLUT.clear();
		for(int i=0; i<256; i++){
			colorTableLUT.add(genColor3(i, colPalette));
		}
	}

	public int getLUT(int i) {
		//convert samples to colors, clamping the index to 0..255
		if(i<0)i=0; else if(i>255)i=255;
		return colorTableLUT.get(i);
	}
	
	//last LUT index holding the given color, 128 if none does
	public int getIndex(int colorRGB){
		int i;
		int retVal=128;
		for(i=0; i < colorTableLUT.size(); i++){
			// No early exit, so the last match wins. Because of the clamping in getLUT, reaching
			// index 255 stops at the table's last slot.
			if(getLUT(i) == colorRGB) retVal=i;
		}
		return retVal;
	}
	

	public static int genColor2(int color, int colorTable, int slice, int currentDepth, int totalDepth){
		int rgbColorArray[] = new int[3];
		rgbColorArray[0] = 0xFF800000;
		rgbColorArray[1] = 0xFF000000;
		rgbColorArray[2]=	0xFF000000 | (int)((256*currentDepth*1.0f/(totalDepth*1.0f))) << 16 | (int)((256*currentDepth*1.0f/(totalDepth*1.0f))) << 8 | (0x000000FF);

		double ratio= 1.0f*currentDepth/totalDepth;
		
		// Depth ratio bands: 0 to 0.33 fades blue out (white to yellow), up to 0.67 fades red out
		// (yellow to green), then green fades into blue. At ratio 0.5, red is 255-130=125, giving
		// 0xFF7DFF00.
		if((ratio)<=0.33){
			rgbColorArray[2] = 0xFFFFFF00 | (0x000000ff - (int)((ratio)*3*0xFF) << 0);
		}else if((ratio)<=0.67){
			rgbColorArray[2] = 0xFF000000 | (0x000000ff - Math.min(0xFF, (int)((ratio-0.33)*3*0xFF)) << 16) | 0x0000FF00;
		}else{
			rgbColorArray[2] = 0xFF000000 | (0x000000ff -(int)((ratio-0.67)*3*0xFF) << 8) | ((int)((ratio-0.67)*3*0xFF) << 0);
		}
						
			colorTable = 1;
	    	int breakpoint = 128; //how much of the color is controlled by depth, and how much by sensor response
			final int color2=color;
			final float rD = 1.0f*currentDepth/totalDepth;

			float rA = 1.0f*color2/breakpoint;
			if(rA > 1) rA = 1.0f*(color2-breakpoint)/(256-breakpoint);
		
	    	int alpha=0, red=0, green=0, blue=0;
			//unpack the colorTable 
			int nColors = rgbColorArray.length;
			int alphas[] = new int[nColors];
	    	int reds[] = new int[nColors];
	    	int greens[] = new int[nColors];
	    	int blues[] = new int[nColors];
	    	
	    	int index = 0;
	    	for(index=0; index<nColors; index++) {
	    		alphas[index] = (rgbColorArray[index] & 0xFF000000) >> 24;
	    		reds[index] = (rgbColorArray[index] & 0x00FF0000) >> 16;
	    		greens[index] = (rgbColorArray[index] & 0x0000FF00) >> 8;
	    		blues[index] = (rgbColorArray[index] & 0x000000FF) >> 0;
	    	}
	    	
	    	//generate the interpolated LUT
	    	 float span = 256f/(nColors - 1); //span of one section
	    	 // Color values below 128 blend dark red to black, and values from 128 blend black to
	    	 // the depth color.
	    	 int n = (int)(color2 / span); //which section?
	    	 float d1 = (n + 0)*span; //positions of the samples
	    	 float d2 = (n + 1)*span;
	    	 rA=(color2 - d1) / (d2-d1); //amount to interpolate: decimal 0..1
	    	 try{
	    		 alpha = (int)(alphas[n] + (alphas[n+1]-alphas[n]) * rA);
	    		 red = (int)(reds[n] + (reds[n+1]-reds[n]) * rA);
	    		 green = (int)(greens[n] + (greens[n+1]-greens[n]) * rA);
	    		 blue = (int)(blues[n] + (blues[n+1]-blues[n]) * rA);
	    	} catch(RuntimeException e) {
	    		alpha = 255; red = 255; green=255; blue=255; 
	    	}
	    	
	    	return alpha << 24 | red << 16 | green << 8 | blue;
		}

	public static int genColor3(int color, int[] colPalette) {
		int alpha=0, red=0, green=0, blue=0;
		int nColors = colPalette.length;
		int alphas[] = new int[nColors];
    	int reds[] = new int[nColors];
    	int greens[] = new int[nColors];
    	int blues[] = new int[nColors];
    	
    	int index = 0;
    	for(index=0; index<nColors; index++) {
    		alphas[index] = (colPalette[index] & 0xFF000000) >> 24;
    		reds[index] = (colPalette[index] & 0x00FF0000) >> 16;
    		greens[index] = (colPalette[index] & 0x0000FF00) >> 8;
    		blues[index] = (colPalette[index] & 0x000000FF) >> 0;
    	}
    	float span = 256f/(nColors - 1); //span of one section
    	// For three colors span is 128. Color 200 gives n=1, d1=128, rA=0.5625, so a channel going
    	// from 128 to 255 lands at 199.
    	int n = (int)(color / span); //which section?
    	float d1 = (n + 0)*span; //positions of the samples
    	float d2 = (n + 1)*span;
		float rA=(color - d1) / (d2-d1); //amount to interpolate: decimal 0..1

		 // Colors of 256 or more make n+1 run past the palette, and the catch then returns opaque
		 // white.
		 try {
			 alpha = (int)(alphas[n] + (alphas[n+1]-alphas[n]) * rA);
			 red = (int)(reds[n] + (reds[n+1]-reds[n]) * rA);
			 green = (int)(greens[n] + (greens[n+1]-greens[n]) * rA);
			 blue = (int)(blues[n] + (blues[n+1]-blues[n]) * rA);
		} catch(RuntimeException e) {
			alpha = 255; red = 255; green=255; blue=255; 
		}

		return alpha << 24 | red << 16 | green << 8 | blue;
	}
}
