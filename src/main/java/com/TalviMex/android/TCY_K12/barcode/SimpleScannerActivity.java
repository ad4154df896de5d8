/*
 * Holds the camera only between onResume and onPause, and starts the preview once both the camera
 * and the preview surface exist, whichever comes second: onResume starts it if the surface is
 * already there, and surfaceCreated does if the camera is already open. Each preview frame goes to
 * onPreviewFrame, which decodes it as it is and, failing that, turned; the first text found ends
 * the activity with RESULT_OK. One MultiFormatReader serves all frames and is reset after each
 * attempt.
 */
package com.TalviMex.android.TCY_K12.barcode;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

/**
 * Scans a barcode or QR code with the camera and returns its text as the extra "code". The preview
 * frames (NV21, whose first width*height bytes are the luminance) are decoded with zxing; a frame
 * is also tried turned a quarter, since a code read in portrait lies across the sensor.
 */
public class SimpleScannerActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    private SurfaceHolder holder;
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        setContentView(preview);
        setTitle("Scan Code");
        preview.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open with no argument opens the first back-facing camera and returns null
            // when there is none; a camera in use elsewhere throws instead. Both cases end below
            // with a toast and finish.
            camera = Camera.open();
        } catch (RuntimeException e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Scanner", Log.getStackTraceString(e));
        }
        if (camera == null) {
            CommonUtilities.showToast(this, "Camera is not available");
            finish();
            return;
        }
        // The 90 degrees turn only the on-screen preview for portrait use; the bytes passed to
        // onPreviewFrame stay in sensor orientation.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        if (holder != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The callback is removed before release so no frame reaches a released camera, and the
        // field is nulled so surfaceCreated will not start a preview on it.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        try {
            // Either call can throw, for example when the surface is already gone; the failure is
            // only logged and the screen stays without a preview.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Scanner", Log.getStackTraceString(e));
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept so that onResume can reattach the preview when returning from a pause while the
        // surface still exists.
        this.holder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that onResume does not attach the camera to a destroyed surface.
        this.holder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // The size is read from the current parameters on each frame; a 640x480 preview, for
        // instance, is decoded as 640x480 and then as a 480x640 rotated copy.
        Camera.Size size = cam.getParameters().getPreviewSize();
        String code = decode(data, size.width, size.height);
        if (code == null) {
            code = decode(rotate(data, size.width, size.height), size.height, size.width);
        }
        if (code != null) {
            // The callback is removed at once so that no further frames are decoded, and no second
            // result is set, while the activity finishes.
            cam.setPreviewCallback(null);
            setResult(RESULT_OK, new Intent().putExtra("code", code));
            finish();
        }
    }

    // The text of the code in the luminance plane, or null when none is found.
    private String decode(byte[] luminance, int width, int height) {
        // Only the first width*height bytes are read, so the longer NV21 buffer passes; a null
        // from rotate also ends here as null.
        if (luminance == null || width <= 0 || height <= 0 || luminance.length < width * height) {
            return null;
        }
        try {
            // The crop is the whole plane (left 0, top 0, full width and height), and false means
            // the image is not mirrored.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
            // decodeWithState reuses the readers already set up in this reader rather than
            // building new ones for each frame; the finally block resets it whether decoding
            // succeeded or threw.
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    // The luminance plane turned a quarter clockwise: width x height becomes height x width.
    private static byte[] rotate(byte[] data, int width, int height) {
        if (data == null || data.length < width * height) {
            return null;
        }
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Example with width 4 and height 3: the pixel at x=1, y=0 goes to index 1*3 +
                // (3-1-0) = 5, row 1, column 2 of the 3-wide result, so the top row of the source
                // becomes the right-hand column.
                rotated[x * height + (height - 1 - y)] = data[y * width + x];
            }
        }
        return rotated;
    }
}
