package com.oblatec.photoparty.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;

import com.oblatec.photoparty.R;
import com.oblatec.photoparty.view.camera.CameraFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Robolectric's launcher would: MainActivity, on the camera screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensOnTheCameraScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("CAMERA", activity.mToolbar_title.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.appPink), ((ColorDrawable) activity.mToolbar.getBackground()).getColor());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof CameraFragment);
    }
}
