package info.obberex.icamera.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Range;
import android.util.Size;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import info.obberex.icamera.MainActivity;
import info.obberex.icamera.R;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.camera.capture.i0;
import app.camera.capture.CameraProviderListener;
import app.camera.capture.z_2;

import app.net.CameraState;

import u.t_2;

import util.ErrorLogger;

import x.e0_2;
import x.m0_2;
import x.p0;
import x.y0_2;

/**
 * Foreground service that is its own LifecycleOwner, so the CameraX binding follows the service's
 * life. ON_DESTROY tears down the analyzer, the encoder and the camera.
 */
public class DeamonCamera extends Service implements LifecycleOwner {
    public LifecycleRegistry lifecycleRegistry;
    public ProcessCameraProvider cameraProvider = null;
    public u.h_2 camera = null;
    public ImageAnalysis useCase = null;
    public CameraAiService analyzer = null;
    public ExecutorService analysisExecutor = null;
    public int previewWidth = 0;
    public int previewHeight = 0;
    public static final int NO_FLAGS = 0;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The foreground notification is posted only on API 26 and up. The channel must exist
        // before the builder uses its id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("CHANNEL_ONE_ID", "运行状态" , NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);

            Notification.Builder builder = new Notification.Builder(getApplicationContext(), "CHANNEL_ONE_ID");
            Intent intent = new Intent(this, MainActivity.class);
            // FLAG_IMMUTABLE is required for PendingIntent on Android 12 and later.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent);
            builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
            builder.setContentTitle("远见");
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentText("正在为你努力工作...");
            builder.setWhen(System.currentTimeMillis());
            Notification notification = builder.build();
            startForeground(110, notification);
        }

        lifecycleRegistry = new LifecycleRegistry(this);
        // The observer is registered before ON_START, so it is already in place when onDestroy
        // dispatches ON_DESTROY.
        lifecycleRegistry.addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    ImageAnalysis analysis = useCase;
                    if (analysis != null) {
                        // 解除分析器
                        synchronized (analysis.o) {
                            androidx.camera.core.f_2 abstractAnalyzer = analysis.n;
                            abstractAnalyzer.d();
                            synchronized (abstractAnalyzer.t) {
                                abstractAnalyzer.c = null;
                                abstractAnalyzer.i = null;
                            }
                            if (analysis.p != null) {
                                analysis.c = 2;
                                analysis.q();
                            }
                            analysis.p = null;
                        }
                        CameraAiService aiService = analyzer;
                        // The encoder is stopped and cleared on the analysis thread, after the
                        // frame that may still be encoding, and that thread then ends.
                        analysisExecutor.execute(() -> {
                            MediaEncoder encoder = aiService.session;
                            if (encoder != null) {
                                encoder.stopEncoding();
                                aiService.session = null;
                            }
                        });
                        analysisExecutor.shutdown();
                        analyzer = null;
                        useCase = null;
                    }
                    if (cameraProvider != null) {
                        cameraProvider.unbindAll();
                    }
                    camera = null;
                    cameraProvider = null;
                }
            }
        });
        // Moving the lifecycle to STARTED lets bindToLifecycle run the camera as soon as it binds.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);

        // 获取相机提供者实例
        ProcessCameraProvider provider = ProcessCameraProvider.f;
        l0.b_2.d_2 cameraXFuture;
        // The future is created only once, under the provider's lock, and later calls reuse it.
        synchronized (provider.a_5) {
            cameraXFuture = provider.b;
            if (cameraXFuture == null) {
                t_2 cameraX = new t_2(this);
                cameraXFuture = l0.b_2.a(new i0(4, provider, cameraX));
                provider.b = cameraXFuture;
            }
        }
        a0.d_2 cameraProviderListenableFuture = a0.f_2.f(cameraXFuture, new z_2(9, this), a.b_2.B());

        // 相机提供者就绪后在主线程执行器上回调
        CameraProviderListener listener = new CameraProviderListener(this, cameraProviderListenableFuture);
        Executor executor;
        // API 28 and up use the platform executor. Older versions post to a Handler on the main
        // looper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            executor = androidx.core.content.ContextCompat.getMainExecutor(this);
        } else {
            Handler handler = new Handler(getMainLooper());
            executor = androidx.core.os.ExecutorCompat.create(handler);
        }
        cameraProviderListenableFuture.a(listener, executor);

        // Registers this service so CameraState can reach it.
        CameraState.INSTANCE.cameraService = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CameraState cameraState = CameraState.INSTANCE;
        // Flash and pause state are reset before ON_DESTROY triggers the teardown in the observer.
        cameraState.setRecordingVideo(false);
        cameraState.setPushing(false);
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public LifecycleRegistry getLifecycle() {
        return lifecycleRegistry;
    }

    // 设置缩放
    public final void setZoom(float value) {
        // Any exception is logged and not thrown, including a null camera before bindCamera has
        // run.
        try {
            camera.a().d(value);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public final void bindCamera() {
        CameraState state = CameraState.INSTANCE;
        // Resolution setting 1 gives 1280x720, 2 gives 1920x1080, and any other value gives
        // 640x360.
        g0.d_2 resolutionStrategy = CameraState.getResolution() == 1 ? new g0.d_2(4, new Size(1280, 720)) :
               CameraState.getResolution() == 2 ? new g0.d_2(4, new Size(1920, 1080)) :
               new g0.d_2(2, new Size(640, 360));
        // The preview size that PreviewTouchListener reads.
        previewWidth = resolutionStrategy.size.getWidth();
        previewHeight = resolutionStrategy.size.getHeight();

        CameraHolder cameraHolder = new CameraHolder(this);
        g0.c_2 resolutionSelector = new g0.c_2(g0.a_2.c, resolutionStrategy, cameraHolder, NO_FLAGS);

        ImageAnalysis.Builder builder = new ImageAnalysis.Builder();

        int mFrameRate = MediaEncoder.getFrameRate();
        // Pins the auto-exposure target FPS to the encoder rate. For example, 25 gives Range(25,
        // 25).
        builder.a.P(m.a_2.L(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE), e0_2.b_2.ALWAYS_OVERRIDE, new Range(mFrameRate, mFrameRate));

        builder.a.O(p0.s, resolutionSelector);
        builder.a.O(m0_2.H, 1);
        m0_2 analysisConfig = new m0_2(y0_2.L(builder.a));
        p0.K(analysisConfig);

        useCase = new ImageAnalysis(analysisConfig);
        analyzer = new CameraAiService();
        // A single thread means analyze calls for one binding never overlap.
        analysisExecutor = Executors.newSingleThreadExecutor();
        // 设置分析器
        ImageAnalysis analysis = useCase;
        synchronized (analysis.o) {
            androidx.camera.core.f_2 abstractAnalyzer = analysis.n;
            n.h_2 wrappedAnalyzer = new n.h_2(3, analyzer);
            synchronized (abstractAnalyzer.t) {
                abstractAnalyzer.c = wrappedAnalyzer;
                abstractAnalyzer.i = analysisExecutor;
            }
            // The state change runs only when going from no analyzer to one.
            if (analysis.p == null) {
                analysis.c = 1;
                analysis.q();
            }
            analysis.p = analyzer;
        }
        // Everything is unbound first, so only this use case stays attached.
        cameraProvider.unbindAll();
        camera = cameraProvider.bindToLifecycle(this, state.cameraSelector, useCase);
        // Zoom is reset to 0 after every bind.
        setZoom(0);
    }
}
