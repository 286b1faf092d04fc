/*
 * Lets the user share the edited image to Twitter, Facebook, Instagram or email, or save it to
 * external storage. Each button click logs an analytics event. If no save has succeeded yet, the
 * click starts a SaveImageTask that writes CameraEditFragment.savedBitmap to a JPEG in the
 * background and stores its FileProvider URI in savedImageUri. Back on the UI thread, the task
 * refreshes the gallery and starts the requested share intent. Later clicks reuse savedImageUri
 * instead of writing again, and a failed save leaves it null so the next click retries.
 */
package com.oblatec.photoparty.view.camera;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.oblatec.photoparty.R;
import com.oblatec.photoparty.common.utilities.Common;
import com.oblatec.photoparty.common.utilities.Constant;
import com.oblatec.photoparty.view.main.BaseFragment;
import com.oblatec.photoparty.view.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

/**
 * This fragment lets the user share the edited image or save it to the device.
 */

public class CameraShareFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Action codes handed to SaveImageTask so that onPostExecute knows what to do once the file
     * exists; SAVE_IMAGE matches no share case, so it only saves, scans and shows the toast.
     */
    private static final int SHARE_VIA_TWITTER = 0,
            SHARE_VIA_FACEBOOK = 1,
            SHARE_VIA_INSTAGRAM = 2,
            SAVE_IMAGE = 3,
            SHARE_VIA_EMAIL = 4;

    /**
     * Appended after a space to the caption for the three app shares, and used alone as the email
     * subject.
     */
    private final String HASH_TAG = "#photopartypack";
    /**
     * Null until a save succeeds; a non-null value is what makes clicks skip saving and go
     * straight to sharing.
     */
    private Uri savedImageUri;
    // the file behind savedImageUri, which the media scanner takes by its path
    private File savedImageFile;
    /**
     * Read each time an intent is built, so the caption sent is whatever the field holds when the
     * share starts, even after a background save.
     */
    EditText shareMessageEditText;


    public String getViewName() {
        return "CameraShareView";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.camera_share_fragment, container, false);

        shareMessageEditText = (EditText) view.findViewById(R.id.share_edit_caption);

        ImageView shareImageThumbnail = (ImageView) view.findViewById(R.id.share_image_thumbnail);
        // The thumbnail shows the same static bitmap that saveImageToExternalStorage later
        // compresses.
        shareImageThumbnail.setImageBitmap(CameraEditFragment.savedBitmap);

        view.findViewById(R.id.twitter).setOnClickListener(this);
        view.findViewById(R.id.facebook).setOnClickListener(this);
        view.findViewById(R.id.instagram).setOnClickListener(this);
        view.findViewById(R.id.album).setOnClickListener(this);
        view.findViewById(R.id.email).setOnClickListener(this);

        final MainActivity activity = ((MainActivity) getActivity());
        activity.mToolbar.setBackgroundColor(getResources().getColor(R.color.appBlue));
        activity.mToolbar_title.setText("SHARE");

        // Needed for onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);

        //set Click listeners
        ImageButton newPhoto = (ImageButton)view.findViewById(R.id.btn_add);
        newPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.showCustomDialogOkButton(getContext(),
                        getString(R.string.share_alert_new_photo_description), null, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //Pops all fragments off the stack
                                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                //Launch camera
                                getActivity()
                                        .getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.flContent, new CameraFragment())
                                        .addToBackStack(null)
                                        .commit();

                            }
                        });
            }
        });

        return view;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Resets the toolbar title for any menu item, such as Up, before the default handling
        // runs.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.mToolbar_title.setText("Camera");
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onClick(View view) {
        // Carries only the account_type that tags the tracking event.
        Bundle params = new Bundle();

        switch (view.getId()) {
            case R.id.twitter:
                params.putString("account_type", "twitter");
                Common.trackEvent("camera_share", getViewName(), params, getContext());

                // The app check comes before saving, so nothing is written to storage when the
                // target app is missing.
                if (Common.twitterInstalledOnDevice(getContext())) {
                    if (savedImageUri == null) {
                        new SaveImageTask(SHARE_VIA_TWITTER).execute();
                    } else {
                        shareUsingTwitter();
                    }
                } else {
                    Toast.makeText(getContext(), getString(R.string.share_alert_app_not_installed_description_twitter), Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.facebook:
                params.putString("account_type", "facebook");
                Common.trackEvent("camera_share", getViewName(), params, getContext());

                if (Common.facebookAppInstalledOnDevice(getContext())) {
                    if (savedImageUri == null) {
                        new SaveImageTask(SHARE_VIA_FACEBOOK).execute();
                    } else {
                        shareViaFB();
                    }
                } else {
                    Toast.makeText(getContext(), getString(R.string.share_alert_app_not_installed_description_facebook), Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.instagram:
                params.putString("account_type", "instagram");
                Common.trackEvent("camera_share", getViewName(), params, getContext());

                if (Common.instagramAppInstalledOnDevice(getContext())) {
                    if (savedImageUri == null) {
                        new SaveImageTask(SHARE_VIA_INSTAGRAM).execute();
                    } else {
                        shareUsingInstagram();
                    }
                } else {
                    Toast.makeText(getContext(), getString(R.string.share_alert_app_not_installed_description_instagram), Toast.LENGTH_SHORT).show();
                }

                break;

            // Saving has no app check; once saved, a second tap only reports that the image
            // already exists.
            case R.id.album:
                params.putString("account_type", "album");
                Common.trackEvent("camera_share", getViewName(), params, getContext());

                if (savedImageUri == null) {
                    new SaveImageTask(SAVE_IMAGE).execute();
                } else {
                    Toast.makeText(getContext(), getString(R.string.share_toast_image_already_saved), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.email:
                params.putString("account_type", "email");
                Common.trackEvent("camera_share", getViewName(), params, getContext());

                // No app check is made here, since sendEmail lets the user pick an app from a
                // chooser.
                if (savedImageUri == null) {
                    new SaveImageTask(SHARE_VIA_EMAIL).execute();
                } else {
                    sendEmail();
                }

                break;
        }
    }

    /**
     * Called from doInBackground, so it runs off the UI thread; it returns the content URI of the
     * written file or null when writing throws.
     */
    private Uri saveImageToExternalStorage() {
        // Held from the start, as a rotation may detach the fragment while the file is written.
        Context context = getContext();

        // The folder is named after the app_name string and sits under the external storage root;
        // the result of mkdirs is not checked.
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/" + getString(R.string.app_name));
        if (!myDir.exists()) {
            myDir.mkdirs();
        }

        // Date.toString has one-second resolution, so two saves within the same second get the
        // same name and the older file is deleted and replaced.
        String fileName = "Image-" + new Date().toString() + ".jpg";
        File file = new File(myDir, fileName);
        if (file.exists()) file.delete();
        try {
            // JPEG quality 90 of 100; the stream is flushed and closed only on the success path.
            FileOutputStream out = new FileOutputStream(file);
            // TODO 90 should be variable or something.
            CameraEditFragment.savedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Without a written file there is nothing to scan, share or report as saved.
            return null;
        }
        // Set only after a successful write, so the gallery scan always targets a complete file.
        savedImageFile = file;

        // The authority is the package name plus ".provider", and getUriForFile fails unless a
        // FileProvider with that authority covers this path.
        return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
    }

    /**
     * The three app shares build the same ACTION_SEND intent and differ only in setPackage, which
     * sends it straight to that app without a chooser.
     */
    private void shareViaFB() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_TEXT, shareMessageEditText.getText().toString() + " " + HASH_TAG);
        share.putExtra(Intent.EXTRA_STREAM, savedImageUri);
        share.setPackage(Constant.FACEBOOK_PACKAGE_NAME);
        startActivity(share);
    }

    private void shareUsingTwitter() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_TEXT, shareMessageEditText.getText().toString() + " " + HASH_TAG);
        share.putExtra(Intent.EXTRA_STREAM, savedImageUri);
        share.setPackage(Constant.TWITTER_PACKAGE_NAME);
        startActivity(share);
    }

    private void shareUsingInstagram() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_TEXT, shareMessageEditText.getText().toString() + " " + HASH_TAG);
        share.putExtra(Intent.EXTRA_STREAM, savedImageUri);
        share.setPackage(Constant.INSTAGRAM_PACKAGE_NAME);
        startActivity(share);
    }

    private void sendEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {" "});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, HASH_TAG);
        emailIntent.putExtra(Intent.EXTRA_TEXT, shareMessageEditText.getText().toString());
        emailIntent.putExtra(Intent.EXTRA_STREAM, savedImageUri);
        emailIntent.setType("image/*");

        // The chooser lets the user pick a mail app; the caption goes in the body without the
        // hashtag, which is already the subject.
        startActivity(Intent.createChooser(emailIntent, "Choose an email provider :"));
    }

    private void sendBroadcastToRefreshGallery() {
        // From API 19 only the single file is scanned via its file URI; older versions get
        // ACTION_MEDIA_MOUNTED for the whole storage root, which triggers a full rescan.
        if (Build.VERSION.SDK_INT >= 19) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(savedImageFile));
            getContext().sendBroadcast(mediaScanIntent);
        } else {
            getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * Non-static inner class that reads and writes the fragment's fields; shareConstant is set by
     * the clicked button and picks the follow-up action.
     */
    private class SaveImageTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;
        int shareConstant;

        public SaveImageTask(int shareConstant) {
            this.shareConstant = shareConstant;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the other buttons cannot be tapped while the file
            // is being written.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.share_progress_bar_saving_image));
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Written on the background thread and read in onPostExecute, which AsyncTask runs on
            // the UI thread after doInBackground returns.
            savedImageUri = saveImageToExternalStorage();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Once a rotation has detached the fragment, there is no context to scan, share or
            // show from.
            if (getContext() == null) return;
            // A failed save still dismisses the dialog and leaves savedImageUri null, so any
            // button starts a fresh save.
            if (savedImageUri == null) {
                progressDialog.dismiss();
                Toast.makeText(getContext(), getString(R.string.share_toast_image_not_saved), Toast.LENGTH_SHORT).show();
                return;
            }
            // The gallery is refreshed before the share, using the savedImageFile set during the
            // save.
            sendBroadcastToRefreshGallery();
            switch (shareConstant) {
                case SHARE_VIA_TWITTER:
                    shareUsingTwitter();
                    break;
                case SHARE_VIA_FACEBOOK:
                    shareViaFB();
                    break;
                case SHARE_VIA_INSTAGRAM:
                    shareUsingInstagram();
                    break;
                case SHARE_VIA_EMAIL:
                    sendEmail();
                default:
                    break;
            }
            // The share intent has already started above.
            progressDialog.dismiss();
            // Shown after every successful save, including ones that were made only to share.
            Toast.makeText(getContext(), getString(R.string.share_toast_image_saved), Toast.LENGTH_SHORT).show();
        }
    }

}
