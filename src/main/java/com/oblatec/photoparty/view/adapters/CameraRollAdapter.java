/*
 * Feeds a grid with one fixed-size, centre-cropped thumbnail per ImageData, decoding each image
 * from its file every time a cell is bound. Cells are recycled: a passed-in view is reused and
 * only gets a new bitmap.
 */
package com.oblatec.photoparty.view.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.oblatec.photoparty.common.camera.BitmapHelper;
import com.oblatec.photoparty.common.camera.ImageData;
import com.oblatec.photoparty.common.utilities.Constant;

import java.util.List;

/**
 * The camera roll grid: one thumbnail per image, in list order.
 */
public class CameraRollAdapter extends BaseAdapter {

    private Activity activity;
    private List<ImageData> imageDataList;

    public CameraRollAdapter(Activity activity, List<ImageData> imageDataList) {
        this.activity = activity;
        // The list is kept by reference, so after changing it notifyDataSetChanged must be called
        // for the grid to see the change.
        this.imageDataList = imageDataList;
    }

    @Override
    public int getCount() {
        return imageDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return imageDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(activity);
            imageView.setLayoutParams(new AbsListView.LayoutParams(Constant.THUMBNAIL_IMAGE_WIDTH, Constant.THUMBNAIL_IMAGE_HEIGHT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Sampling to the thumbnail size decodes each image at least as large as the cell but
        // under twice that on its tighter side, not at full photo size.
        imageView.setImageBitmap(BitmapHelper.decodeSampledBitmapFromImageData(imageDataList.get(position),
                Constant.THUMBNAIL_IMAGE_WIDTH, Constant.THUMBNAIL_IMAGE_HEIGHT));
        return imageView;
    }
}
