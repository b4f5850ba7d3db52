/*
 * Scans a QR code from the camera preview and either returns its text to the caller or posts it to
 * the server to confirm a pick-up or return for the order id from the intent. The camera opens in
 * onResume once permission is granted and is released in onPause. startScan resumes scanning, and
 * it attaches the preview only after surfaceCreated has supplied a surface. Frames are decoded on
 * a single-thread executor and results come back through cHandler on the main thread, where the
 * decoding and busy flags keep one frame in flight and stop at the first hit.
 */
package com.jalletia.merchant.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalletia.merchant.R;
import com.jalletia.merchant.dialog.WinToast;
import com.jalletia.merchant.utils.ActivityUtil;
import com.jalletia.merchant.utils.VollyUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫描车辆二维码。logo 0 确认接车，1 确认还车（订单号 id），2 或没有 logo 时把扫到的设备号以结果码21返回。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final int REQUEST_CAMERA = 1;

    private SurfaceView capture_preview;
    private SurfaceHolder holder;
    /**
     * The surface and the camera can become ready in either order, so startScan checks this before
     * attaching the preview.
     */
    private boolean hasSurface;
    private Camera camera;
    //是否接受新的预览帧
    private boolean decoding;
    //一帧正在后台解码
    private boolean busy;
    /**
     * A single thread keeps decodes in order and is the only user of the shared QRCodeReader.
     */
    private ExecutorService decodeThread = Executors.newSingleThreadExecutor();
    private QRCodeReader reader = new QRCodeReader();

    private String id;
    private int logo;
    private String takeUrl = "api/Orders/ConfirmTakeBike?oid=";
    private String returnUrl = "api/Orders/ConfirmReturnBike?oid=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.capture);
        id = getIntent().getStringExtra("id");
        // The default 2 means a caller that sends no logo gets the scanned text back as a result,
        // and no server request is made.
        logo = getIntent().getIntExtra("logo", 2);
        capture_preview = (SurfaceView) findViewById(R.id.capture_preview);
        holder = capture_preview.getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks for a camera before asking permission, so a device without one only shows a
        // toast.
        if (Camera.getNumberOfCameras() == 0) {
            WinToast.toast(this, "没有可用的摄像头");
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // An empty grantResults means the request was interrupted, and it is treated as a
            // refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                WinToast.toast(this, "没有相机权限，无法扫描");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the callback before release stops frames reaching a released camera. Setting
        // camera to null lets openCamera open it again on the next onResume, and makes cHandler
        // drop late decode results.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Discards queued decodes and stops the executor's thread once the screen is gone.
        decodeThread.shutdownNow();
        super.onDestroy();
    }

    private void openCamera() {
        // onResume and the permission result can both reach here, so a camera that is already open
        // is kept.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            WinToast.toast(this, "相机打开失败");
            return;
        }
        // Rotates only the on-screen preview by 90 degrees for portrait. The bytes given to
        // onPreviewFrame keep the sensor's orientation.
        camera.setDisplayOrientation(90);
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous focus is set only when the device lists it; otherwise the default focus mode
        // stays.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        startScan();
    }

    /**
     * Accepts frames again and starts the preview once the surface exists. Under Robolectric no
     * surface is created, and frames come only from ShadowCamera.invokePreviewCallback.
     */
    private void startScan() {
        decoding = true;
        if (camera == null) {
            return;
        }
        camera.setPreviewCallback(this);
        if (hasSurface) {
            try {
                camera.setPreviewDisplay(holder);
                // This also resumes scanning after cHandler stopped the preview on a hit that
                // failed afterwards.
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface may arrive after openCamera has run, so startScan is tried again here.
        hasSurface = true;
        startScan();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // 预览尺寸由相机参数决定，无需处理
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With hasSurface false, the next startScan will not attach the destroyed holder.
        hasSurface = false;
    }

    /**
     * One frame at a time is decoded on decodeThread; frames arriving meanwhile are dropped.
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Frames are dropped while a decode runs or after a code has been found, so the executor
        // never holds more than one task.
        if (!decoding || busy) {
            return;
        }
        busy = true;
        final Camera.Size size = camera.getParameters().getPreviewSize();
        decodeThread.execute(new Runnable() {
            @Override
            public void run() {
                // Uses the whole frame as the crop; for example, a 1280 by 720 preview gives a
                // 1280 by 720 luminance source. false means no horizontal flip.
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                        0, 0, size.width, size.height, false);
                String text = null;
                try {
                    text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
                } catch (ReaderException e) {
                    // No QR code in this frame.
                }
                // A null text is still posted so that the main thread clears busy and the next
                // frame can be decoded.
                cHandler.obtainMessage(0, text).sendToTarget();
            }
        });
    }

    /**
     * 0 is a decoded frame (obj null when nothing was found), 1 the server's answer to the pick-up
     * or return.
     */
    private Handler cHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    busy = false;
                    String text = (String) msg.obj;
                    // Results that arrive after a hit or after the camera was released are
                    // ignored, so only one scan goes on to onScanned.
                    if (text == null || !decoding || camera == null) {
                        break;
                    }
                    // decoding is cleared before stopPreview so that any frame already queued is
                    // dropped.
                    decoding = false;
                    camera.stopPreview();
                    onScanned(text);
                    break;
                case 1:
                    String data = (String) msg.obj;
                    // The answer must be JSON with a success field. On "false" its msg is shown
                    // and scanning restarts for another try.
                    dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.getString("success").equals("false")) {
                            WinToast.toast(CaptureActivity.this, jsonObject.getString("msg"));
                            startScan();
                        } else {
                            // logo is 0 or 1 here, since only those values send a request.
                            WinToast.toast(CaptureActivity.this, logo == 0 ? "接车成功！" : "还车成功！");
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An unparsable answer also restarts scanning, without a toast.
                        startScan();
                    }
                    break;
            }
        }
    };

    private void onScanned(String deviceNo) {
        // Any logo other than 0 or 1, including the default 2, returns the text under result code
        // 21 and the key deviceNo.
        if (logo != 0 && logo != 1) {
            setResult(21, new Intent().putExtra("deviceNo", deviceNo));
            finish();
        } else if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
            // Without a network the scan resumes, so the user can try again.
            startScan();
        } else {
            show();
            // cHandler is passed to VollyUtil, and the request code 1 below matches the case in
            // cHandler that reads the server answer.
            new VollyUtil(cHandler);
            Map<String, String> map = new HashMap<String, String>();
            // The map is empty and all values travel in the URL; for example, logo 1 gives
            // returnUrl + id + "&deviceNo=" + deviceNo.
            VollyUtil.VollyPost((logo == 0 ? takeUrl : returnUrl) + id + "&deviceNo=" + deviceNo, this, 1, map);
        }
    }
}
