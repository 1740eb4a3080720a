package com.cybefen.zelfiecam.stubs;

import android.content.Context;
import android.hardware.Camera;
import android.view.WindowManager;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the camera device (a Robolectric shadow of android.hardware.Camera): a scene photo
 * stands in front of the device. The cameras are the ones that ShadowCamera.addCameraInfo gives.
 * Preview frames (NV21) and pictures (JPEG) show the scene as the opened camera sees it: turned
 * against the clockwise angle that its image needs at the display's rotation (back: orientation
 * less rotation, front: orientation plus rotation), a front image also mirrored.
 */
@Implements(Camera.class)
public class SceneCamera extends ShadowCamera {

	private static String scenePath;
	private static SceneCamera previewing;

	@RealObject
	private Camera camera;

	public static void setScene(String path) {
		scenePath = path;
	}

	/** Hands one preview frame of the scene to the camera that previews. */
	public static void handFrame() {
		Camera.Size size = previewing.getParameters().getPreviewSize();
		Mat yuv = new Mat();
		Imgproc.cvtColor(previewing.view(size.width, size.height), yuv, Imgproc.COLOR_BGR2YUV_I420);
		byte[] i420 = new byte[(int) yuv.total()];
		yuv.get(0, 0, i420);
		// I420 has the U plane, then the V plane; NV21 interleaves them, V first.
		int ySize = size.width * size.height, quarter = ySize / 4;
		byte[] nv21 = new byte[i420.length];
		System.arraycopy(i420, 0, nv21, 0, ySize);
		for (int i = 0; i < quarter; i++) {
			nv21[ySize + 2 * i] = i420[ySize + quarter + i];
			nv21[ySize + 2 * i + 1] = i420[ySize + i];
		}
		previewing.invokePreviewCallback(nv21);
	}

	@Implementation
	protected void startPreview() {
		super.startPreview();
		previewing = this;
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		if (shutter != null)
			shutter.onShutter();
		Camera.Size size = getParameters().getPictureSize();
		MatOfByte encoded = new MatOfByte();
		Imgcodecs.imencode(".jpg", view(size.width, size.height), encoded);
		if (jpeg != null)
			jpeg.onPictureTaken(encoded.toArray(), camera);
	}

	/** The scene, cut to fill the image and turned as this camera sees it, as BGR of the given size. */
	private Mat view(int width, int height) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(getLastOpenedCameraId(), info);
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		int rotation = 90 * wm.getDefaultDisplay().getRotation();
		boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
		int turn = ((front ? info.orientation + rotation : info.orientation - rotation) % 360 + 360) % 360;
		int uprightWidth = turn % 180 == 0 ? width : height, uprightHeight = turn % 180 == 0 ? height : width;

		// Read when imaged, since the app loads OpenCV. The largest centred part of the scene with
		// the image's aspect.
		Mat scene = Imgcodecs.imread(scenePath);
		int cutWidth = Math.min(scene.cols(), scene.rows() * uprightWidth / uprightHeight);
		int cutHeight = Math.min(scene.rows(), scene.cols() * uprightHeight / uprightWidth);
		int x = (scene.cols() - cutWidth) / 2, y = (scene.rows() - cutHeight) / 2;
		Mat image = new Mat();
		Imgproc.resize(scene.submat(y, y + cutHeight, x, x + cutWidth), image, new Size(uprightWidth, uprightHeight));
		if (front)
			Core.flip(image, image, 1);
		if (turn == 90)
			Core.rotate(image, image, Core.ROTATE_90_COUNTERCLOCKWISE);
		else if (turn == 180)
			Core.rotate(image, image, Core.ROTATE_180);
		else if (turn == 270)
			Core.rotate(image, image, Core.ROTATE_90_CLOCKWISE);
		return image;
	}
}
