// Stand-in for bga-qrcode's scanner view (not served), with the members the app calls under the short names it uses
// (k = start camera, j = show scan box, n = start spotting, p = start spotting after a delay, q = stop camera,
// h = destroy). Not the vendor's code.
// A camera device: it opens Android's back camera (none: the delegate hears onScanQRCodeOpenCameraError), and while
// spotting hands each preview frame to decode(); the first code read goes to onScanQRCodeSuccess and spotting stops.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout implements Camera.PreviewCallback {
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    protected Delegate delegate;
    protected Camera camera;
    private boolean spotting;
    private boolean scanBoxShown;
    private final Runnable spot = new Runnable() {
        @Override
        public void run() {
            if (spotting && camera != null) {
                camera.setOneShotPreviewCallback(QRCodeView.this);
            }
        }
    };

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void k() {
        if (camera != null) {
            return;
        }
        try {
            if (Camera.getNumberOfCameras() == 0) {
                throw new RuntimeException("no camera");
            }
            camera = Camera.open();
            // The preview goes to an off-screen texture, so the view shows no camera picture,
            // unlike bga-qrcode, which shows the preview inside it.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
        } catch (Exception e) {
            camera = null;
            if (delegate != null) {
                delegate.onScanQRCodeOpenCameraError();
            }
        }
    }

    public void j() {
        // Only sets a flag that nothing here reads, whereas bga-qrcode draws the scan box over the
        // preview.
        scanBoxShown = true;
    }

    public void n() {
        p(0);
    }

    public void p(int delayMs) {
        spotting = true;
        removeCallbacks(spot);
        postDelayed(spot, delayMs);
    }

    public void q() {
        spotting = false;
        scanBoxShown = false;
        removeCallbacks(spot);
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void h() {
        q();
        delegate = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (!spotting) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        String result = decode(data, size.width, size.height);
        if (result != null) {
            spotting = false;
            if (delegate != null) {
                delegate.onScanQRCodeSuccess(result);
            }
        } else {
            post(spot);
        }
    }

    /** The code's text read from a preview frame (NV21), or null when none is found. */
    protected abstract String decode(byte[] data, int width, int height);
}
