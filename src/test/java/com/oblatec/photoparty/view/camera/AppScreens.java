/*
 * Test helpers that start MainActivity under Robolectric, drain the main looper and fetch the
 * fragment in flContent. They also build real JPEG bytes with ImageIO and feed them to the camera
 * screen's picture callback. openEditScreen chains these to land on the edit screen after a
 * 640x480 picture.
 */
package com.oblatec.photoparty.view.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import com.oblatec.photoparty.R;
import com.oblatec.photoparty.view.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Takes a test from the app's start to the screen it checks, the way a user taps through.
 */
class AppScreens {

    static MainActivity startApp() {
        // background tasks run at once, their results when the main looper idles
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() runs the activity through create, start and resume and makes it visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T> T current(MainActivity activity) {
        // Unchecked cast: the type at the call site decides T, and a different fragment fails
        // there with ClassCastException.
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    static byte[] jpeg(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // TYPE_INT_RGB is used because the JPEG writer takes no alpha channel; the image is all
        // black.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    static void writeJpeg(File file, int width, int height) throws IOException {
        // Creates missing parent folders such as DCIM/Camera so the write succeeds.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), jpeg(width, height));
    }

    // the camera hands the fragment a JPEG, as the snap button has it do on a device, once the
    // screen has been laid out
    static void takePicture(MainActivity activity, int width, int height) throws IOException {
        idle();
        CameraFragment cameraFragment = current(activity);
        // Calls the fragment's callback directly, skipping the real capture, then idles so the
        // decode result and the screen change run.
        cameraFragment.pictureCallback.onPictureTaken(jpeg(width, height), camera(activity));
        idle();
    }

    // the camera the camera screen holds open
    static Camera camera(MainActivity activity) {
        // Reads the private camera field by name, so renaming that field breaks these tests.
        return ReflectionHelpers.getField(current(activity), "camera");
    }

    static MainActivity openEditScreen() throws IOException {
        MainActivity activity = startApp();
        takePicture(activity, 640, 480);
        assertEquals("ADD A PROP", activity.mToolbar_title.getText().toString());
        return activity;
    }
}
