/*
 * Static helpers shared across screens: listing the device's camera-roll images, checking which
 * sharing apps are installed, logging events and showing a one-button alert. The image listing
 * sorts the folder's files newest first and keeps only names whose extension maps to an image MIME
 * type. It wraps each kept path in an ImageData.
 */
package com.oblatec.photoparty.common.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.oblatec.photoparty.common.camera.ImageData;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class Common {

    /**
     * The images of the device's camera folder, the most recent first; empty when there are none.
     */
    public static ArrayList<ImageData> getCameraImagePaths(Activity activity) {
        File cameraFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // listFiles gives null when the folder is missing, is not a directory or cannot be read,
        // and that case returns the empty list below.
        File[] files = cameraFolder.listFiles();
        ArrayList<ImageData> imageDataList = new ArrayList<>();
        if (files == null) {
            return imageDataList;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
                // The arguments are swapped for descending order, and Long.compare avoids the
                // overflow that subtracting two long times and casting to int could give.
                return Long.compare(second.lastModified(), first.lastModified());
            }
        });
        for (File file : files) {
            // The type comes from the file name's extension alone, so a folder or a file with no
            // known extension gives null or a non-image type and is skipped. Sorting first keeps
            // the kept files newest first.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            if (type != null && type.startsWith("image/")) {
                imageDataList.add(new ImageData(file.getPath()));
            }
        }
        return imageDataList;
    }

    public static boolean twitterInstalledOnDevice(Context context) {
        return appInstalledOnDevice(context, Constant.TWITTER_PACKAGE_NAME);
    }

    public static boolean facebookAppInstalledOnDevice(Context context) {
        return appInstalledOnDevice(context, Constant.FACEBOOK_PACKAGE_NAME);
    }

    public static boolean instagramAppInstalledOnDevice(Context context) {
        return appInstalledOnDevice(context, Constant.INSTAGRAM_PACKAGE_NAME);
    }

    private static boolean appInstalledOnDevice(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed;
            // flags 0 asks for no extra detail.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The app has no analytics service: the event goes to the log.
     */
    public static void trackEvent(String event, String viewName, Bundle params, Context context) {
        // A null params prints as null.
        Log.i("trackEvent", event + " " + viewName + " " + params);
    }

    /**
     * Shows the message, under the title where there is one, with an OK button that closes the
     * dialog and runs the listener.
     */
    public static void showCustomDialogOkButton(Context context, String message, String title, final View.OnClickListener listener) {
        // The positive button gets no listener here because getButton returns null before the
        // dialog is shown, so the button is wired after show.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        // Replacing the button's listener drops the dialog's own dismiss on click, hence the
        // explicit dismiss. The listener is called without a null check, so callers must pass one.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                listener.onClick(view);
            }
        });
    }
}
