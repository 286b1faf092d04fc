/*
 * Robolectric tests of two things. One checks the screen shown at launch: the toolbar title, the
 * pink colour and a CameraFragment in flContent. The other checks LoadingDialogHandler: it toggles
 * a view's visibility through main-looper messages and ignores them once its activity reference is
 * empty. Each test builds its own activity with setup().
 */
package com.oblatec.photoparty.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import com.oblatec.photoparty.R;
import com.oblatec.photoparty.SampleApplication.utils.LoadingDialogHandler;
import com.oblatec.photoparty.view.camera.CameraFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;

/**
 * Starts the app as Robolectric's launcher would: MainActivity, on the camera screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensOnTheCameraScreen() {
        // setup() drives the activity through create, start and resume, so the first fragment is
        // committed before findFragmentById runs.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("CAMERA", activity.mToolbar_title.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.appPink), ((ColorDrawable) activity.mToolbar.getBackground()).getColor());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof CameraFragment);
    }

    @Test
    public void loadingDialogHandlerShowsAndHidesItsViewWhileTheActivityLives() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoadingDialogHandler handler = new LoadingDialogHandler(activity);
        // A bare View stands in for the container, so its visibility can be read without inflating
        // any layout.
        handler.mLoadingDialogContainer = new View(activity);

        handler.sendEmptyMessage(LoadingDialogHandler.SHOW_LOADING_DIALOG);
        // sendEmptyMessage only queues the message; idling the main looper runs the handler before
        // the assert.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, handler.mLoadingDialogContainer.getVisibility());
        handler.sendEmptyMessage(LoadingDialogHandler.HIDE_LOADING_DIALOG);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, handler.mLoadingDialogContainer.getVisibility());

        // once the activity is collected, its weak reference is empty
        ReflectionHelpers.<WeakReference<?>>getField(handler, "mActivity").clear();
        handler.sendEmptyMessage(LoadingDialogHandler.SHOW_LOADING_DIALOG);
        shadowOf(Looper.getMainLooper()).idle();
        // The view stays GONE from the earlier hide, which shows that the show message was dropped
        // once the reference was empty.
        assertEquals(View.GONE, handler.mLoadingDialogContainer.getVisibility());
    }
}
