/*
 * Gathers static media helpers: media scanner registration, duration text, image and video
 * dimensions, app storage folders, small input checks, toasts, and launching an external app
 * through a remembered default or a chooser dialog. All storage paths derive from
 * getAppMediaDirectory, and each folder getter creates its folder on demand before returning the
 * absolute path. The dimension readers fill the given VisualMediaModel in place and fall back to
 * MediaInfoReader.readMetaData when the platform readers throw. launchExternalApp hands chooser
 * clicks to AppChooserClickListener, which receives the don't-ask-again checkbox and the original
 * request arguments.
 */
package app.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;

import com.miravio.removeunwantedobject.R;
import com.miravio.removeunwantedobject.RemoveUnwantedApplication;
import com.miravio.removeunwantedobject.model.MediaMetaData;
import com.miravio.removeunwantedobject.model.gallery.VisualMediaModel;

import actions.IntentFallbackAction;
import reporting.ErrorReporter;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class MediaUtils {

    /**
     * Passing null MIME types leaves the scanner to infer each file's type. The static scanFile
     * call connects by itself, so the connected callback has nothing to do. For each completed
     * path, a null uri triggers the scan broadcast, and any exception from sending it is
     * swallowed.
     */
    public static void scanFile(final Context context, final String[] filePaths) {
        MediaScannerConnection.scanFile(context, filePaths, null, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public final void onMediaScannerConnected() {
            }

            @Override
            public final void onScanCompleted(
                    String path,
                    Uri uri
            ) {
                try {
                    // fall back to the scan broadcast when the scanner returned no uri
                    if (uri == null) {
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(Uri.fromFile(new File(path)));
                        context.sendBroadcast(mediaScanIntent);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Milliseconds are split into hours, minutes and whole seconds, dropping the remaining
     * milliseconds, and the hour field appears only when non-zero. For example, 3725000 ms gives 1
     * h, leaves 125000 ms, then 2 min, then 5 s, so "01:02:05"; 65999 ms gives "01:05". Negative
     * input returns "00".
     */
    public static String formatDuration(long duration) {
        if (duration < 0)
            return "00";
        long hours = TimeUnit.MILLISECONDS.toHours(duration);
        duration -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
        duration -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(duration);
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        } else {

            return String.format(Locale.US, "%02d:%02d", minutes, seconds);
        }
    }

    /**
     * Returns the same model with Resolution and orientation set, or null. A bounds-only decode
     * reads the size without allocating pixels. A width or height of -1 returns null directly;
     * only a thrown exception leads to the ffprobe fallback.
     */
    public static VisualMediaModel readImageDimensions(VisualMediaModel imageModel) {
        try {
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageModel.ContentPath, bmOptions);
            int width = bmOptions.outWidth;
            int height = bmOptions.outHeight;
            if (width != -1 && height != -1) {
                imageModel.Resolution = width + "x" + height;
                imageModel.setIsPortrait(imageModel.Resolution);
                return imageModel;
            } else {
                return null;
            }
        } catch (Exception e) {
            try {
                MediaMetaData metaData = MediaInfoReader.readMetaData(imageModel.ContentPath);
                imageModel.Resolution = metaData.VideoResolution.x + "x" + metaData.VideoResolution.y;
                imageModel.setIsPortrait(imageModel.Resolution);
                return imageModel;
            } catch (Exception ex) {
            }
        }
        return null;
    }

    /**
     * On Android Q and later the folder sits under the app's private files directory; on older
     * versions it sits under the external storage root. In both cases its name is the app_name
     * string resource. The path is returned whether or not mkdirs succeeds.
     */
    public static String getAppMediaDirectory() {
        File appMediaDirectory;
        String rootDir;
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.Q) {
            appMediaDirectory = RemoveUnwantedApplication.getInstance().getFilesDir();
        } else {
            appMediaDirectory = Environment.getExternalStorageDirectory();
        }

        rootDir = RemoveUnwantedApplication.getInstance().getString(R.string.app_name);
        appMediaDirectory = new File(appMediaDirectory.getAbsolutePath() + File.separator + rootDir);
        if (!appMediaDirectory.exists()) {
            appMediaDirectory.mkdirs();
        }
        return appMediaDirectory.getAbsolutePath();
    }

    /**
     * Type 86 maps to the Images subfolder; every other value maps to Videos.
     */
    public static String getMediaDirectory(int mediaType) {
        File mediaDirectory;
        if (mediaType == 86) {
            mediaDirectory = new File(getAppMediaDirectory() + File.separator + "Images");
        } else {
            mediaDirectory = new File(getAppMediaDirectory() + File.separator + "Videos");
        }
        if (!mediaDirectory.exists()) {
            mediaDirectory.mkdirs();
        }
        return mediaDirectory.getAbsolutePath();
    }

    /**
     * MaskGenerator writes its mask files into this folder.
     */
    public static String getTrashDirectory() {
        File trashDirectory = new File(getAppMediaDirectory() + File.separator + ".trash");
        if (!trashDirectory.exists()) {
            trashDirectory.mkdirs();
        }
        return trashDirectory.getAbsolutePath();
    }

    /**
     * Returns the filled model or null. MediaMetadataRetriever supplies size, rotation and audio
     * presence, plus a duration when the stored one is 900 ms or less. Any exception, including
     * one thrown on purpose when the duration stays at 900 ms or less, switches to
     * MediaInfoReader.readMetaData. If width or height is missing without an exception, no
     * fallback runs and null is returned. Messages collected along the way are reported once, only
     * on the path that returns null.
     */
    public static VisualMediaModel readVideoDimensions(VisualMediaModel videoModel) {
        StringBuilder stringBuilder = new StringBuilder();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoModel.ContentPath);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            long duration = videoModel.getDurationInMillis();
            // A stored duration of 900 ms or less is replaced by the retriever's value when that
            // parses to a positive number; for example, 0 becomes 12345 for a key value of
            // "12345". A value outside the int range throws and leads to the fallback.
            if (videoModel.getDurationInMillis() <= 900) {
                String interval = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (interval != null) {
                    long durationInMillis = Integer.parseInt(interval);
                    if (durationInMillis > 0) {
                        videoModel.setDurationInMillis(durationInMillis);
                    }
                }
            }
            long currentDuration = videoModel.getDurationInMillis();
            // A changed duration is reported so the two sources can be compared.
            if (duration != currentDuration) {
                ErrorReporter.getInstance().report(new Exception("getVideoDimensions MediaMetadataRetriever old = " + duration + " updated = " + currentDuration));
            }
            if (height != null && width != null) {
                videoModel.Resolution = width + "x" + height;
                videoModel.setIsPortrait(videoModel.Resolution);
                // The rotation key is parsed directly, so a missing or non-numeric value throws
                // and also leads to the ffmpeg fallback.
                videoModel.Rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                videoModel.HasAudio = hasAudio != null;
                // very short durations are re-read through ffmpeg in the catch block
                if (videoModel.getDurationInMillis() <= 900) {
                    stringBuilder.append("Using ffmpeg to determine Duration \n");
                    throw new Exception("Use ffmpeg to determine Duration");
                }
                return videoModel;
            }
        } catch (Exception ex) {
            stringBuilder.append(ex.getMessage()).append(" \n");
            try {
                MediaMetaData metaData = MediaInfoReader.readMetaData(videoModel.ContentPath);
                if (metaData != null) {
                    // The ffmpeg path overwrites resolution, rotation and duration. VideoDuration
                    // is in seconds, so 12.5 becomes 12500 ms. A failure here is appended to the
                    // message log instead of propagating.
                    videoModel.Resolution = metaData.VideoResolution.x + "x" + metaData.VideoResolution.y;
                    videoModel.setIsPortrait(videoModel.Resolution);
                    videoModel.Rotation = metaData.Rotation;
                    ErrorReporter.getInstance().report(new Exception("getVideoDimensions ffmpeg old = " + videoModel.getDurationInMillis() + " new=" + metaData.VideoDuration));
                    videoModel.setDurationInMillis((long) (metaData.VideoDuration * 1000F));
                    // Audio counts as present whenever the probe recorded any audio codec value.
                    videoModel.HasAudio = metaData.AudioCodec != null;
                    return videoModel;
                }
            } catch (Exception fallbackError) {
                stringBuilder.append("Utils getVideoDimensions method failed ").append(fallbackError.getMessage());
            }
        } finally {
            // released on every path, also when the retriever found no size or failed
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (stringBuilder.length() > 0) {
            ErrorReporter.getInstance().report(new Exception(stringBuilder.toString()));
        }
        return null;
    }

    public static void hideKeyboard(Context context, View view) {
        // With a null manager or view this does nothing; the flag value 0 asks for no special hide
        // behaviour.
        InputMethodManager imm = InputMethodManager.class.cast(context.getSystemService(Context.INPUT_METHOD_SERVICE));
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Surrounding whitespace is accepted. Values outside the int range, such as "2147483648",
     * return false because parseInt rejects them.
     */
    public static boolean isInteger(String value) {
        try {
            Integer.parseInt(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isNotPhone(androidx.fragment.app.FragmentActivity context) {
        // A device counts as a phone only when the device_type resource equals PHONE, ignoring
        // case; any other value counts as not a phone.
        return !context.getResources().getString(R.string.device_type).equalsIgnoreCase("PHONE");
    }

    /**
     * Removes only the first element equal to elementToRemove and returns a new array of the same
     * runtime component type. With no match, or with an empty input, the same array instance is
     * returned. For example, removing "b" from [a, b, c] finds index 1, creates a two-slot array,
     * copies a, then copies c into slot 1, giving [a, c]. A one-element match yields an empty
     * array without copying.
     */
    public static Object[] removeElement(String elementToRemove, Object[] elements) {
        if (elements.length > 0) {
            int index = -1;
            for (int i = 0; i < elements.length; i++) {
                if (elements[i].equals(elementToRemove)) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                Object[] tmp = (Object[]) Array.newInstance(elements.getClass().getComponentType(), elements.length - 1);
                if (tmp.length > 0) {
                    System.arraycopy(elements, 0, tmp, 0, index);
                    System.arraycopy(elements, index + 1, tmp, index, tmp.length - index);
                }
                return tmp;
            }
        }
        return elements;
    }

    /**
     * Does nothing when the application instance is null. Otherwise the toast held on the
     * application is cancelled first so messages do not pile up, and the new one is posted to run
     * on the main thread.
     */
    public static void showToast(int length, String message) {
        if (RemoveUnwantedApplication.getInstance() != null) {
            if (RemoveUnwantedApplication.getInstance().toast != null)
                RemoveUnwantedApplication.getInstance().toast.cancel();
            Runnable toastRunnable = new ToastDispatchRunnable(length, 0, message);
            RemoveUnwantedApplication.runOnMainThread(toastRunnable);

        }
    }

    /**
     * Throws ActivityNotFoundException when no activity handles the action and type. The
     * remembered choice is stored under "action,type", and the first comma-separated part of its
     * value names the package; when that package is among the matches, it is started directly and
     * the method returns. Otherwise the matches, minus those excluded below, are listed in a
     * chooser with a don't-ask-again checkbox. A requestCode of -1 means a plain start; any other
     * value needs context to be an Activity. A supplied intentToUse is reused and changed for the
     * direct launch.
     */
    public static void launchExternalApp(Context context, String actionToInvoke, Uri dataToUse, String contentType, String chooserTitle, int requestCode, String errorMessage, Intent intentToUse) {

        String preferenceKey = actionToInvoke + "," + contentType;
        String defaultApp = PreferenceStore.getPreferenceValue("", preferenceKey).toString();
        Intent intent = new Intent(actionToInvoke);
        if (contentType.length() > 0)
            intent.setType(contentType);
        if (dataToUse != null)
            intent.setDataAndType(dataToUse, intent.getType());
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (list.size() <= 0)
            throw new ActivityNotFoundException();
        List<AppInfo> apps = new ArrayList<>();

        for (ResolveInfo ri : list) {
            if (defaultApp.length() > 0) {
                String[] packageToUse = defaultApp.split(",");
                String packageName = packageToUse[0];
                // a remembered app is launched directly; on failure it is offered in the chooser like the others
                if (ri.activityInfo.packageName.equalsIgnoreCase(packageName)) {
                    Intent launchIntent;
                    if (null == intentToUse) {
                        launchIntent = new Intent();
                    } else {
                        launchIntent = intentToUse;
                    }
                    launchIntent.setAction(actionToInvoke);
                    if (contentType.length() > 0)
                        launchIntent.setType(contentType);
                    if (dataToUse != null)
                        launchIntent.setDataAndType(dataToUse, launchIntent.getType());
                    launchIntent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                    // setFlags replaces any flags already on a supplied intentToUse with only the
                    // read URI grant.
                    launchIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        if (requestCode == -1) {
                            context.startActivity(launchIntent);
                        } else {
                            ((Activity) context).startActivityForResult(launchIntent, requestCode);
                        }
                        return;
                    } catch (android.content.ActivityNotFoundException e) {
                        if (errorMessage.length() > 0) {
                            // errorMessage serves as a format string that receives the app's
                            // label, and an empty message skips the dialog. Each failure kind
                            // passes a different action object to the dialog.
                            DialogHelper.showDialog(context, "", String.format(errorMessage, ri.loadLabel(pm)), context.getString(R.string.title_ok), new IntentFallbackAction(preferenceKey, 2));
                        }
                    } catch (SecurityException se) {
                        if (errorMessage.length() > 0) {
                            DialogHelper.showDialog(context, "", String.format(errorMessage, ri.loadLabel(pm)), context.getString(R.string.title_ok), new SettingsLayoutRunnable(preferenceKey, 0));
                        }
                    }
                }
            }

            String pkgName = ri.activityInfo.packageName;
            String className = ri.activityInfo.name;
            String labelApp;
            Drawable app_icon;
            // The app's own package is listed under the media_editor label, and packages with the
            // excluded prefix are left out of the chooser entirely.
            if (pkgName.equals("com.miravio.removeunwantedobject")) {
                labelApp = context.getString(R.string.media_editor);
            } else if (pkgName.startsWith("com.bongasoft")) {
                continue;
            } else {
                labelApp = ri.loadLabel(pm).toString();
            }
            app_icon = ri.loadIcon(pm);

            apps.add(new AppInfo(labelApp, app_icon, pkgName, className));
        }
        AppInfo[] appArray;
        appArray = apps.toArray(new AppInfo[apps.size()]);

        AppListAdapter adapter = new AppListAdapter(context, appArray, context, appArray);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(chooserTitle);
        CheckBox chkDontAskAgain = new CheckBox(context);
        chkDontAskAgain.setText(R.string.dont_ask_again);
        builder.setView(chkDontAskAgain);
        builder.setAdapter(adapter, new AppChooserClickListener(chkDontAskAgain, actionToInvoke, contentType, appArray, intentToUse, dataToUse, requestCode, context, errorMessage));
        builder.create().show();

    }
}
