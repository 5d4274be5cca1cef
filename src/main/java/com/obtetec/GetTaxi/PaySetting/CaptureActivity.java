/*
 * Opens the back camera on resume and starts the preview once both the camera and the surface
 * exist: whichever of onResume and surfaceCreated comes second starts it. Each preview frame goes
 * to a ZXing QR reader. On the first decoded text, the activity stores it on the application's pay
 * bean, sets RESULT_OK and finishes; mDone stops frames that are already queued from being handled
 * again. onPause releases the camera.
 */
package com.obtetec.GetTaxi.PaySetting;

import android.app.Activity;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obtetec.GetTaxi.R;
import com.obtetec.GetTaxi.TaxiApp;

import java.io.IOException;

/**
 * QR code scanner for coupons. Each camera preview frame (NV21, the default preview format) is
 * decoded as a QR code; the first text found goes to app.mTmpPayBean.QRCode, where
 * PayCouponMgrEnable picks it up, and the activity finishes with RESULT_OK.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private Camera mCamera;
	private SurfaceHolder mHolder;
	private boolean mHasSurface = false;
	/**
	 * The preview size, read when the camera opens; decode uses it to size the luminance plane.
	 */
	private int mWidth, mHeight;
	/**
	 * Set on the first success; finish does not stop frames at once, so later frames must be
	 * ignored.
	 */
	private boolean mDone = false;
	/**
	 * One reader is reused for every frame and reset after each attempt.
	 */
	private final QRCodeReader mReader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_coupon_mgr_scan);
		SurfaceView preview = (SurfaceView) findViewById(R.id.preview_view);
		mHolder = preview.getHolder();
		mHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When opening fails, the activity is already finishing, so no preview is started.
		if (!openCamera())
			return;
		// If the surface already exists, start now; otherwise surfaceCreated starts the preview
		// once the surface appears.
		if (mHasSurface)
			startPreview();
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	private boolean openCamera() {
		try {
			// Camera.open throws when the camera is busy or unavailable, and returns null when
			// there is no back camera; both cases end in the toast and finish.
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			mCamera = null;
		}
		if (mCamera == null) {
			Toast.makeText(this, "無法開啟相機", Toast.LENGTH_LONG).show();
			finish();
			return false;
		}
		Camera.Size size = mCamera.getParameters().getPreviewSize();
		mWidth = size.width;
		mHeight = size.height;
		// Rotates only the on-screen preview; frame bytes stay in sensor orientation, so decode
		// uses the unrotated width and height.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			mCamera.setDisplayOrientation(90);
		// Frames arrive on the thread that opened the camera, here the main thread, so decoding
		// also runs there.
		mCamera.setPreviewCallback(this);
		return true;
	}

	private void startPreview() {
		if (mCamera == null)
			return;
		try {
			// setPreviewDisplay needs a created surface, which is why callers check mHasSurface or
			// are called from surfaceCreated.
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void closeCamera() {
		if (mCamera != null) {
			// The callback is cleared before stopPreview and release, so no frame is delivered for
			// a released camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			// Cleared so that startPreview does nothing until onResume opens the camera again.
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the flag is cleared here; the preview itself is stopped in onPause.
		mHasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (mDone)
			return;
		String text = decode(data);
		if (text == null)
			return;
		// Set before finish so frames still queued return early.
		mDone = true;
		((TaxiApp) getApplication()).mTmpPayBean.QRCode = text;
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * The QR text in one frame, or null when there is none.
	 */
	private String decode(byte[] data) {
		// NV21 stores the full-size Y plane first, width × height bytes, followed by the chroma. A
		// shorter buffer cannot hold the luminance plane, so it is skipped; a 640×480 preview, for
		// example, needs at least 307200 bytes.
		if (data == null || data.length < mWidth * mHeight)
			return null;
		// The crop covers the whole frame, and the image is not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, mWidth, mHeight,
				0, 0, mWidth, mHeight, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			// A frame with no readable code throws a ReaderException; it yields null and the next
			// frame is tried.
			return mReader.decode(bitmap).getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// Reset in finally so the next frame starts with a clean reader, whether this one
			// succeeded or failed.
			mReader.reset();
		}
	}
}
