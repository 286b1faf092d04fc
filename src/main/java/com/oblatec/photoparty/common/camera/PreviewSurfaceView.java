/*
 * Shows a Camera's live preview on a surface sized to the preview's proportions. The constructor
 * registers the view as its own holder callback. Once the surface exists, surfaceCreated attaches
 * the camera, sets the display orientation and starts the preview. The view never stops or
 * releases the camera itself.
 */
package com.oblatec.photoparty.common.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.oblatec.photoparty.common.utilities.Constant;

import java.io.IOException;

/**
 * The surface on which the camera shows its preview.
 */
public class PreviewSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera;
    private Camera.Size previewSize;

    public PreviewSurfaceView(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        // read once, since the camera may be released before this view is removed
        previewSize = camera.getParameters().getPreviewSize();
        getHolder().addCallback(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preview is turned by CAMERA_ORIENTATION, so its width runs down the view. The view
        // keeps the preview's shape and may be taller than its layout, which then shows its top.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Width times the preview's width over its height, multiplied first to keep integer
        // precision: a 640x480 preview in a 1080 px wide view measures 1080x1440.
        setMeasuredDimension(width, width * previewSize.width / previewSize.height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The display is attached before startPreview, or the preview would have nowhere to
            // draw.
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(Constant.CAMERA_ORIENTATION);
            camera.startPreview();
        } catch (IOException e) {
            // A failure is only logged, and the surface stays blank.
            Log.d("PreviewSurfaceView", "preview failed: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // CameraFragment stops and releases the camera
    }
}
