/*
 * Helpers that the app's screens call for runtime permissions, dialog and action-bar theming, and
 * picture import. The picture flow has a required order: launchIntentPicture opens a chooser that
 * offers the gallery and a camera that writes to a fixed temporary file. When the result returns,
 * getPicture reads the returned image, or that temporary file if there is no returned image. It
 * then finds the rotation with rotationForImage, rotates and shrinks the image with
 * getScaledBitmap, deletes the temporary file and uploads the bitmap. The theming helpers load the
 * ColorManager palette themselves if it is not loaded yet, so they can run before anything else
 * has set it.
 */
package com.ldf.clubandroid.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ldf.clubandroid.dialog.DialogProgressFragment;
import com.ldf.clubandroid.master.CustomApp;
import com.ldf.clubandroid.view.ActivitySelectAvatar;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.manager.ConnexionManager;
import com.netmums.chat.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

public class MethodsUtils
{
    /**
     * Returns true when the permission is already usable. Otherwise it asks the system through the
     * activity and returns false, and the answer arrives later in that activity's
     * onRequestPermissionsResult with permissionRequestCode, so the caller must continue there.
     */
    public static boolean checkPermission(final String permission, final int permissionRequestCode, final Activity activity)
    {
        // Before Android M, permissions are granted at install time, so there is nothing to ask
        // for at runtime; nor is there for a storage permission that the version no longer grants.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || noLongerGranted(permission))
        {
            return true;
        }
        else if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
        {
            activity.requestPermissions(new String[]{permission}, permissionRequestCode);
            return false;
        }
        return true;
    }

    /**
     * Same rules as the Activity overload, but the request goes through the fragment, so the
     * answer is delivered to the fragment's onRequestPermissionsResult rather than the host
     * activity's.
     */
    public static boolean checkPermission(final String permission, final int permissionRequestCode, final Fragment fragment)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || noLongerGranted(permission))
        {
            return true;
        }
        else if (ContextCompat.checkSelfPermission(fragment.getContext(), permission) != PackageManager.PERMISSION_GRANTED)
        {
            fragment.requestPermissions(new String[]{permission}, permissionRequestCode);
            return false;
        }
        return true;
    }

    /**
     * WRITE_EXTERNAL_STORAGE from Q and READ_EXTERNAL_STORAGE from TIRAMISU are never granted, and
     * the public download directory and the picture chooser need neither there.
     */
    private static boolean noLongerGranted(String permission)
    {
        return (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                || (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU);
    }

    /**
     * Returns the builder unshown so the caller can attach its own buttons and listeners before
     * calling show.
     */
    public static AlertDialog.Builder createRemoveMessageDialogBuilder(@NonNull Activity activity) {
        return new AlertDialog.Builder(activity, R.style.CustomDialogTheme)
                .setTitle(R.string.deleteDialogTitle)
                .setMessage(R.string.deleteDialogMessage)
                .setCancelable(true);
    }

    /**
     * Draws the palette's LIGHT colour as the bottom layer with the pattern drawable on top of it.
     * mutate gives this pattern its own drawable state, separate from other users of the same
     * resource.
     */
    public static Drawable getActionBarBackground(Context context, Resources res){
        if(ColorManager.getMapColors() == null)
        {
            ColorManager.setPalette(context);
        }
        final Drawable[] layers = new Drawable[2];
        layers[0] = new ColorDrawable(ColorManager.getColor(ColorManager.LIGHT, context));
        layers[1] = res.getDrawable(R.drawable.actionbar_pattern).mutate();
        return new LayerDrawable(layers);
    }

    /**
     * Tints the app icon with the LIGHT colour, and mutate keeps that tint from spreading to other
     * users of the resource. The untinted status-bar drawable is the second layer, so it is drawn
     * over the tinted icon.
     */
    public static Drawable getHeaderIcon(Context context, Resources res){
        if(ColorManager.getMapColors() == null)
        {
            ColorManager.setPalette(context);
        }
        Drawable shadowIcon = res.getDrawable(R.drawable.ic_status_bar).mutate();
        Drawable icon = res.getDrawable(R.drawable.header_icone_app_transp).mutate();
        icon.setColorFilter(ColorManager.getColor(ColorManager.LIGHT, context), PorterDuff.Mode.SRC_ATOP);
        final Drawable[] layers = {icon, shadowIcon};
        return new LayerDrawable(layers);
    }

    public static void launchIntentPicture(int requestCode, Activity act)
    {
        launchIntentPicture(requestCode, act, false);
    }

    /**
     * The gallery intent is the chooser's main target, and the camera is added as an extra entry.
     * With withAvatarSelector, the avatar selection screen is listed before the camera. The camera
     * is told to save its photo into getTempFile, which is where getPicture looks when the result
     * has no URI.
     */
    public static void launchIntentPicture(int requestCode, Activity act, boolean withAvatarSelector)
    {
        Intent intentGallery = new Intent();
        intentGallery.setType("image/*");
        intentGallery.setAction(Intent.ACTION_GET_CONTENT);
        final Intent camIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        camIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(act)));
        Intent chooser = Intent.createChooser(intentGallery, act.getString(R.string.accountImportImage));
        if(withAvatarSelector){
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(act, ActivitySelectAvatar.class), camIntent});
        }else{
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{ camIntent});
        }
        // Called right before the app leaves for the chooser.
        CustomApp.disableNextPause(true);
        act.startActivityForResult(chooser, requestCode);
    }

    public static int getStatusColor(Context context){
        if(ColorManager.getMapColors() == null)
        {
            ColorManager.setPalette(context);
        }
        return ColorManager.getColor(ColorManager.MAIN, context);
    }

    /**
     * Always the same file, imageTemp.jpg, under <external storage>/Android/data/<package>. The
     * directory is created only when it is missing, and only one level is created, so the call
     * succeeds only if the parent already exists.
     */
    private static File getTempFile(Activity activity){
        File tStorageDir = new File(Environment.getExternalStorageDirectory()+"/Android/data",activity.getPackageName());
        if (!tStorageDir.exists()) {
            tStorageDir.mkdir();
        }
        return new File(tStorageDir, "imageTemp.jpg");
    }

    /**
     * Pass the Intent from onActivityResult. The activity must be an AppCompatActivity because of
     * the cast when uploading. Returns the uploaded bitmap, or null after showing an error toast
     * if the image could not be read.
     */
    public static Bitmap getPicture(final Intent data, boolean avatar, Activity activity)
    {

        // A camera capture that wrote to EXTRA_OUTPUT usually returns no data URI, so the
        // temporary file is used in that case.
        Uri imageUri = (data != null ? data.getData() : null);

        if(imageUri == null){
            imageUri =Uri.fromFile(getTempFile(activity));
        }
        Bitmap b = null;
        try
        {

            // The rotation is read from the source before decoding, because the decoded Bitmap
            // carries no orientation data.
            float rotationDegrees = MethodsUtils.rotationForImage(activity, imageUri);
            b = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), imageUri);
            b = MethodsUtils.getScaledBitmap(b, 1000, rotationDegrees);
            // The temporary file is deleted even when the image came from the gallery. This step
            // only runs if decoding succeeded.
            getTempFile(activity).delete();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (b != null)
        {
            // With kk the hour runs from 1 to 24, so a picture taken at 14:05:09 on 3 March gives
            // "03-03-yyyy_14:05:09" with the current year.
            String imageTimestamp = DateFormat.format("dd'-'MM'-'yyyy'_'kk':'mm':'ss", new Date()).toString();
            if(avatar) {
                // The boolean passed to uploadImage is true for an avatar and false for any other
                // image. That is the only difference between the two calls.
                ConnexionManager.getInstance(activity).uploadImage((AppCompatActivity) activity, b, imageTimestamp, true, new DialogProgressFragment());
            }else
            {

                ConnexionManager.getInstance(activity).uploadImage((AppCompatActivity) activity, b, imageTimestamp, false, new DialogProgressFragment());
            }
        }
        else
        {
            Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
        }
        return b;
    }


    /**
     * Returns the clockwise rotation in degrees needed to show the image upright. Content URIs
     * read the media store ORIENTATION column, which already holds degrees. File URIs read the
     * EXIF tag. Any other scheme, an empty cursor or a read error gives 0.
     */
    public static float rotationForImage(Context context, Uri uri)
    {
        if (uri.getScheme().equals("content"))
        {
            final String[] projection = new String[]{MediaStore.Images.ImageColumns.ORIENTATION};
            Cursor c = context.getContentResolver().query(uri, projection, null, null, null);
            try
            {
                if (c.moveToFirst())
                {
                    return c.getInt(0);
                }
            }
            finally
            {
                c.close();
            }
        }
        else if (uri.getScheme().equals("file"))
        {
            try
            {
                ExifInterface exif = new ExifInterface(uri.getPath());
                return exifOrientationToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return 0f;
    }

    /**
     * Only the three pure rotations are mapped. Flipped or transposed orientations, and unknown
     * values, give 0, so those images are left unrotated.
     */
    private static float exifOrientationToDegrees(int exifOrientation)
    {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) return 90;
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) return 180;
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) return 270;
        return 0;
    }
    /**
     * Rotates first, so the size limit applies to the final orientation. Then, if either side is
     * at least maxSizePx, the longer side becomes maxSizePx and the other side keeps the aspect
     * ratio. For example, 3000x2000 with 1000 gives newWidth 1000 and newHeight 2000/(3000/1000) =
     * 666, truncated.
     */
    public static Bitmap getScaledBitmap(Bitmap bitmap, final int maxSizePx, float rotationDegrees)
    {
        // On regarde si on veut faire pivoter l'image
        if (rotationDegrees != 0)
        {
            final Matrix matrix = new Matrix();
            matrix.postRotate(rotationDegrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        // On regarde si on veut redimentionner l'image
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width >= maxSizePx || height >= maxSizePx)
        {
            // A square image takes the false branch, and both sides become maxSizePx, so 1500x1500
            // gives 1000x1000.
            final boolean wIsH = (width > height);
            final int newWidth = (wIsH ? maxSizePx : (int) (width / ((double) height / (double) maxSizePx)));
            final int newHeight = (wIsH ? (int) (height / ((double) width / (double) maxSizePx)) : maxSizePx);
            width = newWidth;
            height = newHeight;
        }
        // Runs even when no resizing was needed, and then it is called with the bitmap's current
        // size. Filtering is off, so scaling uses nearest-neighbour sampling.
        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }

}
