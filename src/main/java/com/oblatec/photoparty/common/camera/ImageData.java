/*
 * Holds a single image file path, which BitmapHelper reads when it decodes the image.
 */
package com.oblatec.photoparty.common.camera;

/**
 * One image of the camera roll.
 */
public class ImageData {

    private String path;

    public ImageData(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
