package info.obberex.icamera.jni;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import text.PathJoiner;

import util.ErrorLogger;

import info.obberex.icamera.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

/**
 * Holds the native handles for detectors and pipelines. A handle of 0 means "not created yet", and
 * loadModel and ensurePipeline both rely on that.
 */
public class PredictNative {

	static {
		try {
			System.loadLibrary("myrtmp");
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	public static final PredictNative instance = new PredictNative ();
	public long mainDetectorHandle = 0;			//主检测器Handle
	public long clothingDetectorHandle = 0;		//衣服识别器Handle
	public long ndDetectorHandle = 0;				//yv8nd检测器Handle
	public long otherDetectorHandle = 0;			//其他品类检测器的Handle
	public long mainPipelineHandle = 0;			//主检测流程Handle
	public long ndPipelineHandle = 0;				//yv8nd检测流程Handle


	/**
	 * The native calls take the handles returned by nativeInitDetector and nativeInitPipline.
	 */
	public static native void nativeReInit(long detectHandel);  // 重新初始化检测器

	// 对指定图片进行识别分析
	public static native boolean nativeProcess(long pipelineHandel, Bitmap inBm, boolean bRGBA2BGR,
											   long timeStamp, float[] typeArray, long[] trackIdArray,
											   int[] bBoxArray);

	public static native long nativeInitPipline(long detectorHandel, int type);

	public static native long nativeInitDetector(String model_path, String label_path, int cpu_thread_num,
												  String cpu_power_mode, int input_width, int input_height,
												  float[] input_mean, float[] input_std,float score_threshold,
												  int detectType);

	public static native boolean nativeReleaseDetector(long handel);

	public static native boolean nativeReleasePipline(long handel);

	// 从asset目录提取模型文件并读取xml配置，然后初始化检测器
	public static long initDetector(int detectType,String model) {
		AssetManager assetManager = MainApplication.instance.getAssets();
		Properties properties  = new Properties();
		String input_model = PathJoiner.join("models/", model, ".nb" );
		String input_xml = PathJoiner.join("models/", model, ".xml" );

		// 获取模型文件目录名和模型文件全路径
		File cacheDir = MainApplication.instance.getCacheDir();
		// Each model is copied to its own cache file named model + ".nb", for example "yv8np.nb".
		File modelFile = new File(cacheDir, model.concat(".nb"));
		String modelPath = modelFile.getAbsolutePath();

		try {
			// 提取模型文件
			InputStream modelIn=assetManager.open(input_model);
			// Any existing copy is replaced, so every call writes the file fresh from the asset.
			if(modelFile.exists()) {
				modelFile.delete();
			}
			modelFile.createNewFile();

			OutputStream modelOut = new FileOutputStream(modelPath);
			byte[] buffer = new byte[1024];
			int length = 0;
			// Copies the model in 1024-byte chunks until read reports end of stream with -1.
			while ((length = modelIn.read(buffer)) != -1) {
				modelOut.write(buffer, 0, length);
			}

			// 加载配置文件并检查
			InputStream xmlIn = assetManager.open(input_xml);
			properties.load(xmlIn);
			xmlIn.close();

			// 关闭文件流
			modelOut.flush();
			modelOut.close();

			modelIn.close();
		} catch (IOException e) {
			ErrorLogger.log(e);
			return -1;
		}


		// An empty config is rejected before any key is parsed.
		if (properties.isEmpty()) {
			return -2;
		}


		String inLabelAbsPath = properties.getProperty("labels");

		// A missing or non-numeric key throws here instead of returning an error code.
		int cpuThreadNum = Integer.valueOf(properties.getProperty("cpuThreadNum"));
		String cpuPowerMode = properties.getProperty("cpuPowerMode");
		int modelWidth = Integer.valueOf(properties.getProperty("inputWidth"));
		int modelHeight = Integer.valueOf(properties.getProperty("inputHeight"));
		float[] modelMean = parseFloatArray(properties.getProperty("inputMean"));
		float[] modelStd = parseFloatArray(properties.getProperty("inputStd"));
		float modelThreshold =  Float.valueOf(properties.getProperty("scoreThreshold"));
		String label = null;
		try {
			// Properties.load reads the stream as ISO-8859-1. Re-encoding those bytes and decoding
			// them as UTF-8 recovers non-Latin characters in the labels value.
			label = new String(inLabelAbsPath.getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}


		// 调用本地方法获取检测器句柄
		long det_handel = nativeInitDetector(modelPath, label, cpuThreadNum,  cpuPowerMode, modelWidth, modelHeight,
				modelMean, modelStd, modelThreshold, detectType);


		return det_handel;
	}

	// 解析以逗号分隔的浮点数列表
	public static float[] parseFloatArray(String feed) {
		// For example, " 0.5, 0.25 ,1 " gives {0.5f, 0.25f, 1f}. A null feed or an empty field
		// throws.
		String str = feed.trim().toLowerCase();
		String[] fields = str.split(",");
		float[] results = new float[fields.length];
		for (int i = 0; i < fields.length; i++) {
			String field = fields[i];
			results[i] = Float.parseFloat(field.trim());
		}
		return results;
	}

	// 加载指定的检测模型
	public boolean loadModel(String model) {

		// The detectType passed to initDetector is 0 for yv8np, 1 for the clothing and other
		// models, and 2 for yv8nd. A model that is already loaded returns true, and an unknown
		// name returns false. A negative error code from initDetector leaves the handle 0, so the
		// load fails and the next call tries again.
		if( "yv8np".equals(model) ) {
			// 主检测器
			if( mainDetectorHandle == 0 ) {
				mainDetectorHandle = Math.max(initDetector(0, model), 0);
				return (mainDetectorHandle != 0) ;
			} else {
				return true;
			}
		} else if( "yv8nc_clothing".equals(model) ) {
			// 衣服识别器
			if( clothingDetectorHandle == 0 ) {
				clothingDetectorHandle = Math.max(initDetector(1, model), 0);
				return (clothingDetectorHandle != 0) ;
			} else {
				return true;
			}
		} else if("yv8nc_something_else".equals(model)) {
			// 其他品类检测器
			if( otherDetectorHandle == 0 ) {
				otherDetectorHandle = Math.max(initDetector(1, model), 0);
				return (otherDetectorHandle != 0) ;
			} else {
				return true;
			}
		} else if( "yv8nd".equals(model) ) {
			// yv8nd检测器
			if( ndDetectorHandle == 0 ) {
				ndDetectorHandle = Math.max(initDetector(2, model), 0);
				return (ndDetectorHandle != 0);
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	// 确保指定的检测流程可以正常工作，该接口会根据需要对相应的检测流程进行初始化
	public boolean ensurePipeline(int type) {
		switch(type) {
			case 0:
				if(mainDetectorHandle == 0) {
					return false;
				} else {
					if(mainPipelineHandle == 0) {
						mainPipelineHandle = nativeInitPipline(mainDetectorHandle, 0);
					}
					return mainPipelineHandle != 0;
				}
			case 1:
				if(ndDetectorHandle == 0) {
					return false;
				} else {
					if(ndPipelineHandle == 0) {
						ndPipelineHandle = nativeInitPipline(ndDetectorHandle, 1);
					}
					return ndPipelineHandle != 0;
				}
			default:
				return false;
		}
	}

	@Override
	public final void finalize() throws Throwable {
		super.finalize();
		if(mainPipelineHandle != 0) {
			nativeReleasePipline(mainPipelineHandle);
			mainPipelineHandle = 0;
		}
		if(ndPipelineHandle != 0) {
			nativeReleasePipline(ndPipelineHandle);
			ndPipelineHandle = 0;
		}


		if(clothingDetectorHandle != 0) {
			nativeReleaseDetector(clothingDetectorHandle);
			clothingDetectorHandle = 0;
		}

		if(otherDetectorHandle != 0) {
			nativeReleaseDetector(otherDetectorHandle);
			otherDetectorHandle = 0;
		}

		if(mainDetectorHandle != 0) {
			nativeReleaseDetector(mainDetectorHandle);
			mainDetectorHandle = 0;
		}

		if(ndDetectorHandle != 0) {
			nativeReleaseDetector(ndDetectorHandle);
			ndDetectorHandle = 0;
		}

	}
}
