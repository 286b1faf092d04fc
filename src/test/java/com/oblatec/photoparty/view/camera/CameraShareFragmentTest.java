/*
 * Robolectric tests of the share screen, reached from the edit screen through the Next menu item
 * with a caption typed in. Each test taps share targets and checks the results: files under
 * PhotoParty on external storage, toasts, the media-scan broadcast, started intents, and the
 * trackEvent log entries. openShareScreen, tap and savedFiles are the shared steps. savedFiles
 * lists the folder again on every call, so each count reflects the writes made so far. Several
 * tests assert exactly one file after many taps, which shows that one saved picture is reused
 * across targets.
 */
package com.oblatec.photoparty.view.camera;

import static com.oblatec.photoparty.view.camera.AppScreens.current;
import static com.oblatec.photoparty.view.camera.AppScreens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.ImageView;

import com.oblatec.photoparty.R;
import com.oblatec.photoparty.common.utilities.Constant;
import com.oblatec.photoparty.view.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CameraShareFragmentTest {

    /**
     * The cache is cleared before the edit screen opens, so every content URI made later in the
     * test resolves against this test's storage. The caption "Party time" is what the email and
     * social tests expect back in their extras.
     */
    private static MainActivity openShareScreen() throws Exception {
        // FileProvider keeps its roots across tests, each of which has its own external storage
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        MainActivity activity = AppScreens.openEditScreen();
        shadowOf(activity).clickMenuItem(R.id.next);
        idle();
        ((EditText) activity.findViewById(R.id.share_edit_caption)).setText("Party time");
        return activity;
    }

    /**
     * idle runs queued work, such as a background save and its result or a fragment change, so the
     * caller can assert right after the tap.
     */
    private static void tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static File[] savedFiles() {
        // listFiles returns null when the path is missing or is a plain file, so callers use this
        // only after a save is expected to have made the folder.
        return new File(Environment.getExternalStorageDirectory(), "PhotoParty").listFiles();
    }

    @Test
    public void albumSavesTheComposedPictureOnce() throws Exception {
        MainActivity activity = openShareScreen();
        assertEquals("SHARE", activity.mToolbar_title.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.appBlue), ((ColorDrawable) activity.mToolbar.getBackground()).getColor());
        ImageView thumbnail = activity.findViewById(R.id.share_image_thumbnail);
        assertSame(CameraEditFragment.savedBitmap, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap());

        tap(activity, R.id.album);

        assertEquals(1, savedFiles().length);
        assertTrue(savedFiles()[0].getName().endsWith(".jpg"));
        assertTrue(savedFiles()[0].length() > 0);
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The last broadcast is taken, since other broadcasts may have been sent earlier in the
        // run.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(savedFiles()[0]), scan.getData());
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());

        // The second tap writes no new file and shows a different toast, so the screen remembers
        // the earlier save.
        tap(activity, R.id.album);

        assertEquals("Image already saved", ShadowToast.getTextOfLatestToast());
        assertEquals(1, savedFiles().length);
    }

    @Test
    public void aPictureThatCannotBeWrittenIsNeitherSharedNorReportedSaved() throws Exception {
        MainActivity activity = openShareScreen();
        // a plain file stands where the album folder belongs
        new File(Environment.getExternalStorageDirectory(), "PhotoParty").createNewFile();

        tap(activity, R.id.email);

        // A null here means the email chooser was never launched after the failed write.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSaveFinishingAfterARotationSharesNothing() throws Exception {
        MainActivity activity = openShareScreen();
        List<Runnable> saving = new ArrayList<>();
        // AsyncTask work is collected in the list instead of running, so the test decides when the
        // background save runs.
        ShadowPausedAsyncTask.overrideExecutor(saving::add);

        // the rotation is queued before the written file is handed back
        activity.findViewById(R.id.email).performClick();
        activity.recreate();
        // Index 0 is the save queued by the email tap. Running it after recreate delivers its
        // result to a replaced screen: the file is still written, but no chooser starts.
        saving.remove(0).run();
        idle();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, savedFiles().length);
    }

    @Test
    public void emailOpensAChooserWithTheSavedPicture() throws Exception {
        MainActivity activity = openShareScreen();

        tap(activity, R.id.email);

        // The email intent is wrapped inside the chooser as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Email puts the hashtag in the subject and sends the bare caption as the text, unlike the
        // social shares below, where the hashtag is appended to the caption.
        assertEquals("#photopartypack", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Party time", email.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(email.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(1, savedFiles().length);
    }

    @Test
    public void socialAppsGetThePictureOnlyWhereInstalled() throws Exception {
        MainActivity activity = openShareScreen();
        int[] buttons = {R.id.twitter, R.id.facebook, R.id.instagram};
        String[] packages = {Constant.TWITTER_PACKAGE_NAME, Constant.FACEBOOK_PACKAGE_NAME, Constant.INSTAGRAM_PACKAGE_NAME};
        int[] notInstalled = {R.string.share_alert_app_not_installed_description_twitter,
                R.string.share_alert_app_not_installed_description_facebook,
                R.string.share_alert_app_not_installed_description_instagram};

        // Each button is tapped twice: once while its app is missing, and once after it is
        // registered.
        for (int i = 0; i < buttons.length; i++) {
            tap(activity, buttons[i]);
            assertEquals(activity.getString(notInstalled[i]), ShadowToast.getTextOfLatestToast());
            // getNextStartedActivity consumes what it returns, so null proves the missing app got
            // only a toast.
            assertNull(shadowOf(activity).getNextStartedActivity());

            PackageInfo app = new PackageInfo();
            app.packageName = packages[i];
            // Registering the package with the shadow package manager makes the installed check
            // pass on the next tap.
            shadowOf(activity.getPackageManager()).installPackage(app);
            tap(activity, buttons[i]);
            Intent share = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(packages[i], share.getPackage());
            assertEquals("Party time #photopartypack", share.getStringExtra(Intent.EXTRA_TEXT));
            assertNotNull(share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));
        }
        // Six share taps leave one file, so the picture is saved once and reused.
        assertEquals(1, savedFiles().length);
    }

    @Test
    public void everyShareButtonIsTracked() throws Exception {
        MainActivity activity = openShareScreen();
        // The order matters, because the log entries are matched to accountTypes by index.
        int[] buttons = {R.id.twitter, R.id.facebook, R.id.instagram, R.id.album, R.id.email};
        String[] accountTypes = {"twitter", "facebook", "instagram", "album", "email"};

        for (int button : buttons) {
            tap(activity, button);
        }

        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("trackEvent");
        // Exactly five entries means each tap logs once, and nothing else is logged under the tag.
        assertEquals(accountTypes.length, events.size());
        for (int i = 0; i < accountTypes.length; i++) {
            assertTrue(events.get(i).msg.startsWith("camera_share CameraShareView"));
            assertTrue(events.get(i).msg.contains("account_type=" + accountTypes[i]));
        }
    }

    @Test
    public void newPhotoOkClearsTheBackStackAndOpensTheCamera() throws Exception {
        MainActivity activity = openShareScreen();

        // The add button asks for confirmation in a dialog before anything changes.
        tap(activity, R.id.btn_add);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.share_alert_new_photo_description), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(dialog.isShowing());
        assertTrue(current(activity) instanceof CameraFragment);
        // One entry, rather than the entries added on the way to the share screen, shows the stack
        // was cleared before the camera was shown.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("CAMERA", activity.mToolbar_title.getText().toString());
    }
}
