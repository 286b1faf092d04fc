package com.oblatec.photoparty.view.camera;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.oblatec.photoparty.R;
import com.oblatec.photoparty.common.camera.BitmapHelper;
import com.oblatec.photoparty.common.camera.CustomImageView;
import com.oblatec.photoparty.view.main.BaseFragment;
import com.oblatec.photoparty.view.main.MainActivity;

/**
 * A class to allow users to select a prop/filter and apply it to the captured image
 * Activity.
 */
public class CameraEditFragment extends BaseFragment
{

    /**
     * If this argument is "CameraRoll", the picture comes from CameraRollFragment.savedBitmap. Any
     * other value, or no value, uses CameraFragment.savedBitmap.
     */
    public static final String CAMERA_IMAGE_TYPE = "ImageType";

    /**
     * Sizes in dp, turned into pixels by convertDpToPixels.
     */
    private static final int MASK_THUMB_WIDTH = 94;
    private static final int MASK_THUMB_HEIGHT = 94;
    private static final int MASK_THUMB_MARGIN = 6;
    private static final int MASK_THUMB_PADDING = 1;

    // the actual layout to display in which the preview appears and on which the user draws
    private RelativeLayout framePreviewLayout;
    // the actual ImageView on which the clicked picture is displayed
    private ImageView clickedPictureImageView;
    // ImageView on which prop is displayed
    private CustomImageView maskImageView;

    // layout where all prop images are added before the user selects a prop
    // main layout that the user sees at the bottom of Camera Edit to choose a prop
    private LinearLayout maskImageContainer;

    /**
     * Static, so CameraShareFragment can read the composed picture after this fragment is
     * replaced.
     */
    public static Bitmap savedBitmap;

    /**
     * True until the first frame has been placed with a matrix. Only frame number 100 sets it back
     * to true.
     */
    private boolean displayImageInTheCentre = true;

    /**
     * 0 means no frame is chosen. Otherwise it is the thumbnail tag plus 1, which matches the
     * drawable suffix.
     */
    private int frameID;

    public String getViewName() {
        return "CameraEditView";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.camera_edit_fragment, container, false);
        ((MainActivity)getActivity()).mToolbar.setBackgroundColor(getResources().getColor(R.color.appPink));
        ((MainActivity)getActivity()).mToolbar_title.setText("ADD A PROP");

        // representational layout for where the picture is displayed and drawn
        framePreviewLayout = (RelativeLayout) v.findViewById(R.id.edit_image_frame_preview);
        clickedPictureImageView = (ImageView) v.findViewById(R.id.edit_image_view_picture);

        maskImageView = ((CustomImageView) v.findViewById(R.id.edit_image_image_mask));
        maskImageContainer = (LinearLayout) v.findViewById(R.id.edit_image_mask_image_container);

        ImageView removeMask = (ImageView) v.findViewById(R.id.edit_remove_mask_thumb);
        removeMask.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                frameID = 0;
                maskImageView.setImageBitmap(null);
            }
        });

        ViewTreeObserver vto = clickedPictureImageView.getViewTreeObserver();
        // Runs after layout, when the image view has its size. The listener removes itself, so the
        // bitmap is set only once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // getArguments() must not be null here. CameraFragment always sets it before
                // showing this fragment.
                if ("CameraRoll".equals(getArguments().getString(CAMERA_IMAGE_TYPE))) {
                    clickedPictureImageView.setImageBitmap(CameraRollFragment.savedBitmap);
                } else {
                    clickedPictureImageView.setImageBitmap(CameraFragment.savedBitmap);
                }
                ViewTreeObserver vTree = clickedPictureImageView.getViewTreeObserver();
                vTree.removeOnGlobalLayoutListener(this);
            }
        });

        // create those thumbnail views where the frame/prop mask is displayed and selected by the user
        createMaskImageViews();

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.camera_edit, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.next:
                // save image taken by the camera
                savedBitmap = BitmapHelper.createBitmapFromView(getContext(), framePreviewLayout);

                // move on to the share screen
                Fragment frag = new CameraShareFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.flContent, frag);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Creates the thumbnail image views for the frames.
     *
     * All 16 frames are shown when unlocked, otherwise only 4 demo frames.
     */
    private void createMaskImageViews()
    {

        // Demo code to lock out most frames
        Boolean testComplete = this.getContext().getSharedPreferences("PhotoParty", 0).getBoolean("unlocked", false);
        int numFrames = testComplete ? 16 : 4; // If unlocked show all 16, else show first 4

        // Only indexes 1 to 4 are read, because the loop uses index + 1. Locked mode therefore
        // shows thumbs 5, 12, 13 and 15. With 5 elements, numFrames must not go above 4 while
        // locked.
        int demoArray [] = {0, 5, 12, 13, 15};

        for (int index = 0; index < numFrames; index++)
        {
            ImageView maskImage = new ImageView(getContext());
            // frame_thumb_{NUMBER} is the filename of the drawable
            String frameThumbFileName = "frame_thumb_" + (index + 1);

            // Demo code to lock out frames
            if(!testComplete) {
                frameThumbFileName = "frame_thumb_" + (demoArray[index + 1]);
            }

            // getIdentifier returns 0 when no drawable has that name.
            int resourceID = getResourceID(frameThumbFileName);
            maskImage.setImageResource(resourceID);
            // set index in tag
            maskImage.setTag(String.valueOf(index));

            // Demo code to show/lock out frames
            if(!testComplete) {
                // Tags are zero-based, so tag + 1 equals the thumb number. For example, demo value
                // 12 gives tag "11", which selects frame_12.
                maskImage.setTag(String.valueOf(demoArray[index+1] - 1));
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    convertDpToPixels(MASK_THUMB_WIDTH), convertDpToPixels(MASK_THUMB_HEIGHT)
            );
            // adding a right margin to the image view
            layoutParams.setMargins(0, 0, convertDpToPixels(MASK_THUMB_MARGIN), 0);

            // Adding inner padding to the image view to display background pink color
            maskImage.setPadding(
                    convertDpToPixels(MASK_THUMB_PADDING), convertDpToPixels(MASK_THUMB_PADDING),
                    convertDpToPixels(MASK_THUMB_PADDING), convertDpToPixels(MASK_THUMB_PADDING)
            );
            maskImage.setLayoutParams(layoutParams);

            // Adding drawable to display pink color around the image view
            maskImage.setBackgroundResource(R.drawable.edit_image_frame_thumb_background);
            maskImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    frameID = Integer.parseInt((String) v.getTag()) + 1;
                    showMaskImage(v);
                }
            });
            maskImageContainer.addView(maskImage);
        }

    }

    /**
     * Listener to display the mask image
     * @param view
     */
    private void showMaskImage(View view)
    {

        // Removed here and added again at the end, so the frame is the last child and is drawn
        // over the picture. Adding a view that already has a parent would throw.
        framePreviewLayout.removeView(maskImageView);

        // tag contains the index, that will be like 0, 1, 2 ...
        int frameNumber = Integer.parseInt((String) view.getTag()) + 1;

        // get the desired resourceID
        // frame_{some_number} is filename of the drawable resource
        String frameFileName = "frame_" + frameNumber;
        int resourceID = getResourceID(frameFileName);

        // adjust layout according.
        if (frameNumber != 100)
        {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // To keep the frame selected, in the centre
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            maskImageView.setEnabled(true);
            maskImageView.setLayoutParams(layoutParams);
            maskImageView.setScaleType(ImageView.ScaleType.MATRIX);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resourceID);
            // The matrix is built only on the first selection. Later frames keep whatever matrix
            // CustomImageView already holds.
            if (displayImageInTheCentre)
            {
                Matrix myMatrix = new Matrix();
                float maskWidth = maskImageView.getWidth(), maskHeight = maskImageView.getHeight();
                float imageWidth = bitmap.getWidth() / 6, imageHeight = bitmap.getHeight() / 6;
                float deltaX = maskWidth / 2 + imageWidth, deltaY = maskHeight / 2 + imageHeight; // for putting frame image in the centre
                float scaleX = getScaleFactor(maskImageView.getWidth(), bitmap.getWidth());
                float scaleY = getScaleFactor(maskImageView.getHeight(), bitmap.getHeight());
                // Both axes use the width ratio, which keeps the aspect ratio. For example, a 1080
                // px view and a 2160 px bitmap give 0.5.
                myMatrix.postScale(scaleX, scaleX);
                // for moving up the image, not sure why dividing it by 20
                deltaY = (maskImageView.getHeight() - bitmap.getHeight()) / 20 / scaleX;
                myMatrix.postTranslate(0, deltaY);
                maskImageView.setImageMatrix(myMatrix);
                maskImageView.setMatrix(myMatrix);
                displayImageInTheCentre = false;
            }

        }
        else
        {
            displayImageInTheCentre = true;
            maskImageView.setEnabled(false);
            maskImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        // With ScaleType.MATRIX, the matrix set above stays in effect for the new drawable.
        maskImageView.setImageResource(resourceID);
        // add the custom image view to the parent view
        framePreviewLayout.addView(maskImageView);
    }
    
    /**
     * Calculate the scale factor based on some parameters that we need to calculate
     * 
     * @param destination
     *            means the size of the container
     * @param source
     *            means the size of the source (e.g. Bitmap, original image)
     * @return
     */
    private float getScaleFactor(int destination, int source)
    {
        // Float division, so a source of 0 yields Infinity or NaN rather than an exception.
        return (float) destination / (float) source;
    }

    /**
     * This method converts density independent pixels to device specific pixels.
     *
     * @param dp
     *            A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @return An int value to represent device specific pixels used for given dp
     *         based on dpi of the device
     */
    public int convertDpToPixels(int dp){
        Resources resources = getActivity().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // For example, densityDpi 480 / 160 = 3.0, so 94 dp becomes 282 px. The fraction is
        // truncated.
        return (int) (dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Simple method built on getResources().getIdentifier(;) method.
     * @param name
     * @return
     */
    private int getResourceID(String name)
    {
        return getResources().getIdentifier(name, "drawable", getActivity().getPackageName());
    }
}
