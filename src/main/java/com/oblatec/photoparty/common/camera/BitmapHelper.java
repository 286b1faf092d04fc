/*
 * Turns camera JPEG bytes or image files into bitmaps no larger than needed, then rotates, crops,
 * mirrors or renders them. Both decoders make two passes. The first pass reads only the image
 * bounds, calculateInSampleSize picks a power-of-two shrink factor from them, and the second pass
 * decodes at that factor. The rotating, cropping and mirroring methods each build their result
 * with Bitmap.createBitmap, using a matrix or a sub-rectangle.
 */
package com.oblatec.photoparty.common.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

/**
 * Decodes, turns, mirrors and draws the bitmaps of the camera screens.
 */
public class BitmapHelper {

    public static Bitmap decodeSampledBitmapFromByteArray(byte[] data, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the decode returns no bitmap and only fills outWidth and
        // outHeight, which the sample size needs.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Cleared again, or the second call would also return no pixels.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static Bitmap decodeSampledBitmapFromImageData(ImageData imageData, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageData.getPath(), options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imageData.getPath(), options);
    }

    // the largest power of two that keeps both sides at least as large as requested, and at
    // least one pixel wide where nothing is requested (a preview not laid out yet)
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Worked example: an 800x600 image asked for at 200x150 goes from 1 to 2 (400x300 still
        // fits), then to 4 (200x150 fits exactly), and stops because 100 is below 200. A 640 wide
        // image with a zero request doubles until 640 divided by the next factor would reach 0,
        // ending at 512.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight
                && options.outWidth / (inSampleSize * 2) > 0) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        // postRotate turns about the origin, and createBitmap then shifts the result into positive
        // bounds, so a 90 degree turn of 640x480 gives 480x640.
        matrix.postRotate(degrees);
        // The true flag filters, smoothing angles that are not multiples of 90.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Turns the picture, then keeps its top part that the preview layout showed: the layout shows
     * layoutHeight of the surface's surfaceViewHeight.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees, int layoutHeight, int surfaceViewHeight) {
        Bitmap rotated = rotateBitmap(bitmap, degrees);
        int height = rotated.getHeight();
        // Applies the shown fraction of the surface to the turned picture: with a height of 640,
        // layoutHeight 500 and surfaceViewHeight 800, 500*640/800 keeps 400 rows. The min caps
        // this at the full height when the layout is the taller one, and a zero surfaceViewHeight
        // with a positive layoutHeight gives an infinite quotient that the min also caps.
        int shownHeight = Math.min(height, (int) ((float) (layoutHeight * height) / surfaceViewHeight));
        // Starting at row 0 keeps the top rows, matching a layout that shows the surface's top.
        return Bitmap.createBitmap(rotated, 0, 0, rotated.getWidth(), shownHeight);
    }

    // mirrors the picture left to right
    public static Bitmap flip(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);
        // The negative x scale alone would put every pixel left of 0; createBitmap moves the
        // mirrored image back into its bounds, so the size stays the same.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap createBitmapFromView(Context context, View view) {
        // The view must already be laid out, since its current width and height size the bitmap
        // and Bitmap.createBitmap rejects a zero side.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing onto a Canvas over the bitmap paints the view, its background and its children
        // as they are right now.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
