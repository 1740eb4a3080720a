package com.cybefen.zelfiecam.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.ListView;

import com.cybefen.zelfiecam.ExtCameraView;
import com.cybefen.zelfiecam.MainActivity;
import com.cybefen.zelfiecam.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start, with Robolectric as the Android host: does the host's part and no more. It gives the
 * device its cameras and the scene photo, launches MainActivity, brings the camera view's surface up,
 * hands preview frames, and writes what the camera view shows to DIR/screen.png, with the pictures
 * taken beside it. What a person does in between comes in -Dactions, in order: shoot, switch, or the
 * name of a zombie face. Not run by the plain test command:
 * mvn -q test -Dtest=Start -Dscene=PHOTO [-Dout=DIR] [-Dactions=shoot,switch,Classic] [-Dqualifiers=land -Drotation=1]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** Gives the device a back camera and, if asked, a front one, at a phone's or a tablet's orientation. */
	public static void giveCameras(boolean withFront) {
		boolean tablet = (RuntimeEnvironment.getApplication().getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		ShadowCamera.clearCameraInfo();
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, tablet ? 0 : 90);
		if (withFront)
			addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, tablet ? 0 : 270);
	}

	private static void addCamera(int id, int facing, int orientation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		ShadowCamera.addCameraInfo(id, info);
	}

	public static ActivityController<MainActivity> launch(String scene, boolean withFront) {
		giveCameras(withFront);
		SceneCamera.setScene(scene);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// A new process starts on the front camera: the choice lives in a static field.
		((ExtCameraView) controller.get().findViewById(R.id.camera_view)).useFrontCamera(true);
		surfaceUp(controller.get());
		return controller;
	}

	/** Brings the surface of the camera view on screen up, which starts its camera. */
	public static void surfaceUp(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		SurfaceView view = activity.findViewById(R.id.camera_view);
		shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands preview frames until two more are drawn, and returns what the camera view shows. */
	public static Bitmap frames(Activity activity) throws InterruptedException {
		int wanted = BitmapBridge.drawn + 2;
		for (int i = 0; i < 100 && BitmapBridge.drawn < wanted; i++) {
			SceneCamera.handFrame();
			Thread.sleep(100);
		}
		if (BitmapBridge.drawn < wanted)
			throw new IllegalStateException("The camera view draws no frames");
		return ReflectionHelpers.getField(activity.findViewById(R.id.camera_view), "mCacheBitmap");
	}

	public static void shoot(Activity activity) {
		long now = SystemClock.uptimeMillis();
		activity.findViewById(R.id.shoot_button).dispatchTouchEvent(
				MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	public static void switchCamera(Activity activity) {
		shadowOf(activity).clickMenuItem(R.id.action_switch_camera);
		surfaceUp(activity);
	}

	public static void chooseFace(Activity activity, String name) {
		int position = Arrays.asList(activity.getResources().getStringArray(R.array.zombie_names)).indexOf(name);
		shadowOf((ListView) activity.findViewById(R.id.selector_list_view)).performItemClick(position);
	}

	@Test
	public void start() throws Exception {
		if (System.getProperty("qualifiers") != null)
			RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Integer.getInteger("rotation", 0));
		MainActivity activity = launch(System.getProperty("scene"), true).get();
		for (String action : System.getProperty("actions", "").split(",")) {
			frames(activity);
			if (action.equals("shoot"))
				shoot(activity);
			else if (action.equals("switch"))
				switchCamera(activity);
			else if (!action.isEmpty())
				chooseFace(activity, action);
		}
		Bitmap shown = frames(activity);

		File out = new File(System.getProperty("out", "zelfiecam")).getAbsoluteFile();
		out.mkdirs();
		int width = shown.getWidth(), height = shown.getHeight();
		int[] pixels = new int[width * height];
		shown.getPixels(pixels, 0, width, 0, 0, width, height);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, width, height, pixels, 0, width);
		File screen = new File(out, "screen.png");
		ImageIO.write(image, "png", screen);
		System.out.println("Camera view: " + screen);
		for (File picture : activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()) {
			File copy = new File(out, picture.getName());
			Files.copy(picture.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
			System.out.println("Picture: " + copy);
		}
	}
}
