package com.cybefen.zelfiecam;

import org.opencv.core.Mat;

public class DrawerInterface 
{
	
	public void overLayFaces(Mat workingFrame, Mat justFaces, boolean isPictureRequested)
	{
		// Only native addresses cross JNI, so both Mats must stay unreleased until this returns.
		nativeOverLayFaces(workingFrame.getNativeObjAddr(), justFaces.getNativeObjAddr(), isPictureRequested);		
	}
	
	/* The two longs are the native addresses of the working frame and
	   the faces mat
	*/
	
	private static native void nativeOverLayFaces(long workingFrame, long justFaces, boolean isPictureRequested);
	
}
