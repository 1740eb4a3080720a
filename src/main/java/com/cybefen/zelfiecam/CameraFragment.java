package com.cybefen.zelfiecam;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.core.Mat;

/**
 * A simple {@link Fragment} subclass.
 */

public class CameraFragment extends Fragment implements ExtCameraView.ExtCameraViewCallbacks {
		private ExtCameraView mOpenCvCameraView;
	    private final static String TAG = "CameraFragment";
		private CameraFragmentCallbacks mCallbacks;

	    /**
		 * Defines the possible cases for the current phone orientation.
		 */
	    final static public int PHONE_ORIENTATION_PORTRAIT= 0;
		final static public int PHONE_ORIENTATION_LANDSCAPE= 1;
		final static public int PHONE_ORIENTATION_PORTRAIT_INVERSE= 2;
		final static public int PHONE_ORIENTATION_LANDSCAPE_INVERSE= 3;

		final static public int TABLET_ORIENTATION_PORTRAIT= 4;
		final static public int TABLET_ORIENTATION_LANDSCAPE= 5;
		final static public int TABLET_ORIENTATION_LANDSCAPE_INVERSE= 6;
		final static public int TABLET_ORIENTATION_PORTRAIT_INVERSE= 7;


	    /**
	     * This callback is created when the fragment is constructed, before it is attached to an
	     * activity.
	     */
	    private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(getActivity()) {
			  @Override
			  public void onManagerConnected(int status) {
				  switch (status) {
					  case LoaderCallbackInterface.SUCCESS:
							// The camera view is only set once onCreateView has run.
							if( mOpenCvCameraView != null )
							  mOpenCvCameraView.enableView();		  
						  try {	  
							 // mCallbacks is null after onDetach, so the load notification is
							 // dropped then.
							 if( mCallbacks != null )
								 mCallbacks.onOpenCVLoaded();
						  } catch (FileNotFoundException e) {
							 e.printStackTrace();
						  } catch (IOException e) {
						  	e.printStackTrace();
					      }
					  	break;
					  default: super.onManagerConnected(status);
					  			break;
					}
			  }
		 };

	    /**
	     * Use this factory method to create a new instance of
	     * this fragment.
	     *
	     * @return A new instance of fragment CameraFragment.
	     */
	    public static CameraFragment newInstance() {
	        CameraFragment fragment = new CameraFragment();
	        Bundle args = new Bundle();
	        fragment.setArguments(args);
	        return fragment;
	    }

	    public CameraFragment() {}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			try {
				// The host activity must implement CameraFragmentCallbacks. A clearer message
				// replaces the bare cast failure.
				mCallbacks = (CameraFragmentCallbacks) activity;
			} catch (ClassCastException e) {
				throw new ClassCastException("Activity must implement CameraFragmentCallbacks.");
			}
		}

		@Override
		public void onDetach() {
			super.onDetach();
			// Cleared so that picture callbacks arriving after detach are dropped.
			mCallbacks = null;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

			final Context appContext = getActivity().getApplicationContext();
			final WindowManager wm = (WindowManager)appContext.getSystemService (Context.WINDOW_SERVICE);
			final int phoneRotation = wm.getDefaultDisplay ().getRotation();
			final boolean isTablet = getIsTablet(appContext);
			View rootView;

			// The layout follows the configuration orientation, while the camera view gets the
			// rotation-based orientation below.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				rootView = inflater.inflate(R.layout.fragment_main_landscape, container, false);
			else
		 		rootView = inflater.inflate(R.layout.fragment_main, container, false);

			// Both layouts must contain camera_view as an ExtCameraView and shoot_button as an
			// ImageButton.
			mOpenCvCameraView = rootView.findViewById(R.id.camera_view);
			// The manifest declares the CAMERA permission; the view opens the camera only once told.
			mOpenCvCameraView.setCameraPermissionGranted();

			// Give the camera view a link to the standard CvCameraViewListener2 and an instance of this class to get the picture callback
			mOpenCvCameraView.setCvCameraViewListener((MainActivity)getActivity());
			mOpenCvCameraView.setExtCameraViewCallbacks(this);

			/**
			 * Map the display rotation of a tablet to the tablet orientation constants.
			 */
			if (isTablet) {
				final int tabletOrientation;
				// ROTATION_0 counts as landscape on a tablet, ROTATION_180 as inverse landscape.
				switch (phoneRotation) {
					case Surface.ROTATION_0:
						tabletOrientation = TABLET_ORIENTATION_LANDSCAPE;
						break;
					case Surface.ROTATION_90:
						tabletOrientation = TABLET_ORIENTATION_PORTRAIT;
						break;
					case Surface.ROTATION_180:
						tabletOrientation = TABLET_ORIENTATION_LANDSCAPE_INVERSE;
						break;
					case Surface.ROTATION_270:
						tabletOrientation = TABLET_ORIENTATION_PORTRAIT_INVERSE;
						break;
					default:
						tabletOrientation = TABLET_ORIENTATION_LANDSCAPE;
						break;
				}
				mOpenCvCameraView.setOrientation(tabletOrientation);
			}
			else {
				// Phone rotation values double as PHONE_ORIENTATION constants.
				mOpenCvCameraView.setOrientation(phoneRotation);
			}

			ImageButton shootButton = rootView.findViewById(R.id.shoot_button);
			shootButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only ACTION_DOWN takes a picture, so there is one capture per press.
					// Returning true consumes every event of the gesture.
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// Pressed
							mOpenCvCameraView.takePicture();
							break;
					}
					return true;
				}
			});

			return rootView;
		}

	    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup, boolean isLandscape) {
			// Wipe all in root view
	        viewGroup.removeAllViewsInLayout();
	        if (isLandscape) {
	            inflater.inflate(R.layout.fragment_main_landscape, viewGroup);
	        } else {
	            inflater.inflate(R.layout.fragment_main, viewGroup);
	        }
	    }

	    public boolean isFrontCameraAvailable() {
	        return this.mOpenCvCameraView.isFrontCameraAvailable();
	    }
	    
	    @Override
	    public void onResume(){
	        super.onResume();
	        // Runs the loader callback directly rather than waiting for an OpenCV manager
	        // connection. This repeats on every resume.
	        mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
	    }

	    @Override
	    public void onPause(){
	        super.onPause();
	        // Lets go of the camera; onResume enables the view again.
	        mOpenCvCameraView.disableView();
	    }

		/**
		 * This function checks if the Device is defined as a tablet
		 */
		private boolean getIsTablet(Context context) {
			// Screens of size LARGE and XLARGE both count as tablets.
			return (context.getResources().getConfiguration().screenLayout
					& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		}

		/**
		 * This interface is used to implement the callbacks from the camera fragment, implemented in the main activity
		 */
		 public interface CameraFragmentCallbacks {	 

					void onOpenCVLoaded() throws FileNotFoundException, IOException;
		
					void onPictureTaken(Mat picture);			

					void onPictureRequest();

		 }

		@Override
		public void onPictureTaken(Mat picture) {
			// Forwarded only while attached to an activity.
			if (mCallbacks != null) {
				mCallbacks.onPictureTaken(picture);
			}
		}

		@Override
		public void onPictureRequest() {
			if (mCallbacks != null) {
				mCallbacks.onPictureRequest();
			}
		}
}
