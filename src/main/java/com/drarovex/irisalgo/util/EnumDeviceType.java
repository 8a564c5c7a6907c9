package com.drarovex.irisalgo.util;

import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.util.Log;

import drarovex.algo.algorithm.irIrisEyeDetection;
import drarovex.algo.algorithm.irIrisRecognition;

/**
 * Detection does not loop over these constants; setCurrentDevice names each one in its own
 * if-chain, so a new constant is never selected from Build values until a branch for it is added
 * there.
 */
public enum EnumDeviceType {
	/**
	 * Each constant passes its model string, a camera index and, where given, a library code that
	 * getDeviceType returns and that createEnumDeviceFromUsbDevice hands to IKIRInit; constants
	 * that leave out the code get 67.
	 */
	BR01				(ModelConstant.MODEL_BR01,			2, 51),
	S1					(ModelConstant.MODEL_S1,			2, 62),
	EveryPad3			(ModelConstant.MODEL_EveryPad3,		0),
	JiaWeiA780			(ModelConstant.MODEL_JiaWeiA780,	1, 62),
	CoolpadY90			(ModelConstant.MODEL_CoolpadY90,	0, 64),
	Jiaotu_tc			(ModelConstant.MODEL_Jiaotu_tc,		2),
	BROEU				(ModelConstant.MODEL_BROEU,			2),
	ZTEN939Sc			(ModelConstant.MODEL_ZTEN939Sc,		1),
	msm8916_64			(ModelConstant.MODEL_msm8916_64,	2),
	E601				(ModelConstant.MODEL_E601,			2, 71),
	huaying				(ModelConstant.MODEL_huaying,		1),
	MP50				(ModelConstant.MODEL_MP50,			1, 68),
	SP50				(ModelConstant.MODEL_SP50,			1, 68),
	SP51				(ModelConstant.MODEL_SP51,			2, 68),
	Qiku				(ModelConstant.MODEL_Qiku,			1),
	DaTa				(ModelConstant.MODEL_DaTa,			2),
	KEXIN				(ModelConstant.MODEL_KEXIN,			2),
	aus6737m_65_m0		(ModelConstant.MODEL_aus6737m_65_m0,	1),
	Fero_Iris			(ModelConstant.MODEL_Fero_Iris,		2),
	Aqua_Retscan		(ModelConstant.MODEL_Aqua_Retscan,	1),
	WenShang			(ModelConstant.MODEL_WenShang,		2),
	WenShangIris		(ModelConstant.MODEL_WenShangIris,	2),
	M7502				(ModelConstant.MODEL_M7502,			1),
	UT_U7				(ModelConstant.MODEL_UT_U7,			1),
	GM_GM02A			(ModelConstant.MODEL_GM_GM02A,		2),
	GM_GM02A_1			(ModelConstant.MODEL_GM_GM02A_1,	2),
	GM_GM01A			(ModelConstant.MODEL_GM_GM01A,		1),
	/**
	 * This is the only constant built with the one-argument constructor, which gives camera index
	 * 1, library code 67 and a front-facing camera.
	 */
	HCTX_LS_5512		(ModelConstant.MODEL_HCTX_LS5512),
	FZ_LT_8001			(ModelConstant.MODEL_FZ_LT_8001,	2),
	FZ_LT_IRIS			(ModelConstant.MODEL_FZ_LT_IRIS,	2),
	JL_GN8002			(ModelConstant.MODEL_JL_GN8002,		1),
	XM_4S				(ModelConstant.MODEL_XM_4S,			1),
	SBK_EZTE_M636		(ModelConstant.MODEL_SBK_EZTE_M636,	1),
	OP_CPH1613			(ModelConstant.MODEL_OP_CPH1613,	1, 72),
	OP_R11				(ModelConstant.MODEL_OP_R11,		0, 72),
	XM_NOTE2			(ModelConstant.MODEL_XM_NOTE2,		1),
	HYF_K706			(ModelConstant.MODEL_HYF_K706,		1),
	MZ_AR06				(ModelConstant.MODEL_MZ_AR06,		0),
	EJX_p718			(ModelConstant.MODEL_EJX_p718,		0),
	FST_FJDEV048		(ModelConstant.MODEL_FST_FJDEV048,	2),
	DHHT_UVC			(ModelConstant.MODEL_DHHT_UVC,		0, 20),
	KKST_S1				(ModelConstant.MODEL_KKST_S1,		1),
	ZX_SP7730A			(ModelConstant.MODEL_ZX_SP7730A,	2),
	HMX_706m			(ModelConstant.MODEL_HMX_706m,		1),
	YF_UVC				(ModelConstant.MODEL_YF_UVC,		0, 20),
	YMCX_SP9832A		(ModelConstant.MODEL_YMCX_SP9832A,	1),
	VIVO_X9				(ModelConstant.MODEL_VIVO_X9,		1),
	GM_12E				(ModelConstant.MODEL_GOME_2017M95A,	2, 72),
	/**
	 * The trailing false here and on MT_MT_TDI_4G is replaced in the constructor, which derives
	 * frontCamera and l2rFlag from the camera index. With index 2, CW_C70 starts back-facing with
	 * l2rFlag 0; with index 0, MT_MT_TDI_4G starts back-facing with l2rFlag 1.
	 */
	CW_C70				(ModelConstant.MODEL_CW_C70,		2, 72, false),
	MT_MT_TDI_4G		(ModelConstant.MODEL_MT_TDI_4G,		0, 72, false),
	LONGKE				(ModelConstant.MODEL_LONGKE1,		0, 69),
	SANSTAR				(ModelConstant.MODEL_SANSTAR,		0),
	USB_UVC100			(ModelConstant.MODEL_USB_UVC100,	0, 10),
	USB_SUNPLUS			(ModelConstant.MODEL_USB_SUNPLUS,	0, 67),
	USB_OV580			(ModelConstant.MODEL_USB_OV580,		0, 6),
	USB_M21C			(ModelConstant.MODEL_USB_M21C,		0, 20),
	USB_21B				(ModelConstant.MODEL_USB_21B,		0, 22),
	USB_100E_R			(ModelConstant.MODEL_USB_100E_R,	0, 10),
	/**
	 * Fallback profile used when no Build rule or USB id matches; it keeps the DeviceParam and
	 * IrisParam constructor defaults, so the AE and gain limits it passes to the native library
	 * are all zero.
	 */
	DEFAULT				("",								1, 67);

	/**
	 * Model strings compared with Build.MODEL in setCurrentDevice and, as each constant's
	 * modelName, in the constructor and setIrisParam branches. MODEL_OP_R6051, MODEL_KONKA_UVC and
	 * MODEL_LONGKE2 belong to no constant; they only widen the match for OP_R11, DHHT_UVC and
	 * LONGKE.
	 */
	public final class ModelConstant
	{
		public static final String MODEL_CW_C70 		= "C70";
		public static final String MODEL_GOME_2017M95A 	= "GOME 2017M95A";
		public static final String MODEL_VIVO_X9 		= "vivo X9";
		public static final String MODEL_Koobee		= "koobee";
		
		public static final String MODEL_Qiku 		= "1509-A02"    ;
		
		public static final String MODEL_WenShang 		= "Primo NF2"   ;
		
		public static final String MODEL_WenShangIris 	= "iris"        ;
		
		public static final String MODEL_DaTa 			= "MSM8996 for arm64"  ;
		
		public static final String MODEL_S1 			= "Lenovo S1c50";
		
		public static final String MODEL_JiaWeiA780 	= "A780";
		
		public static final String MODEL_EveryPad3 		= "Lenovo PB1-770M";
		
		public static final String MODEL_CoolpadY90 	= "Coolpad Y90";

		public static final String MODEL_M7502		 	= "M7502";

		public static final String MODEL_MZ_AR06 	= "m1793";
		public static final String MODEL_EJX_p718 	= "p718";

		public static final String MODEL_GM_GM02A 	= "GOME 2016M25A";
		public static final String MODEL_GM_GM02A_1 = "Elite_5_5_Iris";
		public static final String MODEL_GM_GM01A	= "GOME 2016G68A";
        
		public static final String MODEL_HCTX_LS5512	= "LS-5512";

		public static final String MODEL_FZ_LT_8001	= "LT-8001 IRIS";
		public static final String MODEL_FZ_LT_IRIS	= "IrisOne";

		public static final String MODEL_UT_U7			= "U7";
		
		public static final String MODEL_JL_GN8002		= "GN8002";
		public static final String MODEL_XM_4S			= "MI 4S";
		public static final String MODEL_SBK_EZTE_M636	= "M636";
		public static final String MODEL_OP_CPH1613		= "CPH1613";
		public static final String MODEL_OP_R6051		= "OPPO R6051";
		public static final String MODEL_OP_R11			= "OPPO R11";
		public static final String MODEL_XM_NOTE2		= "Mi Note 2";
		public static final String MODEL_HYF_K706		= "K706";
		public static final String MODEL_FST_FJDEV048 = "FJDEV048";
		public static final String MODEL_DHHT_UVC = "firefly-rk3288";
		public static final String MODEL_KONKA_UVC = "KONKA_PUBLIC_RK3288_V1R2";
		public static final String MODEL_KKST_S1 = "conquest-S1";
		public static final String MODEL_ZX_SP7730A = "SP7730A";
		public static final String MODEL_HMX_706m = "along8321_tb_m_706m";
		public static final String MODEL_YF_UVC = "rk3288";
		public static final String MODEL_YMCX_SP9832A = "SP9832A";
		public static final String MODEL_MT_TDI_4G = "MT-TDI-4G";
		public static final String MODEL_LONGKE1 = "C86G";
		public static final String MODEL_LONGKE2 = "C503B";
		public static final String MODEL_SANSTAR = "sanstar82_cwet_kk";

		public static final String MODEL_BR01 			= "BR01";

		public static final String MODEL_KEXIN 			= "R1";

		public static final String MODEL_aus6737m_65_m0 = "aus6737m_65_m0";
		public static final String MODEL_Fero_Iris 		= "Fero_Iris";
		public static final String MODEL_Aqua_Retscan   = "Aqua_Retscan";
		public static final String MODEL_BROEU 			= "BROEU Note";
		public static final String MODEL_ZTEN939Sc 		= "ZTE N939Sc";
		public static final String MODEL_msm8916_64		= "MSM8916 for arm64";
		public static final String MODEL_E601 			= "E601";
		public static final String MODEL_huaying 		= "huaying6580_we_l";
		public static final String MODEL_MP50 			= "MP50";
		public static final String MODEL_SP50 			= "SP50";
		public static final String MODEL_SP51 			= "SP51";
		public static final String MODEL_Jiaotu_tc		= "jiaotu_tc";

		/**
		 * These are not Build.MODEL values; getUsbDeviceModelName returns them for recognised USB
		 * cameras, and they serve as modelName for the USB_ constants.
		 */
		public static final String MODEL_USB_OV580			= "OV580";
		public static final String MODEL_USB_SUNPLUS			= "SUNPLUS";
		public static final String MODEL_USB_UVC100			= "100A";
		public static final String MODEL_USB_M21C			= "M21C";
		public static final String MODEL_USB_21B			= "21B";
		public static final String MODEL_USB_100E_R			= "100E-R";
	}
	
	/**
	 * ABI names compared with Build.CPU_ABI; many detection rules need this to match as well as
	 * the model and the build id.
	 */
	public final class CPU_ABI
	{
		public static final String ABI_ARMEABI_V7A	= "armeabi-v7a";
		public static final String ABI_ARM64_V8A	= "arm64-v8a";
		public static final String ABI_ARMEABI	= "armeabi";
	}
	
	
	private String modelName;                             //型号
	private int    cameraId;            				    //摄像头index
	/**
	 * Never reassigned in this file, so every constant reports the same name through
	 * getIrisLibraryName.
	 */
	private String irisLibraryName = "Drarovex";
	/**
	 * Holds the constructor's third argument (67 when it is omitted); getDeviceType returns it,
	 * and it is passed to IKIRInit for USB cameras.
	 */
	private int    deviceTypeCode;            				//配置用;		
	/**
	 * Set from the constructor argument, then replaced for CW_C70 and MT_MT_TDI_4G according to
	 * the camera index; isBackCamera returns its negation.
	 */
	private boolean    frontCamera;            			        //配置用;
	
	
	/**
	 * Public and mutable. Enum constants are process-wide singletons, so a change made here or
	 * through the setters is seen by every later user of this constant, including
	 * setCurrentDevice, which reads the AE and gain limits from it.
	 */
	public DeviceParam deviceParam;
	/**
	 * Created once per constant and refilled in place by setIrisParam; until that runs it holds
	 * the IrisParam constructor defaults.
	 */
	private IrisParam irisParam;

	
	
	EnumDeviceType(String modelName, int cameraId){
		this(modelName,cameraId,67);
	}
	
	/**
	 * Keeps the camera back-facing; every constant that gives a library code but no facing flag is
	 * built through here.
	 */
	EnumDeviceType(String modelName, int cameraId,int irisLibrary){
		this(modelName,cameraId,irisLibrary,false);
	}
	
	/**
	 * Camera index 1, library code 67 and a front-facing camera, used only by HCTX_LS_5512.
	 */
	EnumDeviceType(String modelName){
		this(modelName,1,67,true);
	}
	
	/**
	 * Model-specific tuning is keyed on the model string, not on the constant, so two constants
	 * sharing a string would get identical settings.
	 */
	EnumDeviceType(String modelName, int cameraId,int irisLibrary,boolean frontCamera){
		this.modelName = modelName;
		this.cameraId = cameraId;
		this.frontCamera = frontCamera;
		this.deviceTypeCode = irisLibrary;
		// Both parameter objects must exist before the branch chain below, which writes straight
		// into deviceParam.
		this.irisParam = new IrisParam();
		this.deviceParam = new DeviceParam();
		
		// Only the first matching branch applies; a model that matches none keeps everything
		// DeviceParam's constructor set.
		if (modelName.equals(ModelConstant.MODEL_EveryPad3)) {
			// Width and height are swapped relative to the 1920x1080 default, so this profile
			// reports a portrait-shaped preview.
			deviceParam.previewWidth           = 1080;
			deviceParam.previewHeight          = 1920;

			// Columns 160 and 320 replace the defaults 140 and 340, placing the two default eye
			// centres 160 apart instead of 200.
			deviceParam.defaultLeftIrisCol = 160;
			deviceParam.defaultRightIrisCol = 320;
			deviceParam.defaultLeftIrisRow = 110;
			deviceParam.defaultRightIrisRow = 110;
			deviceParam.defaultIrisRadius = 20;
		}
		else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_BR01)){
			deviceParam.previewWidth           = 2592;
			deviceParam.previewHeight          = 1944;
		}
		else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_ZTEN939Sc)){
			deviceParam.previewWidth           = 1600;
			deviceParam.previewHeight          = 1200;
		}
		else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_msm8916_64)){
			deviceParam.previewWidth           = 1920;
			deviceParam.previewHeight          = 1080;
			
			deviceParam.maxBrightness          = 1500;
			
			deviceParam.defaultLeftIrisCol = 160;
			deviceParam.defaultRightIrisCol = 320;
			deviceParam.defaultLeftIrisRow = 110;
			deviceParam.defaultRightIrisRow = 110;
			deviceParam.defaultIrisRadius = 20;
		}
		else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_Jiaotu_tc)){
			deviceParam.previewWidth           = 1920;
			deviceParam.previewHeight          = 1088;
		}
		else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_WenShang)||modelName.equals(EnumDeviceType.ModelConstant.MODEL_WenShangIris))
		{
			// Raises the brightness ceiling from the default 1500 to 50000 for both model strings
			// that share this branch.
			deviceParam.minBrightness          = 0;
			deviceParam.maxBrightness          = 50000;
		}
		else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_FZ_LT_8001)
				||modelName.equals(EnumDeviceType.ModelConstant.MODEL_FZ_LT_IRIS))
		{
			deviceParam.minBrightness          = 0;
			deviceParam.maxBrightness          = 20000;
		}
		else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_JL_GN8002))
		{
			deviceParam.previewWidth           = 3264;
			deviceParam.previewHeight          = 2448;
		}
		else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_XM_4S))
		{
			deviceParam.previewWidth           = 4160;
			deviceParam.previewHeight          = 3120;
		}
		else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_OP_CPH1613))
		{
			deviceParam.defaultLeftIrisCol = 140;
			deviceParam.defaultLeftIrisRow = 110;
			deviceParam.defaultRightIrisCol = 340;
			deviceParam.defaultRightIrisRow = 110;
			deviceParam.defaultIrisRadius = 20;
		}
		else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_OP_R6051)|| modelName.equals(EnumDeviceType.ModelConstant.MODEL_OP_R11))
		{
			deviceParam.previewWidth           = 1976;
			deviceParam.previewHeight          = 1200;
			deviceParam.defaultLeftIrisCol = 140;
			deviceParam.defaultLeftIrisRow = 110;
			deviceParam.defaultRightIrisCol = 340;
			deviceParam.defaultRightIrisRow = 110;
			deviceParam.defaultIrisRadius = 20;

			// The two-element AE and gain arrays start at the configured defaults, 400 and 160.
			// The divisors (1 for AE, 100 for gain) are stored alongside and are not applied
			// anywhere in this file.
			deviceParam.newAE           = new int[]{400,400};
			deviceParam.newGain         = new int[]{160,160};
			deviceParam.divisorAE       = 1;
			deviceParam.divisorGain     = 100;
			deviceParam.configDefaultAE = 400;
			deviceParam.configDefaultGain = 160;
			// The limits bracket the defaults: AE may range from 100 to 1600 around 400, and gain
			// from 50 to 250 around 160. These are the values IKIRAEParametersInit receives while
			// this profile is current.
			deviceParam.configMaxAE     = 1600;
			deviceParam.configMinAE     = 100;
			deviceParam.configMaxGain     = 250;
			deviceParam.configMinGain     = 50;
			// AEPerGary and GainPerGary (0.8 and 1 here) become the last two arguments of the
			// native AE init; profiles without an AE branch pass 0 for both.
			deviceParam.AEPerGary       = (float) 0.8;
			deviceParam.GainPerGary     = (float) 1;
		}
		else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_VIVO_X9))
		{
			deviceParam.previewWidth           = 3264;
			deviceParam.previewHeight          = 2448;
		}
		else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_DHHT_UVC))
		{
			// l2rFlag 0 replaces the default 1. The USB_M21C, USB_21B and LONGKE branches do the
			// same, while CW_C70 and MT_MT_TDI_4G derive it from the camera index.
			deviceParam.l2rFlag = 0;
		}
		else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_USB_OV580)){
			deviceParam.previewWidth           = 988;
			deviceParam.previewHeight          = 1200;

			// obj becomes the boxed Integer 0, so getIntParam returns 0 and getStringParam returns
			// "0" for this profile; every other profile keeps 1.
			deviceParam.obj                   = 0;
		}
		else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_USB_UVC100)){
			deviceParam.previewWidth           = 1920;
			deviceParam.previewHeight          = 1080;
			// UVC100 sets its eye defaults at columns 86 and 391 on row 152 with radius 30, which
			// puts the eyes 305 apart against 200 in the default.
			deviceParam.defaultLeftIrisCol = 86;
			deviceParam.defaultRightIrisCol = 391;
			deviceParam.defaultLeftIrisRow = 152;
			deviceParam.defaultRightIrisRow = 152;
			deviceParam.defaultIrisRadius = 30;

			deviceParam.obj                   = 1;
		}
		else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_USB_SUNPLUS)){
			deviceParam.previewWidth           = 1920;
			deviceParam.previewHeight          = 1080;

			deviceParam.obj                   = 1;
		}
		else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_USB_M21C)){
			deviceParam.previewWidth           = 1920;
			deviceParam.previewHeight          = 1080;
			deviceParam.l2rFlag = 0;
			deviceParam.obj                   = 1;

			deviceParam.defaultLeftIrisCol = 140;
			deviceParam.defaultRightIrisCol = 340;
			deviceParam.defaultLeftIrisRow = 135;
			deviceParam.defaultRightIrisRow = 135;
			deviceParam.defaultIrisRadius = 20;
		}
		else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_USB_100E_R)){
			deviceParam.previewWidth           = 1920;
			deviceParam.previewHeight          = 1080;

			deviceParam.obj                   = 1;
		}
		else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_USB_21B)){
			deviceParam.previewWidth           = 1920;
			deviceParam.previewHeight          = 1080;
			deviceParam.l2rFlag = 0;
			deviceParam.defaultLeftIrisCol = 101;
			deviceParam.defaultRightIrisCol = 380;
			deviceParam.defaultLeftIrisRow = 135;
			deviceParam.defaultRightIrisRow = 135;
			deviceParam.defaultIrisRadius = 30;
			deviceParam.obj                   = 1;
		}
		else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_XM_NOTE2))
		{
			// rotateAngle 270 here and 180 for SBK_EZTE_M636 are the only non-zero rotations;
			// getRotateAngle returns 0 for every other profile.
			deviceParam.rotateAngle = 270;
		}
		else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_SBK_EZTE_M636))
		{
			deviceParam.rotateAngle = 180;
		}
		else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_CW_C70))
		{
			// AE starts at 550 within 250 to 900, and gain at 100 within 50 to 201; both divisors
			// are 1.
			deviceParam.newAE           = new int[]{550,550};
			deviceParam.newGain         = new int[]{100,100};
			deviceParam.divisorAE       = 1;
			deviceParam.divisorGain     = 1;
			deviceParam.configDefaultAE = 550;
			deviceParam.configDefaultGain = 100;
			deviceParam.configMaxAE     = 900;
			deviceParam.configMinAE     = 250;
			deviceParam.configMaxGain     = 201;
			deviceParam.configMinGain     = 50;
			deviceParam.AEPerGary       = (float) 1.545;
			deviceParam.GainPerGary     = (float) 1.523;

			///---------不同摄像头图像方向不一样
			if (this.cameraId == 3) {
				deviceParam.l2rFlag = 1;
				frontCamera = true;
			}
			else {
				deviceParam.l2rFlag = 0;
				frontCamera = false;
			}
		}
		else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_GOME_2017M95A))
		{
			// newAE and newGain (3214 and 1980) differ from configDefaultAE and configDefaultGain
			// (2214 and 1080); only the config values and limits reach the native init in
			// setCurrentDevice.
			deviceParam.newAE          = new int[]{3214,3214};
			deviceParam.newGain        = new int[]{1980,1980};
			deviceParam.divisorAE      = 1;
			deviceParam.divisorGain    = 1;
			deviceParam.configDefaultAE = 2214;
			deviceParam.configDefaultGain = 1080;
			deviceParam.configMinAE     = 100;
			deviceParam.configMaxAE     = 5000;
			deviceParam.configMinGain     = 100;
			deviceParam.configMaxGain     = 3000;
			deviceParam.AEPerGary       = (float) 0.8;
			deviceParam.GainPerGary     = (float) 1;
		}
		else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_LONGKE1)
				||modelName.equals(EnumDeviceType.ModelConstant.MODEL_LONGKE2))
		{
			deviceParam.l2rFlag = 0;
		}
		else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_MT_TDI_4G))
		{
			deviceParam.newAE          = new int[]{1500,1500};
			deviceParam.newGain        = new int[]{15,15};
			deviceParam.divisorAE      = 1;
			deviceParam.divisorGain    = 1;
			deviceParam.configDefaultAE = 1500;
			deviceParam.configDefaultGain = 15;
			deviceParam.configMinAE     = 100;
			deviceParam.configMaxAE     = 1700;
			deviceParam.configMinGain     = 5;
			deviceParam.configMaxGain     = 50;
			deviceParam.AEPerGary       = (float) 0.8;
			deviceParam.GainPerGary     = (float) 1;
			// Only this profile marks itself single-eye; isSingleEyeDevice reports false for every
			// other profile.
			deviceParam.isSingleEyeDevice = true;
			///---------不同摄像头图像方向不一样
			if (this.cameraId == 1) {
				deviceParam.l2rFlag = 0;
				frontCamera = true;
			}
			else {
				deviceParam.l2rFlag = 1;
				frontCamera = false;
			}
		}
		else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_HCTX_LS5512))
		{
			// Default AE 1187 within 100 to 3000, and gain 10 within 1 to 100, with both divisors
			// 1.
			deviceParam.newAE          = new int[]{1187,1187};
			deviceParam.newGain        = new int[]{10,10};
			deviceParam.divisorAE      = 1;
			deviceParam.divisorGain    = 1;
			deviceParam.configDefaultAE = 1187;
			deviceParam.configDefaultGain = 10;
			deviceParam.configMinAE     = 100;
			deviceParam.configMaxAE     = 3000;
			deviceParam.configMinGain     = 1;
			deviceParam.configMaxGain     = 100;
			deviceParam.AEPerGary       = (float) 0.8;
			deviceParam.GainPerGary     = (float) 1;
		}
	}

	// 根据 Build.MODEL、CPU_ABI 和 Build.ID 识别当前设备
	public static void setCurrentDevice(EnumDeviceType device){
		// A non-null constant other than DEFAULT is taken as given. Null or DEFAULT starts
		// detection from Build values, so DEFAULT cannot be forced by passing it. Either way the
		// method ends by calling irIrisEyeDetection.IKIRAEParametersInit with the chosen profile's
		// default AE and gain, their limits and the two per-grey factors, once per call.
		if (device!=null && device!=DEFAULT){
			currentDevice = device;
		}else{
			// Start from DEFAULT so that a Build matching none of the rules below leaves the
			// fallback profile current.
			currentDevice = DEFAULT;

			// Rules are tried top to bottom and the first match wins. Most require Build.ID, and
			// many also Build.CPU_ABI, to match exactly, so the same model on another build or ABI
			// falls through to DEFAULT. For example, MODEL_MP50 with ABI arm64-v8a fails the MP50
			// rule, which needs armeabi-v7a, and ends as DEFAULT.
			if(Build.MODEL.equals(ModelConstant.MODEL_S1)) {
				currentDevice = S1;
			}
			else if (Build.MODEL.equals(ModelConstant.MODEL_EveryPad3)) {  //EveryPad-3
				currentDevice = EveryPad3;
			}
			else if (Build.MODEL.equals(ModelConstant.MODEL_BR01)) {
				currentDevice = BR01;
			}
			else if (Build.MODEL.equals(ModelConstant.MODEL_CoolpadY90)) {
				currentDevice = CoolpadY90;
			}
			else if (Build.MODEL.equals(ModelConstant.MODEL_JiaWeiA780)) {
				currentDevice = JiaWeiA780;
			}
			else if (Build.MODEL.equals(ModelConstant.MODEL_ZTEN939Sc)) {
				currentDevice = ZTEN939Sc;
			}
			else if (Build.MODEL.equals(ModelConstant.MODEL_msm8916_64)) {
				currentDevice = msm8916_64;
			}
			else if (Build.MODEL.equals(ModelConstant.MODEL_Jiaotu_tc) && Build.ID.equals("LMY47D")) {
				currentDevice = Jiaotu_tc;
			}
			else if (Build.MODEL.equals(ModelConstant.MODEL_BROEU)&& Build.CPU_ABI.equals(CPU_ABI.ABI_ARM64_V8A)&& Build.ID.equals("LMY47I")) {
				currentDevice = BROEU;
			}
			else if (Build.MODEL.equals(ModelConstant.MODEL_huaying)&& Build.CPU_ABI.equals(CPU_ABI.ABI_ARMEABI_V7A)&& Build.ID.equals("LMY47I")) {
				currentDevice = huaying;
			}
			else if (Build.MODEL.equals(ModelConstant.MODEL_MP50)&&Build.CPU_ABI.equals(CPU_ABI.ABI_ARMEABI_V7A) && Build.ID.equals("LMY47I")) {
				currentDevice = MP50;
			}
			else if (Build.MODEL.equals(ModelConstant.MODEL_SP50)&&Build.CPU_ABI.equals(CPU_ABI.ABI_ARMEABI_V7A) && Build.ID.equals("LMY47I")) {
				currentDevice = SP50;
			}
			else if (Build.MODEL.equals(ModelConstant.MODEL_SP51)&&Build.CPU_ABI.equals(CPU_ABI.ABI_ARMEABI_V7A) && Build.ID.equals("LMY47I")) {
				currentDevice = SP51;
			}
			else if (Build.MODEL.equals(ModelConstant.MODEL_E601)&&Build.CPU_ABI.equals(CPU_ABI.ABI_ARM64_V8A) && Build.ID.equals("LMY47V")) {
				currentDevice = E601;
			}
			else if (Build.MODEL.equals(ModelConstant.MODEL_Qiku)&&Build.CPU_ABI.equals(CPU_ABI.ABI_ARM64_V8A) && Build.ID.equals("MMB29M")) {
				currentDevice = Qiku;
			}
			else if (Build.MODEL.equals(ModelConstant.MODEL_DaTa)&&Build.CPU_ABI.equals(CPU_ABI.ABI_ARM64_V8A) && Build.ID.equals("MMB29M")) {
				currentDevice = DaTa;
			}
			else if (Build.MODEL.equals(ModelConstant.MODEL_WenShang)&&Build.CPU_ABI.equals(CPU_ABI.ABI_ARMEABI_V7A) && Build.ID.equals("Primo NF2")) {
				currentDevice = WenShang;
			}
			else if (Build.MODEL.equals(ModelConstant.MODEL_WenShangIris)&&Build.CPU_ABI.equals(CPU_ABI.ABI_ARMEABI_V7A) && Build.ID.equals("iris")) {
				currentDevice = WenShangIris;
			}
			else if ((Build.MODEL.equals(ModelConstant.MODEL_KEXIN)||Build.MODEL.equals("mobiistar_PRIME_X_PRO"))&&
					Build.CPU_ABI.equals(CPU_ABI.ABI_ARM64_V8A))
			{
				currentDevice = KEXIN;
			}
			else if (Build.MODEL.equals(ModelConstant.MODEL_Fero_Iris) && Build.ID.equals("MRA58K")) {
				currentDevice = Fero_Iris;
			}
			else if (Build.MODEL.equals(ModelConstant.MODEL_aus6737m_65_m0)&&Build.CPU_ABI.equals(CPU_ABI.ABI_ARM64_V8A) && Build.ID.equals("MRA58K")) {
				currentDevice = aus6737m_65_m0;
			}
			else if (Build.MODEL.equals(ModelConstant.MODEL_Aqua_Retscan) && Build.ID.equals("MRA58K")) {
				currentDevice = Aqua_Retscan;
			}
			else if (Build.MODEL.equals(ModelConstant.MODEL_M7502) && Build.CPU_ABI.equals(CPU_ABI.ABI_ARMEABI_V7A) && Build.ID.equals("KTU84Q")) {
				currentDevice = M7502;
			}
			else if (Build.MODEL.equals(ModelConstant.MODEL_FZ_LT_8001)&&Build.CPU_ABI.equals(CPU_ABI.ABI_ARMEABI_V7A) && Build.ID.equals("MMB29M")) {
				currentDevice = FZ_LT_8001;
			}
			else if (Build.MODEL.equals(ModelConstant.MODEL_FZ_LT_IRIS)&&Build.CPU_ABI.equals(CPU_ABI.ABI_ARMEABI_V7A) && Build.ID.equals("MMB29M")) {
				currentDevice = FZ_LT_IRIS;
			}
			else if (Build.MODEL.equals(ModelConstant.MODEL_UT_U7)&&Build.CPU_ABI.equals(CPU_ABI.ABI_ARM64_V8A) && Build.ID.equals("MRA58K")) {
				currentDevice = UT_U7;
			}
			else if (Build.MODEL.equals(ModelConstant.MODEL_GM_GM02A)&&Build.CPU_ABI.equals(CPU_ABI.ABI_ARM64_V8A) && Build.ID.equals("MRA58K")) {
				currentDevice = GM_GM02A;
			} else if (Build.MODEL.equals(ModelConstant.MODEL_GM_GM02A_1)&&Build.CPU_ABI.equals(CPU_ABI.ABI_ARM64_V8A) && Build.ID.equals("MRA58K")) {
				currentDevice = GM_GM02A;
			} else if (Build.MODEL.equals(ModelConstant.MODEL_GM_GM01A)&&Build.CPU_ABI.equals(CPU_ABI.ABI_ARM64_V8A) && Build.ID.equals("MMB29U")) {
				currentDevice = GM_GM01A;
			}else if (Build.MODEL.equals(ModelConstant.MODEL_HCTX_LS5512)&&Build.CPU_ABI.equals(CPU_ABI.ABI_ARM64_V8A) && Build.ID.equals("MRA58K")) {
				currentDevice = HCTX_LS_5512;
			}
			else if (Build.MODEL.equals(ModelConstant.MODEL_XM_NOTE2)&&Build.CPU_ABI.equals(CPU_ABI.ABI_ARM64_V8A) && Build.ID.equals("MXB48T")) {
				currentDevice = XM_NOTE2;
			}
			else if (Build.MODEL.equals(ModelConstant.MODEL_JL_GN8002)&&Build.CPU_ABI.equals(CPU_ABI.ABI_ARM64_V8A) && Build.ID.equals("MRA58K")) {
				currentDevice = JL_GN8002;
			}
			else if (Build.MODEL.equals(ModelConstant.MODEL_SBK_EZTE_M636)&&Build.CPU_ABI.equals(CPU_ABI.ABI_ARM64_V8A) && Build.ID.equals("LMY47V")) {
				currentDevice = SBK_EZTE_M636;
			}
			else if (Build.MODEL.equals(ModelConstant.MODEL_XM_4S)&&Build.CPU_ABI.equals(CPU_ABI.ABI_ARM64_V8A) && Build.ID.equals("LMY47V")) {
				currentDevice = XM_4S;
			}
			else if (Build.MODEL.equals(ModelConstant.MODEL_OP_CPH1613)&& Build.ID.equals("MMB29M")) {
				currentDevice = OP_CPH1613;
			}
			else if ((Build.MODEL.equals(ModelConstant.MODEL_OP_R6051)||Build.MODEL.equals(ModelConstant.MODEL_OP_R11))&& Build.ID.equals("NMF26X")) {
				currentDevice = OP_R11;
			}
			else if (Build.MODEL.equals(ModelConstant.MODEL_HYF_K706)&&Build.CPU_ABI.equals(CPU_ABI.ABI_ARMEABI_V7A) && Build.ID.equals("NRD90M")) {
				currentDevice = HYF_K706;
			}
			else if (Build.MODEL.equals(ModelConstant.MODEL_MZ_AR06)&&Build.CPU_ABI.equals(CPU_ABI.ABI_ARM64_V8A) && Build.ID.equals("NRD90M")) {
				currentDevice = MZ_AR06;
			}
			else if (Build.MODEL.equals(ModelConstant.MODEL_EJX_p718)&& Build.ID.equals("NRD90M")) {
				currentDevice = MZ_AR06;
			}
			else if ((Build.MODEL.equals(ModelConstant.MODEL_DHHT_UVC)||Build.MODEL.equals(ModelConstant.MODEL_KONKA_UVC))&& Build.CPU_ABI.equals(CPU_ABI.ABI_ARMEABI_V7A) &&
					(Build.ID.equals("LMY48W") || Build.ID.equals("LMY49F"))) {
				currentDevice = DHHT_UVC;
			}
			else if (Build.MODEL.equals(ModelConstant.MODEL_YMCX_SP9832A)&& Build.CPU_ABI.equals(CPU_ABI.ABI_ARMEABI_V7A) && Build.ID.equals("NRD90M")){
				currentDevice = YMCX_SP9832A;
			}
			else if (Build.MODEL.equals(ModelConstant.MODEL_VIVO_X9)&& Build.CPU_ABI.equals(CPU_ABI.ABI_ARM64_V8A) && Build.ID.equals("N2G47H")){
				currentDevice = VIVO_X9;
			}
			else if (Build.MODEL.equals(ModelConstant.MODEL_GOME_2017M95A)&& Build.ID.equals("NMF26O")) {
				currentDevice = GM_12E;
			}
			else if (Build.MODEL.equals(ModelConstant.MODEL_CW_C70)&&Build.ID.equals("MRA58K")) {
				currentDevice = CW_C70;
			}else if (Build.MODEL.equals(ModelConstant.MODEL_MT_TDI_4G)&&Build.ID.equals("NRD90M")) {
				currentDevice = MT_MT_TDI_4G;
			}
			else if ((Build.MODEL.equals(ModelConstant.MODEL_LONGKE1)||Build.MODEL.equals(ModelConstant.MODEL_LONGKE2))&&Build.ID.equals("MRA58K")) {
				currentDevice = LONGKE;
			}
			else if (Build.MODEL.equals(ModelConstant.MODEL_SANSTAR)&&Build.ID.equals("KOT49H")) {
				currentDevice = SANSTAR;
			}

			// Logging runs only on the detection path, not when a constant is passed in; it
			// records the raw Build values beside the chosen profile's model string.
			Log.v("iris_device", "Build.Model:"+Build.MODEL);
			Log.v("iris_device", "Build.Model-CurDevType:"+currentDevice.modelName);
			Log.v("iris_device", "Build.CPU_ABI:"+Build.CPU_ABI);
			Log.v("iris_device", "Build.ID:"+Build.ID);
			Log.v("iris_device", "Build.VERSION.RELEASE:"+Build.VERSION.RELEASE);
		}

		//自定义参数
		irIrisEyeDetection.IKIRAEParametersInit(currentDevice.deviceParam.configDefaultAE,
				currentDevice.deviceParam.configDefaultGain,
				currentDevice.deviceParam.configMinAE,
				currentDevice.deviceParam.configMaxAE,
				currentDevice.deviceParam.configMinGain,
				currentDevice.deviceParam.configMaxGain,
				currentDevice.deviceParam.AEPerGary,
				currentDevice.deviceParam.GainPerGary);

	}
	
	/**
	 * Compares model strings, not identity, and always against currentDevice, so the answer
	 * depends on the last setCurrentDevice call rather than on the constant a caller holds. A null
	 * argument throws NullPointerException.
	 */
	public static boolean isSpecificDevice(EnumDeviceType device){
		return currentDevice.modelName.equals(device.modelName);
	}
	
	// 根据 USB 的 vendorId / productId 得到型号名
	public static String getUsbDeviceModelName(UsbDevice device){
		// Returns an empty string for a null device or an unrecognised id pair. The id pairs
		// mirror createEnumDeviceFromUsbDevice, so a pair added to only one of the two methods
		// makes them disagree about the same camera.
		String result = "";
		
		if (device != null){
			// In the mixed || and && conditions below, && binds tighter, so each vendor and
			// product pair is tested together. Vendor id 1 appears with three products, so the
			// product id alone separates UVC100, M21C and 21B for it.
			if (device.getVendorId() == 1449 && device.getProductId() == 1409)
				result = ModelConstant.MODEL_USB_OV580;
			else if ((device.getVendorId() == 552 && device.getProductId() == 8213) || device.getVendorId() == 1 && device.getProductId() == 8213
					|| device.getVendorId() == 553 && device.getProductId() == 8214
					|| (device.getVendorId() == 833 && device.getProductId() == 8215)
					|| (device.getVendorId() == 1443 && device.getProductId() == 37424))
				result = ModelConstant.MODEL_USB_UVC100;
			else if ((device.getVendorId() == 22918 && device.getProductId() == 4357)
					|| (device.getVendorId() == 3141 && device.getProductId() == 25448))
				result = ModelConstant.MODEL_USB_SUNPLUS;
			else if ((device.getVendorId() == 5967 || device.getVendorId() == 1) && device.getProductId() == 6023)
				result = ModelConstant.MODEL_USB_M21C;
			else if ((device.getVendorId() == 1204 && device.getProductId() == 34323))
				result = ModelConstant.MODEL_USB_100E_R;
			else if ((device.getVendorId() == 7119 && device.getProductId() == 11432)
					|| device.getVendorId() == 1 && device.getProductId() == 11432)
				result = ModelConstant.MODEL_USB_21B;
		}
		
		return result;
	}
	
	// 根据 USB 的 vendorId / productId 选择设备类型，并初始化虹膜识别库
	public static EnumDeviceType createEnumDeviceFromUsbDevice(UsbDevice device){
		// A null device returns DEFAULT without calling setCurrentDevice, so currentDevice and the
		// native AE parameters stay as they were.
		if (device == null) return DEFAULT;
		
		Log.v("iris_device", "UsbDevice verdorID:"+device.getVendorId()+", productid:"+device.getProductId());
		EnumDeviceType result = DEFAULT;
		// Each recognised camera calls IKIRInit with its profile's library code (6 for USB_OV580,
		// 10 for USB_UVC100 and USB_100E_R, 67 for USB_SUNPLUS, 20 for USB_M21C, 22 for USB_21B)
		// and a fresh 20-byte buffer that is not read again here.
		if (device.getVendorId() == 1449 && device.getProductId() == 1409) {
			result = USB_OV580;
			byte[] buffer = new byte[20];
			irIrisRecognition.IKIRInit(result.getDeviceType(), buffer);
		}
		else if ((device.getVendorId() == 552 && device.getProductId() == 8213)
				|| (device.getVendorId() == 1 && device.getProductId() == 8213)
				|| (device.getVendorId() == 553 && device.getProductId() == 8214)
				|| (device.getVendorId() == 833 && device.getProductId() == 8215)
				|| (device.getVendorId() == 1443 && device.getProductId() == 37424)) {
			result = USB_UVC100;
			byte[] buffer = new byte[20];
			irIrisRecognition.IKIRInit(result.getDeviceType(), buffer);
		}
		else if ((device.getVendorId() == 22918 && device.getProductId() == 4357)
				|| (device.getVendorId() == 3141 && device.getProductId() == 25448)) {
			result = USB_SUNPLUS;
			byte[] buffer = new byte[20];
			irIrisRecognition.IKIRInit(result.getDeviceType(), buffer);
		}
		else if ((device.getVendorId() == 5967 || device.getVendorId() == 1) && device.getProductId() == 6023) {
			result = USB_M21C;
			byte[] buffer = new byte[20];
			irIrisRecognition.IKIRInit(result.getDeviceType(), buffer);
		}
		else if (device.getVendorId() == 1204 && device.getProductId() == 34323) {
			result = USB_100E_R;
			byte[] buffer = new byte[20];
			irIrisRecognition.IKIRInit(result.getDeviceType(), buffer);
		}
		else if ((device.getVendorId() == 7119 && device.getProductId() == 11432)
				|| (device.getVendorId() == 1 && device.getProductId() == 11432)) {
			result = USB_21B;
			byte[] buffer = new byte[20];
			irIrisRecognition.IKIRInit(result.getDeviceType(), buffer);
		}

		// setCurrentDevice runs after IKIRInit, so the native AE limits are set second; for these
		// USB profiles every AE field is zero. With no match, result stays DEFAULT, which
		// setCurrentDevice treats as a request to detect from Build values. currentDevice may then
		// become a phone profile while this method still returns DEFAULT.
		EnumDeviceType.setCurrentDevice(result);
		return result;
	}
	
	
	/**
	 * Returns the library code given as the enum's third argument, or 67 when none was given.
	 */
	public final int getDeviceType() {return this.deviceTypeCode;}
	public final int getCameraId() {return this.cameraId;}
	public final String getModelName() {return this.modelName;}
	public final int getPreviewWidth() {return this.deviceParam.previewWidth;}
	public final int getPreviewHeight() {return this.deviceParam.previewHeight;}
	public final int getDefaultLeftIrisCol() {return this.deviceParam.defaultLeftIrisCol;}
	public final int getDefaultRightIrisCol() {return this.deviceParam.defaultRightIrisCol;}
	public final int getDefaultIrisRadius() {return this.deviceParam.defaultIrisRadius;}
	public final int getDefaultLeftIrisRow() {return this.deviceParam.defaultLeftIrisRow;}
	public final int getDefaultRightIrisRow() {return this.deviceParam.defaultRightIrisRow;}
	public final int l2rFlag() {return this.deviceParam.l2rFlag;}
	public final int getRotateAngle() {return this.deviceParam.rotateAngle;}
	/**
	 * obj is the boxed Integer set in the constructor: 0 for USB_OV580, otherwise 1.
	 */
	public final Object getObjectParam() {return this.deviceParam.obj;}
	/**
	 * Parses the text form of obj, and a non-numeric value yields 0. The constructor sets obj only
	 * to Integers, so this returns 1, or 0 for USB_OV580.
	 */
	public final int getIntParam(){
		int num = 0;
		try{
			num = Integer.parseInt(deviceParam.obj.toString());
		}catch (NumberFormatException e){}
		return num;
	}
	/**
	 * Returns the text form of obj, "1" or "0" as set by the constructor; a null obj would throw
	 * NullPointerException.
	 */
	public final String getStringParam(){
		String obj = deviceParam.obj.toString();
		return obj;
	}
	public final int getMaxBrightness() {return this.deviceParam.maxBrightness;}
	public final int getMinBrightness() {return this.deviceParam.minBrightness;}
	/**
	 * Reads IrisParam, so it returns 29 until setIrisParam changes it.
	 */
	public final int getSuitablePosDist() {return this.irisParam.suitablePosDist;}
	public final boolean isBackCamera() {return this.frontCamera == false;}
	public final boolean isFrontCamera() {return this.frontCamera;}
	
	public final boolean isSingleEyeDevice() {return this.deviceParam.isSingleEyeDevice;}
	
	/**
	 * Both orientation checks go through isSpecificDevice, which tests currentDevice. While CW_C70
	 * is current, calling this on any constant rewrites that constant's l2rFlag and facing;
	 * otherwise only the index is stored. Example: with CW_C70 current, setCameraId(3) sets
	 * l2rFlag 1 and makes isFrontCamera true, and setCameraId(2) restores 0 and back-facing.
	 */
	public final void setCameraId(int cameraId){	
		if (isSpecificDevice(CW_C70)) {
			if (cameraId == 3) {
				deviceParam.l2rFlag = 1;
				frontCamera = true;
			}
			else {
				deviceParam.l2rFlag = 0;
				frontCamera = false;
			}
		}
		if (isSpecificDevice(MT_MT_TDI_4G)) {
			if (cameraId == 1) {
				deviceParam.l2rFlag = 0;
				frontCamera = true;
			}
			else {
				deviceParam.l2rFlag = 1;
				frontCamera = false;
			}
		}
		this.cameraId = cameraId;	
	}
	
	/**
	 * These setters change the shared singleton profile; the new values are not sent to the native
	 * library here.
	 */
	public final void setPreviewWidth(int previewWidth) {this.deviceParam.previewWidth = previewWidth;}
	public final void setPreviewHeight(int previewHeight) {this.deviceParam.previewHeight = previewHeight;}
	
	public final void setL2rFlag(int l2rFlag) {this.deviceParam.l2rFlag = l2rFlag;}
	
	public final String getIrisLibraryName() {return this.irisLibraryName;}
	
	// 按库的组合与设备型号设置虹膜距离范围
	public final IrisParam setIrisParam(int libIndex,int freeLibIndex){
		// The four cases below are separate if statements, not else-if, so later blocks can
		// overwrite earlier ones, and irisParam is this constant's single instance, changed in
		// place. This block covers libIndex 0 with a non-zero freeLibIndex. It sets a base
		// (minIrisD4ID/maxIrisD4ID 22 to 70, self-position and iris distance 20 to 35, suitable
		// 29), and the chain below then narrows the distances by model.
		if (libIndex==0&&freeLibIndex != 0){
			irisParam.minIrisD4ID  = 22;
			irisParam.maxIrisD4ID  = 70;
			irisParam.minSelfPosDist = 20;
			irisParam.maxSelfPosDist = 35;
			irisParam.minIrisDist = 20;
			irisParam.maxIrisDist = 35;
			irisParam.suitablePosDist = 29;


			// Model tests use this constant's modelName, and the first match wins; the last three
			// branches instead test currentDevice through isSpecificDevice.
			if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_WenShang)||modelName.equals(EnumDeviceType.ModelConstant.MODEL_WenShangIris))
			{
				irisParam.minSelfPosDist = 24;
				irisParam.maxSelfPosDist = 33;
				irisParam.suitablePosDist = 28;

				irisParam.minIrisDist = 24;
				irisParam.maxIrisDist = 33;
			}
			else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_Fero_Iris) || modelName.equals(EnumDeviceType.ModelConstant.MODEL_Aqua_Retscan))
			{
				irisParam.minSelfPosDist = 18;
				irisParam.maxSelfPosDist = 30;
				irisParam.suitablePosDist = 24;

				irisParam.minIrisDist = 18;
				irisParam.maxIrisDist = 30;
			}
			else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_XM_4S))
			{
				// XM_4S sets only the bounds, 10 to 100, and leaves suitablePosDist at the base
				// 29; HYF_K706 and MZ_AR06 likewise keep 29 with bounds 10 to 50.
				irisParam.minSelfPosDist = 10;
				irisParam.maxSelfPosDist = 100;

				irisParam.minIrisDist = 10;
				irisParam.maxIrisDist = 100;
			}
			else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_E601)||modelName.equals(EnumDeviceType.ModelConstant.MODEL_msm8916_64))
			{
				irisParam.minSelfPosDist = 22;
				irisParam.maxSelfPosDist = 31;
				irisParam.suitablePosDist = 26;

				irisParam.minIrisDist = 22;
				irisParam.maxIrisDist = 31;
			}
			else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_KEXIN)){
				irisParam.minSelfPosDist = 22;
				irisParam.maxSelfPosDist = 31;
				irisParam.suitablePosDist = 26;

				irisParam.minIrisDist = 22;
				irisParam.maxIrisDist = 31;
			}
			else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_huaying)){
				irisParam.minSelfPosDist = 16;
				irisParam.maxSelfPosDist = 20;
				irisParam.suitablePosDist = 18;

				irisParam.minIrisDist = 16;
				irisParam.maxIrisDist = 20;

			}
			else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_MP50)||
					modelName.equals(EnumDeviceType.ModelConstant.MODEL_SP50) ||
					modelName.equals(EnumDeviceType.ModelConstant.MODEL_SP51))
			{
				irisParam.minSelfPosDist = 16;
				irisParam.maxSelfPosDist = 24;
				irisParam.suitablePosDist = 20;

				irisParam.minIrisDist = 16;
				irisParam.maxIrisDist = 24;
			}
			else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_Qiku)) {
				irisParam.minSelfPosDist = 20;
				irisParam.maxSelfPosDist = 35;
				irisParam.suitablePosDist = 27;

				irisParam.minIrisDist = 20;
				irisParam.maxIrisDist = 35;
			}
			else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_FZ_LT_8001)
					||modelName.equals(EnumDeviceType.ModelConstant.MODEL_FZ_LT_IRIS))
			{
				irisParam.minSelfPosDist = 18;
				irisParam.maxSelfPosDist = 26;
				irisParam.suitablePosDist = 22;

				irisParam.minIrisDist = 18;
				irisParam.maxIrisDist = 26;
			}
			else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_HYF_K706))
			{
				irisParam.minSelfPosDist = 10;
				irisParam.maxSelfPosDist = 50;

				irisParam.minIrisDist = 10;
				irisParam.maxIrisDist = 50;

			}
			else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_MZ_AR06))
			{
				irisParam.minSelfPosDist = 10;
				irisParam.maxSelfPosDist = 50;

				irisParam.minIrisDist = 10;
				irisParam.maxIrisDist = 50;

			}
			else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_DHHT_UVC))
			{
				irisParam.minSelfPosDist = 35;
				irisParam.maxSelfPosDist = 45;
				irisParam.suitablePosDist = 40;

				irisParam.minIrisDist = 35;
				irisParam.maxIrisDist = 45;
			}

			else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_YMCX_SP9832A))
			{
				irisParam.minSelfPosDist = 16;
				irisParam.maxSelfPosDist = 26;
				irisParam.suitablePosDist = 22;

				irisParam.minIrisDist = 16;
				irisParam.maxIrisDist = 26;
			}
			else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_OP_CPH1613) ||  modelName.equals(EnumDeviceType.ModelConstant.MODEL_OP_R11))
			{
				irisParam.minSelfPosDist = 25;
				irisParam.maxSelfPosDist = 35;
				irisParam.suitablePosDist = 30;

				irisParam.minIrisDist = 25;
				irisParam.maxIrisDist = 35;
			}
			else if (isSpecificDevice(GM_12E))
			{
				irisParam.minSelfPosDist = 24;
				irisParam.suitablePosDist = 26;
				irisParam.maxSelfPosDist = 28;

				irisParam.minIrisDist = 24;
				irisParam.maxIrisDist = 28;
			}
			else if (isSpecificDevice(LONGKE))
			{
				irisParam.minSelfPosDist = 20;
				irisParam.maxSelfPosDist = 32;
				irisParam.minIrisDist = 20;
				irisParam.maxIrisDist = 32;
				irisParam.suitablePosDist = 26;
			}

			else if (isSpecificDevice(SANSTAR))
			{
				irisParam.minSelfPosDist = 39;
				irisParam.maxSelfPosDist = 51;
				irisParam.minIrisDist = 39;
				irisParam.maxIrisDist = 51;
				irisParam.suitablePosDist = 45;
				// SANSTAR also changes the possible range to 25 to 65, from the default 16 to 50.
				irisParam.minPossibleIrisDist = 25;
				irisParam.maxPossibleIrisDist = 65;
			}

			// A second, independent chain runs after the first. USB_OV580 and USB_SUNPLUS are
			// excluded and keep the base values (20 to 35, suitable 29). The other USB profiles,
			// and any constant while CW_C70 is current, get their own ranges here.
			if (!modelName.equals(EnumDeviceType.ModelConstant.MODEL_USB_OV580)
					&& !modelName.equals(EnumDeviceType.ModelConstant.MODEL_USB_SUNPLUS))
			{
				// UVC100 narrows both ranges to 0 to 3, with a suitable distance of 0.
				if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_USB_UVC100))
				{
					irisParam.minSelfPosDist = 0;
					irisParam.maxSelfPosDist = 3;
					irisParam.suitablePosDist = 0;

					irisParam.minIrisDist = 0;
					irisParam.maxIrisDist = 3;

					if((Config.MOBILETYPE & 0x02) == 0x00){
					}
				}
				else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_USB_M21C))
				{
					irisParam.minSelfPosDist = 33;
					irisParam.maxSelfPosDist = 47;

					irisParam.minPossibleIrisDist = 20;
					irisParam.maxPossibleIrisDist = 60;

					irisParam.minIrisDist = 33;
					irisParam.maxIrisDist = 47;
					irisParam.suitablePosDist = 40;

				}
				else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_USB_100E_R))
				{
					irisParam.minSelfPosDist = 18;
					irisParam.maxSelfPosDist = 31;
					irisParam.suitablePosDist = 26;
					irisParam.minIrisDist = 18;
					irisParam.maxIrisDist = 31;

				}
				else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_USB_21B))
				{
					irisParam.minSelfPosDist = 48;
					irisParam.maxSelfPosDist = 62;

					irisParam.minPossibleIrisDist = 35;
					irisParam.maxPossibleIrisDist = 75;

					irisParam.minIrisDist = 48;
					irisParam.maxIrisDist = 62;
					irisParam.suitablePosDist = 55;

					// 21B alone lowers minIrisD4ID from 22 to 5, keeping the maximum at 70.
					irisParam.minIrisD4ID  = 5;
				}
				else if (isSpecificDevice(CW_C70))
				{
					irisParam.minSelfPosDist = 15;
					irisParam.suitablePosDist = 18;
					irisParam.maxSelfPosDist = 22;

					irisParam.minIrisDist = 15;
					irisParam.maxIrisDist = 22;
				}
			}
		}
		// Non-zero libIndex with freeLibIndex 0. When libIndex is 1, every value set here is
		// overwritten by the libIndex==1 block below, so these ranges survive only for other
		// indices; for example, (2,0) yields self-position 30 to 45 and suitable 37. This block
		// leaves minIrisDist and maxIrisDist untouched.
		if (libIndex!=0&&freeLibIndex == 0){
			irisParam.minIrisD4ID  = 10;
			irisParam.maxIrisD4ID  = 60;
			irisParam.minSelfPosDist = 30;
			irisParam.maxSelfPosDist = 45;
			irisParam.suitablePosDist = 37;
		}
		
		// Only (1,1) reaches this block, and no later block applies to it. It sets D4ID 10 to 70,
		// self-position 20 to 50 and suitable 35, without touching the iris-distance bounds.
		if (libIndex==1&&freeLibIndex == 1){
			irisParam.minIrisD4ID  = 10;
			irisParam.maxIrisD4ID  = 70;
			irisParam.minSelfPosDist = 20;
			irisParam.maxSelfPosDist = 50;
			irisParam.suitablePosDist = 35;
		}
		
		// Reached with freeLibIndex 1 and any libIndex other than 1. For (0,1) it follows the
		// libIndex 0 block and replaces its D4ID and self-position values. The result then mixes
		// this block's self-position 30 to 50 and suitable 40 with the earlier block's
		// iris-distance bounds, for example 20 to 35 for a model with no branch there.
		if (libIndex!=1&&freeLibIndex == 1){
			irisParam.minIrisD4ID  = 10;
			irisParam.maxIrisD4ID  = 70;
			irisParam.minSelfPosDist = 30;
			irisParam.maxSelfPosDist = 50;
			irisParam.suitablePosDist = 40;
		}
		
		// libIndex 1 with freeLibIndex other than 1, for example (1,0) or (1,2). It resets to D4ID
		// 22 to 70 and distances 20 to 40 with suitable 30, then narrows by model as in the
		// libIndex 0 block but with different ranges: OP_R11 gets 15 to 45 here against 25 to 35
		// there.
		if (libIndex==1&&freeLibIndex != 1){
			irisParam.minIrisD4ID  = 22;
			irisParam.maxIrisD4ID  = 70;
			irisParam.minIrisDist = 20;
			irisParam.maxIrisDist = 40;
			irisParam.minSelfPosDist = 20;
			irisParam.maxSelfPosDist = 40;
			irisParam.suitablePosDist = 30;


			if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_E601)
					||modelName.equals(EnumDeviceType.ModelConstant.MODEL_msm8916_64))
			{
				irisParam.minSelfPosDist = 18;
				irisParam.maxSelfPosDist = 31;
				irisParam.suitablePosDist = 24;

				irisParam.minIrisDist = 18;
				irisParam.maxIrisDist = 31;
			}
			else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_KEXIN))
			{
				irisParam.minSelfPosDist = 18;
				irisParam.maxSelfPosDist = 31;
				irisParam.suitablePosDist = 24;

				irisParam.minIrisDist = 18;
				irisParam.maxIrisDist = 31;
			}
			else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_XM_4S))
			{
				irisParam.minSelfPosDist = 10;
				irisParam.maxSelfPosDist = 100;

				irisParam.minIrisDist = 10;
				irisParam.maxIrisDist = 100;

			}
			else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_MP50)||
					modelName.equals(EnumDeviceType.ModelConstant.MODEL_SP50) ||
					modelName.equals(EnumDeviceType.ModelConstant.MODEL_SP51) )
			{
				irisParam.minSelfPosDist = 14;
				irisParam.maxSelfPosDist = 35;
				irisParam.suitablePosDist = 24;

				irisParam.minIrisDist = 14;
				irisParam.maxIrisDist = 35;

			}
			else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_Qiku)) {
				irisParam.minSelfPosDist = 20;
				irisParam.maxSelfPosDist = 35;
				irisParam.suitablePosDist = 27;

				irisParam.minIrisDist = 20;
				irisParam.maxIrisDist = 35;
			}
			else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_HYF_K706))
			{
				irisParam.minSelfPosDist = 18;
				irisParam.maxSelfPosDist = 26;
				irisParam.suitablePosDist = 22;

				irisParam.minIrisDist = 18;
				irisParam.maxIrisDist = 26;
			}
			else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_DHHT_UVC))
			{
				irisParam.minSelfPosDist = 30;
				irisParam.maxSelfPosDist = 55;
				irisParam.suitablePosDist = 42;

				irisParam.minIrisDist = 30;
				irisParam.maxIrisDist = 55;
			}
			else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_OP_CPH1613) ||  modelName.equals(EnumDeviceType.ModelConstant.MODEL_OP_R11))
			{
				irisParam.minSelfPosDist = 15;
				irisParam.maxSelfPosDist = 45;
				irisParam.suitablePosDist = 30;

				irisParam.minIrisDist = 15;
				irisParam.maxIrisDist = 45;
			}
			else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_Fero_Iris) || modelName.equals(EnumDeviceType.ModelConstant.MODEL_Aqua_Retscan))
			{
				irisParam.minSelfPosDist = 16;
				irisParam.maxSelfPosDist = 35;
				irisParam.suitablePosDist = 25;

				irisParam.minIrisDist = 16;
				irisParam.maxIrisDist = 35;
			}
			else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_FZ_LT_8001)
					||modelName.equals(EnumDeviceType.ModelConstant.MODEL_FZ_LT_IRIS))
			{
				irisParam.minSelfPosDist = 14;
				irisParam.maxSelfPosDist = 35;
				irisParam.suitablePosDist = 24;

				irisParam.minIrisDist = 14;
				irisParam.maxIrisDist = 35;
			}
			else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_WenShang)||modelName.equals(EnumDeviceType.ModelConstant.MODEL_WenShangIris))
			{
				irisParam.minSelfPosDist = 18;
				irisParam.maxSelfPosDist = 31;
				irisParam.suitablePosDist = 24;

				irisParam.minIrisDist = 18;
				irisParam.maxIrisDist = 31;
			}
			else if (isSpecificDevice(CW_C70))
			{
				irisParam.minSelfPosDist = 15;
				irisParam.suitablePosDist = 18;
				irisParam.maxSelfPosDist = 22;

				irisParam.minIrisDist = 15;
				irisParam.maxIrisDist = 22;


			}
			else if (isSpecificDevice(LONGKE))
			{
				irisParam.minSelfPosDist = 14;
				irisParam.maxSelfPosDist = 38;
				irisParam.minIrisDist = 14;
				irisParam.maxIrisDist = 38;
				irisParam.suitablePosDist = 26;

			}
			else if (isSpecificDevice(SANSTAR))
			{
				irisParam.minSelfPosDist = 33;
				irisParam.maxSelfPosDist = 57;
				irisParam.suitablePosDist = 45;
				irisParam.minIrisDist = 33;
				irisParam.maxIrisDist = 57;
				irisParam.minPossibleIrisDist = 25;
				irisParam.maxPossibleIrisDist = 65;
			}
			else if (isSpecificDevice(GM_12E))
			{
				irisParam.minSelfPosDist = 15;
				irisParam.suitablePosDist = 26;
				irisParam.maxSelfPosDist = 45;

				irisParam.minIrisDist = 15;
				irisParam.maxIrisDist = 45;

			}

			// The same USB overrides as in the libIndex 0 block, except that USB_100E_R has no
			// branch here and keeps this block's 20 to 40 base.
			if (!modelName.equals(EnumDeviceType.ModelConstant.MODEL_USB_OV580)
					&& !modelName.equals(EnumDeviceType.ModelConstant.MODEL_USB_SUNPLUS))
			{
				if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_USB_UVC100))
				{
					irisParam.minSelfPosDist = 0;
					irisParam.maxSelfPosDist = 3;
					irisParam.suitablePosDist = 0;
					irisParam.minIrisDist = 0;
					irisParam.maxIrisDist = 3;

					if((Config.MOBILETYPE & 0x02) == 0x00){
					}
				}
				else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_USB_M21C))
				{
					irisParam.minSelfPosDist = 33;
					irisParam.maxSelfPosDist = 47;

					irisParam.minPossibleIrisDist = 20;
					irisParam.maxPossibleIrisDist = 60;

					irisParam.minIrisDist = 33;
					irisParam.maxIrisDist = 47;
					irisParam.suitablePosDist = 40;

				}
				else if (modelName.equals(EnumDeviceType.ModelConstant.MODEL_USB_21B))
				{
					irisParam.minSelfPosDist = 48;
					irisParam.maxSelfPosDist = 62;

					irisParam.minPossibleIrisDist = 35;
					irisParam.maxPossibleIrisDist = 75;

					irisParam.minIrisDist = 48;
					irisParam.maxIrisDist = 62;
					irisParam.suitablePosDist = 55;

					irisParam.minIrisD4ID  = 5;
				}
			}
		}
		// Returns the constant's own IrisParam, so the caller holds a live reference that a later
		// call on the same constant changes.
		return irisParam;
	}


	/**
	 * An inner class, so each instance belongs to one enum constant. Its constructor defaults
	 * (D4ID 22 to 70, self-position and iris distance 23 to 35, possible 16 to 50, suitable 29)
	 * hold until setIrisParam matches one of its blocks.
	 */
	public class IrisParam{
		public int  minIrisD4ID;
		public int  maxIrisD4ID;

		public int  minSelfPosDist,maxSelfPosDist;
		public int  suitablePosDist;

		public int  minIrisDist,maxIrisDist;
		/**
		 * Only the SANSTAR, USB_M21C and USB_21B branches of setIrisParam change these; every
		 * other profile keeps 16 to 50.
		 */
		public int  minPossibleIrisDist,maxPossibleIrisDist;

		public IrisParam(){
			minIrisD4ID              = 22;
			maxIrisD4ID              = 70;

			minSelfPosDist        = 23;
			maxSelfPosDist        = 35;
			minPossibleIrisDist   = 16;
			maxPossibleIrisDist   = 50;

			minIrisDist        = 23;
			maxIrisDist        = 35;
			suitablePosDist       = 29;
		}

	}
	
	/**
	 * Per-constant camera and exposure settings, written by the enum constructor and read by the
	 * getters and by setCurrentDevice; all fields are public and mutable.
	 */
	public class DeviceParam{		
		
		public int previewHeight            ;  
		public int previewWidth             ;    
		
		public int defaultLeftIrisCol       ;  //默认左眼列
		public int defaultRightIrisCol      ;  //默认右眼列
		public int defaultLeftIrisRow       ;  //默认左眼行
		public int defaultRightIrisRow      ;  //默认右眼行
		public int defaultIrisRadius        ;  //默认虹膜半径
		
		public int minBrightness            ;  //配置用;亮度范围下限
		public int maxBrightness            ;  //配置用;亮度范围上限
		
		/**
		 * 1 by default; several profiles and setCameraId set it to 0 or 1, and l2rFlag() returns
		 * it.
		 */
		public int l2rFlag                  ;
		/**
		 * 0 unless a profile sets 180 or 270.
		 */
		public int rotateAngle              ;
		
		public int[] newAE	                ;  //曝光
		public int[] newGain	            ;  //增益
		/**
		 * Stored per profile but used in no computation in this file. divisorGain is a float while
		 * divisorAE is an int; for example, OP_R11 stores 100 for gain.
		 */
		public int divisorAE                ;
		public float divisorGain            ;
		
		public int configDefaultAE          ;  //配置用;默认AE值
		public int configDefaultGain        ;  //配置用;默认Gain值
		public int configMaxAE              ;  //配置用;AE最大值
		public int configMinAE              ;  //配置用;AE最小值
		public int configMaxGain            ;  //配置用;Gain最大值
		public int configMinGain            ;  //配置用;Gain最小值
		
		public float AEPerGary              ;  //配置用;AE影响亮度多少
		public float GainPerGary            ;  //配置用;Gain影响亮度多少
		
		public boolean isSingleEyeDevice    ;  //配置用;设置只有单个虹膜
		
		public Object obj                   ;
		
		/**
		 * Defaults shared by every profile without a constructor branch: 1920x1080 preview, eye
		 * centres at (140,110) and (340,110) with radius 20, brightness 0 to 1500, l2rFlag 1 and
		 * no rotation.
		 */
		public DeviceParam(){
			previewHeight              = 1080;
			previewWidth               = 1920;
			
			defaultLeftIrisCol     = 140;
			defaultLeftIrisRow     = 110;
			defaultRightIrisCol    = 340;
			defaultRightIrisRow    = 110;
			defaultIrisRadius      = 20;
			
			minBrightness          = 0;
			maxBrightness          = 1500;
			
			l2rFlag                   = 1;           
			rotateAngle               = 0;           
			
			// Two-element arrays of zeros until a profile fills them.
			newAE                     = new int[2];
			newGain                   = new int[2];
			divisorAE                 = 1;
			divisorGain               = 1;
			
			// All AE and gain configuration starts at zero, so a profile without an AE branch
			// hands IKIRAEParametersInit zeros for every limit and factor.
			configDefaultAE           = 0;
			configDefaultGain         = 0;
			configMinAE               = 0;
			configMaxAE               = 0;
			configMinGain             = 0;
			configMaxGain             = 0;                  
			AEPerGary                 = 0; 
			GainPerGary               = 0;
			
			isSingleEyeDevice         = false;
			
			// Autoboxed to Integer 1, which getIntParam parses back to 1.
			obj                       = 1;
		}
	}
	
	
	

	/**
	 * Never null once class initialisation has finished, since the static block always selects at
	 * least DEFAULT.
	 */
	public static EnumDeviceType getCurrentDevice(){
		return currentDevice;
	}
	/**
	 * Has no initializer and gets its value only from setCurrentDevice, first in the static block
	 * below, which runs after every constant has been constructed.
	 */
	private static EnumDeviceType currentDevice;

		
	static{
		// Runs once when the enum is initialised, after all constants exist, so detection can
		// assign any of them. The first use of this enum therefore reads Build values and calls
		// the native AE init.
		setCurrentDevice(null);
	}
}
