/*
 * Decodes camera image bytes off the UI thread into a 640x640 bitmap and hands it to the listener
 * on the UI thread. Back-camera images are rotated and center-cropped to a square. Front-camera
 * images are rotated, mirrored, and cut to a band matching the visible preview height before
 * scaling.
 */
package com.oblatec.photoparty.common.camera;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.oblatec.photoparty.common.utilities.Constant;

public class DecodeImageCameraTask extends AsyncTask<Void, Void, Bitmap> {

    private DecodeBitmapListener decodeBitmapListener;
    private byte[] data;
    private int layoutHeight, surfaceViewHeight;
    private int imageWidth, imageHeight;
    private boolean backCameraInUse;

    public DecodeImageCameraTask (byte[] data, int layoutHeight, int surfaceViewHeight,int imageWidth, int imageHeight, boolean backCameraInUse, DecodeBitmapListener decodeBitmapListener) {
        this.data = data;
        this.layoutHeight = layoutHeight;
        this.surfaceViewHeight = surfaceViewHeight;
        this.decodeBitmapListener = decodeBitmapListener;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.backCameraInUse = backCameraInUse;
    }
    @Override
    protected Bitmap doInBackground(Void... params) {
        System.gc();

        // The later crops are taken from this decoded size.
        Bitmap bitmap = BitmapHelper.decodeSampledBitmapFromByteArray(data, imageWidth, imageHeight);

        if (backCameraInUse) {
            bitmap = cropToSquare(BitmapHelper.rotateBitmap(bitmap, Constant.BACK_CAMERA_ROTATION, layoutHeight, surfaceViewHeight));
            // The false flag turns off filtering when scaling.
            bitmap = Bitmap.createScaledBitmap(bitmap, 640, 640, false);
        } else {
            bitmap = BitmapHelper.rotateBitmap(bitmap, Constant.FRONT_CAMERA_ROTATION);
            bitmap = BitmapHelper.flip(bitmap);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Scales the bitmap height by the ratio of layout to surface height, e.g. 1280 * 900 /
            // 1200 = 960.
            int realH = (int) ((float) (layoutHeight * height) / surfaceViewHeight);
            // crop window starts 48dp above the centre of the image
            float dp = -48;
            // At density 2.0 this gives -96 px.
            int offset = (int) (Resources.getSystem().getDisplayMetrics().density * dp);
            // Centre of the longer side, minus half the shorter side, plus the shift, e.g.
            // 720x1280 gives 640 - 96 - 360 = 184.
            if (width >= height) {
                offset = width/2 + offset - height/2;
            } else {
                offset = height/2 + offset - width/2;
            }
            offset = Math.max(0, offset);
            // Keeps the crop inside the bitmap's bottom edge as well.
            realH = Math.min(realH, height - offset);
            // With 184 and 960 the crop is 720x960, so the scaling below does not keep the aspect
            // ratio.
            bitmap = Bitmap.createBitmap(bitmap, 0, offset, width, realH);

            bitmap = Bitmap.createScaledBitmap(bitmap, 640, 640, false);
        }
        Log.d("decode", "decode_complete");
        // Drops the byte array so it can be collected while the task object still exists.
        data = null;
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Runs on the UI thread after doInBackground returns.
        decodeBitmapListener.onDecodeBitmapCompletion(bitmap);
    }

    public static interface DecodeBitmapListener {
        public void onDecodeBitmapCompletion(Bitmap bitmap);
    }


    /**
     * Takes a centred square whose side is the shorter dimension, e.g. 1280x720 starts at x = 280
     * and is 720x720.
     */
    public static Bitmap cropToSquare(Bitmap bitmap){
        int width  = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = (height > width) ? width : height;
        int newHeight = (height > width)? width : height;
        int cropW = (width - height) / 2;
        cropW = (cropW < 0)? 0: cropW;
        int cropH = (height - width) / 2;
        cropH = (cropH < 0)? 0: cropH;
        return Bitmap.createBitmap(bitmap, cropW, cropH, newWidth, newHeight);
    }

}
