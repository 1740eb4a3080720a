/*
 * Detects faces in every live camera frame and every taken picture and has the Drawer paste the
 * chosen zombie face over them; taken pictures are then saved as JPEG files. onOpenCVLoaded must
 * run before any frame, picture or list click, since it creates the face detector and the Drawer.
 * Each frame or picture goes through findFaces (grayscale, then cascade detection) and then
 * Drawer.drawFaces. The list sets mZombieFaceIndex, which every reload of the face reads, and the
 * options menu shows the camera switch once any fragment has reported a front camera.
 */
package com.cybefen.zelfiecam;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.opencv.android.CameraBridgeViewBase.CvCameraViewFrame;
import org.opencv.android.CameraBridgeViewBase.CvCameraViewListener2;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

/**
 * Shows the camera screen, finds the faces in each frame and picture and has the Drawer paste the
 * chosen zombie face over them.
 */
public class MainActivity extends Activity implements CameraFragment.CameraFragmentCallbacks, CvCameraViewListener2 {

	static {
		// CameraFragment.onResume runs the loader callback directly, so both load here.
		OpenCVLoader.initDebug();
		System.loadLibrary("zelfiecam");
	}

	/**
	 * The fragment now in R.id.container; it is replaced on each camera switch, so
	 * onCameraViewStarted asks the current one.
	 */
	private CameraFragment mCameraFragment;
	/**
	 * Null until onOpenCVLoaded; it is rebuilt each time that callback runs.
	 */
	private CascadeClassifier mFaceDetector;
	private Drawer mDrawer;
	private int mZombieFaceIndex = 0;				//Position in R.array.zombie_imgs
	private boolean mFrontCameraAvailable = false;	//Stays true after a switch to the back camera

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		showCameraFragment();

		ListView selector = findViewById(R.id.selector_list_view);
		// Positions in R.array.zombie_names are used as indexes into R.array.zombie_imgs, so the
		// two arrays must list the faces in the same order.
		selector.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.zombie_names)));
		selector.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Set before loading so that loadZombieFace reads it, and so that a later
				// onOpenCVLoaded rebuilds the Drawer with this face and not the first one.
				mZombieFaceIndex = position;
				try {
					mDrawer.setZombieFace(loadZombieFace());
				} catch (IOException e) {
					// On a failed load the index has already moved but the Drawer keeps the face
					// it had.
					e.printStackTrace();
				}
			}
		});
	}

	private void showCameraFragment() {
		mCameraFragment = CameraFragment.newInstance();
		// replace removes whatever fragment the container held, so only one camera fragment exists
		// at a time.
		getFragmentManager().beginTransaction().replace(R.id.container, mCameraFragment).commit();
	}

	/**
	 * Reads the chosen zombie face unchanged, so that it keeps its alpha.
	 */
	private Mat loadZombieFace() throws IOException {
		TypedArray faces = getResources().obtainTypedArray(R.array.zombie_imgs);
		// Falls back to resource id 0 when the index has no entry; the TypedArray is recycled once
		// the id has been read.
		int faceId = faces.getResourceId(mZombieFaceIndex, 0);
		faces.recycle();
		return Utils.loadResource(this, faceId, Imgcodecs.IMREAD_UNCHANGED);
	}

	@Override
	public void onOpenCVLoaded() throws IOException {
		// CascadeClassifier loads from a file path, so the raw cascade resource is first exported
		// to a file and its path is passed in.
		mFaceDetector = new CascadeClassifier(Utils.exportResource(this, R.raw.lbpcascade_frontalface));
		mDrawer = new Drawer(loadZombieFace());
	}

	private Rect[] findFaces(Mat rgba) {
		Mat gray = new Mat();
		// Detection runs on a single gray channel; frames arrive as RGBA, and pictures are
		// converted to RGBA first.
		Imgproc.cvtColor(rgba, gray, Imgproc.COLOR_RGBA2GRAY);
		MatOfRect faces = new MatOfRect();
		// Uses the default scale and neighbour settings; with no face the array is empty and
		// drawFaces gets nothing to cover.
		mFaceDetector.detectMultiScale(gray, faces);
		gray.release();
		return faces.toArray();
	}

	@Override
	public Mat onCameraFrame(CvCameraViewFrame inputFrame) {
		Mat rgba = inputFrame.rgba();
		// Draws into the frame's own Mat, which is then returned for the view to show.
		mDrawer.drawFaces(rgba, findFaces(rgba));
		return rgba;
	}

	@Override
	public void onCameraViewStarted(int width, int height) {
		// The |= keeps the flag true after the back camera opens; invalidateOptionsMenu makes
		// onPrepareOptionsMenu run again with the new value.
		mFrontCameraAvailable |= mCameraFragment.isFrontCameraAvailable();
		invalidateOptionsMenu();
	}

	@Override
	public void onCameraViewStopped() {
	}

	@Override
	public void onPictureTaken(Mat picture) {
		// The picture is BGR and released once this returns.
		Imgproc.cvtColor(picture, picture, Imgproc.COLOR_BGR2RGBA);
		mDrawer.drawFaces(picture, findFaces(picture), 1f, 1f, true);
		// Milliseconds in the name keep two shots taken within the same second apart; Locale.US
		// keeps the digits ASCII whatever the device locale.
		String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
		Imgcodecs.imwrite(new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), name).getPath(), picture);
	}

	@Override
	public void onPictureRequest() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_switch_camera).setVisible(mFrontCameraAvailable);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_switch_camera) {
			// A new camera view opens the camera that the switch chose.
			((ExtCameraView) findViewById(R.id.camera_view)).switchCamera();
			showCameraFragment();
			return true;
		}
		// Any other item goes to the default Activity handling.
		return super.onOptionsItemSelected(item);
	}
}
