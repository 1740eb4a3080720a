/*
 * Runs each user-facing path of MainActivity under Robolectric through the Start helpers: launch
 * with a scene photo, hand preview frames, then read back the camera view's cache bitmap. shown
 * turns that bitmap into a BGR Mat, and assertColour samples it at fractional positions against
 * 0xRRGGBB colours, allowing 50 per channel. A blurred copy of the scene gives input without a
 * detectable face, where the output must match the scene unchanged.
 */
package com.cybefen.zelfiecam;

import static com.cybefen.zelfiecam.stubs.Start.frames;
import static com.cybefen.zelfiecam.stubs.Start.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.Menu;
import android.view.Surface;
import android.view.View;

import com.cybefen.zelfiecam.stubs.Start;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.CameraBridgeViewBase.CvCameraViewFrame;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;

/**
 * Each job through the app as the host runs it, on a scene with two faces side by side at the
 * middle's height, black suits below them and a red patch low on the left.
 */
@RunWith(RobolectricTestRunner.class)
public class ZelfieCamTest {

	/**
	 * Relative path, so the tests must run from the module root.
	 */
	private static final String SCENE = "src/test/resources/two_faces.jpg";
	/**
	 * Each value is 0xRRGGBB: assertColour compares the low byte with BGR channel 0 (blue), the
	 * next byte with green and the top byte with red.
	 */
	private static final int ACTION_PAINT = 0xFF00FF, CLASSIC = 0x00C800, RED_PATCH = 0xD21E1E, BLACK_SUIT = 0x101010;

	/** BGR pixels of what the camera view shows. */
	private static Mat shown(Bitmap bitmap) {
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		// Pixels are ARGB ints, so the low byte is blue; for 0xFFD21E1E the loop stores 0x1E,
		// 0x1E, 0xD2 and drops alpha.
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		byte[] bgr = new byte[pixels.length * 3];
		for (int i = 0; i < pixels.length; i++) {
			bgr[3 * i] = (byte) pixels[i];
			bgr[3 * i + 1] = (byte) (pixels[i] >> 8);
			bgr[3 * i + 2] = (byte) (pixels[i] >> 16);
		}
		Mat mat = new Mat(height, width, CvType.CV_8UC3);
		mat.put(0, 0, bgr);
		return mat;
	}

	private static void assertColour(Mat image, double x, double y, int rgb) {
		// x and y are fractions of width and height, truncated; x = 0.25 on a 640-column image
		// samples column 160.
		double[] bgr = image.get((int) (y * image.rows()), (int) (x * image.cols()));
		// The tolerance of 50 absorbs the loss from JPEG and YUV round trips and from scaling.
		for (int c = 0; c < 3; c++)
			assertEquals("channel " + c + " at " + x + "," + y, rgb >> (8 * c) & 255, bgr[c], 50);
	}

	private static void assertFacesCovered(Mat image, int zombieColour) {
		// Both faces sit at 0.48 of the height, one a quarter and one three quarters of the way
		// across.
		assertColour(image, 0.25, 0.48, zombieColour);
		assertColour(image, 0.75, 0.48, zombieColour);
	}

	private static void assertShowsScene(Mat image, String scenePath) {
		Mat scene = Imgcodecs.imread(scenePath);
		// Resizing the scene to the image's size lets one fraction address the same spot in both
		// images.
		Imgproc.resize(scene, scene, new Size(image.cols(), image.rows()));
		// Ten steps of 0.1 from 0.05, so 100 sample points; the step after 0.95 reaches about 1.05
		// and ends the loop.
		for (double x = 0.05; x < 1; x += 0.1)
			for (double y = 0.05; y < 1; y += 0.1) {
				double[] bgr = scene.get((int) (y * scene.rows()), (int) (x * scene.cols()));
				assertColour(image, x, y, (int) bgr[2] << 16 | (int) bgr[1] << 8 | (int) bgr[0]);
			}
	}

	private static String sceneWithoutFace() throws IOException {
		Mat scene = Imgcodecs.imread(SCENE);
		// Size(0, 0) makes OpenCV derive the kernel from sigma 12; the tests expect the detector
		// to find no face in the result.
		Imgproc.GaussianBlur(scene, scene, new Size(0, 0), 12);
		File file = File.createTempFile("no_face", ".jpg");
		Imgcodecs.imwrite(file.getPath(), scene);
		return file.getPath();
	}

	private static File[] pictures(MainActivity activity) {
		return activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
	}

	/** Asks the activity for its options menu as the action bar does. */
	private static boolean switchItemShown(MainActivity activity) {
		Menu menu = new RoboMenu(activity);
		// onCreateOptionsMenu first and onPrepareOptionsMenu second, the order the action bar
		// uses, because only the second sets visibility.
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu.findItem(R.id.action_switch_camera).isVisible();
	}

	@Test
	public void startShowsLiveFramesWithTheZombieFaceOverEachFace() throws Exception {
		ActivityController<MainActivity> controller = launch(SCENE, true);
		Mat frame = shown(frames(controller.get()));
		assertFacesCovered(frame, ACTION_PAINT);
		// The red patch lies outside both faces, so this checks that the rest of the frame is left
		// as the camera gave it.
		assertColour(frame, 0.19, 0.875, RED_PATCH);

		// In portrait too, a frame's gray image is the whole luminance plane of the 320x240 preview.
		ExtCameraView view = controller.get().findViewById(R.id.camera_view);
		assertEquals(new Size(320, 240), ((CvCameraViewFrame[]) view.mCameraFrame)[0].gray().size());
		controller.pause();
		// Pausing must release the camera.
		assertNull(view.mCamera);

		String noFace = sceneWithoutFace();
		assertShowsScene(shown(frames(launch(noFace, true).get())), noFace);
	}

	@Test
	public void shootButtonSavesAnUprightZombiePicture() throws Exception {
		MainActivity activity = launch(SCENE, true).get();
		Start.shoot(activity);
		assertEquals(1, pictures(activity).length);
		File file = pictures(activity)[0];
		Mat picture = Imgcodecs.imread(file.getPath());
		// Deleting the file leaves the pictures folder empty, so index 0 at the end of this test
		// is the picture of the blurred scene.
		file.delete();
		// Taller than wide means the picture was saved upright for a phone held in portrait.
		assertTrue(picture.cols() < picture.rows());
		assertFacesCovered(picture, ACTION_PAINT);
		assertColour(picture, 0.19, 0.875, RED_PATCH);
		assertFacesCovered(shown(frames(activity)), ACTION_PAINT);

		String noFace = sceneWithoutFace();
		activity = launch(noFace, true).get();
		Start.shoot(activity);
		assertShowsScene(Imgcodecs.imread(pictures(activity)[0].getPath()), noFace);
	}

	@Test
	public void switchItemOpensTheBackCameraAndStaysShown() throws Exception {
		MainActivity activity = launch(SCENE, true).get();
		// giveCameras puts the front camera at id 1, and launch makes the app start on it.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(switchItemShown(activity));

		Start.switchCamera(activity);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertFacesCovered(shown(frames(activity)), ACTION_PAINT);
		// The item stays shown on the back camera because the activity keeps the flag once it is
		// set.
		assertTrue(switchItemShown(activity));
	}

	@Test
	public void withoutFrontCameraTheBackOneOpensAndNoSwitchIsShown() throws Exception {
		MainActivity activity = launch(SCENE, false).get();
		// With only camera 0, the back camera opens and the switch item stays hidden.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertFalse(switchItemShown(activity));
	}

	@Test
	@Config(qualifiers = "land")
	public void phoneInLandscapeUsesTheLandscapeLayout() throws Exception {
		// The rotation is set before launch so that SceneCamera turns the images it delivers for
		// the turned display.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		MainActivity activity = launch(SCENE, true).get();
		View button = activity.findViewById(R.id.shoot_button);
		// In the landscape layout the shoot button sits in the right half of its parent.
		assertTrue(button.getLeft() > ((View) button.getParent()).getWidth() / 2);
		assertFacesCovered(shown(frames(activity)), ACTION_PAINT);
	}

	@Test
	@Config(qualifiers = "xlarge-port")
	public void tabletInPortraitAndUpsideDownShowsTheFacesCovered() throws Exception {
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		assertFacesCovered(shown(frames(launch(SCENE, true).get())), ACTION_PAINT);

		// Tablets get orientation 0 from giveCameras, so the mirroring of front images and the
		// 180-degree turn together test the turning logic.
		RuntimeEnvironment.setQualifiers("xlarge-land");
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_180);
		MainActivity activity = launch(SCENE, true).get();
		Mat front = shown(frames(activity));
		Start.switchCamera(activity);
		for (Mat frame : new Mat[] {front, shown(frames(activity))}) {
			assertFacesCovered(frame, ACTION_PAINT);
			// A point below the left face must show the suit, which catches a frame that is turned
			// or mirrored the wrong way.
			assertColour(frame, 0.25, 0.8, BLACK_SUIT);
		}
	}

	@Test
	public void chosenZombieFaceIsPastedAndKeptOverResume() throws Exception {
		ActivityController<MainActivity> controller = launch(SCENE, true);
		Start.chooseFace(controller.get(), "Classic");
		assertFacesCovered(shown(frames(controller.get())), CLASSIC);

		// Resuming runs the loader callback again, which rebuilds the Drawer; the chosen face must
		// come back from the stored index.
		controller.pause().resume();
		assertFacesCovered(shown(frames(controller.get())), CLASSIC);
	}
}
