package com.jaltelix.dzt.accessories;

/**
 * Static stopwatch whose fields are shared by every caller.
 */
public class Performance {
	public static long startNanoTimeVal=0;
	public static long currentNanoTimeVal=0;

	/*
	 * Set start time.    
	 */
	public static void initNanoTimeVals(){
		currentNanoTimeVal = System.nanoTime();
		startNanoTimeVal = currentNanoTimeVal;

	}

	/** 
	 * Store system time in current NanoTimeVal.
	 * Output the change in time between this method call and the last one.
	 * @param comments
	 */
	public static void printlnMetric(String comments){
		long temp;

		temp = System.nanoTime();
		// Divides by 1,000,000 to turn nanoseconds into milliseconds. The mark is re-read after
		// printing, so print time is left out of the next delta.
		System.out.println("DeltaTime:" + ((float)(temp-currentNanoTimeVal)/(1000000.0f) + "ms | " + comments));
		currentNanoTimeVal = System.nanoTime();
	}

	/** 
	 * Store system time in current NanoTimeVal.
	 * Output the change in time between this method call and the last one.
	 * @param comments
	 */
	public static void printlnMetric(String comments, long timeDivisor){
		long temp;

		temp = System.nanoTime();
		// timeDivisor splits the elapsed time, e.g. into a per-item average. A divisor of 0 gives
		// Infinity or NaN.
		System.out.println("DeltaTime:" + ((float)(temp-currentNanoTimeVal)/(1000000.0f*timeDivisor) + "ms | " + comments));
		currentNanoTimeVal = System.nanoTime();
	}

	/** 
	 * Store system time in current NanoTimeVal.
	 * Output the change in time since initNanoTimeVals() was first called. 
	 * @param comments
	 */
	public static void printlnMetricFromStartTime(String comments){
		long temp;

		temp = System.nanoTime();
		// startNanoTimeVal is set only by initNanoTimeVals, and it is 0 before that.
		System.out.println("DeltaTime:" + ((float)(temp-startNanoTimeVal)/(1000000.0f) + "ms | " + comments));
		currentNanoTimeVal = System.nanoTime();
	}
}
