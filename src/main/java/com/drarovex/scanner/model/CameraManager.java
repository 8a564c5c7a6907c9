/*
 * Holds one process-wide camera front end that forwards each camera call to a PreviewInfo delegate
 * chosen once, at construction, from the kind of preview callback supplied. The argument form of
 * getInstance must run first; the no-argument form only returns that object and throws until then.
 * A UVCPreviewCallback selects a USB wrapper, with Config.DEVICE_RAW_USBCAMERA choosing the raw or
 * UVC variant, and any other callback selects IrCameraWrapper. release tears down the delegate and
 * clears the singleton, so the next argument call builds a fresh one.
 */
package com.drarovex.scanner.model;

import android.content.Context;

import com.drarovex.irisalgo.util.Config;
import com.drarovex.scanner.callback.CameraPreviewCallback;
import com.drarovex.scanner.listener.PreviewFrameListener;
import com.drarovex.scanner.camera.PreviewInfo;

public class CameraManager {

	private static CameraManager instance;

	private PreviewInfo delegate;

	/**
	 * Throws instead of building, since construction needs a Context and callbacks that this form
	 * does not have.
	 */
	public static synchronized CameraManager getInstance() {
		if (instance == null) {
			throw new RuntimeException("CameraManager.getInstance(Context context, CameraPreviewCallback previewCallback, YuvImageCallback imageCallback)" +
					" should be called first");
		}
		return instance;
	}

	/**
	 * The arguments are used only on the first call after creation or release; later calls return
	 * the existing instance and ignore them.
	 */
	public static synchronized CameraManager getInstance(Context context, CameraPreviewCallback previewCallback,
														 PreviewFrameListener imageCallback) {
		if (instance == null) {
			instance = new CameraManager(context, previewCallback,
					imageCallback);
		}
		return instance;
	}

	private CameraManager(Context context, CameraPreviewCallback previewCallback, PreviewFrameListener imageCallback) {

		if(previewCallback instanceof  CameraPreviewCallback.UVCPreviewCallback) {
			if (Config.DEVICE_RAW_USBCAMERA) {
				delegate = new RawUsbCameraWrapper(context, previewCallback, imageCallback);
			} else {
				delegate = new UvcCameraWrapper(context, previewCallback, imageCallback);
			}
		}else{
			// previewCallback is not passed to the IR wrapper, which receives frames only through
			// imageCallback.
			delegate = new IrCameraWrapper(context, imageCallback);
		}
	}

	protected void openCamera() {
		delegate.openCamera();
	}

	protected void closeCamera() {
		delegate.closeCamera();
	}

	public void setCameraBrightness(int brightness) {
		delegate.setCameraBrightness(brightness);
	}

	public int getCameraBrightness() {
		return delegate.getCameraBrightness();
	}

	/**
	 * Powers of two, so types can be OR-ed: FLASH_LED_GREEN | FLASH_LED_RED is 6, and the wrappers
	 * test single bits with &.
	 */
	public final static int FLASH_LED_WHITE = 1;
	public final static int FLASH_LED_GREEN = 2;
	public final static int FLASH_LED_RED = 4;
	public final static int FLASH_LED_LEFT = 8;
	public final static int FLASH_LED_RIGHT = 16;

	/**
	 * open led, Can superimposed on each type
	 * 
	 * @param ledType
	 *            {@link CameraManager#FLASH_LED_RIGHT} or
	 *            {@link CameraManager#FLASH_LED_LEFT} or ...
	 */
	public void openFlashLED(int ledType) {
		delegate.openFlashLED(ledType);
	}
	/**
	 * close led, Can superimposed on each type
	 * 
	 * @param ledType
	 *            {@link CameraManager#FLASH_LED_RIGHT} or
	 *            {@link CameraManager#FLASH_LED_LEFT} or ...
	 */
	public void closeFlashLED(int ledType) {
		if(delegate != null){
			delegate.closeFlashLED(ledType);
		}
	}

	public int getCameraRotateAngle(){
		return delegate.getCameraRotateAngle();
	}

	public int getPreviewHeight() {
		return delegate.getPreviewHeight();
	}

	public int getPreviewWidth() {
		return delegate.getPreviewWidth();
	}

	public boolean startPreview() {
		if(delegate == null){
			return false;
		}
		return delegate.startPreview();
	}

	public boolean stopPreview() {
		if(delegate == null){
			return false;
		}
		return delegate.stopPreview();
	}

	/**
	 * After this, only the null-guarded methods (closeFlashLED, startPreview, stopPreview,
	 * reconnect, pause) may be called on this object, and getInstance() throws until the argument
	 * form runs again.
	 */
	protected void release() {
		delegate.release();
		delegate = null;
		instance = null;
	}

	protected void reconnect() {
		if (delegate != null) {
			delegate.reconnect();
		}
	}
	
	protected void pause(){
		if (delegate != null) {
			delegate.pause();
		}
	}

	public void updateAEandGain(int ae, float gain) {
		delegate.updateAEandGain(ae, gain);
	}
	
	public PreviewInfo getCamera(){
		return delegate;
	}

}
