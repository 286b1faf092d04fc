/*
 * Shows the device's camera images in a grid. Tapping one decodes it into the static savedBitmap
 * at a size read from shared preferences, then replaces the content frame with a
 * CameraEditFragment. onCreateView loads the image list once per fragment instance and hands it to
 * CameraRollAdapter, while the click listener looks up the same list by grid position, so both
 * must keep the list in the same order. The edit fragment learns where its image came from through
 * the CAMERA_IMAGE_TYPE argument.
 */
package com.oblatec.photoparty.view.camera;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.oblatec.photoparty.R;
import com.oblatec.photoparty.common.camera.BitmapHelper;
import com.oblatec.photoparty.common.camera.ImageData;
import com.oblatec.photoparty.common.utilities.Common;
import com.oblatec.photoparty.common.utilities.Constant;
import com.oblatec.photoparty.view.adapters.CameraRollAdapter;
import com.oblatec.photoparty.view.main.BaseFragment;
import com.oblatec.photoparty.view.main.MainActivity;

import java.util.List;

/**
 * This fragment is responsible for holding and displaying the Camera Roll screen.
 */

public class CameraRollFragment extends BaseFragment {

    /**
     * Argument key the edit fragment is given; this fragment always stores "CameraRoll" under it.
     */
    public static final String CAMERA_IMAGE_TYPE = "ImageType";
    /**
     * Static, so the decoded bitmap outlives this fragment and can be reached without a reference
     * to it; each tap overwrites the previous one.
     */
    public static Bitmap savedBitmap;

    /**
     * Filled lazily in onCreateView and kept on the instance, so returning from the back stack
     * rebuilds the view without querying the image paths again.
     */
    private List<ImageData> imageDataList;

    public String getViewName() {
        return "CameraRollView";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.camera_roll_fragment, container, false);

        final MainActivity activity = ((MainActivity) getActivity());
        activity.mToolbar.setBackgroundColor(getResources().getColor(R.color.appBlue));
        activity.mToolbar_title.setText("CAMERA ROLL");

        // Only null the first time this instance creates its view.
        if (imageDataList == null) {
            imageDataList = Common.getCameraImagePaths(getActivity());
        }

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        final GridView gridView = (GridView) view.findViewById(R.id.camera_roll_grid_view);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The preference values are the target width and height passed to the decoder,
                // defaulting to 640 each when a key is unset; the list is indexed by the grid
                // position, matching the adapter's order.
                savedBitmap = BitmapHelper.decodeSampledBitmapFromImageData(imageDataList.get(position),
                        sharedPreferences.getInt(Constant.CAMERA_WIDTH_KEY, 640),
                        sharedPreferences.getInt(Constant.CAMERA_HEIGHT_KEY, 640));

                Bundle args = new Bundle();
                args.putString(CAMERA_IMAGE_TYPE, "CameraRoll");

                Fragment cameraEditFragment = new CameraEditFragment();
                cameraEditFragment.setArguments(args);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.flContent, cameraEditFragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // Pushing the transaction lets Back return to this grid, where the kept
                // imageDataList is reused.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        CameraRollAdapter adapter = new CameraRollAdapter(getActivity(), imageDataList);
        gridView.setAdapter(adapter);

        return view;
    }

}
