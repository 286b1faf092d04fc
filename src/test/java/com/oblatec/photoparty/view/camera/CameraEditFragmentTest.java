/*
 * Robolectric tests of the edit screen, reached by taking a picture. They check which prop
 * thumbnails it lists when locked and unlocked. They check how the chosen prop is layered,
 * dragged, pinched and removed through real touch events. They check that Next renders the preview
 * to a bitmap of its own size and moves to the share screen.
 */
package com.oblatec.photoparty.view.camera;

import static com.oblatec.photoparty.view.camera.AppScreens.current;
import static com.oblatec.photoparty.view.camera.AppScreens.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.oblatec.photoparty.R;
import com.oblatec.photoparty.view.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraEditFragmentTest {

    private static int[] thumbnailResIds(MainActivity activity) {
        ViewGroup thumbnails = activity.findViewById(R.id.edit_image_mask_image_container);
        int[] resIds = new int[thumbnails.getChildCount()];
        for (int i = 0; i < resIds.length; i++) {
            // The shadow records the drawable resource each thumbnail was made from, which gives
            // ids that can be compared.
            resIds[i] = shadowOf(((ImageView) thumbnails.getChildAt(i)).getDrawable()).getCreatedFromResId();
        }
        return resIds;
    }

    private static int thumb(int number) {
        // Looks the drawable up by name at run time; an unknown name gives 0.
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier("frame_thumb_" + number, "drawable", "com.oblatec.photoparty");
    }

    @Test
    public void showsFourDemoPropsWhileLocked() throws Exception {
        MainActivity activity = AppScreens.openEditScreen();

        // While locked, exactly these four thumbnails appear, in this order.
        assertArrayEquals(new int[] {thumb(5), thumb(12), thumb(13), thumb(15)}, thumbnailResIds(activity));
    }

    @Test
    public void showsAllSixteenPropsOnceUnlocked() throws Exception {
        // Written before the app starts, so the edit screen finds the flag when it is created;
        // commit writes at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("PhotoParty", 0).edit().putBoolean("unlocked", true).commit();
        MainActivity activity = AppScreens.openEditScreen();

        int[] resIds = thumbnailResIds(activity);
        assertEquals(16, resIds.length);
        // Once unlocked, thumbnails 1 to 16 appear in number order.
        for (int i = 0; i < 16; i++) {
            assertEquals(thumb(i + 1), resIds[i]);
        }
    }

    private static MotionEvent touch(int action, float... xy) {
        // Each x, y pair becomes one pointer whose id is its index; integer division drops an odd
        // trailing value.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Both times are 0, there is no meta or button state, precision is 1, and device, edge
        // flags, source and flags are 0.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static float[] matrixValues(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void laysAPropOverThePictureToDragPinchAndRemove() throws Exception {
        MainActivity activity = AppScreens.openEditScreen();
        ViewGroup preview = activity.findViewById(R.id.edit_image_frame_preview);
        ImageView prop = activity.findViewById(R.id.edit_image_image_mask);

        ((ViewGroup) activity.findViewById(R.id.edit_image_mask_image_container)).getChildAt(1).performClick();

        // The second thumbnail is prop 12, the second entry of the locked list.
        assertEquals(R.drawable.frame_12, shadowOf(prop.getDrawable()).getCreatedFromResId());
        // Being the last child means the prop is drawn on top of the picture.
        assertSame(prop, preview.getChildAt(preview.getChildCount() - 1));

        float[] before = matrixValues(prop);
        prop.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        prop.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 140));
        prop.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 130, 140));
        float[] dragged = matrixValues(prop);
        // The down at 100,100 and the move to 130,140 shift the translation by exactly 30 and 40.
        assertEquals(before[Matrix.MTRANS_X] + 30, dragged[Matrix.MTRANS_X], 0.01);
        assertEquals(before[Matrix.MTRANS_Y] + 40, dragged[Matrix.MTRANS_Y], 0.01);

        prop.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // The second finger is at pointer index 1, encoded into the action bits; it starts a pinch
        // with the fingers 100 apart about 150,100.
        prop.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        prop.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
        // The fingers are now 200 apart, so the scale doubles from the dragged matrix.
        assertEquals(dragged[Matrix.MSCALE_X] * 2, matrixValues(prop)[Matrix.MSCALE_X], 0.01);

        activity.findViewById(R.id.edit_remove_mask_thumb).performClick();
        // Removal leaves a BitmapDrawable with no bitmap, and the view stays in place.
        assertNull(((BitmapDrawable) prop.getDrawable()).getBitmap());
    }

    @Test
    public void nextDrawsThePictureWithItsPropForTheShareScreen() throws Exception {
        MainActivity activity = AppScreens.openEditScreen();
        View preview = activity.findViewById(R.id.edit_image_frame_preview);
        ((ViewGroup) activity.findViewById(R.id.edit_image_mask_image_container)).getChildAt(0).performClick();

        // Idling lets the fragment transaction and any work posted by Next run before the checks.
        shadowOf(activity).clickMenuItem(R.id.next);
        idle();

        assertTrue(current(activity) instanceof CameraShareFragment);
        Bitmap composed = CameraEditFragment.savedBitmap;
        // The composed bitmap has the preview view's size, so the prop sits where it was seen.
        assertEquals(preview.getWidth(), composed.getWidth());
        assertEquals(preview.getHeight(), composed.getHeight());
    }
}
