/*
 * Gathers app-wide constants in one static holder: three Android package names, shared-preference
 * names and keys, thumbnail and camera-rotation numbers, keys for stored camera sizes, two service
 * URLs and a set of shared SimpleDateFormat instances. Several fields, including every date
 * format, TIME_ZONE and STREAMING_URL, are static but not final, so any code can replace them for
 * the whole app.
 */
package com.oblatec.photoparty.common.utilities;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Constant {

    public static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
    public static final String TWITTER_PACKAGE_NAME = "com.twitter.android";
    public static final String INSTAGRAM_PACKAGE_NAME = "com.instagram.android";


    public static final String SHARED_PREFERENCES = "com.oblatec.photoparty.sharedPreferencesCreativeCamera";
    public static final String SHARED_PREFERENCES_KEY_STORAGE_FOLDER = "com.oblatec.photoparty.StorageFolderName";


    private static final String defaultDateFormatString = "yyyy-MM-dd HH:mm:ss";
    /**
     * Built without a locale, so its month and day text follows the device default locale, unlike
     * every format below, which fixes English.
     */
    public static SimpleDateFormat defaultDateFormat = new SimpleDateFormat(defaultDateFormatString);

    public static final String CAMERA_CAPTURE_TEMP_IMAGE_NAME = "temp.jpg";

    // thumbnail size is 100 pixels either in height or width
    public static final int THUMBNAIL_IMAGE_HEIGHT = 100;
    /**
     * CameraFragment passes these as the target size when it decodes the most recent stored image
     * for its last-image thumbnail.
     */
    public static final int THUMBNAIL_IMAGE_WIDTH = 100;

    public static final int FRONT_CAMERA_ROTATION = 270;
    public static final int BACK_CAMERA_ROTATION = 90;
    public static final int CAMERA_ORIENTATION = 90;

    /**
     * These are the keys under which CameraFragment.saveCameraSize stores the preview layout's
     * height and width and the preview surface's height in the default shared preferences.
     */
    public static final String CAMERA_WIDTH_KEY = "camera_width";
    public static final String CAMERA_HEIGHT_KEY = "camera_height";
    public static final String CAMERA_PREVIEW_HEIGHT_KEY = "camera_preview_height";


    public static final String MAP_PIN_TITLE = "MAP_PIN_TITLE";
    public static final String MAP_PIN_ID = "MAP_PIN_ID";

    public static final String SESSIONS_URL = "http://radio.example/sessions/";

    /**
     * Held only as a zone ID string; no format in this class is set to it.
     */
    public static String TIME_ZONE = "America/Chicago";

    public static SimpleDateFormat longDateFormat = new SimpleDateFormat("EEEE, MMMM d", Locale.ENGLISH);

    public static SimpleDateFormat furtherBackDateFormat = new SimpleDateFormat("EEE MMM d", Locale.ENGLISH);

    public static SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d \u2219 yyyy", Locale.ENGLISH);

    public static SimpleDateFormat dateFormatNoDot = new SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH);

    public static SimpleDateFormat dateFormatWithoutYear = new SimpleDateFormat("MMM d", Locale.ENGLISH);

    public static SimpleDateFormat timeFormat12Hours = new SimpleDateFormat("h:mm a", Locale.ENGLISH);

    public static SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", Locale.ENGLISH);

    public static SimpleDateFormat dayFormat = new SimpleDateFormat("d", Locale.ENGLISH);

    public static SimpleDateFormat debugFormat = new SimpleDateFormat("MM-d HH:mm:ss", Locale.ENGLISH);

    public static SimpleDateFormat quickDateFormat = new SimpleDateFormat("MM/dd/yy", Locale.ENGLISH);

    /**
     * Together with timeFormat12HoursOnlyPeriod, this splits the h:mm a pattern of
     * timeFormat12Hours into its clock digits and its AM/PM marker.
     */
    public static SimpleDateFormat timeFormat12HoursOnlyDigits = new SimpleDateFormat("h:mm", Locale.ENGLISH);

    public static SimpleDateFormat timeFormat12HoursOnlyPeriod = new SimpleDateFormat("a", Locale.ENGLISH);

    public static String STREAMING_URL = "http://stream.example/listen.m3u";

    public static final String SUPPORT_BRIDGE_URL = "http://radio.example/donate/";

    public final static String INBOX_REFRESH_BROADCAST = "com.oblatec.photoparty.inboxrefresh";

    public final static String SHAREDPREF_NEWS_COUNT = "NEWS_COUNT";

}
