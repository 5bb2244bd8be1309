/*
 * Runs on-device detection on camera frames and turns the results into stored events, snapshots
 * and an encoded video stream. The constructor loads native models once, chosen by preference
 * switches. c is then called per frame: while not pushing it runs the person or object pipeline,
 * scans person keypoints for falls and calls recordEvent, which saves two JPEGs through saveBitmap
 * and createOutputFile, inserts a row and queues a notification. The same call feeds each frame to
 * a MediaEncoder session, created when recording or pushing starts and stopped when both end, and
 * drains its video output to the MP4 muxer and the RTMP pusher. latestFrame is static and is read
 * by snapshots and by the bitmap encoding path.
 */
package info.obberex.icamera.services;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Environment;
import android.util.Log;

import androidx.preference.PreferenceManager;

import app.database.BaseInfo;
import app.database.EventRecord;
import app.database.StopEventClipTask;
import app.net.CameraState;
import util.AppExecutors;
import util.ErrorLogger;
import info.obberex.icamera.MainApplication;
import info.obberex.icamera.jni.PredictNative;
import notification.NotificationQueue;
import u.r0;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

/** 该文件实现用于在Java中处理图像。 **/
public final class CameraAiService implements androidx.camera.core.e_2.a_2 {

    /**
     * Counts calls to c, including those that skip inference; it is incremented at the end of each
     * call, so the frameCount>5 test sees the count from before the current frame.
     */
    public long frameCount=0;
    /**
     * Static, so every instance shares it; c replaces it with each frame's bitmap, and
     * saveBitmap(null) and the bitmap encoding path read it.
     */
    public static Bitmap latestFrame;
    /**
     * Null whenever neither recordingVideo nor pushing is set; c creates it on demand and stops
     * and drops it when both flags clear.
     */
    public MediaEncoder session =null;
    public final PredictNative predictor= PredictNative.instance;
    public boolean modelsReady=false;
    /**
     * Filled by nativeProcess: block 0 starts with the count, and entry i fills the 65 floats from
     * i*65. 1365 floats hold exactly 21 blocks of 65, so entries 1 to 20 fit.
     */
    public final float[] detections=new float[1365];
    public final NotificationQueue notifications=new NotificationQueue();

    public CameraAiService() {
        // modelsReady is decided once here. person_switch loads two models and pipeline 0;
        // otherwise obj_switch loads one model and pipeline 1; with both off it stays false. &&
        // stops at the first load that fails. Later changes to the switches load nothing, though c
        // reads them again on each frame.
        final boolean personDetect=PreferenceManager.getDefaultSharedPreferences(MainApplication.instance).getBoolean("person_switch",false);
        final boolean objectDetect=PreferenceManager.getDefaultSharedPreferences(MainApplication.instance).getBoolean("obj_switch",true);
        modelsReady=(personDetect?(predictor.loadModel("yv8np")&&predictor.loadModel("yv8nc_clothing")&&predictor.ensurePipeline(0)):
                (objectDetect&&predictor.loadModel("yv8nd")&&predictor.ensurePipeline(1)));
    }

    /**
     * actionType 0 gives a .jpg and any other value an .mp4, named by the current millisecond (or
     * the next free one), in one directory per sinceTimeServer. Returns null when external storage
     * is not mounted, the directory cannot be made, or any step throws. Otherwise the file already
     * exists and is empty.
     */
    public static File createOutputFile(int actionType) {
        try {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return null;
            }
            long timestamp=System.currentTimeMillis();
            File dir=MainApplication.instance.getExternalFilesDir("media");
            File cameraDir=new File(dir,"camera"+BaseInfo.load().sinceTimeServer);
            if (!cameraDir.exists() && !cameraDir.mkdirs()) {
                return null;
            }
            File output;
            output=new File(cameraDir,timestamp+(actionType==0?".jpg":".mp4"));
            // A name already taken moves on to the next free millisecond, so each call gets a
            // file of its own.
            while (output.exists()) {
                output=new File(cameraDir,++timestamp+(actionType==0?".jpg":".mp4"));
            }
            output.createNewFile();
            return output;
        } catch (Exception e) {
            ErrorLogger.log(e);
            return null;
        }
    }

    //跳过前6帧，从第7帧开始推理
    @Override
    public final void c(r0 frame) {
        // Each call stores this frame's bitmap as latestFrame, may run inference, handles a
        // pending snapshot, feeds the encoder and ends by counting the frame and calling
        // frame.close(); an exception thrown earlier leaves out those last two steps.
        Bitmap finalProcessed=frame.i();
        latestFrame=finalProcessed;
        CameraState cameraState=CameraState.INSTANCE;
        boolean enabled=false;
        // Inference needs pushing off, modelsReady and more than five earlier frames. The switches
        // and inferFreq are read from preferences on each frame. An inferFreq value that is not a
        // whole number makes Long.parseLong throw out of c.
        if (!cameraState.pushing&&modelsReady&&frameCount>5) {
            final boolean personDetect=PreferenceManager.getDefaultSharedPreferences(MainApplication.instance).getBoolean("person_switch",false);
            final boolean objectDetect=PreferenceManager.getDefaultSharedPreferences(MainApplication.instance).getBoolean("obj_switch",true);
            long interval=Long.parseLong(PreferenceManager.getDefaultSharedPreferences(MainApplication.instance).getString("inferFreq","1000000"));
            // enabled also picks the encoder input below: true encodes the latestFrame bitmap,
            // false the raw camera planes. It stays false whenever inference is skipped, including
            // while pushing, so pushed video always takes the raw planes.
            enabled=cameraState.enabled||cameraState.recordingVideo;
            if (personDetect) {
                // Slot 0 carries the clothing detector handle only when clothing_switch is on;
                // otherwise every slot stays 0.
                long[] modelMasks={0L,0L,0L};
                final boolean clothingDetect=PreferenceManager.getDefaultSharedPreferences(MainApplication.instance).getBoolean("clothing_switch",false);
                if (clothingDetect) {
                    modelMasks[0]=predictor.clothingDetectorHandle;
                }
                if (PredictNative.nativeProcess(predictor.mainPipelineHandle, finalProcessed, enabled, interval, detections, modelMasks, new int[]{0, -1, -1})) {
                    latestFrame=finalProcessed;
                }
                boolean fallDetect=PreferenceManager.getDefaultSharedPreferences(MainApplication.instance).getBoolean("person_falldown",false);
                // detections[0]为人数，第i个人的数据从i*65开始
                int userAmount=(int)detections[0];
                // Counts outside 1 to 20 skip the keypoint scan and the event checks. For entry 20
                // the highest index read is 20*65+56 = 1356, which stays inside the 1365-float
                // array.
                if (userAmount>0&&userAmount<=20) {
                    int fallCount=0;
                    int i=1;
                    int verify=0;
                    // Declared outside the per-entry loop, so a coordinate not found in a later
                    // entry keeps the value from an earlier one, and the event check after the
                    // loop uses the last values stored.
                    float ls_x=0F,ls_y=0F,rs_x=0F,rs_y=0F,lh_x=0F,lh_y=0F,rh_x=0F,rh_y=0F;
                    do {
                        int index=i*65;
                        float width=detections[index+2],height=detections[index+3];
                        int keyPointIndex=index+6;
                        int realpoint=0,pointIndex=0;
                        float rhc=0F, lhc=0F, rsc=0F, lsc=0F;
                        // Scans offsets 6 to 56 of the block. Offsets with remainder 2 mod 3 (8,
                        // 11, …, 56) are scores, 17 in all, with x and y in the two floats before
                        // each. pointIndex numbers these triples from 0, and only triples 5, 6, 11
                        // and 12 are stored, when their score exceeds 0.5.
                        while(keyPointIndex<index+57){
                            if((keyPointIndex-index)%3==2){
                                float point=detections[keyPointIndex];
                                if(point>0.5){
                                    realpoint+=1;
                                    if(pointIndex==5) {
                                        ls_x=detections[keyPointIndex-2];
                                        ls_y=detections[keyPointIndex-1];
                                        lsc=point;
                                    }else if(pointIndex==6) {
                                        rs_x=detections[keyPointIndex-2];
                                        rs_y=detections[keyPointIndex-1];
                                        rsc=point;
                                    }else if(pointIndex==11) {
                                        lh_x=detections[keyPointIndex-2];
                                        lh_y=detections[keyPointIndex-1];
                                        lhc=point;
                                    }else if(pointIndex==12) {
                                        rh_x=detections[keyPointIndex-2];
                                        rh_y=detections[keyPointIndex-1];
                                        rhc=point;
                                    }
                                }
                                pointIndex+=1;
                            }
                            keyPointIndex+=1;
                        }
                        // scale stays 0 unless more than 8 of the 17 scores pass 0.5 and all four
                        // stored points are confident in this entry. It divides the horizontal
                        // distance between the lh/rh and ls/rs midpoints by their vertical
                        // distance. Example: ls/rs midpoint (100, 50) and lh/rh midpoint (160,
                        // 150) give 60/100 = 0.6.
                        float scale=0F;
                        if(realpoint>8){
                            if(lsc>0.5&&rsc>0.5&&lhc>0.5&&rhc>0.5){
                                scale = Math.abs(((lh_x + rh_x) / 2) - ((ls_x + rs_x) / 2)) / Math.abs(((ls_y + rs_y) / 2) - ((lh_y + rh_y) / 2));
                            }
                            // verify counts entries with more than 8 confident points, even when
                            // scale stayed 0.
                            verify+=1;
                        }
                        //开启跌倒检测时，检测框宽高比大于1.33且躯干横纵比大于0.58计为跌倒
                        if((fallDetect)&&(width/height>1.33)&&(scale>0.58)) {
                            fallCount+=1;
                        }
                        i+=1;
                    } while(i<=userAmount);
                    // Events need at least one verified entry. cx/cy and segx/segy are the
                    // midpoints of the last stored ls/rs and lh/rh points and become the two ends
                    // of the line that recordEvent draws.
                    if(verify>0){
                        float cx=(ls_x + rs_x) / 2,cy=(ls_y + rs_y) / 2,segx=(lh_x + rh_x) / 2,segy=(lh_y + rh_y) / 2;
                        // Event 10001 needs a counted fall and more than 10 s since its stored
                        // time. Event 10000 needs more than 60 s since its own. recordEvent also
                        // resets 10000's time on a 10001 event, so a fall restarts the 60 s wait.
                        if((System.currentTimeMillis()-TimestampStore.getTimestamp(10001))>10000L&&fallCount>0){
                            recordEvent(frame, 10001, cx,cy,segx,segy);
                        }
                        if((System.currentTimeMillis()-TimestampStore.getTimestamp(10000))>60000L){
                            // Zeros make both ends equal, so recordEvent draws no line for this
                            // event.
                            recordEvent(frame, 10000, 0F,0F,0F,0F);
                        }
                    }
                }
            } else if (objectDetect) {
                long[] modelMasks={0L,0L,0L};
                // On this branch detections is not scanned afterwards and no event is recorded.
                PredictNative.nativeProcess(predictor.ndPipelineHandle, finalProcessed, enabled, interval, detections, modelMasks, new int[]{-1, -1, -1});
            }
        }
        //recording为真时保存一张快照
        if (CameraState.INSTANCE.snapshotRequested) {
            // saveBitmap clears snapshotRequested only while running is set. With running off,
            // each frame saves another snapshot for as long as the flag stays set.
            saveBitmap(null);
        }
        if (CameraState.INSTANCE.recordingVideo||CameraState.INSTANCE.pushing) {
            Bitmap processedBitmap=latestFrame;
            // The session is created on the first frame with recordingVideo or pushing set.
            // recordingVideo opens an MP4 muxer; pushing sets push state 101, which sends encoded
            // data to rtmpPusher.
            if(session==null){
                session =new MediaEncoder();
                if(CameraState.INSTANCE.recordingVideo) {
                    File outputFile=createOutputFile(1);
                    session.stopMuxer();
                    session.outputFile=outputFile;
                    try {
                        // Without a file (storage unavailable) the next frame tries again.
                        if (outputFile != null) session.muxer=new MediaMuxer(outputFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                    } catch (IOException e) {
                        ErrorLogger.log(e);
                    }
                }
                if(CameraState.INSTANCE.pushing)
                    session.setPushState(101);
            }
            // The flags are re-checked every frame. Clearing recordingVideo stops the muxer.
            // Setting it opens a new file only when no muxer has started and no file is set.
            if (!(CameraState.INSTANCE.recordingVideo))
                session.stopMuxer();
            else if(!(session.muxerStarted||session.outputFile!=null) ) {
                File outputFile=createOutputFile(1);
                session.stopMuxer();
                session.outputFile=outputFile;
                try {
                    if (outputFile != null) session.muxer=new MediaMuxer(outputFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                } catch (IOException e) {
                    ErrorLogger.log(e);
                }
            }
            // pushState tracks pushing on every frame: -1 when not pushing, 101 when pushing.
            if (!(CameraState.INSTANCE.pushing))
                session.setPushState(-1);
            else if(session.pushState==-1)
                session.setPushState(101);
            // Waits up to 1 ms for an input buffer. With none, this frame is not encoded and
            // videoTimeUs does not advance, but pending output is still drained below.
            int inputBufferIndex = session.videoEncoder.dequeueInputBuffer(1000);
            if (inputBufferIndex >= 0) {
                int height = session.height;
                int width = session.width;
                // Raw path. When frame.d()[0].a() equals width the three planes are copied whole.
                // When it is larger, rows are copied one by one. When it is smaller nothing is
                // copied, but the buffer is still queued.
                if (!(enabled)) {
                    Image image = session.videoEncoder.getInputImage(inputBufferIndex);
                    ByteBuffer yBuffer = image.getPlanes()[0].getBuffer();
                    ByteBuffer uBuffer = image.getPlanes()[1].getBuffer();
                    ByteBuffer vBuffer = image.getPlanes()[2].getBuffer();
                    ByteBuffer yBuffer1 = frame.d()[0].c();
                    ByteBuffer uBuffer1 = frame.d()[1].c();
                    ByteBuffer vBuffer1 = frame.d()[2].c();
                    if (frame.d()[0].a() == width) {
                        yBuffer.put(yBuffer1);
                        uBuffer.put(uBuffer1);
                        vBuffer.put(vBuffer1);
                    } else if (frame.d()[0].a() > width) {
                        // Copies height rows of width bytes into lumaBuffer, moving the source
                        // start by frame.d()[0].a() per row, so the bytes past width on each row
                        // are left out. Example: width 640 and a() of 704 skip 64 bytes per row.
                        int position = yBuffer1.position();
                        int bufferIndex = 0;
                        for (int i = 0; i < height; ++i) {
                            yBuffer1.position(position);
                            yBuffer1.get(session.lumaBuffer, bufferIndex, width);
                            position = (position + frame.d()[0].a());
                            bufferIndex = (bufferIndex + width);
                        }
                        yBuffer.put(session.lumaBuffer);
                        // When frame.d()[2].b() is 2, chroma comes from vBuffer1 alone. It copies
                        // height/2 rows of width bytes, advancing by frame.d()[0].a(), with the
                        // last row one byte short. Example: 640×480 reads 240 rows, 153599 bytes
                        // in all.
                        if (frame.d()[2].b() == 2) {
                            int vPosition = vBuffer1.position();
                            bufferIndex = 0;
                            for (int i = 0; i < (height / 2); bufferIndex = (bufferIndex + width), ++i) {
                                vBuffer1.position(vPosition);
                                vBuffer1.get(session.chromaBuffer, bufferIndex, i == (height / 2) - 1 ? width - 1 : width);
                                vPosition = (vPosition + frame.d()[0].a());
                            }
                            vBuffer.put(session.chromaBuffer, 0, session.chromaBuffer.length - 1);
                        } else {
                            // Planar chroma: height/2 rows of width/2 bytes, each plane with its own
                            // row stride.
                            int uPosition = uBuffer1.position();
                            int vPosition = vBuffer1.position();
                            bufferIndex = 0;
                            for (int i = 0; i < (height / 2); bufferIndex = (bufferIndex + width / 2), ++i) {
                                uBuffer1.position(uPosition);
                                uBuffer1.get(session.chromaBuffer, bufferIndex, width / 2);
                                uPosition = (uPosition + frame.d()[1].a());
                            }
                            // Each plane gets width*height/4 bytes; 640×480 gives 240 rows of 320,
                            // which is 76800.
                            uBuffer.put(session.chromaBuffer, 0, width * height / 4);
                            bufferIndex = 0;
                            for (int i = 0; i < (height / 2); bufferIndex = (bufferIndex + width / 2), ++i) {
                                vBuffer1.position(vPosition);
                                vBuffer1.get(session.chromaBuffer, bufferIndex, width / 2);
                                vPosition = (vPosition + frame.d()[2].a());
                            }
                            vBuffer.put(session.chromaBuffer, 0, width * height / 4);
                        }
                    }
                    // The size queued is width*height*3/2 on both paths; 640×480 gives 460800
                    // bytes.
                    session.videoEncoder.queueInputBuffer(
                            inputBufferIndex,
                            0,
                            width * height * 3 / 2,
                            session.videoTimeUs,
                            2
                    );
                } else {
                    // Bitmap path. Converts a copy of latestFrame with the integer BT.601 formulas
                    // into a full Y plane followed by U,V byte pairs taken at even rows and even
                    // pixel indexes. Example: white (255, 255, 255) gives Y 235, U 128, V 128.
                    ByteBuffer inputBuffer = session.videoEncoder.getInputBuffer(inputBufferIndex);
                    final Bitmap scaledBitmap = processedBitmap.copy(Bitmap.Config.ARGB_8888, false);
                    final int actualWidth = scaledBitmap.getWidth();
                    final int actualHeight = scaledBitmap.getHeight();
                    final int[] argb = new int[actualWidth * actualHeight];
                    scaledBitmap.getPixels(argb, 0, actualWidth, 0, 0, actualWidth, actualHeight);
                    final byte[] yuv = new byte[actualWidth * actualHeight * 3 / 2];
                    int yIdx = 0;
                    int uvIdx = actualWidth * actualHeight;
                    for (int j = 0, index = 0; j < actualHeight; j++) {
                        for (int i = 0; i < actualWidth; i++, index++) {
                            final int r = (argb[index] & 0x00ff0000) >> 16;
                            final int g = (argb[index] & 0x0000ff00) >> 8;
                            final int b = (argb[index] & 0x000000ff) >> 0;
                            final int yValue = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                            final int uValue = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                            final int vValue = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                            yuv[yIdx++] = (byte) (yValue < 0 ? 0 : Math.min(yValue, 255));
                            if (j % 2 == 0 && index % 2 == 0) {
                                yuv[uvIdx++] = (byte) (uValue < 0 ? 0 : Math.min(uValue, 255));
                                yuv[uvIdx++] = (byte) (vValue < 0 ? 0 : Math.min(vValue, 255));
                            }
                        }
                    }
                    // Only the copy is recycled; latestFrame itself stays usable for snapshots.
                    scaledBitmap.recycle();
                    inputBuffer.put(yuv);
                    session.videoEncoder.queueInputBuffer(
                            inputBufferIndex,
                            0,
                            width * height * 3 / 2,
                            session.videoTimeUs,
                            2
                    );
                }
                // Each queued frame advances videoTimeUs by one frame period in whole
                // microseconds; 30 fps gives 33333 µs. The clock therefore follows the frame
                // count, not wall time.
                session.videoTimeUs += 1000000 / session.videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
            }
            // Drains every output that is ready within 1 ms per poll. The loop leaves on any
            // result other than a buffer index or a format change, such as try-again.
            while (true) {
                final int outputBufferIndex = session.videoEncoder.dequeueOutputBuffer(session.videoBufferInfo, 1000);
                if (outputBufferIndex >= 0) {
                    final ByteBuffer outputBuffer = session.videoEncoder.getOutputBuffer(outputBufferIndex);
                    final MediaFormat newFormat = session.videoEncoder.getOutputFormat(outputBufferIndex);
                    if (session.muxer != null) {
                        // The muxer starts once the audio track exists or, when micEnabled is off,
                        // with video alone; earlier output is not written to the file.
                        if (session.videoTrackIndex == -1)
                            session.videoTrackIndex = session.muxer.addTrack(newFormat);
                        if (session.muxerStarted) {
                            session.muxer.writeSampleData(session.videoTrackIndex, outputBuffer, session.videoBufferInfo);
                        } else if (session.audioTrackIndex > -1||(!CameraState.INSTANCE.micEnabled)) {
                            Log.e("MOEncodec", "audioTrackIndex.......1................................" + session.audioTrackIndex);
                            session.muxer.start();
                            session.muxerStarted = true;
                            session.muxer.writeSampleData(session.videoTrackIndex, outputBuffer, session.videoBufferInfo);
                        }
                    }
                    // When pushing, csd-0 and csd-1 from the buffer's format are sent before each
                    // buffer whose flags equal exactly BUFFER_FLAG_KEY_FRAME. The data then goes
                    // out with its timestamp in milliseconds (presentationTimeUs / 1000).
                    if (session.pushState == 101) {
                        if (session.videoBufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                            final ByteBuffer csd0Buffer = newFormat.getByteBuffer("csd-0");
                            final ByteBuffer csd1Buffer = newFormat.getByteBuffer("csd-1");
                            final byte[] csd0Data = new byte[csd0Buffer.remaining()];
                            csd0Buffer.get(csd0Data, 0, csd0Data.length);
                            final byte[] csd1Data = new byte[csd1Buffer.remaining()];
                            csd1Buffer.get(csd1Data, 0, csd1Data.length);
                            session.rtmpPusher.pushSpsPps(csd0Data, csd1Data);
                        }
                        final byte[] data = new byte[outputBuffer.remaining()];
                        outputBuffer.get(data, 0, data.length);
                        session.rtmpPusher.pushVideo(data, session.videoBufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME, session.videoBufferInfo.presentationTimeUs / 1000);
                    }
                    session.videoEncoder.releaseOutputBuffer(outputBufferIndex, false /* render */);
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    final MediaFormat newFormat = session.videoEncoder.getOutputFormat();
                    if (session.muxer != null) {
                        if (session.videoTrackIndex == -1)
                            session.videoTrackIndex = session.muxer.addTrack(newFormat);
                        if (!session.muxerStarted) {
                            if (session.audioTrackIndex > -1||(!CameraState.INSTANCE.micEnabled)) {
                                session.muxer.start();
                                session.muxerStarted = true;
                            }
                        }
                    }
                    // The codec config is pushed as soon as the format is known, before the first
                    // key frame arrives.
                    if (session.pushState == 101) {
                        final ByteBuffer csd0Buffer = newFormat.getByteBuffer("csd-0");
                        final ByteBuffer csd1Buffer = newFormat.getByteBuffer("csd-1");
                        final byte[] csd0Data = new byte[csd0Buffer.remaining()];
                        csd0Buffer.get(csd0Data, 0, csd0Data.length);
                        final byte[] csd1Data = new byte[csd1Buffer.remaining()];
                        csd1Buffer.get(csd1Data, 0, csd1Data.length);
                        session.rtmpPusher.pushSpsPps(csd0Data, csd1Data);
                    }
                } else {
                    break;
                }
            }
        } else if (session !=null) {
            // When neither flag is set, the session is stopped and dropped, and the next start
            // builds a new MediaEncoder.
            session.stopEncoding();
            session =null;
        }
        frameCount+=1;
        frame.close();
    }

    /**
     * Sets the throttle time for eventID, and for 10000 as well on a 10001 event, may start a 10 s
     * clip, saves two images, inserts a row into event_table and may queue a notification. The
     * times are set first, so a call that stores nothing because storage is unavailable still
     * holds off the next event with the same ID. The four coordinates are only the ends of the
     * drawn line.
     */
    public final void recordEvent(r0 frame, int eventID,float ls_x,float ls_y,float rs_x,float rs_y){
        TimestampStore.timestamps.put(eventID, System.currentTimeMillis());
        if(eventID==10001){
            TimestampStore.timestamps.put(10000, System.currentTimeMillis());
        }
        EventRecord event=new EventRecord();
        // Starts a clip if ai_take_video is on and none is running, and schedules a
        // StopEventClipTask for 10 s later.
        if ((PreferenceManager.getDefaultSharedPreferences(MainApplication.instance).getBoolean("ai_take_video",true))&&(!CameraState.INSTANCE.recordingVideo)) {
            CameraState.INSTANCE.setRecordingVideo(true);
            AppExecutors.executor.schedule(new StopEventClipTask(), 10L, TimeUnit.SECONDS);
        }
        final Bitmap camFrame=frame.i();

        // A line is drawn onto the bitmap from frame.i() only when the two points differ.
        if(ls_x!=rs_x||ls_y!=rs_y){
            final Canvas canvas=new Canvas(camFrame);
            final Paint paint=new Paint();
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(100);
            canvas.drawLine(ls_x, ls_y, rs_x, rs_y, paint);
        }
        // camFrame's file goes to photoNoPainted and latestFrame's to photoPainted. Both files
        // exist on return but are written asynchronously. Without them (storage unavailable) no
        // event is stored.
        final File imageFile = saveBitmap(camFrame);
        final File imagepFile= saveBitmap(null);
        if (imageFile == null || imagepFile == null) return;
        event.eventType=eventID;
        event.photoNoPainted=imageFile.getAbsolutePath();
        event.photoPainted=imagepFile.getAbsolutePath();
        try {
            // video, reported, bid and exten keep whatever new EventRecord() sets; evenTime is
            // read again here rather than taken from the stored throttle time.
            ContentValues values=new ContentValues();
            values.put("evenTime", Long.valueOf(System.currentTimeMillis()));
            values.put("evenType", Integer.valueOf(event.eventType));
            values.put("photoPainted", event.photoPainted);
            values.put("photoNoPainted", event.photoNoPainted);
            values.put("video", event.video);
            values.put("reported", Integer.valueOf(event.reported));
            values.put("bid", Long.valueOf(event.bid));
            values.put("exten", event.exten);
            // A failed insert (-1) still queues the event for notification.
            EventRecord.db.insert("event_table", null, values);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        // Queued only when ai_notify is on. The event is queued even if the insert threw.
        if (PreferenceManager.getDefaultSharedPreferences(MainApplication.instance).getBoolean("ai_notify",true)) {
            notifications.queue.add(event);
        }
    }

    /**
     * Saves bitmap, or latestFrame when bitmap is null, as a quality-60 JPEG. Returns the file at
     * once while the executor writes it, or null when no file could be created. Clears
     * snapshotRequested when running is set, so one request gives one snapshot.
     */
    public final File saveBitmap(Bitmap bitmap) {
        if (CameraState.INSTANCE.running)
            CameraState.INSTANCE.snapshotRequested = false;
        Bitmap processedBitmap;
        if(bitmap==null){
            processedBitmap = latestFrame;
        }else{
            processedBitmap = bitmap;
        }
        File snapshotFile = createOutputFile(0);
        if (snapshotFile != null) {
            // Captured in finals for the task. The task copies the bitmap before compressing it,
            // and any failure there is only logged, while the caller already holds the file path.
            final Bitmap snapshot=processedBitmap;
            final File outFile =snapshotFile;
            //在线程池中异步保存
            AppExecutors.executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Bitmap snapshot2 =snapshot.copy(snapshot.getConfig(), true);
                        final FileOutputStream fileOutputStream = new FileOutputStream(outFile);
                        snapshot2.compress(Bitmap.CompressFormat.JPEG, 60, fileOutputStream);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        snapshot2.recycle();
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            });
        }
        return snapshotFile;
    }

    /**
     * On finalization the session is stopped 2 s later on the shared executor. The task reads
     * session when it runs, so a session already cleared by c is left alone.
     */
    @Override
    public final void finalize() throws Throwable {
        super.finalize();
        AppExecutors.executor.schedule(new Runnable() {
            @Override
            public void run() {
                if (session !=null) {
                    session.stopEncoding();
                    session =null;
                }
            }
        },2, TimeUnit.SECONDS);
    }
}
