/*
 * Robolectric tests of the camera screen. They cover which camera opens, how the preview surface
 * and the saved size preferences come about, and the flash toggle. They cover switching between
 * back and front with one, two or a busy camera, and that a picture from either camera reaches the
 * edit screen as a 640x640 bitmap. They also cover a decode that finishes while the app is away
 * still showing on return, and the newest camera-roll image appearing as a thumbnail.
 * ShadowBusyCamera makes one camera id throw on open.
 */
package com.oblatec.photoparty.view.camera;

import static com.oblatec.photoparty.view.camera.AppScreens.camera;
import static com.oblatec.photoparty.view.camera.AppScreens.current;
import static com.oblatec.photoparty.view.camera.AppScreens.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.oblatec.photoparty.R;
import com.oblatec.photoparty.common.camera.PreviewSurfaceView;
import com.oblatec.photoparty.common.utilities.Constant;
import com.oblatec.photoparty.view.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraFragmentTest {

    private static void addCameras(int count) {
        for (int id = 0; id < count; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Using the id as the facing value makes id 0 the back camera and id 1 the front,
            // since CAMERA_FACING_BACK is 0 and CAMERA_FACING_FRONT is 1.
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    /** A camera that another app holds, so opening it throws as it does on a device. */
    @Implements(Camera.class)
    public static class ShadowBusyCamera extends ShadowCamera {
        /**
         * Static so each test can set it before starting the app; every open reads it.
         */
        static int busyCameraId;

        @Implementation
        protected static Camera open(int cameraId) {
            // Throwing before delegating means ShadowCamera never records this id as last opened.
            if (cameraId == busyCameraId) throw new RuntimeException("Fail to connect to camera service");
            // Delegating keeps the shadow's bookkeeping, such as the last opened id.
            return ShadowCamera.open(cameraId);
        }
    }

    @Test
    public void opensTheBackCameraWithItsPreviewAndSavesTheSizes() {
        MainActivity activity = startApp();

        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        FrameLayout preview = activity.findViewById(R.id.camera_preview);
        assertEquals(1, preview.getChildCount());
        PreviewSurfaceView surface = (PreviewSurfaceView) preview.getChildAt(0);
        // Robolectric does not call surfaceCreated on its fake holder, so the test calls every
        // registered callback to start the preview.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        assertTrue(shadowOf(camera(activity)).isPreviewing());
        assertEquals(Constant.CAMERA_ORIENTATION, shadowOf(camera(activity)).getDisplayOrientation());

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The camera screen stores the sizes in the default preferences under these keys.
        assertTrue(preferences.contains(Constant.CAMERA_WIDTH_KEY));
        assertTrue(preferences.contains(Constant.CAMERA_HEIGHT_KEY));
        assertTrue(preferences.contains(Constant.CAMERA_PREVIEW_HEIGHT_KEY));
    }

    @Test
    @Config(shadows = ShadowBusyCamera.class)
    public void aBusyBackCameraLeavesNoPreviewAndNothingToSnap() {
        ShadowBusyCamera.busyCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        MainActivity activity = startApp();

        // A failed open adds no preview surface, and the snap button then leaves the camera screen
        // in place.
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.camera_preview)).getChildCount());
        activity.findViewById(R.id.cam_image_button_snap).performClick();
        assertTrue(current(activity) instanceof CameraFragment);
    }

    @Test
    public void flashCheckboxSetsTheFlashModeAndIcon() {
        MainActivity activity = startApp();
        View checkBox = activity.findViewById(R.id.cam_checkbox_toggle_flash);
        ImageButton flashButton = activity.findViewById(R.id.toggle_flash);

        // without a flash the checkbox changes nothing
        String flashMode = camera(activity).getParameters().getFlashMode();
        checkBox.performClick();
        assertEquals(flashMode, camera(activity).getParameters().getFlashMode());
        // The second click returns the checkbox to its starting state before the feature is turned
        // on.
        checkBox.performClick();

        // With the flash feature on, the next clicks switch between on and off, and the button
        // icon follows.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        checkBox.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera(activity).getParameters().getFlashMode());
        assertEquals(R.drawable.icon_flash, shadowOf(flashButton.getDrawable()).getCreatedFromResId());
        checkBox.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(activity).getParameters().getFlashMode());
        assertEquals(R.drawable.icon_flash_off, shadowOf(flashButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void switchGoesToTheFrontCameraAndBack() {
        // Two cameras give the switch a front camera to move to.
        addCameras(2);
        MainActivity activity = startApp();
        View switchButton = activity.findViewById(R.id.cam_image_button_switch_camera);

        switchButton.performClick();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        // On the front camera both flash controls are hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.toggle_flash).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cam_checkbox_toggle_flash).getVisibility());

        switchButton.performClick();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toggle_flash).getVisibility());
    }

    @Test
    @Config(shadows = ShadowBusyCamera.class)
    public void switchStaysOnTheBackCameraWhenTheFrontIsBusy() {
        // With the front camera busy, its open throws, and the screen must keep the back camera,
        // its preview and the flash button.
        ShadowBusyCamera.busyCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        addCameras(2);
        MainActivity activity = startApp();

        activity.findViewById(R.id.cam_image_button_switch_camera).performClick();

        // Still the back id, because the busy open threw before anything was recorded.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        assertNotNull(camera(activity));
        assertEquals(1, ((FrameLayout) activity.findViewById(R.id.camera_preview)).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toggle_flash).getVisibility());
    }

    @Test
    public void switchStaysOnTheBackCameraWithOnlyOne() {
        // With one camera the switch keeps the very same Camera object.
        addCameras(1);
        MainActivity activity = startApp();
        Camera backCamera = camera(activity);

        activity.findViewById(R.id.cam_image_button_switch_camera).performClick();

        assertSame(backCamera, camera(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toggle_flash).getVisibility());
    }

    @Test
    public void pictureFromEitherCameraOpensTheEditScreenAt640() throws Exception {
        addCameras(2);
        MainActivity activity = startApp();

        AppScreens.takePicture(activity, 640, 480);
        // CameraFragment.savedBitmap is a static field, read right after each picture.
        assertPictureOnEditScreen(activity, CameraFragment.savedBitmap);

        // Goes back to the camera screen and idles so the pop completes before the switch click.
        activity.getSupportFragmentManager().popBackStack();
        AppScreens.idle();
        activity.findViewById(R.id.cam_image_button_switch_camera).performClick();
        AppScreens.takePicture(activity, 640, 480);
        assertPictureOnEditScreen(activity, CameraFragment.savedBitmap);
    }

    /**
     * h800dp sets an 800dp tall screen, the case this test's name describes.
     */
    @Test
    @Config(qualifiers = "h800dp")
    public void frontPictureOnAScreenTallerThanItsPreviewIsCroppedInsideIt() throws Exception {
        addCameras(2);
        MainActivity activity = startApp();

        activity.findViewById(R.id.cam_image_button_switch_camera).performClick();
        AppScreens.takePicture(activity, 640, 480);

        assertPictureOnEditScreen(activity, CameraFragment.savedBitmap);
    }

    @Test
    public void pictureDecodedAfterLeavingTheAppShowsOnReturn() throws Exception {
        List<Runnable> decoding = new ArrayList<>();
        // Background tasks are queued instead of run, so each decode can be run by hand later.
        ShadowPausedAsyncTask.overrideExecutor(decoding::add);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // This second instance is destroyed before its decode runs, so its result arrives for a
        // screen that is gone.
        ActivityController<MainActivity> back = Robolectric.buildActivity(MainActivity.class).setup();
        for (ActivityController<MainActivity> app : new ActivityController[] {home, back}) {
            CameraFragment cameraFragment = current(app.get());
            // Each instance's picture queues one decode, in creation order.
            cameraFragment.pictureCallback.onPictureTaken(AppScreens.jpeg(640, 480), camera(app.get()));
        }

        home.pause().stop();
        back.pause().stop().destroy();
        // home's decode runs first, then back's, both while no activity is resumed.
        decoding.remove(0).run();
        decoding.remove(0).run();
        AppScreens.idle();

        // Restarting home must show the edit screen with the decoded picture.
        home.restart().resume();
        AppScreens.idle();
        assertPictureOnEditScreen(home.get(), CameraFragment.savedBitmap);
    }

    private static void assertPictureOnEditScreen(MainActivity activity, Bitmap bitmap) {
        assertTrue(current(activity) instanceof CameraEditFragment);
        // Whatever the camera and screen size, the saved picture must be 640 square.
        assertEquals(640, bitmap.getWidth());
        assertEquals(640, bitmap.getHeight());
        ImageView picture = activity.findViewById(R.id.edit_image_view_picture);
        // Same object, not just equal pixels: the edit screen shows exactly the saved bitmap.
        assertSame(bitmap, ((BitmapDrawable) picture.getDrawable()).getBitmap());
    }

    @Test
    public void showsTheLastCameraRollImage() throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // Written before start, so the camera screen finds it as the newest roll image.
        AppScreens.writeJpeg(new File(folder, "last.jpg"), 800, 600);

        MainActivity activity = startApp();

        ImageView lastImage = activity.findViewById(R.id.last_image_view);
        assertNotNull(lastImage.getDrawable());
        // 200 is 800 divided by 4, the width left after a sample size of 4.
        assertEquals(200, ((BitmapDrawable) lastImage.getDrawable()).getBitmap().getWidth());
    }
}
