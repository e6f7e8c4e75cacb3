package com.jaltelix.dzt.framework;

/**
 * Maps each sample index to a depth stored in cm, which is converted to inches only when read.
 */
public class DztDepthTable {

	private boolean isMini;
	private int samples;
	private double diel;
	private double range;
	private double biStaticOffset; //in centimeters
	private boolean isMetric;
	private double[] depth;
	
	public void setSamples(int samples, int factor){ 
		// A factor of 2 selects the piecewise Mini model. The array is reallocated before the
		// recompute because its length changes.
		isMini=(factor==2); this.samples = samples*factor;depth=new double[this.samples];calcDepthTable();
	}
	public void setDiel(double diel){this.diel = diel;  calcDepthTable();}
	public void setRange(double range){this.range = range; calcDepthTable();}
	public void setBiStaticOffset(double biStaticOffset){this.biStaticOffset = biStaticOffset; calcDepthTable();}
	/**
	 * Needs no recompute, because depths stay in cm and units are applied in getDepthAtSample.
	 */
	public void setMetric(boolean tf){this.isMetric = tf;}
	
	public DztDepthTable(int samples, double diel, double range, double biStaticOffset, boolean isMetric, int factor) {
		isMini=(factor==2);
		this.samples = samples*factor;
		this.diel = diel;
		this.range = range;
		this.biStaticOffset = biStaticOffset;
		this.isMetric = isMetric;
		depth = new double[this.samples];
		calcDepthTable();
	}
	
	//calculate the depth at each sample 
	public void calcDepthTable(boolean t){
		// Unless the product of the four inputs is positive (for example, when any of them is
		// zero), the table keeps its previous values.
		if (!(samples*diel*range*biStaticOffset>0)) return;
		double velocity = 299.792458 /Math.sqrt(diel);
		// Example: diel 12 gives 86.54, which rounds to 87, so 8.7 cm per time unit.
		velocity=Math.round(velocity)/10.0f; //round to one decimal
		// This is the number of samples the signal spends crossing the antenna offset. With the
		// main values, 256*6/(8.7*7) truncates to 25, so depth[0] uses the time of sample 25.
		int offset = (int)((samples* biStaticOffset)/(velocity * range));
		for(int i=offset; i<samples+offset; i++) { 
			double time = (i* range/(double)samples);
			// Half the travel path is the hypotenuse, and half the antenna separation is one leg.
			// Sample 0 lies just inside the separation, since offset is truncated: it is the surface.
			depth[i-offset] = Math.sqrt(Math.max(0, (((time*velocity)/2) * ((time*velocity)/2)) - ((biStaticOffset/2)* (biStaticOffset/2))));
		}
	}
	
	public void calcDepthTable() {if(isMini) calcDepthTableMini(); else calcDepthTable(true);}
	
	public void calcDepthTableMini(){ //piecewise linear approximation
		double[] d01={0.310,0.350,0.380,0.405,0.430,0.430}; //time at depth 1: include last for out of bounds
		double[] d10={1.440,1.745,2.010,2.240,2.440,2.440}; //time at depth 10
		double[] d30={4.077,5.004,5.741,6.370,6.981,6.981}; //time at depth 30 
		
		if (!(samples*diel*range*biStaticOffset>0)) return;
		// The table columns are for diel 4, 6, 8, 10 and 12, and x is the fraction toward the next
		// column. For example, diel 9 gives column 2 with x 0.5.
		int i1=(int)(0+(diel/2.0f)-2);
		double x=0+(diel/2.0f)-2-i1;
		if(i1<0){i1=0;x=0;} //bound with lower values 
		else if(i1>4){i1=4;x=1;} //bound with upper values (x=next values)
		final double adjust=0.1; //shift data up or down by change of offset (not re-gen data table)
		
		
		final double x01 = (d01[i1+1]-d01[i1])*x+d01[i1]-adjust;
		final double x10 = (d10[i1+1]-d10[i1])*x+d10[i1]-adjust;
		final double x30 = (d30[i1+1]-d30[i1])*x+d30[i1]-adjust;
		
		// biStaticOffset enters this model only through the guard above.
		double p01=x01;
		double p10=(x10-x01)/9; //time per depth unit between depth 1 and 10
		double p30=(x30-x10)/20; //time per depth unit between depth 10 and 30
		
		for(int i=0; i<samples; i++) { 
			double time = (i* range/(double)samples);
			if      (time <x01) depth[i]= (time/p01);
			else if (time <x10) depth[i]=(1+(time-x01)/p10);
			else                depth[i]=(10+(time-x10)/p30);
		}
	}
	
	//Return locations for tick marks
	public int[] getTickLocationsCmIn(int tickInterval, boolean isMetric) { 
		double uMod = 2.54; //imperial
		if(isMetric)  uMod=1; //metric
		// Sizing from the cm depth leaves enough room in either unit. Unused slots stay 0.
		int arrLength = (int)(depth[depth.length-1]/tickInterval)+1; //array must be big enough
		int[] arr = new int[arrLength];
		arr[0]=0;
		int next = tickInterval;
		int k=1;
		for(int i=1; i<depth.length; i++) {
			// Records the first sample where depth reaches each multiple of tickInterval, which
			// must be positive; a step that passes several multiples gives each its tick.
			while ((depth[i-1] / uMod <= next) && (depth[i] / uMod >= next)) { 
				arr[k++] = i; //array to return
				next += tickInterval;
			}
		}
		return arr;
	}
	
	public double getDepthAtSample(int sample) { 
		double depthVal = depth[sample];
		if (!isMetric) depthVal /= 2.54; //depth array is in cm
		return depthVal;
	}
	
	public double getTimeAtSample(int sample){
		// samples here already includes the factor.
		return sample*this.range/this.samples;
	}
	
	public static void main(String[] args) {
		int samples = 256; double diel = 12; double range = 7; double biStaticOffset = 6;
		boolean isMetric = true;int factor=1;
		DztDepthTable ddt = new DztDepthTable(samples, diel, range, biStaticOffset,
				  isMetric,factor);
		
		for (int i = 0; i < 256; i++) {
			System.out.println(i + " Time " + ddt.getTimeAtSample(i) + " Depth " + ddt.getDepthAtSample(i));
		}
	}	
	
}
