/*
 * Loads an image file as a bitmap of a requested height, rotated by its EXIF orientation.
 * loadBitmap reads the rotation first, then computeTargetSize derives the target size from the
 * file's bounds, then decodeSampled decodes at a power-of-two sample size and scales and rotates
 * through a Matrix. The rotation and target size live in fields between these steps, so each call
 * on an instance overwrites the values of the last one.
 */
package com.zennolix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.IOException;

public class RotatedBitmapLoader {

    private int targetWidth;
    private int targetHeight;
    float rotation = 0f;
    private Context context;

    public RotatedBitmapLoader(Context context) {
        this.context = context;
    }

    public Bitmap loadBitmap(String url, int maxSize) {
        rotation = readExifRotation(url);
        computeTargetSize(url, maxSize);

        return decodeSampled(url,targetWidth,targetHeight);
    }


    /**
     * maxSize becomes the height and the width keeps the aspect ratio: a 4000×3000 file with
     * maxSize 1000 gives aspect 1.333, width 1333, height 1000. The size is computed before
     * rotation.
     */
    private void computeTargetSize(String url, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(url, options);

        float aspect = (float) options.outWidth / (float) options.outHeight;

        targetWidth = (int) ((float)maxSize * aspect);
        targetHeight = maxSize;

    }


    private Bitmap decodeSampled(String filePath, int reqWidth, int reqHeight) {
        Bitmap bmp = null;

        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            int width = options.outWidth;
            int height = options.outHeight;
            int sampleSize = 1;

            // Halves while half the width still exceeds reqWidth: 4000 against 1333 halves once to
            // 2000 (sample 2); 1000 is not above 1333, so it stops. The decoded bitmap is then
            // about 2000×1500.
            while ((width / 2) > reqWidth) {
                width /= 2;
                height /= 2;
                sampleSize *= 2;
            }

            // Maps the sampled size onto the target: 1333/2000 ≈ 0.667 and 1000/1500 ≈ 0.667, so
            // the sampled bitmap shrinks to about 1333×1000.
            float scaleWidth = (float)reqWidth/ (float)width;
            float scaleHeight = (float)reqHeight / (float)height;

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inSampleSize = sampleSize;
            // Density scaling is turned off so the decoded size matches the sample-size arithmetic
            // above.
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            Bitmap sampledSrcBitmap;
            // Closed once decoded.
            try (FileInputStream in = new FileInputStream(filePath)) {
                sampledSrcBitmap = BitmapFactory.decodeStream(in, null, options);
            }

            // decodeStream returns null for a file it cannot decode; the caller gets null too.
            if (sampledSrcBitmap == null) {
                return null;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            // Scaling comes before rotation; at 90 or 270 degrees the result's width and height
            // swap, so 1333×1000 becomes 1000×1333.
            matrix.postRotate(rotation);
            bmp =  Bitmap.createBitmap(sampledSrcBitmap, 0, 0,
                    sampledSrcBitmap.getWidth(), sampledSrcBitmap.getHeight() , matrix, true);
        } catch (IOException e) {
            // An I/O failure shows a short toast and returns null instead of throwing.
            Toast.makeText(context, "xxxxxxxxxxxxxx", Toast.LENGTH_SHORT).show();
            return null;
        }

        return bmp;
    }

		/**
		 * Turns the EXIF orientation into degrees. Any other value, including mirrored
		 * orientations or a missing tag, gives 0, as does a failure to read the file.
		 */
		private float readExifRotation(String filePath) {
			float rotation =0f;
			ExifInterface exif;
			try {
				exif = new ExifInterface(filePath);
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90: // 6
					rotation =90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180: // 3
					rotation =180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270: // 8
		            rotation = 270;
					break;

				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			return rotation;
		}
}
