/*
 * Robolectric tests of the camera roll screen. JPEG files are written into the public DCIM/Camera
 * folder with chosen sizes and modification times, then the app is started and the roll button is
 * tapped. The tests check the order of the grid's adapter items, and check what tapping a cell
 * hands to the edit screen: the decoded bitmap and the picture the edit screen shows. Both tests
 * reach the roll through openCameraRoll after startApp. The empty case writes no files at all.
 */
package com.oblatec.photoparty.view.camera;

import static com.oblatec.photoparty.view.camera.AppScreens.current;
import static com.oblatec.photoparty.view.camera.AppScreens.idle;
import static com.oblatec.photoparty.view.camera.AppScreens.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ImageView;

import com.oblatec.photoparty.R;
import com.oblatec.photoparty.common.camera.ImageData;
import com.oblatec.photoparty.common.utilities.Constant;
import com.oblatec.photoparty.view.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraRollFragmentTest {

    /**
     * Clicks the roll button and runs queued work through idle so the fragment change has
     * committed. It then asserts the roll fragment is current and returns its grid. The activity
     * must already be started.
     */
    private static GridView openCameraRoll(MainActivity activity) {
        activity.findViewById(R.id.photo_roll_btn).performClick();
        idle();
        assertTrue(current(activity) instanceof CameraRollFragment);
        return activity.findViewById(R.id.camera_roll_grid_view);
    }

    @Test
    public void showsTheImagesNewestFirstAndEditsTheTappedOne() throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        String[] names = {"old.jpg", "new.jpg", "middle.jpg"};
        // The times are out of name order and out of write order, so only a newest-first sort
        // gives new (3000000), middle (2000000), old (1000000).
        long[] dates = {1000000L, 3000000L, 2000000L};
        for (int i = 0; i < names.length; i++) {
            // the middle one alone is upright
            AppScreens.writeJpeg(new File(folder, names[i]), i == 2 ? 1200 : 1600, i == 2 ? 1600 : 1200);
            // The time is set after the write, because writing the file stamps it with the current
            // time.
            new File(folder, names[i]).setLastModified(dates[i]);
        }
        MainActivity activity = startApp();

        GridView grid = openCameraRoll(activity);

        assertEquals("CAMERA ROLL", activity.mToolbar_title.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.appBlue), ((ColorDrawable) activity.mToolbar.getBackground()).getColor());
        assertEquals(3, grid.getAdapter().getCount());
        String[] newestFirst = {"new.jpg", "middle.jpg", "old.jpg"};
        for (int i = 0; i < newestFirst.length; i++) {
            assertEquals(newestFirst[i], new File(((ImageData) grid.getAdapter().getItem(i)).getPath()).getName());
        }

        // After sorting, position 1 is middle.jpg, the only 1200x1600 portrait file. The
        // height-over-width check below therefore shows that the tapped item, and not position 0,
        // was decoded.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        idle();

        assertTrue(current(activity) instanceof CameraEditFragment);
        Bitmap picked = CameraRollFragment.savedBitmap;
        // The default of 0 applies when the key was never stored; the lower bound below then only
        // rules out negative widths.
        int cameraWidth = PreferenceManager.getDefaultSharedPreferences(activity).getInt(Constant.CAMERA_WIDTH_KEY, 0);
        // decoded down, yet no smaller than the camera preview
        assertTrue(picked.getHeight() > picked.getWidth());
        // The source is 1200 wide, so any width under 1200 means the picture was scaled down on
        // decode.
        assertTrue(picked.getWidth() < 1200 && picked.getWidth() >= cameraWidth);
        ImageView picture = activity.findViewById(R.id.edit_image_view_picture);
        assertSame(picked, ((BitmapDrawable) picture.getDrawable()).getBitmap());
    }

    @Test
    public void showsAnEmptyGridWithoutACameraFolder() {
        MainActivity activity = startApp();

        // Nothing was written in this test, so the roll has no images to list.
        assertEquals(0, openCameraRoll(activity).getAdapter().getCount());
    }
}
