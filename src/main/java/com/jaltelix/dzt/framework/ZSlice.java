package com.jaltelix.dzt.framework;

/**
 * An x by y grid of amplitudes, each with the depth it came from, plus aggregate statistics.
 */
public class ZSlice {

	public int[][] sliceArray;//xy depth in gain
	public int[][] depthArray;//xy depth in gain
	private int xSize;
	private int ySize;

	public int maxAmp;
	public int minAmp;
	public int avgVal;
	public int maxDepth;
	public int minDepth;
	
	public ZSlice(){
		initialize(2,2);
	}

	public ZSlice(int x, int y){
		initialize(x,y);
	}
	
	public void initialize(int x, int y){
		xSize = x;
		ySize = y;
		resize(x,y);
		maxAmp = Integer.MIN_VALUE;
		minAmp = Integer.MAX_VALUE;
		avgVal = 0;
		maxDepth = 0;
		minDepth = 1<<14;//higher then possible history depth in positive page number
	}
	
	private void resize(int x,int y){
		sliceArray = new int[x][y];
		depthArray = new int[x][y];
	}
	
	public boolean isEmpty(){
		// The result is empty while minDepth still holds the sentinel, so a real minimum depth of
		// exactly 16384 also reads as empty.
		if (minDepth == 1<<14) return true;
		else return false;
	}

	//TODO fix to match scan class 0 
	public int getAdjustedZeroLevel(int threshold){
		// Example: maxAmp 100 and a range of 120 give 40.
		return maxAmp - getRangeByThreshold(threshold)/2;
	}
	
	/** threshold 0=low, 1=med, 2=high
	 * @param threshold level selecting the range
	 * @return amplitude range, never 0
	 */
	public int getRangeByThreshold(int threshold){
		// Example for threshold 0: maxAmp 100, avgVal 40 and minAmp 0 give 100-20 = 80. A zero
		// range becomes 1 so callers can divide by it.
		int range = 1;
		if(threshold==DztFileInfo.THRESHOLD_QUARTER) range = maxAmp - (avgVal+minAmp)/2;
		else if(threshold==DztFileInfo.THRESHOLD_AVERAGE) range = maxAmp - avgVal;
		else range = maxAmp - minAmp;
		if (range ==0) range=1;
		return range;
	}
	
	public int getDepthRange(){
		return maxDepth-minDepth;
	}
	


	public int getX(){
		return xSize;
	}

	public int getY(){
		return ySize;
	}
		
	/**
	 * Size in x becomes (xSt-1)*stretchX+1. Original points land at x*stretchX, so 3 points with
	 * stretch 4 go to 0, 4 and 8 out of 9. Column y keeps its index, so with stretchY above 1 the
	 * extra columns stay 0.
	 */
	public ZSlice interpolate(int stretchX, int stretchY){//only interpolates in x
		int xSt = this.getX();
		int ySt = this.getY();
		//resize array to support interpolated sizes aprox sizeX * stretch factor
		ZSlice temp = new ZSlice((xSt-1)*stretchX+1, (ySt-1)*stretchY+1);
		temp.maxAmp=this.maxAmp;
		temp.minAmp=this.minAmp;
		temp.minDepth=this.minDepth;
		temp.maxDepth=this.maxDepth;
		temp.avgVal=this.avgVal;
		int terp0=0;
		int terp1=0;
		int depthTerp0=0;
		int depthTerp1=0;
		//copy raw values in then interpolate values inbetween
		for (int x=0; x<xSt;x++){
			for(int y=0; y<ySt;y++){
				terp1 = this.sliceArray[x][y];
				depthTerp1 = this.depthArray[x][y];
				temp.sliceArray[x*stretchX][y]=terp1;
				temp.depthArray[x*stretchX][y]=depthTerp1;
				if (x>0 && stretchX>1){
					terp0 = this.sliceArray[x-1][y];
					depthTerp0 = this.depthArray[x-1][y];
				for (int k=1; k<stretchX; k++){
					// (x-1)*stretchX+k lies between the previous and the current original point.
					// Both values are truncated toward zero.
					temp.sliceArray[x*stretchX+k - stretchX][y] = (int)(terp0+(terp1-terp0)*k/(1.0f*stretchX));
					temp.depthArray[x*stretchX+k - stretchX][y] = (int)(depthTerp0+(depthTerp1-depthTerp0)*k/(1.0f*stretchX));
				}
			}	
			}	
		}	
		
		//end copy in interpolated values
		return temp;
	}

	/**
	 * NOTE: this asumes that the current instance has x of y and opposite has y of x
	 * Adds opposite direction to current instance taking the maximum. 
	 * Aggregate history is also updated.
	 *  
	 * @param opposite ZSlice from the oposite direction of the current instance in an injest trajectory
	 */
	public void addOppositeDir(ZSlice opposite){
		// Does nothing unless the sizes are transposed. The averages are merged without weighting.
		// On a tie, this slice's depth is kept.
		if(this.ySize== opposite.getX() && this.xSize==opposite.getY()){
			
			this.avgVal=(this.avgVal +opposite.avgVal)/2;
			this.minAmp=Math.min(this.minAmp, opposite.minAmp);
			this.maxAmp=Math.max(this.maxAmp, opposite.maxAmp);
			this.minDepth=Math.min(this.minDepth, opposite.minDepth);
			this.maxDepth=Math.max(this.maxDepth, opposite.maxDepth);
			
			for (int x=0; x<this.xSize;x++){
				for(int y=0; y<this.ySize;y++){
					int temp = Math.max(this.sliceArray[x][y], opposite.sliceArray[y][x]);
					if (temp !=this.sliceArray[x][y]) {
						this.sliceArray[x][y]=temp;
						this.depthArray[x][y]= opposite.depthArray[y][x];
					}
				}	
			}		
		}
	}
	
	public void toConsole() {
		
			// Prints every second row and column in hex.
			for(int y=0; y<ySize;y++,y++){
				System.out.print("\n"
						+"y"+Integer.toHexString(y)
								+":");
				for(int x=0; x<xSize;x++,x++){
					System.out.print(Integer.toHexString(sliceArray[x][y])+",");
				}	
			}	
	}

	
}
