#include <jni.h>
#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>

/*
 * Native half of DrawerInterface: blends justFaces into workingFrame by justFaces' alpha. Both are
 * RGBA of one size. A requested picture is left in the BGR order that Imgcodecs.imwrite writes.
 */
extern "C" JNIEXPORT void JNICALL
Java_com_cybefen_zelfiecam_DrawerInterface_nativeOverLayFaces(JNIEnv *, jclass, jlong workingFrame,
		jlong justFaces, jboolean isPictureRequested)
{
	cv::Mat &frame = *(cv::Mat *) workingFrame;
	const cv::Mat &faces = *(cv::Mat *) justFaces;

	for (int y = 0; y < frame.rows; y++) {
		cv::Vec4b *framePixel = frame.ptr<cv::Vec4b>(y);
		const cv::Vec4b *facePixel = faces.ptr<cv::Vec4b>(y);
		for (int x = 0; x < frame.cols; x++) {
			int alpha = facePixel[x][3];
			for (int c = 0; c < 3; c++)
				framePixel[x][c] = (framePixel[x][c] * (255 - alpha) + facePixel[x][c] * alpha) / 255;
		}
	}

	if (isPictureRequested)
		cv::cvtColor(frame, frame, cv::COLOR_RGBA2BGR);
}
