package com.cybefen.zelfiecam.stubs;

import android.graphics.Bitmap;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native half of OpenCV's Android bitmap bridge (a Robolectric shadow of
 * org.opencv.android.Utils), which exists only on Android: writes a Mat's pixels into a Bitmap of
 * its size, so that CameraBridgeViewBase draws each frame into its cache bitmap.
 */
@Implements(Utils.class)
public class BitmapBridge {

	/** How many Mats were written; the host waits on it for drawn frames. */
	public static volatile int drawn;

	@Implementation
	protected static void matToBitmap(Mat mat, Bitmap bitmap, boolean premultiplyAlpha) {
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		if (mat.cols() != width || mat.rows() != height)
			throw new IllegalArgumentException("Mat and Bitmap differ in size");
		Mat rgba = new Mat();
		if (mat.channels() == 4)
			mat.copyTo(rgba);
		else
			Imgproc.cvtColor(mat, rgba, mat.channels() == 1 ? Imgproc.COLOR_GRAY2RGBA : Imgproc.COLOR_RGB2RGBA);
		byte[] bytes = new byte[width * height * 4];
		rgba.get(0, 0, bytes);
		rgba.release();
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = (bytes[4 * i + 3] & 255) << 24 | (bytes[4 * i] & 255) << 16
					| (bytes[4 * i + 1] & 255) << 8 | (bytes[4 * i + 2] & 255);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		drawn++;
	}
}
