/*
 * Shows a live camera preview where the user can switch between back and front cameras, toggle
 * flash, take a picture or open the camera roll. onResume opens the back camera and attaches a
 * PreviewSurfaceView, and onPause removes the preview and releases the camera, so the Camera is
 * held only while resumed. A snap disables the controls and calls takePicture. pictureCallback
 * then hands the bytes and view sizes to DecodeImageCameraTask, stores the result in the static
 * savedBitmap and replaces this screen with CameraEditFragment, which reads that field. Each
 * camera change records the preview sizes in default shared preferences.
 */
package com.oblatec.photoparty.view.camera;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.oblatec.photoparty.R;
import com.oblatec.photoparty.common.camera.BitmapHelper;
import com.oblatec.photoparty.common.camera.DecodeImageCameraTask;
import com.oblatec.photoparty.common.camera.ImageData;
import com.oblatec.photoparty.common.camera.PreviewSurfaceView;
import com.oblatec.photoparty.common.utilities.Common;
import com.oblatec.photoparty.common.utilities.Constant;
import com.oblatec.photoparty.view.main.BaseFragment;
import com.oblatec.photoparty.view.main.MainActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * The main fragment for the camera activity
 */
public class CameraFragment extends BaseFragment {

    // Constants
    public static final String CAMERA_IMAGE_TYPE = "ImageType";

    // Camera instance and related variables
    private Camera camera;
    /**
     * Set to true after showBackCamera opens a camera and false after showFrontCamera does. It
     * decides which camera the switch button opens next and is passed to the decode task.
     */
    private boolean backCameraInUse;

    /**
     * A new view is made each time a camera is attached. It stays null until the first camera
     * opens, which saveCameraSize checks.
     */
    private PreviewSurfaceView previewSurfaceView;
    private FrameLayout cameraPreviewLayout;
    private ImageView lastImageView;
    public static byte imageData[];
    /**
     * Static, so CameraEditFragment can read the decoded picture after this fragment is replaced.
     * It is set only when decoding completes while a fragment manager is present.
     */
    public static Bitmap savedBitmap;


    private ImageButton snapButton;
    private ImageButton flashButton;
    private ImageButton switchCameraButton;
    private Button photoRollButton;
    private CheckBox checkBoxToggleFlash;

    /**
     * Refilled from Common.getCameraImagePaths on each resume; only its first entry is used.
     */
    private ArrayList<ImageData> imageDataList;

    public String getViewName() {
        return "CameraView";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.camera_fragment, container, false);
        ((MainActivity)getActivity()).mToolbar.setBackgroundColor(getResources().getColor(R.color.appPink));
        ((MainActivity)getActivity()).mToolbar_title.setText("CAMERA");
        getActionBar().setTitle("");


        cameraPreviewLayout = (FrameLayout) v.findViewById(R.id.camera_preview);
        lastImageView = (ImageView) v.findViewById(R.id.last_image_view);
        flashButton = (ImageButton) v.findViewById(R.id.toggle_flash);


        snapButton = (ImageButton) v.findViewById(R.id.cam_image_button_snap);
        snapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keeps a second takePicture from starting while one is pending. The buttons are
                // enabled again only when decoding completes or on resume. Without an open camera
                // there is nothing to take a picture with.
                if (camera == null) return;
                enableButtons(false);
                camera.takePicture(null,null,pictureCallback);
            }
        });

        photoRollButton = (Button) v.findViewById(R.id.photo_roll_btn);
        photoRollButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {

                // Stores the preview layout's current size in preferences before the camera roll
                // replaces this screen.
                saveCameraSize();

                Fragment frag = new CameraRollFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.flContent, frag);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // Pressing back returns here, and onResume then reopens the back camera.
                ft.addToBackStack(null);
                ft.commit();


            }
        });
        checkBoxToggleFlash = (CheckBox) v.findViewById(R.id.cam_checkbox_toggle_flash);
        checkBoxToggleFlash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // when the toggle flash is clicked update the camera flash mode
                if (camera != null) {
                    toggleFlash(isChecked);
                }
            }
        });

        switchCameraButton = (ImageButton) v.findViewById(R.id.cam_image_button_switch_camera);

        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The swap runs synchronously in this handler, so the controls are disabled only
                // while the cameras are exchanged and are enabled again before it returns.
                enableButtons(false);
                // if camera switcher is clicked
                if (backCameraInUse) {
                    // On a device with a single camera nothing changes. If the front camera fails
                    // to open, showBackCamera runs instead.
                    showFrontCamera();
                } else {
                    showBackCamera();
                    // showFrontCamera hides the flash controls, so switching back must show them
                    // again.
                    toggleFlashButtonVisibility(View.VISIBLE);
                }
                enableButtons(true);
            }
        });

        return v;
    }

    // called when the fragment resumes
    public void onResume()
    {
        super.onResume();
        // The flash controls start visible because the back camera is always opened next,
        // whichever camera was in use before the pause.
        toggleFlashButtonVisibility(View.VISIBLE);
        showBackCamera();
        enableButtons(true);
        // Reloads the thumbnail of the most recent stored image each time the screen returns.
        displayLastUsedImage();
    }

    // releases the camera when the fragment is paused
    public void onPause() {
        super.onPause();
        // The preview view is removed before the camera it draws from is released.
        removePreview();
        releaseCamera();
    }

    /**
     * Only the flash checkbox is toggled here; the flash image button keeps its state.
     */
    private void enableButtons(boolean status)
    {
        switchCameraButton.setEnabled(status);
        snapButton.setEnabled(status);
        photoRollButton.setEnabled(status);
        checkBoxToggleFlash.setEnabled(status);
    }

    private void showBackCamera()
    {
        // The single camera field is reused, so any open camera, front or back, is released before
        // another is opened.
        releaseCamera();
        camera = getCameraInstance(Camera.CameraInfo.CAMERA_FACING_BACK);
        if (camera != null)
        {
            // Drops the preview surface tied to the released camera before a new one is attached.
            if (previewSurfaceView != null)
            {
                removePreview();
            }

            // A newly opened camera starts with default parameters, so a checked flash box has to
            // be applied again.
            if (checkBoxToggleFlash.isChecked())
            {
                toggleFlash(true);
            }
            backCameraInUse = true;
            attachCameraToView();
        }
        // Runs even when opening failed, then storing the layout size with the old or no preview.
        saveCameraSize();
    }

    private void showFrontCamera()
    {
        int numberOfCameras = Camera.getNumberOfCameras();
        // if only 1 camera found, then do not show the front facing camera
        if (numberOfCameras > 1)
        {
            releaseCamera();
            camera = getCameraInstance(Camera.CameraInfo.CAMERA_FACING_FRONT);
            // A front camera that fails to open leaves the back camera in use.
            if (camera == null)
            {
                showBackCamera();
                return;
            }
            backCameraInUse = false;
            removePreview();
            attachCameraToView();
            // The flash controls stay hidden while the front camera is in use.
            toggleFlashButtonVisibility(View.INVISIBLE);
        }
        saveCameraSize();
    }

    // destroys the camera
    private void releaseCamera()
    {
        if (camera != null)
        {
            camera.release();
            camera = null;
        }
    }

    // removes the preview from the camera
    private void removePreview()
    {
        cameraPreviewLayout.removeView(previewSurfaceView);
    }

    // attaches a camera to a view for the preview
    private void attachCameraToView() {
        // Each attach builds a fresh PreviewSurfaceView bound to the camera just opened.
        previewSurfaceView = new PreviewSurfaceView(getActivity(), camera);
        cameraPreviewLayout.addView(previewSurfaceView);
        saveCameraSize();
    }

    // saves the size of the camera
    public void saveCameraSize() {
        Log.d("DEBUG", cameraPreviewLayout.getWidth() + " x " + cameraPreviewLayout.getHeight());

        // commit writes synchronously on the calling thread. For example, a preview layout 1080
        // wide and 1440 high stores 1080 under camera_width and 1440 under camera_height.
        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        prefsEditor.putInt(Constant.CAMERA_HEIGHT_KEY, cameraPreviewLayout.getHeight());
        prefsEditor.putInt(Constant.CAMERA_WIDTH_KEY, cameraPreviewLayout.getWidth());
        // There is no preview view until a camera has opened once.
        if (previewSurfaceView != null) prefsEditor.putInt(Constant.CAMERA_PREVIEW_HEIGHT_KEY, previewSurfaceView.getHeight());
        prefsEditor.commit();
    }

    private void toggleFlashButtonVisibility(int visibility)
    {
        checkBoxToggleFlash.setVisibility(visibility);
        flashButton.setVisibility(visibility);
    }

    /**
     * Returns null instead of throwing when the camera cannot be opened, and every caller checks
     * for null. The facing constant it is given is used directly as the camera id.
     */
    private Camera getCameraInstance(int index)
    {
        Camera camera = null;
        try
        {
            camera = Camera.open(index);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return camera;
    }

    private void toggleFlash(boolean status)
    {
        // This tests the device-wide flash feature flag, not the parameters of the open camera.
        if(isFlashSupported())
        {
            // Reads the parameters, changes only the flash mode and writes them back.
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(status ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);

            if (status)
            {
                flashButton.setImageResource(R.drawable.icon_flash);	// set the background icon to flash
            }
            else
            {
                flashButton.setImageResource(R.drawable.icon_flash_off);	// set the background icon to flash off

            }

            // The preview is restarted only after flash is turned on; turning it off leaves the
            // preview as it is.
            if (status) camera.startPreview();
        }
    }

    private boolean isFlashSupported()
    {
        return getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    private void displayLastUsedImage()
    {
        imageDataList = Common.getCameraImagePaths(getActivity());
        // An empty list leaves the previous thumbnail in place.
        if (imageDataList.size() > 0)
        {
            // index = 0 means the most recent item
            ImageData item = imageDataList.get(0);
            File file = new File(item.getPath());
            // A recorded path whose file no longer exists is skipped, so the thumbnail stays
            // unchanged.
            if (file.exists())
            {
                Bitmap bitmap = BitmapHelper.decodeSampledBitmapFromImageData(item, Constant.THUMBNAIL_IMAGE_HEIGHT, Constant.THUMBNAIL_IMAGE_WIDTH);
                lastImageView.setImageBitmap(bitmap);
            }
        }
    }

    // this is used to store the image after it was clicked

    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Stops the preview while the picture is decoded.
            camera.stopPreview();
            // decode and rescale the image data, then open the edit screen with it
            if (data != null) {
                // The arguments are the picture bytes, the preview layout height, the preview
                // surface height, then the layout width and height again, and whether the back
                // camera took it. With null data nothing is decoded, and the controls stay
                // disabled until the next resume.
                new DecodeImageCameraTask(data, cameraPreviewLayout.getHeight(),
                        previewSurfaceView.getHeight(),
                        cameraPreviewLayout.getWidth(),
                        cameraPreviewLayout.getHeight(),
                        backCameraInUse, new DecodeImageCameraTask.DecodeBitmapListener() {


                    @Override
                    public void onDecodeBitmapCompletion(Bitmap bitmap) {

                        // The controls are re-enabled before the fragment-manager check, so they
                        // recover even when the edit screen is not opened.
                        enableButtons(true);
                        // Once the screen is left for good there is no fragment manager to open
                        // the edit screen with.
                        if (getFragmentManager() == null) return;
                        savedBitmap=bitmap;

                        Bundle bundle = new Bundle();
                        // CameraEditFragment shows CameraFragment.savedBitmap for any type other
                        // than CameraRoll, so this value selects that field.
                        bundle.putString(CAMERA_IMAGE_TYPE, "Camera");

                        Fragment frag = new CameraEditFragment();
                        frag.setArguments(bundle);
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.replace(R.id.flContent, frag);
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        ft.addToBackStack(null);
                        // The picture may arrive after the state was saved, when the user has
                        // left the app; the edit screen then shows on return.
                        ft.commitAllowingStateLoss();

                    }
                }).execute();
            }

        }
    };



}
