/*
 * Handles images that are picked or captured for upload. It builds a chooser that offers content
 * pickers, camera apps and a paste-link entry, then turns the returned Intent into a private,
 * downscaled copy in the app's files directory, rotated according to its EXIF data.
 * extractImageUri handles the picker result and goes through resolveUri or newTempUri; both end in
 * saveRotatedImage, which deletes older temp files, decodes a size-bounded bitmap and writes it
 * with saveBitmap. As a ContentProvider it only serves the single photo file that camera output
 * goes into and rejects the other operations. baseUri and photoUri are static state filled in by
 * onCreate and read by the static helpers.
 */
package de.calbezo.core.base;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.Fragment;

import android.media.ExifInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ImageProvider extends ContentProvider {

    /**
     * Request code the chooser is started with in startImagePicker, so that the fragment's
     * activity result can be told apart.
     */
    public static final int REQUEST_CODE_PICK_IMAGE = 99;
    private static final String TEMP_PREFIX = "temp_";
    private static final String HEX_CHAR_REGEX = "[0-9a-f]";
    private static final String PHOTO_FILE_NAME = "photo";
    private static final String MIME_TYPES = "image/*,video/*";
    /**
     * Matches the names produced by newTempFileName, which are the prefix, a lowercase UUID string
     * and jpg or png, so deleteTempFiles leaves other private files alone.
     */
    private static final String TEMP_FILE_REGEX = TEMP_PREFIX + HEX_CHAR_REGEX + "{8}-" +
            HEX_CHAR_REGEX + "{4}-" +
            HEX_CHAR_REGEX + "{4}-" +
            HEX_CHAR_REGEX + "{4}-" +
            HEX_CHAR_REGEX + "{12}." +
            "(jpg|png)";
    /**
     * Both are set in onCreate; a static helper that runs before the provider is created sees
     * null.
     */
    private static Uri baseUri;
    private static Uri photoUri;
    /**
     * Longest edge in pixels for every saved or loaded image; see scaleDimensions.
     */
    private static final int MAX_IMAGE_SIZE = 1920;

    /**
     * Tries to read a file-system path for the Uri from the DATA column. That path is used to read
     * the EXIF orientation and as a second source if decoding the Uri itself fails. Query errors
     * are logged and the Uri's own path is kept. Output is PNG if either the MIME-derived
     * extension or the path says so, and JPEG otherwise.
     */
    public static Uri resolveUri(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        String path = uri.getPath();
        try {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
                cursor.close();
            }
        } catch (Exception e) {
            AppLogger.logErrorThrowable(e);
        }
        boolean png = "png".equalsIgnoreCase(guessExtension(context, uri)) || path != null && path.endsWith("png");
        String newFileName = newTempFileName(png);
        float rotation = exifRotation(path);
        Uri resultUri = saveRotatedImage(uri, newFileName, png, rotation, context);
        // The second attempt decodes from the resolved path instead of the original Uri, under a
        // fresh temp name.
        if (resultUri == null && path != null) {
            resultUri = saveRotatedImage(AppUtils.parseUri(path), newTempFileName(png), png, exifRotation(path), context);
        }
        return resultUri;
    }

    /**
     * Reads the stream twice: the first pass only reads the dimensions, and the second decodes
     * with a power-of-two sample size. extractThumbnail then scales and crops the result to
     * exactly the target size. If this fails or yields null, the Uri's path is tried as a video
     * and its mini thumbnail is used instead, with null if that also fails.
     */
    private static Bitmap decodeThumbnail(Uri uri, Context context) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream boundsStream = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(boundsStream, null, options);
            }
            // Example: a 4000x3000 photo targets 1920x1440, and calculateInSampleSize gives 2, so
            // the decoder produces 2000x1500 before the final resize.
            int[] scaledDimensions = ImageProvider.scaleDimensions(options.outWidth, options.outHeight);
            options.inSampleSize = calculateInSampleSize(options, scaledDimensions[0], scaledDimensions[1]);
            options.inJustDecodeBounds = false;
            Bitmap thumbnail;
            try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
                thumbnail = BitmapFactory.decodeStream(stream, null, options);
            }
            if (thumbnail != null) {
                // OPTIONS_RECYCLE_INPUT frees the larger decoded bitmap once the scaled copy
                // exists.
                return ThumbnailUtils.extractThumbnail(thumbnail, scaledDimensions[0], scaledDimensions[1], ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }
        } catch (IOException e) {
            AppLogger.logWarningThrowable(e);
        } catch (Exception e) {
            AppLogger.logErrorThrowable(e);
        }
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(uri.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
        if (thumbnail != null) {
            int[] scaledDimensions = ImageProvider.scaleDimensions(thumbnail.getWidth(), thumbnail.getHeight());
            thumbnail = ThumbnailUtils.extractThumbnail(thumbnail, scaledDimensions[0], scaledDimensions[1], ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return thumbnail;
    }

    /**
     * Used when no content Uri came back, as after a camera capture. It decodes baseUri, which
     * openFile maps to the private photo file, and reads the rotation from that same file's EXIF
     * data.
     */
    public static Uri newTempUri(Context context) {
        return saveRotatedImage(baseUri, newTempFileName(false), false, uriRotation(photoUri), context);
    }

    /**
     * The URL's extension gives a quick yes. Otherwise a HEAD request on a separate thread decides
     * by Content-Type while the caller blocks in get(). A non-200 status, a logged IOException or
     * an interrupted wait gives false.
     */
    public static boolean isImageUrl(final String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension.matches("(png|jpe?g)$")) {
            return true;
        }
        Future callable = Executors.newSingleThreadExecutor().submit(() -> {
            boolean result = false;
            HttpURLConnection connection = null;
            try {
                try {
                    // This sets the redirect default for every HttpURLConnection in the process,
                    // not just this one.
                    HttpURLConnection.setFollowRedirects(true);
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("HEAD");
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        result = connection.getContentType().contains("image/");
                    }
                    connection.getInputStream().close();
                } catch (IOException e) {
                    AppLogger.logErrorThrowable(e);
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return result;
        });
        try {
            return (boolean) callable.get();
        } catch (InterruptedException | ExecutionException e) {
            AppLogger.logErrorThrowable(e);
            return false;
        }
    }
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        // The same MIME string is returned for every Uri, since the provider serves a single file.
        return MIME_TYPES;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    /**
     * Creates an empty photo file if it is missing, so that openFile can hand it out for writing
     * before any capture has happened. The file's Uri is kept for the EXIF read in newTempUri.
     */
    @Override
    public boolean onCreate() {
        if (baseUri == null) {
            baseUri = AppUtils.parseUri("content" + "://" + getContext().getPackageName() + "/");
        }
        try {
            File photoFile = new File(getContext().getFilesDir(), PHOTO_FILE_NAME);
            if (!photoFile.exists()) {
                photoFile.createNewFile();
            }
            photoUri = Uri.fromFile(photoFile);
            getContext().getContentResolver().notifyChange(baseUri, null);
            return true;
        } catch (IOException e) {
            AppLogger.logErrorThrowable(e);
        }

        return false;
    }

    /**
     * Ignores the Uri and the mode: every request opens the same photo file for reading and
     * writing, which lets a camera app given write permission store its output there.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File photoFile = new File(getContext().getFilesDir(), PHOTO_FILE_NAME);
        if (!photoFile.exists()) {
            throw new FileNotFoundException(uri.getPath());
        }
        return ParcelFileDescriptor.open(photoFile, ParcelFileDescriptor.MODE_READ_WRITE);
    }
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException();
    }
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    /**
     * Any other value, a missing tag (which defaults to 1) or an unreadable file means no
     * rotation.
     */
    private static float exifRotation(String path) {
        ExifInterface exif = readExif(path);
        if (exif == null) {
            return 0.0f;
        }
        // EXIF orientation values: 6 = rotated 90, 3 = rotated 180, 8 = rotated 270
        switch (exif.getAttributeInt("Orientation", 1)) {
            case 6:
                return 90.0f;
            case 3:
                return 180.0f;
            case 8:
                return 270.0f;
        }
        return 0.0f;
    }

    /**
     * For content Uris the MIME type is mapped to an extension; other Uris use the extension in
     * their path. Either way the result may be null, which resolveUri treats as not PNG.
     */
    private static String guessExtension(Context context, Uri uri) {
        if (uri.getScheme() != null && uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            return MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        } else {
            return MimeTypeMap.getFileExtensionFromUrl(uri.getPath());
        }
    }

    private static String newTempFileName(boolean png) {
        return TEMP_PREFIX + UUID.randomUUID().toString() + "." + (png ? "png" : "jpg");
    }

    /**
     * Deletes all earlier temp files first, so only the newest copy stays on disk and any Uri
     * returned before it stops pointing at a file. Returns null when nothing could be decoded; an
     * IOException while saving is rethrown unchecked.
     */
    private static Uri saveRotatedImage(Uri base, String fileName, boolean png, float rotation, Context context) {
        deleteTempFiles(context);
        try {
            Bitmap compressed = ImageProvider.decodeThumbnail(base, context);
            if (compressed != null) {
                if (!DoubleUtils.isApproximatelyEqual(rotation, 0.0)) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);
                    Bitmap rotated = Bitmap.createBitmap(compressed, 0, 0, compressed.getWidth(),
                            compressed.getHeight(), matrix, false);
                    // createBitmap may return the same object when no transform applies, so the
                    // source is recycled only when a new bitmap was made.
                    if (rotated != compressed) {
                        compressed.recycle();
                    }
                    compressed = rotated;
                }
                return Uri.fromFile(saveBitmap(compressed, fileName, png, context));
            } else {
                return null;
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A null path is replaced by an empty string instead of being passed on. Open failures are
     * logged and return null, which exifRotation treats as no rotation.
     */
    private static ExifInterface readExif(String path) {
        try {
            return new ExifInterface(path == null ? "" : path);
        } catch (IOException e) {
            AppLogger.logErrorThrowable(e);
            return null;
        }
    }

    /**
     * The base intent lets any content picker return images or videos. Each camera activity gets
     * its own explicit intent that writes to baseUri with write permission granted, and API 28 and
     * below also get a paste-link entry. These extra intents are shown next to the picker targets
     * in the chooser.
     */
    private static Intent createImageChooser(Context context) {
        Intent photoIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MIME_TYPES);
        photoIntent.addCategory(Intent.CATEGORY_OPENABLE);
        Intent chooser = Intent.createChooser(photoIntent, context.getString(StringResources.image_upload));
        List<Intent> intents = new ArrayList<>();
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(captureIntent, 0);
            List<Intent> extras = new ArrayList<>();
            for (ResolveInfo r : resolveInfos) {
                Intent i = new Intent(captureIntent);
                i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                i.setComponent(new ComponentName(r.activityInfo.packageName, r.activityInfo.name));
                i.setPackage(r.activityInfo.packageName);
                i.putExtra(MediaStore.EXTRA_OUTPUT, baseUri);
                extras.add(i);
            }
            intents.addAll(extras);
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            intents.add(new LabeledIntent(new Intent(context, UrlFromClipboardActivity.class), context.getPackageName(),
                    context.getString(StringResources.paste_link), DrawableRes.ic_content_link_24dp));
        }
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[0]));
        return chooser;
    }

    /**
     * Doubles the sample size while the halved sides still meet the requested size, so the decoded
     * image is never smaller than the target. Example: 1000x1000 with a 400x400 target gives
     * halves of 500; 500 >= 400 gives 2, then 250 < 400 stops, so the result is 2.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Only names matching TEMP_FILE_REGEX are deleted, so the photo file survives.
     */
    private static void deleteTempFiles(Context context) {
        File root = context.getFilesDir();
        if (root.isDirectory()) {
            for (String f : root.list()) {
                if (f.matches(TEMP_FILE_REGEX)) {
                    new File(root, f).delete();
                }
            }
        }
    }

    private static float uriRotation(Uri uri) {
        return exifRotation(uri.getPath());
    }

    public static void startImagePicker(Fragment fragment) {
        // starts the chooser for a result delivered back to the fragment
        fragment.startActivityForResult(createImageChooser(fragment.getContext()), REQUEST_CODE_PICK_IMAGE);
    }

    /**
     * Keeps the aspect ratio and caps the longer edge at MAX_IMAGE_SIZE; smaller images pass
     * through unchanged. Example: 3000x1000 gives a height of 1000 * 1920 / 3000 = 640, so
     * 1920x640, with integer division truncating.
     */
    static int[] scaleDimensions(int width, int height) {
        int max = Math.max(width, height);
        if (max > MAX_IMAGE_SIZE) {
            if (width == height) {
                width = MAX_IMAGE_SIZE;
                height = MAX_IMAGE_SIZE;
            } else if (width == max) {
                height = height * MAX_IMAGE_SIZE / width;
                width = MAX_IMAGE_SIZE;
            } else {
                width = width * MAX_IMAGE_SIZE / height;
                height = MAX_IMAGE_SIZE;
            }
        }
        return new int[]{width, height};
    }

    /**
     * A missing data Uri or a capture action means the camera wrote into the provider's photo
     * file, so a fresh copy is made from that file. The clipboard action's Uri is returned as it
     * is, with no copy and no media scan. Any other Uri is copied through resolveUri, and a
     * non-null result is sent to the media scanner.
     */
    public static Uri extractImageUri(Intent data, Context context) {
        Uri imageUri;
        if (data == null || data.getData() == null || TextUtils.equals(data.getAction(), MediaStore.ACTION_IMAGE_CAPTURE)) {
            imageUri = newTempUri(context);
        } else {
            if (TextUtils.equals(data.getAction(), "action_get_url_from_clipboard")) {
                return data.getData();
            } else {
                imageUri = resolveUri(data.getData(), context);
            }
        }
        if (imageUri != null) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(imageUri);
            context.sendBroadcast(intent);
        }
        return imageUri;
    }

    /**
     * A null bitmap from ImageLoader gives null; otherwise the bitmap is scaled and cropped to fit
     * within MAX_IMAGE_SIZE.
     */
    public static Bitmap loadThumbnail(String url) {
        Bitmap bitmap = new ImageLoader(url).get();
        if (bitmap != null) {
            final int[] scaledDimensions = ImageProvider.scaleDimensions(bitmap.getWidth(), bitmap.getHeight());
            return ThumbnailUtils.extractThumbnail(bitmap, scaledDimensions[0], scaledDimensions[1], ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return null;
    }

    /**
     * Writes into the app's private files directory and returns a File with the same name there.
     * JPEG quality is 85 when either side exceeds 800 pixels and 92 otherwise; PNG ignores the
     * quality value.
     */
    public static File saveBitmap(Bitmap bitmap, String fileName, boolean png, Context context) throws IOException {
        FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, bitmap.getWidth() > 800 || bitmap.getHeight() > 800 ? 85 : 92, fos);
        fos.close();
        return new File(context.getFilesDir(), fileName);
    }

}
