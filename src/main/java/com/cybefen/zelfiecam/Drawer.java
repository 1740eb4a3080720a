package com.cybefen.zelfiecam;

import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Pastes a resized zombie face over every detected face rectangle into a separate Mat, then hands
 * it with the frame to native blending.
 */
public class Drawer {

   private Mat zombieFace;

	private DrawerInterface drawerInterface;

   private boolean isPictureRequested = false;		//To know if we retrun a picture or the cam-view

   public Drawer(Mat zombieFace) {
      this.zombieFace = zombieFace;

      drawerInterface = new DrawerInterface();
   }

   
   public void setZombieFace(Mat face) {
	   this.zombieFace = face;
   }
    
    /**
	 * Wrapper for drawFaces to use default scale factor of 1.0
	 */  
   public void drawFaces(Mat inputFrame, Rect[] detectedFacesArray) {
		float defaultScaleFactorX = 1.0f, defaultScaleFactorY = 1.0f;
		drawFaces(inputFrame, detectedFacesArray, defaultScaleFactorX, defaultScaleFactorY);
	}
	
	/**
	 * Wrapper for drawFaces to use default isPictureRequested
	 */  
   public void drawFaces(Mat inputFrame, Rect[] detectedFacesArray, float scaleFactorX, float scaleFactorY) {
   		// Uses the field, which starts false.
   		drawFaces(inputFrame, detectedFacesArray, scaleFactorX, scaleFactorY, isPictureRequested);
   }
   
	/**
	 * Function for drawing faces in input frame. Scaling multiplies the location of
	 * the input rectangle to alter the effective size of the area for face detection.
	 *
	 * @param inputFrame
	 * @param detectedFacesArray: Array of rectangles to render faces in
	 * @param scaleFactorX : Scaling that has been done in X direction
	 * @param scaleFactorY : Scaling that has been done in Y direction
	 */
	public void drawFaces(Mat inputFrame, Rect[] detectedFacesArray, float scaleFactorX, float scaleFactorY, boolean isPictureRequested) {

		// Has the frame's size and type, so face positions scaled to the frame fit into it. Cleared,
		// so that where no face is pasted nothing is blended.
		Mat justFacesInMat = Mat.zeros(inputFrame.rows(), inputFrame.cols(), inputFrame.type());

		for (int i = 0; i < detectedFacesArray.length; i++) {
			try {
				// Upscale Rect since Face Detection was downscaled
				Rect actRect = detectedFacesArray[i];

				// Example: with a scale factor of 2.5, x = 7 gives 17.5, which floors to 17, and
				// width 10 gives 25.
				int y = floorFloat(actRect.y * scaleFactorY);
				int x = floorFloat(actRect.x * scaleFactorX);

				int width = floorFloat(actRect.width * scaleFactorX);
				int height = floorFloat(actRect.height * scaleFactorY);

				// submat shares memory with justFacesInMat, so copyTo writes the face into it. A
				// rectangle reaching past the frame throws here.
				Mat subMat = justFacesInMat.submat(y, y + height, x, x + width);

				Mat actFace= new Mat();

				// resize detected face to the size of the face
				Imgproc.resize(zombieFace, actFace, new Size(width, height));

				// convert frame to right colors for copying
				Imgproc.cvtColor(actFace, actFace, Imgproc.COLOR_BGRA2RGBA);
				actFace.copyTo(subMat);

				actFace.release();
				subMat.release();
			} catch (Exception e) {

			}

		}
		// call jni to blend pictures
		drawerInterface.overLayFaces(inputFrame, justFacesInMat, isPictureRequested);
		// Released only after the native call, which reads it through its address.
		justFacesInMat.release();
	}

	
	private int floorFloat(float x) {
		return (int) Math.floor(x);
	}
   
	
}// end class
