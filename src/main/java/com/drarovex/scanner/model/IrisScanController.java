/*
 * Drives an iris camera session: it opens the camera, passes each preview frame through
 * device-specific cropping or mirroring, a detection thread and a downsampler, and runs one
 * capture, enroll or identify task at a time. Each do*Task call configures the detector, starts
 * the preview and flash LED, creates the task and wires its listeners so that completion records a
 * green or red outcome bit and then calls stopAlgo. The frame listener and the running task share
 * the algo, detector, preview size and rotation fields, and processFrame hands the current task to
 * the detection thread with each frame. stopAlgo is the common teardown and honours the reserve
 * bits that keep the LED or preview running. release ends the controller for good.
 */
package com.drarovex.scanner.model;

import android.content.Context;
import android.os.Environment;

import com.drarovex.ia.AlgoListeners;
import com.drarovex.ia.AlgoTask;
import com.drarovex.ia.EnrollTask;
import com.drarovex.ia.IdentifyTask;
import com.drarovex.ia.detect.DetectThread;
import com.drarovex.core.detect.DnSmpDetect;
import com.drarovex.irisalgo.Capture;
import com.drarovex.irisalgo.bean.IKEnrIdenStatus;
import com.drarovex.irisalgo.util.EnrFeatrueStruct;
import com.drarovex.irisalgo.util.EnumDeviceType;
import com.drarovex.irisalgo.util.FeatureList;
import com.drarovex.irisalgo.util.FileUtil;
import com.drarovex.irisalgo.util.Preferences;
import com.drarovex.sc.dm.EnrollParams;
import com.drarovex.sc.dm.IdentifyParams;
import com.drarovex.scanner.callback.CameraPreviewCallback;
import com.drarovex.scanner.callback.IrisCaptureCallback;
import com.drarovex.scanner.callback.IrisProcessCallback;
import com.drarovex.scanner.listener.PreviewFrameListener;
import com.drarovex.scanner.dm.CaptureParams;
import com.drarovex.scanner.camera.PreviewInfo;
import com.drarovex.scanner.util.ImageUtil;
import com.drarovex.scanner.util.TimeArray;

import drarovex.algo.algorithm.JRemoveBlinkInfoArray;
import drarovex.algo.algorithm.irIrisRecognition;

public class IrisScanController
  implements IrisScanner
{
  private Context appContext;
  private DnSmpDetect detector;
  private CameraManager cameraManager;
  /**
   * The running task, or null when idle; while it is non-null, the next do*Task call stops it
   * instead of starting another, and isActive reports true.
   */
  private AlgoTask algo = null;

  private EnrollParams enrollParams;
  private IdentifyParams identifyParams;
  private CaptureParams captureParams;

  /**
   * Detection thread started in the constructor and quit in release; processFrame hands it each
   * frame together with the current task.
   */
  private DetectThread processThread;
  private IrisProcessCallback processCallback; 
  private IrisCaptureCallback captureCallback;
  private CameraPreviewCallback previewCallback;

  /**
   * Size of the frame being processed: taken from each PreviewInfo, then overwritten by the device
   * branches, so later steps see the cropped size.
   */
  private int previewHeight = 0;
  private int previewWidth = 0;
  /**
   * Rotation angle of the current device, refreshed in processFrame before the downsampler reads
   * it.
   */
  private int rotation;
  /**
   * Outcome bits from the last finished task: FLASH_LED_GREEN for success, FLASH_LED_RED for
   * failure. They are cleared in stopAlgo.
   */
  private int captureFlags = 0;
  /**
   * When set, bit 0x1 keeps the preview running and bit 0x2 keeps the flash LED lit through
   * stopAlgo and updateReserveInfo; each task's params replace it.
   */
  private int reserveFlags = 0;

  /**
   * Enrolled features given by setIrisData and read when the next IdentifyTask is built, so they
   * must be set before doIdentifyTask.
   */
  private FeatureList firstFeatures;
  private FeatureList secondFeatures;
  private FeatureList thirdFeatures;

  /**
   * Allocated on the first frame that needs it and reused afterwards without being resized.
   */
  private byte[] blinkBuffer;
  private byte[]  mirrorBuffer;

  /**
   * Last downsampled frame the blink filter accepted; it stays all-zero until a frame is accepted.
   */
  private byte[] cleanFrame;
  /**
   * Either a device-owned crop buffer or, on other devices, the camera's own data array for the
   * current frame.
   */
  private byte[]  frameBuffer;
  private boolean saveImages = false;

  /**
   * Field initializers, frameListener included, run before this body, so the listener is already
   * set when it is handed to CameraManager.
   */
  public IrisScanController(Context context, CameraPreviewCallback previewCallback)
  {
    this.appContext = context.getApplicationContext();
    this.previewCallback = previewCallback;

    this.detector = DnSmpDetect.getInstance(this.appContext);
    this.processThread = new DetectThread();
    this.processThread.start();

    this.cameraManager = CameraManager.getInstance(this.appContext, this.previewCallback, this.frameListener);
    this.cameraManager.openCamera();
  }

  @Override
  public void restartCamera()
  {
    this.cameraManager.reconnect();
  }

  @Override
  public void pause()
  {
    // Stops any task and applies the reserve bits before the camera itself pauses.
    stopAlgo();
    this.cameraManager.pause();
  }

  @Override
  public void saveImage(boolean save)
  {
    this.saveImages = save;
  }

  @Override
  public void doCaptureTask(CaptureParams params, IrisCaptureCallback callback)
  {
    // Callback and params are stored even when the method returns early below.
    this.captureCallback = callback;
    this.captureParams = params;

    if (this.detector == null) {
      return;
    }

    // The mode values reach the detector before the running-task check, so even a call that only
    // stops a task changes them.
    this.detector.setAlgoParam(3, params.getIrisMode());

    this.detector.setAlgoParam(2, params.getWorkMode());

    this.reserveFlags = params.getReserve();

    // A call made while a task runs only stops that task; a second call is needed to start a new
    // capture.
    if (this.algo != null) {
      stopAlgo();
      return;
    }

    // If the preview cannot start, no task is created and algo stays null.
    if (!this.cameraManager.startPreview()) {
      return;
    }

    this.cameraManager.openFlashLED(0);

    Capture capture = new Capture(this.appContext);
    this.algo = capture;

    // The next preview frame stamps detector.startTime.
    this.awaitingFirstFrame = true;

    capture.onCaptureExit = new AlgoListeners.OnExitListener() {
      @Override
      public final void onExit(boolean exitFlag) {
        // On exit the task is torn down before the callback hears of it.
        IrisScanController.this.stopAlgo();

        if (IrisScanController.this.captureCallback != null)
          IrisScanController.this.captureCallback.onAlgoExit();
      }
    };
    capture.onCaptureProgress = new AlgoListeners.OnCaptureProgressListener() {
      @Override
      public final void onCaptureProgress(int state, int current, int total) {
        if (IrisScanController.this.captureCallback != null)
          IrisScanController.this.captureCallback.onCaptureProgress(state, current, total);
      }
    };
    capture.onCaptureComplete = new AlgoListeners.OnCaptureCompleteListener() {
      @Override
      public final void onCaptureComplete(int result, EnrFeatrueStruct firstStruct, EnrFeatrueStruct secondStruct, EnrFeatrueStruct thirdStruct) {
        if (IrisScanController.this.captureCallback != null) {
          IrisScanController.this.captureCallback.onCaptureComplete(result, firstStruct, secondStruct, thirdStruct);
        }

        // The green bit marks success and the red bit failure. stopAlgo passes these bits to
        // closeFlashLED and then clears them, so they must be set before stopAlgo runs.
        if (result == 0)
          IrisScanController.this.captureFlags |= CameraManager.FLASH_LED_GREEN;
        else {
          IrisScanController.this.captureFlags |= CameraManager.FLASH_LED_RED;
        }

        // The callback above runs while the task is still held in algo, so isActive is still true
        // inside it.
        IrisScanController.this.stopAlgo();
      }
    };
    capture.start(this.captureParams);
  }

  @Override
  public void doEnrollTask(EnrollParams params, IrisProcessCallback callback)
  {
    this.processCallback = callback;
    this.enrollParams = params;

    if (this.detector == null) {
      return;
    }

    this.detector.setAlgoParam(3, params.getIrisMode());

    this.detector.setAlgoParam(2, params.getWorkMode());

    this.reserveFlags = params.getReserve();

    if (this.algo != null) {
      stopAlgo();
      return;
    }

    if (!this.cameraManager.startPreview()) {
      return;
    }

    this.cameraManager.openFlashLED(0);
    // Unlike capture, enroll starts the camera with the exposure and gain the detector last
    // recorded.
    this.cameraManager.updateAEandGain(this.detector.lastAE, this.detector.lastGain);

    EnrollTask enrollTask = new EnrollTask(this.appContext);
    this.algo = enrollTask;

    this.awaitingFirstFrame = true;

    enrollTask.onEnrollExit = new AlgoListeners.OnExitListener() {
      @Override
      public final void onExit(boolean exitFlag) {
        IrisScanController.this.stopAlgo();

        if (IrisScanController.this.processCallback != null)
          IrisScanController.this.processCallback.onAlgoExit();
      }
    };
    enrollTask.onEnrollProgress = new AlgoListeners.OnEnrollProgressListener() {
      @Override
      public final void onEnrollProgress(int state, int current, int total) {
        if (IrisScanController.this.processCallback != null)
          IrisScanController.this.processCallback.onEnrollProgress(state, current, total);
      }
    };
    enrollTask.onEnrollComplete = new AlgoListeners.OnEnrollCompleteListener() {
      @Override
      public final void onEnrollComplete(int result, EnrFeatrueStruct firstStruct, EnrFeatrueStruct secondStruct, EnrFeatrueStruct thirdStruct) {
        if (IrisScanController.this.processCallback != null) {
          IrisScanController.this.processCallback.onEnrollComplete(result, firstStruct, secondStruct, thirdStruct);
        }

        if (result == 0)
          IrisScanController.this.captureFlags |= CameraManager.FLASH_LED_GREEN;
        else {
          IrisScanController.this.captureFlags |= CameraManager.FLASH_LED_RED;
        }

        IrisScanController.this.stopAlgo();
      }
    };
    enrollTask.start(this.enrollParams);
  }

  @Override
  public void doIdentifyTask(IdentifyParams params, IrisProcessCallback callback)
  {
    this.processCallback = callback;
    this.identifyParams = params;

    if (this.detector == null) {
      return;
    }

    this.detector.setAlgoParam(3, params.getIrisMode());

    this.detector.setAlgoParam(2, params.getWorkMode());

    this.reserveFlags = params.getReserve();

    if (this.algo != null) {
      stopAlgo();
      return;
    }

    if (!this.cameraManager.startPreview()) {
      return;
    }

    this.cameraManager.openFlashLED(0);
    this.cameraManager.updateAEandGain(this.detector.lastAE, this.detector.lastGain);

    // The feature lists are read at this point; a later setIrisData call replaces the controller's
    // fields but not the references held by this task.
    IdentifyTask identifyTask = new IdentifyTask(this.appContext, this.firstFeatures, this.secondFeatures, this.thirdFeatures);
    this.algo = identifyTask;

    this.awaitingFirstFrame = true;

    identifyTask.onIdenExit = new AlgoListeners.OnExitListener() {
      @Override
      public final void onExit(boolean exitFlag) {
        // Here the callback runs before stopAlgo, the reverse of the order used by the enroll and
        // capture exit listeners.
        if (IrisScanController.this.processCallback != null) {
          IrisScanController.this.processCallback.onAlgoExit();
        }
        IrisScanController.this.stopAlgo();
      }
    };
    identifyTask.onIdenSuccess = new AlgoListeners.OnIdenSuccessListener() {
      @Override
      public final void onIdenSuccess(int result, int firstValue, int secondValue) {
        if (IrisScanController.this.processCallback != null) {
          IrisScanController.this.processCallback.onIdentifyComplete(result, firstValue, secondValue);
        }

        if (result == 0)
          IrisScanController.this.captureFlags |= CameraManager.FLASH_LED_GREEN;
        else {
          IrisScanController.this.captureFlags |= CameraManager.FLASH_LED_RED;
        }

        IrisScanController.this.stopAlgo();
      }
    };
    identifyTask.start(this.identifyParams);
  }

  private PreviewFrameListener frameListener = new PreviewFrameListener()
  {
    // Downsampled frame holding one byte per blockSize×blockSize block; it is reused across frames
    // while the size stays the same.
    private byte[] downsampled;
    private int blockSize = 4;
    private TimeArray frameTimer = new TimeArray();
    // Counts the frames that arrive with info; it drives the save of each tenth frame.
    private int frameCount;

    @Override
    public final void onPreviewFrame(byte[] data, PreviewInfo info)
    {
      // Frames without info are dropped before they are counted or processed.
      if (info == null) {
        return;
      }

      this.frameCount += 1;

      if (IrisScanController.this.awaitingFirstFrame) {
        IrisScanController.this.detector.startTime = System.currentTimeMillis();
        IrisScanController.this.awaitingFirstFrame = false;
      }

      IrisScanController.this.previewWidth = info.getPreviewWidth();
      IrisScanController.this.previewHeight = info.getPreviewHeight();

      int downsampledSize = IrisScanController.this.previewHeight / this.blockSize * (IrisScanController.this.previewWidth / this.blockSize);
      if (this.downsampled == null || this.downsampled.length != downsampledSize) {
        // Allocated from the first frame's reported size and again when a camera of another size
        // takes over. With blockSize 4, a 1920×1080 frame gives 480×270 = 129,600 bytes.
        this.downsampled = new byte[downsampledSize];
      }

      this.frameTimer.newTime();

      // The loop runs k from 12 to 1931 and copies 1920 rows of 1080 bytes (2,073,600 bytes). The
      // source advances 2592 bytes per row, starting from offset 700, and the result is then
      // treated as 1080 wide and 1920 high.
      if (EnumDeviceType.isSpecificDevice(EnumDeviceType.XM_NOTE2)) {
        if (IrisScanController.this.frameBuffer == null) {
          IrisScanController.this.frameBuffer = new byte[3110400];
        }

        // Crop a 1080-wide window out of each 2592-byte source row
        int srcOffset = 700;
        int dstOffset = 0;

        for (int k = 12; 
          k < 1932; k++) {
          System.arraycopy(data, srcOffset, IrisScanController.this.frameBuffer, dstOffset, 1080);
          dstOffset += 1080;
          srcOffset += 2592;
        }

        IrisScanController.this.previewWidth = 1080;
        IrisScanController.this.previewHeight = 1920;
      } else if (EnumDeviceType.isSpecificDevice(EnumDeviceType.OP_R11))
      {
        IrisScanController.this.previewWidth = 1976;
        IrisScanController.this.previewHeight = 1200;

        if (IrisScanController.this.frameBuffer == null) {
          IrisScanController.this.frameBuffer = new byte[2073600];
        }

        if (IrisScanController.this.mirrorBuffer == null) {
          // Sized from the values set just above: 1976 × 1200 = 2,371,200 bytes.
          IrisScanController.this.mirrorBuffer = new byte[IrisScanController.this.previewWidth * IrisScanController.this.previewHeight];
        }

        // Mirror the frame, then crop it to 1920x1080
        ImageUtil.nativeImageMirror(data, IrisScanController.this.mirrorBuffer, IrisScanController.this.previewHeight, IrisScanController.this.previewWidth, true);

        // Rows are read at a 1976-byte stride and written at a 1920-byte stride; 1080 rows × 1920
        // bytes = 2,073,600 bytes, which fills frameBuffer exactly.
        for (int i = 0; i < 1080; i++) {
          System.arraycopy(IrisScanController.this.mirrorBuffer, i * 1976, IrisScanController.this.frameBuffer, i * 1920, 1920);
        }

        IrisScanController.this.previewWidth = 1920;
        IrisScanController.this.previewHeight = 1080;
      } else {
        // Other devices use the camera array directly, with no copy.
        IrisScanController.this.frameBuffer = data;
      }

      // Saves each tenth counted frame when saving is on and either identify is in work mode 1 or
      // enroll is in work mode 0. The params checked are the last ones passed in, which are not
      // necessarily those of the running task.
      if ((this.frameCount % 10 == 0) && (IrisScanController.this.saveImages) && (((IrisScanController.this.identifyParams != null) && (IrisScanController.this.identifyParams.getWorkMode() == 1)) || ((IrisScanController.this.enrollParams != null) && (IrisScanController.this.enrollParams.getWorkMode() == 0))))
      {
        String registerName = Preferences.getInstance(IrisScanController.this.appContext).getRegisterName();

        // The frame goes under a folder named after the stored register name on external storage,
        // using the size after any crop.
        FileUtil.saveMonoBMPImage(Environment.getExternalStorageDirectory() + "/IK_FaceDemo/" + registerName + "/", IrisScanController.this.frameBuffer, IrisScanController.this.previewHeight, IrisScanController.this.previewWidth, "mYuvData");
      }

      // processFrame runs before downsampling because it refreshes rotation, which the downsampler
      // call below reads.
      IrisScanController.this.processFrame(IrisScanController.this.frameBuffer, IrisScanController.this.previewHeight, IrisScanController.this.previewWidth);

      // On this device a fixed 1 is passed as the last argument instead of the device's l2rFlag
      // value.
      if (EnumDeviceType.isSpecificDevice(EnumDeviceType.CW_C70))
        irIrisRecognition.IKIRYChannelToDnIm(IrisScanController.this.frameBuffer, IrisScanController.this.previewHeight, IrisScanController.this.previewWidth, this.downsampled, IrisScanController.this.previewHeight / this.blockSize, IrisScanController.this.previewWidth / this.blockSize, this.blockSize, IrisScanController.this.rotation, 1);
      else {
        irIrisRecognition.IKIRYChannelToDnIm(IrisScanController.this.frameBuffer, IrisScanController.this.previewHeight, IrisScanController.this.previewWidth, this.downsampled, IrisScanController.this.previewHeight / this.blockSize, IrisScanController.this.previewWidth / this.blockSize, this.blockSize, IrisScanController.this.rotation, EnumDeviceType.getCurrentDevice().l2rFlag());
      }

      if (EnumDeviceType.isSpecificDevice(EnumDeviceType.USB_21B))
      {
        // Only forward frames that the blink filter accepts; otherwise the last accepted frame is shown again
        int width = IrisScanController.this.previewWidth / this.blockSize;
        int height = IrisScanController.this.previewHeight / this.blockSize;

        if (IrisScanController.this.blinkBuffer == null) {
          IrisScanController.this.blinkBuffer = new byte[height * width];
        }

        if (IrisScanController.this.cleanFrame == null) {
          IrisScanController.this.cleanFrame = new byte[height * width];
        }

        // cleanFrame changes only when the filter returns 0 and sets previewFlag to 1.
        if (irIrisRecognition.IKIRRBremoveBlinkImages(this.downsampled, IrisScanController.this.blinkBuffer, height, width, JRemoveBlinkInfoArray.getInstance()) == 0)
        {
          if (JRemoveBlinkInfoArray.getInstance().previewFlag == 1) {
            System.arraycopy(this.downsampled, 0, IrisScanController.this.cleanFrame, 0, height * width);
          }
        }

        if (IrisScanController.this.previewCallback != null) {
          IrisScanController.this.previewCallback.onPreviewFrame(IrisScanController.this.cleanFrame, width, height);
        }

      }
      else if (IrisScanController.this.previewCallback != null)
        IrisScanController.this.previewCallback.onPreviewFrame(this.downsampled, IrisScanController.this.previewWidth / this.blockSize, IrisScanController.this.previewHeight / this.blockSize);
    }
  };

  /**
   * Set true by each task start and cleared by the first frame afterwards or by stopAlgo.
   */
  private boolean awaitingFirstFrame = true;

  public void processFrame(byte[] data, int height, int width)
  {
    this.rotation = EnumDeviceType.getCurrentDevice().getRotateAngle();
    // Each frame goes to the detection thread with the current task, which is null when idle, and
    // the detector; the constant arguments are passed as they are.
    this.processThread.setData(data, height, width, this.rotation, false, 0.0F, 1.0F, 0.0F, 1.0F, this.algo, this.detector);

    // Eye positions are reported only when eyeInfo and leftEye exist and at least one eye is
    // valid.
    if ((this.processThread.eyeInfo != null) && 
      (this.processThread.leftEye != null)) {
      // Eyes count as detected when either eye is valid
      int eyeDetected = 0;

      if ((this.processThread.leftEye.isValid()) || (this.processThread.rightEye.isValid())) {
        eyeDetected = 1;
      }

      // Each callback gets its own EyePosition pair built from the same eyes, with both offsets 0,
      // together with the capture distance.
      if ((eyeDetected != 0) && (this.processCallback != null)) {
        EyePosition leftEye = new EyePosition(this.processThread.leftEye, 0, 0);
        EyePosition rightEye = new EyePosition(this.processThread.rightEye, 0, 0);

        this.processCallback.onEyeDetected(true, leftEye, rightEye, this.processThread.eyeInfo.captureDistance);
      }

      if ((eyeDetected != 0) && (this.captureCallback != null)) {
        EyePosition leftEye = new EyePosition(this.processThread.leftEye, 0, 0);
        EyePosition rightEye = new EyePosition(this.processThread.rightEye, 0, 0);

        this.captureCallback.onEyeDetected(true, leftEye, rightEye, this.processThread.eyeInfo.captureDistance);
      }

    }

    // The UI status is pushed on each processed frame, whether or not eyes were found.
    if (this.processCallback != null) {
      this.processCallback.onUIStatusUpdate(IKEnrIdenStatus.getInstance().uiueID);
    }

    if (this.captureCallback != null)
      this.captureCallback.onUIStatusUpdate(IKEnrIdenStatus.getInstance().uiueID);
  }

  @Override
  public void release()
  {
    // The task, LED and preview are handled first, then the thread is quit, then the camera is
    // released.
    stopAlgo();
    this.processThread.quit();
    this.cameraManager.release();
    this.cameraManager = null;

    // With detector null, later do*Task calls return before starting anything.
    this.detector = null;

    this.processCallback = null;
    this.captureCallback = null;
    this.previewCallback = null;

    System.gc();
  }

  @Override
  public void stopAlgo()
  {
    if (this.detector != null) {
      this.detector.reset();
    }

    if (this.cameraManager != null) {
      // Unless bit 0x2 is set, closeFlashLED receives the outcome bits recorded by the finished
      // task.
      if ((this.reserveFlags & 0x2) == 0) {
        this.cameraManager.closeFlashLED(this.captureFlags);
      }

      if ((this.reserveFlags & 0x1) == 0) {
        this.cameraManager.stopPreview();
      }

      // The outcome bits are cleared only when a camera manager exists.
      this.captureFlags = 0;
    }

    // Cleared so that a frame arriving after the stop does not restamp detector.startTime.
    this.awaitingFirstFrame = false;

    // algo is cleared last, so isActive stays true while the LED and preview are handled.
    if (this.algo != null) {
      this.algo.stop();
      this.algo = null;
    }
  }

  @Override
  public boolean isActive() {
    return this.algo != null;
  }

  @Override
  public void setIrisData(FeatureList first, FeatureList second, FeatureList third)
  {
    this.firstFeatures = first;
    this.secondFeatures = second;
    this.thirdFeatures = third;
  }

  @Override
  public void updateReserveInfo(int reserve)
  {
    // Applies the reserve bits at once with the current outcome bits; unlike stopAlgo, it does not
    // clear those bits.
    this.reserveFlags = reserve;

    if ((this.reserveFlags & 0x2) == 0) {
      this.cameraManager.closeFlashLED(this.captureFlags);
    }

    if ((this.reserveFlags & 0x1) == 0)
      this.cameraManager.stopPreview();
  }
}
