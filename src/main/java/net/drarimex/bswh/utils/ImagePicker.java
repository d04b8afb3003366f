/*
 * Builds an image or file chooser intent that also offers camera capture and gallery pick. It then
 * turns the returned image into a downsampled, upright Bitmap and can save that as a JPEG. The
 * static photoPath and photoFile carry the camera target between calls, so createChooserIntent
 * must run first: getCapturedBitmap and saveBitmap read the file it prepared. Decoding goes
 * through decodeSampledBitmap, orientation comes from getImageRotation, and rotateBitmap applies
 * the angle.
 */
package net.drarimex.bswh.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImagePicker {

    /**
     * Absolute path of the temp file made by createChooserIntent, or null if that failed;
     * createImageFile nests it under the external cache directory.
     */
    public static String photoPath;
    public static File photoFile;

    public static Intent createChooserIntent(Context context, boolean isFilePicker){
        String intentTitle;
        String mimeType;

        //create temp image uri
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // createTempFile adds random digits and the .jpg suffix to this prefix, so repeated calls
        // within the same second still get distinct names.
        String imageFileName = "JPEG_" + timeStamp + "_";

        try {
            photoPath = File.createTempFile(
                    imageFileName,
                    ".jpg"
            ).getAbsolutePath();
        } catch (IOException ex) {
            photoPath = null;
            ex.printStackTrace();
        }

        photoFile = createImageFile(context);
        // The authority must match a FileProvider declared by the app, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri =
                FileProvider.getUriForFile(
                        context,
                        "com.google.firebase",
                        photoFile
                );

        if (isFilePicker){
            intentTitle = "File Chooser";
            mimeType = "*/*";
        }else {
            intentTitle = "Image picker";
            mimeType = "image/*";
        }

        Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(mimeType);

        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // With this extra, the camera app writes the full-size photo to photoFile through the URI
        // instead of returning a thumbnail.
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        Intent chooserIntent = Intent.createChooser(getContentIntent, intentTitle);
        // The chooser shows the get-content intent first and offers the camera and gallery intents
        // as extra choices.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] { captureIntent, pickIntent});

        return chooserIntent;
    }

    /**
     * Tries sample sizes from coarsest to finest and stops at the first decode that is at least
     * 400 pixels wide, or at a failed decode, which returns null. BitmapFactory rounds each size
     * down to a power of two. For a 1200-pixel-wide image, 5 acts as 4 and gives 300 pixels (too
     * narrow); then 3 acts as 2 and gives 600, which is kept. If even size 1 is narrower than 400,
     * that last bitmap is returned.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri) {
        Bitmap bitmap = null;
        int[] inSampleValues = new int[] { 5,3,2,1 };

        for (int inSample : inSampleValues) {
            bitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = inSample;
            try (AssetFileDescriptor afd = context.getContentResolver().openAssetFileDescriptor(uri, "r")) {
                bitmap = BitmapFactory.decodeFileDescriptor(afd.getFileDescriptor(), null, options);
            } catch (IOException e) {
                bitmap = null;
                e.printStackTrace();
            }
            if (bitmap != null && bitmap.getWidth() < 400){
                continue;
            }else {
                break;
            }
        }

        return bitmap;
    }

    /**
     * For camera results it reads the EXIF orientation from the URI's path, which fits file URIs
     * such as the one getCapturedBitmap builds. Normal or unknown orientations and read errors
     * give 0. Otherwise it returns the stored degrees from the MediaStore orientation column, or 0
     * when no row comes back or the query fails.
     */
    public static int getImageRotation(Context context, Uri imageUri, boolean isCameraResult){
        if (isCameraResult){
            CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

            try {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraManager.getCameraIdList()[1]);
                cameraCharacteristics.getKeys();

            } catch (CameraAccessException | IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            try {
                ExifInterface exif = new ExifInterface(imageUri.getPath());
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            String[] orientationColumn = new String[] { MediaStore.Images.Media.ORIENTATION };
            try (Cursor cursor = context.getContentResolver().query(imageUri, orientationColumn, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getInt(cursor.getColumnIndex(orientationColumn[0]));
                }
            }catch (Exception ex){
                return 0;
            }
        }
        return 0;
    }

    /**
     * Only a RESULT_OK result is decoded; any other code yields null. Rotation here always comes
     * from MediaStore, since this path handles picked content rather than the camera file.
     */
    public static Bitmap getBitmapFromResult(Context context, int resultCode, Intent data) {
        Bitmap bitmap = null;
        if (resultCode == Activity.RESULT_OK) {
            Uri selectedImage = data.getData();
            Bitmap sourceBitmap = decodeSampledBitmap(context, selectedImage);
            int rotation = getImageRotation(context, selectedImage, false);
            bitmap = rotateBitmap(sourceBitmap, rotation);
        }
        return bitmap;
    }
    
    /**
     * Decodes the file the camera wrote through photoFile; isCameraResult chooses EXIF or
     * MediaStore as the source of the rotation.
     */
    public static Bitmap getCapturedBitmap(Context context, boolean isCameraResult){
        Uri imageUri = Uri.fromFile(photoFile);
        Bitmap bitmap = decodeSampledBitmap(context, imageUri);
        int rotation = getImageRotation(context, imageUri, isCameraResult);
        return rotateBitmap(bitmap, rotation);
    }

    /**
     * Resolves photoPath under the external cache directory and creates any missing parent
     * folders; the file itself is not created here.
     */
    public static File createImageFile(Context context){
        File file = new File(context.getExternalCacheDir(), photoPath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    /**
     * Returns the source unchanged for angle 0. Otherwise it returns a new filtered bitmap rotated
     * by the angle, whose width and height swap for 90 or 270.
     */
    public static Bitmap rotateBitmap(Bitmap source, int angle){
        if(angle != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            source = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                    matrix, true);
        }
        return source;
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 to the path from createImageFile. While photoPath
     * is unchanged, that is photoFile's path, so it replaces the camera capture. Returns null if
     * writing fails.
     */
    public static File saveBitmap(Bitmap bitmap, Context context){
        File imgFile = createImageFile(context);

        try {
            FileOutputStream fos = new FileOutputStream(imgFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
            return imgFile;
        } catch (IOException e) {
            return null;
        }
    }
}
