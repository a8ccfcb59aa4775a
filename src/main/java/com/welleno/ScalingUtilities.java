package com.welleno;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes and scales images down towards a wanted size before they are uploaded.
 */
public class ScalingUtilities {

    /**
     * Decodes the file sampled down by the largest whole factor that keeps it at least as large
     * as the wanted size on both sides.
     */
    public static Bitmap decodeFile(String path, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = Math.max(1, Math.min(options.outWidth / dstWidth, options.outHeight / dstHeight));
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Scales the bitmap, keeping its aspect ratio, so that it fits inside the wanted size.
     */
    public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        float ratio = Math.min((float) dstWidth / unscaledBitmap.getWidth(), (float) dstHeight / unscaledBitmap.getHeight());
        return Bitmap.createScaledBitmap(unscaledBitmap, Math.round(unscaledBitmap.getWidth() * ratio),
                Math.round(unscaledBitmap.getHeight() * ratio), true);
    }

    public enum ScalingLogic {
        FIT
    }
}
