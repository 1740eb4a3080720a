package com.cybefen.zelfiecam;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.ViewGroup;

import java.util.List;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * Camera view working on the Java camera interface, extended with picture
 * taking and orientation handling.
 */

public class ExtCameraView extends CameraBridgeViewBase implements Camera.PreviewCallback, Camera.PictureCallback {

	private static final String TAG = "ExtCameraView";
	private static final int    MAGIC_TEXTURE_ID = 10;
	
	private byte mBuffer[];
	private Mat[] mFrameChain;
	private int mChainIdx = 0;
	private Thread mThread;
	private boolean mStopThread;
	private ExtCameraViewCallbacks mExtCameraViewCallbacks;
	
	protected Camera mCamera;
	protected JavaCameraFrame[] mCameraFrame;
	private SurfaceTexture mSurfaceTexture;
	/**
	 * Static, so the camera choice is shared by all instances and outlives a recreated view.
	 */
	private static boolean mIsFrontCameraUsed = true;
	private int orientation;
	private boolean mIsFrontCameraAvailable = false;
	private boolean isPreviewStopped = false;
	
	public interface ExtCameraViewCallbacks {
		
		public void onPictureTaken(Mat image);
		
		public void onPictureRequest();
		
	}
	
	public void setExtCameraViewCallbacks(ExtCameraViewCallbacks extCameraViewCallbacks) {
		this.mExtCameraViewCallbacks = extCameraViewCallbacks;
	}
	
	public void useFrontCamera(boolean useFrontCamera) {
		mIsFrontCameraUsed = useFrontCamera;
	}

	public void switchCamera() {
		mIsFrontCameraUsed = !mIsFrontCameraUsed;
	}

    public boolean isFrontCameraUsed(){
        return mIsFrontCameraUsed ;
    }
    
    public boolean isFrontCameraAvailable(){
        return mIsFrontCameraAvailable;
    }

	public static class JavaCameraSizeAccessor implements ListItemAccessor {
		public int getWidth(Object obj) {
			Camera.Size size = (Camera.Size) obj;
			return size.width;
		}

		public int getHeight(Object obj) {
			Camera.Size size = (Camera.Size) obj;
			return size.height;
		}
	}

    public ExtCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	/**
	 * This method is the main function to open an camera and return connectivity state.
	 */
	protected boolean initializeCamera(int width, int height) {
		boolean isConnected = true;
		synchronized (this) {
			mCamera = null;

			// No camera selected yet
			int selectedCameraID = -1;

			int BackCameraID = -1;
			
			// Search for the front facing camera (if needed)
            mIsFrontCameraAvailable = false;
			// When the back camera is wanted the loop stops at the first back camera. When the
			// front one is wanted, the last front camera wins and the last back camera is kept as
			// fallback. So mIsFrontCameraAvailable can only turn true while the front camera is
			// requested.
			int cameraID = 0;
			int numberOfCameras = Camera.getNumberOfCameras();
			while (cameraID < numberOfCameras) {

				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();				
				Camera.getCameraInfo(cameraID, cameraInfo);
				
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					if(mIsFrontCameraUsed == false){
						selectedCameraID = cameraID;
						break;
					}
					else {
						BackCameraID = cameraID;
					}
				} else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					if( mIsFrontCameraUsed == true){
						selectedCameraID = cameraID;
						mIsFrontCameraAvailable = true;
					}
				}
				++cameraID;
			}
			// The front camera is not available. Safe fallback strategy to the back one
			if(mIsFrontCameraUsed == true && selectedCameraID == -1 && BackCameraID != -1){
				selectedCameraID = BackCameraID;
				mIsFrontCameraUsed = false;
			}
			
			// Force connection to a specified camera
			if (selectedCameraID != -1) {
				try {
					// An open failure leaves mCamera null, and the method returns false.
					mCamera = Camera.open(selectedCameraID);
				}catch(RuntimeException e) {
				
				}
			}

			// Still no connection to camera?
			if (mCamera == null) isConnected = false;
			else {

				//In case of success
			  	try {

					Camera.Parameters params = mCamera.getParameters();

					List<Camera.Size> frameSizes = params.getSupportedPreviewSizes();

					if (frameSizes != null) {
						
						Size frameSize;
						/**
						 * Keep width and height as they are in landscape
						 * orientations, swap them in portrait orientations.
						 */
						if (orientation == Surface.ROTATION_90
								|| orientation == Surface.ROTATION_270
								|| orientation == CameraFragment.TABLET_ORIENTATION_LANDSCAPE
								|| orientation == CameraFragment.TABLET_ORIENTATION_LANDSCAPE_INVERSE) {
							frameSize = calculateCameraFrameSize(frameSizes,
									new JavaCameraSizeAccessor(), width, height);
						} else {
							frameSize = calculateCameraFrameSize(frameSizes,
									new JavaCameraSizeAccessor(), height, width);
						}

						params.setPreviewFormat(ImageFormat.NV21);
						params.setPreviewSize((int) frameSize.width, (int) frameSize.height);

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							params.setRecordingHint(true);
						}
						List<String> FocusModes = params.getSupportedFocusModes();
						
						//Get all supported focus modes
						if (FocusModes != null
								&& FocusModes
										.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
							//Set optimal focus mode for automatic switching between near and far focus
							params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
						}

						mCamera.setParameters(params);
						// Read back so the frame size below is the one the camera actually
						// applied.
						params = mCamera.getParameters();

						/**
						 * Keep the preview width and height as they are in
						 * landscape orientations, swap them in portrait
						 * orientations.
						 */
						if (orientation == Surface.ROTATION_90
								|| orientation == Surface.ROTATION_270
								|| orientation == CameraFragment.TABLET_ORIENTATION_LANDSCAPE
								|| orientation == CameraFragment.TABLET_ORIENTATION_LANDSCAPE_INVERSE) {
							mFrameWidth = params.getPreviewSize().width;
							mFrameHeight = params.getPreviewSize().height;
						} else {
							mFrameWidth = params.getPreviewSize().height;
							mFrameHeight = params.getPreviewSize().width;
						}
						int resWidth = mFrameHeight;
						int resHeight = mFrameWidth;
						
						//Test if we are in a specified window size or "full screen"
						if ((getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT) && (getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT))
							mScale = Math.min(((float) height) / mFrameHeight, ((float) width) / mFrameWidth);
						else
							mScale = 0;
						
						if (mFpsMeter != null) {
							mFpsMeter.setResolution(mFrameWidth, mFrameHeight);
						}
						
						//Size is needed for the Addressbuffer
						int size = mFrameWidth * mFrameHeight;
						// Multiplied before dividing to keep fractional bytes. Example: NV21 uses
						// 12 bits per pixel, so 640x480 gives 307200 * 12 / 8 = 460800 bytes.
						size = size * ImageFormat.getBitsPerPixel(params.getPreviewFormat()) / 8;
						mBuffer = new byte[size];

						mCamera.addCallbackBuffer(mBuffer);
						mCamera.setPreviewCallbackWithBuffer(this);

						mFrameChain = new Mat[2];
						
						//Take size relative to display screen if we are in portrait or landscape
						if (orientation == Surface.ROTATION_0 
								|| orientation == Surface.ROTATION_180
								|| orientation == CameraFragment.TABLET_ORIENTATION_PORTRAIT 
								|| orientation == CameraFragment.TABLET_ORIENTATION_PORTRAIT_INVERSE){
						
							// Both branches give preview height * 3/2 rows by preview width
							// columns, matching the NV21 buffer. Example: a 640x480 preview gives
							// 720 rows by 640 columns.
							mFrameChain[0] = new Mat(resHeight + (resHeight/2), resWidth, CvType.CV_8UC1);
							mFrameChain[1] = new Mat(resHeight + (resHeight/2), resWidth, CvType.CV_8UC1);
						}
						else {
							mFrameChain[0] = new Mat(mFrameHeight + (mFrameHeight/2), mFrameWidth, CvType.CV_8UC1);
							mFrameChain[1] = new Mat(mFrameHeight + (mFrameHeight/2), mFrameWidth, CvType.CV_8UC1);
						}
							
						AllocateCache();

						// Double buffering: onPreviewFrame fills 1 - mChainIdx while the worker
						// delivers mChainIdx. The frames get the preview size, which their NV21
						// data keeps in every orientation.
						mCameraFrame = new JavaCameraFrame[2];
						Camera.Size previewSize = params.getPreviewSize();
						mCameraFrame[0] = new JavaCameraFrame(mFrameChain[0], previewSize.width, previewSize.height);
						mCameraFrame[0].setOrientation(orientation);
						mCameraFrame[1] = new JavaCameraFrame(mFrameChain[1], previewSize.width, previewSize.height);
						mCameraFrame[1].setOrientation(orientation);

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							// The preview goes to an offscreen texture. Frames are read through
							// the preview callback only.
							mSurfaceTexture = new SurfaceTexture(MAGIC_TEXTURE_ID);
							mCamera.setPreviewTexture(mSurfaceTexture);
						} else
							mCamera.setPreviewDisplay(null);

						//Start camera up and running
						mCamera.startPreview();
					}
					else
						isConnected = false;
				} catch (Exception e) {
					isConnected = false;
					e.printStackTrace();
				}
			}
		}
		return isConnected;
	}

	/**
	 * This method is used for knowing the phone orientation
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	protected void releaseCamera() {
		synchronized (this) {
			if (mCamera != null) {
				mCamera.stopPreview();
				mCamera.setPreviewCallback(null);
				mCamera.release();
			}
			mCamera = null;
			if (mFrameChain != null) {
				mFrameChain[0].release();
				mFrameChain[1].release();
			}
			if (mCameraFrame != null) {
				mCameraFrame[0].release();
				mCameraFrame[1].release();
			}
		}
	}

	@Override
	protected boolean connectCamera(int width, int height) {

		/* 1. We need to instantiate camera
		 * 2. We need to start thread which will be getting frames
		 */
		boolean isConnected = false;
		
		//If initializing went well, also start the thread which waits for new data
		if(initializeCamera(width, height))
		{
			// Reset before starting the worker, or it would exit after its first wake-up.
			mStopThread = false;
			mThread = new Thread(new CameraWorker());
			mThread.start();
			isConnected = true;
		}

		return isConnected;
	}

	@Override
	protected void disconnectCamera() {
		try {
			//Notify the thread to stop
			mStopThread = true;
			synchronized (this) {
				notify();
			}
			if (null != mThread) {
				mThread.join();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			mThread =  null;
		}

		releaseCamera();
	}

	//Thread related method
	private class CameraWorker implements Runnable {
		public void run() {
			do {
				/* Wait to be notified when new frame data are present
				 * and then proceed as soon as it occurs
				 */
				synchronized (ExtCameraView.this) {
					try {
						// Woken by onPreviewFrame for each frame and by disconnectCamera.
						ExtCameraView.this.wait();
					} catch (InterruptedException e) {
					}
					// Flips, under the lock, to the buffer that the preview frame was written into.
					mChainIdx = 1 - mChainIdx;
				}

				if (!mStopThread) {		
					if (!mFrameChain[mChainIdx].empty())
						deliverAndDrawFrame(mCameraFrame[mChainIdx]);
				}
			} while (!mStopThread);
		}
	}
	
	
	@Override
	public void onPreviewFrame(byte[] frame, Camera arg1) {
		synchronized (this) {
				
			// put copies the bytes, so mBuffer can be handed back to the camera right after.
			mFrameChain[1 - mChainIdx].put(0, 0, frame);		//Put next fame in "background"
			this.notify();										//Notify Camera worker thread
		}
		if (mCamera != null)									//Enqueue buffer again -> Critical Preview doesn't work (Frames are stopped by the system)
			mCamera.addCallbackBuffer(mBuffer);					//Though the static link is to the global buffer, which doesn't change
	}
	
	//This is called by another object				 
	public void takePicture() {
		if (mExtCameraViewCallbacks != null)
			mExtCameraViewCallbacks.onPictureRequest();

		// mCamera must be open here. onPictureRequest fires before the capture starts.
		mCamera.setPreviewCallback(null);	//Stop preview frames, so YUV frames won't me mixed with JPG frames. 
		// This class is the JPEG callback, so onPictureTaken receives encoded JPEG bytes.
		mCamera.takePicture(null, null, this);
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		Mat img = Byte_to_Mat(data);
		img = transformImg(img);
        mExtCameraViewCallbacks.onPictureTaken(img);
		// Released after the callback returns, so a receiver must copy the image to keep it.
		img.release();
		
		//Start up Preview Frames again.
		mCamera.startPreview();
		mCamera.setPreviewCallback(this);
	}
	
	private Mat Byte_to_Mat (byte[] data) {
    	
        // Wrapped as a single row of bytes for imdecode. The result is a three-channel BGR Mat.
        Mat encoded = new Mat(1, data.length, CvType.CV_8UC1);
        encoded.put(0, 0, data);
        
        Mat bgrMat = Imgcodecs.imdecode(encoded, Imgcodecs.IMREAD_COLOR);
        encoded.release();
        return bgrMat;
    }
	
	//Rotate/mirror depending on orientation
	private Mat transformImg (Mat img) {
		
        // Core.flip with code 1 mirrors left to right, and code 0 mirrors top to bottom. A
        // transpose followed by code 1 turns the image 90 degrees clockwise; followed by code 0,
        // counterclockwise. Most cases write into img, but one case returns a new Mat, so callers
        // must use the return value.
        if(!mIsFrontCameraUsed)	
        {
			switch (this.orientation) {
			case Surface.ROTATION_0: {
				Mat transposed = img.t();
				Core.flip(transposed, img, 1);
				transposed.release();
				break;
			}
			case Surface.ROTATION_90:
				// No transformation needed
				break;
			case Surface.ROTATION_180: {
				Mat transposed = img.t();
				Core.flip(transposed, img, 1);
				transposed.release();
				Core.flip(img, img, 0);
				break;
			}
			case Surface.ROTATION_270:
				Core.flip(img, img, 1);
				Core.flip(img, img, 0);
				break;
			case CameraFragment.TABLET_ORIENTATION_PORTRAIT: {
				Mat transposed = img.t();
				Core.flip(transposed, img, 0);
				transposed.release();
				break;
			}
			case CameraFragment.TABLET_ORIENTATION_LANDSCAPE:
				// No transformation needed
				break;
			case CameraFragment.TABLET_ORIENTATION_PORTRAIT_INVERSE: {
				Mat transposed = img.t();
				Core.flip(transposed, img, 1);
				transposed.release();
				break;
			}
			case CameraFragment.TABLET_ORIENTATION_LANDSCAPE_INVERSE:
				Core.flip(img, img, 1);
				Core.flip(img, img, 0);
				break;
			default:
				break;
			}
		}
        else		//front camera
        {
        	switch (this.orientation) {
			case Surface.ROTATION_0: {
				Mat transposed = img.t();
				Core.flip(transposed, img, 0);
				Core.flip(img, img, 1);
				transposed.release();
				break;
			}
			case Surface.ROTATION_90:
				Core.flip(img, img, 1);
				break;
			case Surface.ROTATION_180:
				// No transformation needed
				break;
			case Surface.ROTATION_270:
				Core.flip(img, img, 0);
				break;
			case CameraFragment.TABLET_ORIENTATION_PORTRAIT: {
				Mat transposed = img.t();
				img.release();
				// Replaces img with a new Mat, the case that makes the return value necessary.
				img = transposed.clone();
				transposed.release();
				break;
			}
			case CameraFragment.TABLET_ORIENTATION_LANDSCAPE:
				Core.flip(img, img, 1);
				break;
			case CameraFragment.TABLET_ORIENTATION_PORTRAIT_INVERSE: {
				Mat transposed = img.t();
				Core.flip(transposed, img, 0);
				Core.flip(img, img, 1);
				transposed.release();
				break;
			}
			case CameraFragment.TABLET_ORIENTATION_LANDSCAPE_INVERSE:
				Core.flip(img, img, 0);
				break;
			default:
				break;
			}
		}
			
		return img;
		
	}

	/**
	 * Direct raw frame access by MainActivity (onCameraFrame)
	 */
	private class JavaCameraFrame implements CvCameraViewFrame {

		@Override
		public Mat gray() {
			// The first mHeight rows of NV21 data are the luminance plane. submat shares memory,
			// so nothing is copied.
			return mYuvFrameData.submat(0, mHeight, 0, mWidth);
		}
		
		//Which of the returned pictures do we use
		@Override
		public Mat rgba() {
			// Reconverted on every call, so the result reflects the latest frame.
			Imgproc.cvtColor(mYuvFrameData, mRgba, Imgproc.COLOR_YUV2RGBA_NV21, 4);

			// Portrait transforms transpose, so the returned Mat can have width and height
			// swapped.
			mRgba = transformImg(mRgba);

			return mRgba;
		}

		public JavaCameraFrame(Mat Yuv420sp, int width, int height) {
			super();
			mWidth = width;
			mHeight = height;
			mYuvFrameData = Yuv420sp;
			mRgba = new Mat();
		}

		public void release() {
			if (mRgba != null)
				mRgba.release();
			if (mRotated != null)
				mRotated.release();
		}

		private Mat mYuvFrameData;
		private Mat mRgba;
		private Mat mRotated;
		private int mWidth;
		private int mHeight;
		private int orientation;
		
		public void setOrientation(int orientation) {
			this.orientation = orientation;
		}
	};

}
