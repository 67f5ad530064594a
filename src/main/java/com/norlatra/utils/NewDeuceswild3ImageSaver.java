package com.norlatra.utils;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norlatra.NewDeuceswild3AppActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Utility class for saving external images to your gallery.
 * external images equals asset file or url
 */
public class NewDeuceswild3ImageSaver {
    /**
     * Folder created directly under the external storage root.
     */
    private static String folderName = "Example Studio";

    /**
     * Returns true only if both storage permissions are granted. Otherwise it requests both, with
     * request code 1, and returns false. The caller must try again after the user answers. The
     * non-short-circuit "|" evaluates both checks, with the same result as "||".
     */
    private static boolean newDeuceswild3IsReadAndWriteStoragePermissionGranted(final NewDeuceswild3AppActivity activity) {
        // Check if we have External Storage Permission first
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                | ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
            // no callback, making consumer to call it again manually
        }
        return true;
    }

    // get externalImage from assets
    public static boolean newDeuceswild3SaveToGallary(final NewDeuceswild3AppActivity activity, final String externalImage) {
        // check permission
        if (newDeuceswild3IsReadAndWriteStoragePermissionGranted(activity) == false) {
            return false;
        }
        // read file
        InputStream inputStream = null;
        try {
            // externalImage is a path relative to the assets root.
            inputStream = activity.getAssets().open(externalImage);
            Bitmap pic = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            // The current time is used as the file name; the image is not resized.
            return newDeuceswild3InsertImage(activity.getContentResolver(), pic,
                    Long.toString(System.currentTimeMillis()), "examplestudio") != null;
        } catch (FileNotFoundException e) {
            Log.w("Deuces Wild", "file not found: " + externalImage);
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    // get externalImage from url
    public static boolean newDeuceswild3DownLoadAndSaveImage(final NewDeuceswild3AppActivity activity, final String externalImage)
    {
        // check permission
        if (newDeuceswild3IsReadAndWriteStoragePermissionGranted(activity) == false) {
            return false;
        }
        // read file
        InputStream inputStream = null;
        try {
            // A null or empty url saves nothing, yet still returns true.
            if (!TextUtils.isEmpty(externalImage))
            {
                URL url = new URL(externalImage);
                inputStream = url.openStream();
                Bitmap pic = BitmapFactory.decodeStream(inputStream);
                inputStream.close();

                // The current time is used as the file name, keeping the extension of the url's
                // path (without its query or fragment).
                String filename = Long.toString(System.currentTimeMillis());
                String path = url.getPath();
                int extPointPos = path.indexOf(".");
                if (extPointPos != -1
                        && path.lastIndexOf(".") > path.lastIndexOf("/")) {
                    filename += path.substring(path.lastIndexOf("."));
                }
                return newDeuceswild3InsertImage(activity.getContentResolver(), pic,
                        filename, "examplestudio") != null;
            }
            return true;
        } catch (FileNotFoundException e) {
            Log.w("Deuces Wild", "file not found: " + externalImage);
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Inserts an image in the MediaStore, which will ensure it gets indexed
     * by the standard gallery Apps, so finally appearing in the gallery APP.
     *
     * @return the inserted content Uri as a string, or null
     */
    public final static String newDeuceswild3InsertImage(ContentResolver cr,
                                   Bitmap source,
                                   String title, //file name
                                   String description) {
        // The file is written first, and the MediaStore row only points at it.
        String filePath = newDeuceswild3CreateDirectoryAndSaveFile(source, title);
        if (filePath != null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, title);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
            values.put(MediaStore.Images.Media.DESCRIPTION, description);
            // The MIME type comes from the same ".png" test that picks the compression format in
            // newDeuceswild3CreateDirectoryAndSaveFile. Keep the two in step.
            if (title.endsWith(".png")) {
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            } else {
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            }
            // Add the date meta data
            values.put(MediaStore.Images.Media.DATE_ADDED,
                    System.currentTimeMillis() / 1000);
            values.put(MediaStore.Images.Media.DATE_TAKEN,
                    System.currentTimeMillis());

            // Save a reference to the copied file
            values.put(MediaStore.Images.Media.DATA, filePath);

            Uri url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values);
            return url.toString();
        } else {
            return null;
        }
    }

    /**
     * Writes PNG for names ending ".png" and JPEG otherwise, both at quality 100. A file with the
     * same name is deleted first. null is returned when writing failed.
     */
    private static String newDeuceswild3CreateDirectoryAndSaveFile(Bitmap imageToSave,
                                                     String fileName) {
        File direct = new File(Environment.getExternalStorageDirectory()
                + File.separator + folderName);
        if (!direct.exists()) {
            direct.mkdirs();
        }
        File file = new File(direct, fileName);
        if (file.exists()) {
            file.delete();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            boolean written;
            if (fileName.endsWith(".png")) {
                written = imageToSave.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                written = imageToSave.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            out.flush();
            if (!written) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }


}
