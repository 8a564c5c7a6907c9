/*
 * Runs a built-in IR camera through the legacy android.hardware.Camera API, with EnumDeviceType
 * deciding the camera ID, preview size, vendor parameters, how the LED is switched and how
 * exposure and gain are written. startPreview opens the camera on demand and installs
 * previewFrameListener, which hands each frame and this wrapper to the PreviewFrameListener unless
 * the base class reports preview stopped. Frames go to an offscreen SurfaceTexture, so no view is
 * needed. mPreviewing keeps start and stop idempotent, and ae and gain hold the last values given
 * to updateAEandGain, which openCamera seeds from DnSmpDetect's last AE and gain.
 */
package com.drarovex.scanner.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import com.drarovex.core.detect.DnSmpDetect;
import com.drarovex.irisalgo.util.EnumDeviceType;
import com.drarovex.irisalgo.util.FileUtil;
import com.drarovex.scanner.listener.PreviewFrameListener;
import com.drarovex.scanner.camera.PreviewInfo;
import com.drarovex.scanner.hardware.LedControl;

import java.util.List;

final class IrCameraWrapper extends PreviewInfo {

    private Context context;

    private Camera mCamera;

    private EnumDeviceType deviceType;

    /**
     * Read from the device type in the constructor and again on every openCamera, so a device
     * change between opens takes effect.
     */
    private int mCameraID;

    /**
     * True between a startPreview and the next stopPreview or closeCamera; it keeps repeated
     * startPreview calls from installing the callback and starting the camera again.
     */
    private boolean mPreviewing;

    private PreviewFrameListener previewCallback;

    /**
     * Offscreen target for the preview; created once in the constructor and released only in
     * release, so it outlives close and open cycles.
     */
    private SurfaceTexture previewTexture;

    public IrCameraWrapper(Context context,
                           PreviewFrameListener previewCallback) {

        this.context = context;
        this.previewCallback = previewCallback;
        previewTexture = new SurfaceTexture(0);
        deviceType = EnumDeviceType.getCurrentDevice();
        mCameraID = deviceType.getCameraId();
    }

    @Override
    public void openCamera() {
        mCameraID = deviceType.getCameraId();
        // Opens only when no camera is held, so a second call reconfigures the existing camera
        // instead of opening it twice.
        if (mCamera == null) {
            mCamera = Camera.open(mCameraID);
        }

        // Runs before the parameters below are read; because they are read again afterwards,
        // anything this writes through setParameters is carried into the later setParameters call
        // instead of being overwritten.
        updateAEandGain(DnSmpDetect.getInstance().lastAE, DnSmpDetect.getInstance().lastGain);
        if (mCamera != null) {
            // deviceType is re-read here, so the preview size and log below follow the current
            // device even if it changed since construction.
            deviceType = EnumDeviceType.getCurrentDevice();
            Log.d("iris_info_v", "IRCameraWrapper updateCameraParameters device:" + deviceType.getModelName() + ", width:" + deviceType.getPreviewWidth());
            Camera.Parameters parameters = mCamera.getParameters();
            List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
            // The supported picture sizes are only logged; the preview size set next comes from
            // the device type, not from this list.
            for (int i = 0; i < sizes.size(); i++) {
                Camera.Size size = sizes.get(i);
                Log.d("iris_device", "IRCameraWrapper updateCameraParameters getSupportedPictureSizes width:" + size.width + ", " +
                        "height:" + size.height);
            }
            parameters.setPreviewSize(deviceType.getPreviewWidth(), deviceType.getPreviewHeight());
            // Each vendor key is added only for its matching device; any other device gets just
            // the preview size.
            if (EnumDeviceType.isSpecificDevice(EnumDeviceType.VIVO_X9)) {
                parameters.setPictureSize(3264, 2448);
            }
            if (EnumDeviceType.isSpecificDevice(EnumDeviceType.OP_R11)) {
                parameters.set("zsl", "off");
                parameters.set("rdi-mode", "enable");
            }
            if (EnumDeviceType.isSpecificDevice(EnumDeviceType.GM_12E)) {
                parameters.set("orientation", "portrait");
            }
            mCamera.setParameters(parameters);
            // A failure to attach the texture is only printed, so openCamera returns normally and
            // startPreview still goes on to start the camera.
            try {
                mCamera.setPreviewTexture(previewTexture);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("iris_info_v", "IRCameraWrapper openCamera mCameraID:" + mCameraID
                + ", device:" + deviceType.getModelName()
                + ", ae:" + DnSmpDetect.getInstance().lastAE + ", gain:" + DnSmpDetect.getInstance().lastGain);
    }

    @Override
    public void closeCamera() {
        if (null != mCamera) {
            mCamera.stopPreview();
            // The callback is removed before release so no frame arrives for a released camera;
            // the field is then nulled so the next open creates a new one, and the next
            // startPreview starts it.
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
            mPreviewing = false;
        }
    }

    @Override
    public boolean startPreview() {
        // The base class is told on every call, even when the camera is already previewing and
        // nothing else happens.
        super.startPreview();
        if (!mPreviewing) {
            // startPreview can be the first call: it opens and configures the camera itself when
            // none is held.
            if (mCamera == null) {
                openCamera();
            }
            // The frame callback is installed before starting; stopPreview and closeCamera remove
            // it again.
            mCamera.setPreviewCallback(previewFrameListener);
            mCamera.startPreview();

            mPreviewing = true;
        }

        // Returns true on every path; a failed open shows up as a RuntimeException from
        // Camera.open, not as false.
        return true;
    }

    @Override
    public boolean stopPreview() {
        super.stopPreview();
        if (mPreviewing) {
            // The flag is cleared even when no camera is held, so the next startPreview goes
            // through the open and start path.
            mPreviewing = false;

            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);
            }
        }
        return true;
    }

    @Override
    public void openFlashLED(int ledType) {
        // ledType is never read in this class; the device type alone picks the branch, and the
        // empty branches do nothing for those devices.
        if (EnumDeviceType.isSpecificDevice(EnumDeviceType.JiaWeiA780) ||
                EnumDeviceType.isSpecificDevice(EnumDeviceType.DHHT_UVC)) {

        } else if (EnumDeviceType.isSpecificDevice(EnumDeviceType.Jiaotu_tc)) {
            LedControl.setInfraredLedOn();
        } else if (EnumDeviceType.isSpecificDevice(EnumDeviceType.msm8916_64) ||
                EnumDeviceType.isSpecificDevice(EnumDeviceType.E601)) {
            // These devices switch the IR LED through a broadcast instead of the camera; the same
            // action with "off" turns it off in closeFlashLED.
            Intent intent = new Intent("com.sim.cit.irled_switch");
            intent.putExtra("irled_switch", "on");
            context.sendBroadcast(intent);
        } else if (EnumDeviceType.isSpecificDevice(EnumDeviceType.GM_GM02A_1) ||
                EnumDeviceType.isSpecificDevice(EnumDeviceType.GM_GM02A) ||
                EnumDeviceType.isSpecificDevice(EnumDeviceType.GM_GM01A)) {

        } else if (EnumDeviceType.isSpecificDevice(EnumDeviceType.YMCX_SP9832A)) {
            String FLASHMODE_PATH = "/sys/bus/platform/drivers/gpio_ctrl/flash_mode";
            LedControl.openFlashMode(FLASHMODE_PATH);
        } else if (EnumDeviceType.isSpecificDevice(EnumDeviceType.GM_12E)) {
            int param = 300;
            String GMPath = "/dev/iris_led";
            FileUtil.writeIntParamToFile(param, GMPath);
        }else if (EnumDeviceType.isSpecificDevice(EnumDeviceType.HCTX_LS_5512)) {
            // Branches that use camera parameters need an open camera and silently do nothing
            // otherwise, so openFlashLED takes effect only after openCamera or startPreview.
            if (mCamera == null) {
                return;
            }
            Camera.Parameters params = mCamera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            // These shutter-speed and analog-gain values replace whatever updateAEandGain last
            // wrote for this device, until it is called again.
            params.set("shutter-speed", 935);
            params.set("analog-gain", 25);
            mCamera.setParameters(params);
        } else if (EnumDeviceType.isSpecificDevice(EnumDeviceType.MT_MT_TDI_4G)) {
            if (mCamera == null) {
                return;
            }
            Camera.Parameters params = mCamera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            params.set("shutter-speed", 1300);
            params.set("analog-gain", 13);
            mCamera.setParameters(params);
        } else if (EnumDeviceType.isSpecificDevice(EnumDeviceType.LONGKE)) {
            if (mCamera == null) {
                return;
            }
            Camera.Parameters params = mCamera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            params.set("analog-gain", 50);
            mCamera.setParameters(params);
        } else {
            if (mCamera == null) {
                return;
            }
            Camera.Parameters params = mCamera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(params);
        }
    }

    @Override
    public void closeFlashLED(int ledType) {
        // Devices with no branch of their own here, including the GM_GM02A family and the devices
        // whose openFlashLED sets camera parameters, fall to the last branch, which turns the
        // flash mode off when a camera is held.
        if (EnumDeviceType.isSpecificDevice(EnumDeviceType.JiaWeiA780) ||
                EnumDeviceType.isSpecificDevice(EnumDeviceType.DHHT_UVC)) {

        } else if (EnumDeviceType.isSpecificDevice(EnumDeviceType.Jiaotu_tc)) {
            LedControl.setInfraredLedOff();
        } else if (EnumDeviceType.isSpecificDevice(EnumDeviceType.msm8916_64) ||
                EnumDeviceType.isSpecificDevice(EnumDeviceType.E601)) {
            Intent intent = new Intent("com.sim.cit.irled_switch");
            intent.putExtra("irled_switch", "off");
            context.sendBroadcast(intent);
        } else if (EnumDeviceType.isSpecificDevice(EnumDeviceType.YMCX_SP9832A)) {
            String FLASHMODE_PATH = "/sys/bus/platform/drivers/gpio_ctrl/flash_mode";
            LedControl.closeFlashMode(FLASHMODE_PATH);
        } else if (EnumDeviceType.isSpecificDevice(EnumDeviceType.GM_12E)) {
            // Writing 0 undoes the 300 written to the same file by openFlashLED.
            int param = 0;
            String GMPath = "/dev/iris_led";
            FileUtil.writeIntParamToFile(param, GMPath);
        } else {
            if (mCamera != null) {
                Camera.Parameters params = mCamera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(params);
            }
        }
    }

    /**
     * Both stay -1 until the first updateAEandGain; openCamera calls it on every open, so after an
     * open they hold DnSmpDetect's last values.
     */
    private int ae = -1;
    private float gain = -1;

    @Override
    public int getAE() {
        return ae;
    }

    @Override
    public float getGain() {
        return gain;
    }

    @Override
    public void updateAEandGain(int ae, float gain) {
        // Cached before any device check, so getAE and getGain report the requested values even on
        // devices with no branch below or while the camera is closed.
        this.ae = ae;
        this.gain = gain;
        if (EnumDeviceType.isSpecificDevice(EnumDeviceType.OP_R11)) {
            if (mCamera == null) {
                return;
            }
            // AE in the upper bits, gain * 10 in the low byte of the exposure compensation
            int u = (this.ae << 8) | ((int) (gain * 10) & 0xFF);
            // Example: ae 10 and gain 2.5 give (10 << 8) | 25 = 2585; gain 30 gives 300 & 0xFF =
            // 44, because only the low byte is kept.
            Camera.Parameters params = mCamera.getParameters();
            params.setExposureCompensation(u);
            mCamera.setParameters(params);
        } else if (EnumDeviceType.isSpecificDevice(EnumDeviceType.GM_12E)) {
            // This branch writes device files directly and does not need the camera, so it runs
            // even before openCamera.
            String iris_Shutterpath = "/dev/iris_shutter";
            String iris_Aepath = "/dev/iris_gain";
            FileUtil.writeIntParamToFile(ae, iris_Shutterpath);
            FileUtil.writeIntParamToFile((int) gain, iris_Aepath);
        } else if (EnumDeviceType.isSpecificDevice(EnumDeviceType.FST_FJDEV048)
                || EnumDeviceType.isSpecificDevice(EnumDeviceType.HCTX_LS_5512)
                || EnumDeviceType.isSpecificDevice(EnumDeviceType.CW_C70)) {
            if (mCamera == null) {
                return;
            }
            Camera.Parameters params = mCamera.getParameters();
            // The arguments go straight into the vendor keys, with gain truncated to an int: 2.9
            // becomes 2.
            params.set("shutter-speed", ae);
            params.set("analog-gain", (int) gain);
            mCamera.setParameters(params);
        } else if (EnumDeviceType.isSpecificDevice(EnumDeviceType.MT_MT_TDI_4G)) {
            if (mCamera == null) {
                return;
            }
            Camera.Parameters params = mCamera.getParameters();
            // The arguments are ignored on this device; the keys get the device's configured
            // defaults, while the ae and gain fields still record what was passed.
            params.set("shutter-speed", EnumDeviceType.MT_MT_TDI_4G.deviceParam.configDefaultAE);
            params.set("analog-gain", EnumDeviceType.MT_MT_TDI_4G.deviceParam.configDefaultGain);
            mCamera.setParameters(params);
        }
    }

    @Override
    public void release() {
        super.release();
        // The Camera is closed first, as the USB wrappers do, so the next open can take it; then
        // the texture is released and the references are dropped.
        closeCamera();
        previewTexture.release();
        previewCallback = null;
        previewFrameListener = null;
        previewTexture = null;
    }

    private Camera.PreviewCallback previewFrameListener = new Camera.PreviewCallback() {

        @Override
        public void onPreviewFrame(byte[] frame, Camera camera) {
            // Frames that arrive after the base class marks preview stopped are dropped before
            // reaching the listener.
            if(isStopPreview()){
                return;
            }
            if (previewCallback != null) {
                // The wrapper itself is passed along, so the listener can ask it for preview size
                // or the camera.
                previewCallback.onPreviewFrame(frame, IrCameraWrapper.this);
            }

        }
    };

    @Override
    public void setCameraBrightness(int brightness) {
        if (mCamera == null) {
            return;
        }

        // The requested value is clamped to the camera's range: with a range of -12 to 12, 20
        // becomes 12 and -30 becomes -12. With no camera held the call is ignored.
        Camera.Parameters params = mCamera.getParameters();
        int maxValue = params.getMaxExposureCompensation();
        int minValue = params.getMinExposureCompensation();

        if (brightness < minValue) {
            brightness = minValue;
        } else if (brightness > maxValue) {
            brightness = maxValue;
        }

        params.setExposureCompensation(brightness);
        mCamera.setParameters(params);

    }

    @Override
    public int getCameraBrightness() {
        // Reads the value from the open camera, so call this only while a camera is held.
        return mCamera.getParameters().getExposureCompensation();
    }

    @Override
    public int getPreviewHeight() {
        // Preview size comes from the device type, not the camera, so it is known before the
        // camera opens; 0 means no device type.
        if (deviceType != null) {
            return deviceType.getPreviewHeight();
        }
        return 0;
    }

    @Override
    public int getPreviewWidth() {
        if (deviceType != null) {
            return deviceType.getPreviewWidth();
        }
        return 0;
    }

    @Override
    public void reconnect() {
        super.reconnect();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public Object getCamera() {
        return this.mCamera;
    }
}
