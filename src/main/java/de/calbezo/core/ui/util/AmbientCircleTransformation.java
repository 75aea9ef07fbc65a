package de.calbezo.core.ui.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A transformation which additionally extracts a display color from the transformed bitmap and reports it to an
 * {@link ExtractionListener}.
 */
@SuppressWarnings("WeakerAccess") public class AmbientCircleTransformation extends CircleTransformation {

	/**
	 * Lower bound for element 2 of a swatch array. Smaller values are raised to it, so 0.4 becomes
	 * 0.7.
	 */
	private static final float MIN_LIGHTNESS = 0.7f;

	/**
	 * Interface definition for a callback to be invoked when a color has been extracted from a bitmap.
	 *
	 * Called on the UI thread.
	 */
	public interface ExtractionListener {

		/**
		 * Called when the color has been extracted.
		 *
		 * @param color The extracted color.
		 */
		void onColorExtracted(int color);
	}

	@NonNull private final ExtractionListener listener;
	private final int                         defaultColor;

	public AmbientCircleTransformation(@NonNull String cachingKey, @NonNull ExtractionListener listener, int fallbackColor) {
		super(cachingKey);
		this.listener = listener;
		this.defaultColor = fallbackColor;
	}

	/**
	 * Tries the light muted, muted and dark muted swatches in that order. If all are null, it takes
	 * the least saturated swatch. fallbackColor is used only when there are no swatches.
	 */
	@ColorInt private static int extractColor(Bitmap bitmap, int fallbackColor) {
		@ColorInt int res;
		final Palette colorPalette = new Palette.Builder(bitmap).generate();
		Palette.Swatch colorSwatch   = colorPalette.getLightMutedSwatch();
		if (colorSwatch != null) {
			// This swatch's value is used unchanged. The other branches pass through
			// swatchToColor.
			res = colorSwatch.getRgb();
		} else if ((colorSwatch = colorPalette.getMutedSwatch()) != null) {
			res = swatchToColor(colorSwatch);
		} else if ((colorSwatch = colorPalette.getDarkMutedSwatch()) != null) {
			res = swatchToColor(colorSwatch);
		} else {
			if (!colorPalette.getSwatches().isEmpty()) {
				final List<Palette.Swatch> swatches = new ArrayList<>(colorPalette.getSwatches());
				// Pick the least saturated swatch
				Collections.sort(swatches, (colorSwatch1, t1) -> Float.compare(colorSwatch1.getHsl()[1], t1.getHsl()[1]));
				res = swatchToColor(swatches.get(0));
			} else {
				res = fallbackColor;
			}
		}
		return res;
	}

	@ColorInt private static int swatchToColor(Palette.Swatch swatch) {
		// Adds 360 until element 0 is non-negative, so -400 becomes 320.
		while (swatch.getHsl()[0] < 0) {
			swatch.getHsl()[0] += 360;
		}
		if (swatch.getHsl()[2] < MIN_LIGHTNESS) {
			swatch.getHsl()[2] = MIN_LIGHTNESS;
		}
		return ColorUtils.HSLToColor(swatch.getHsl());
	}

	@Override public Bitmap transform(Bitmap source) {
		// The color comes from the untransformed source, before super.transform runs.
		@ColorInt final int color = extractColor(source, defaultColor);
		// Posting to the main looper runs the listener on the UI thread, once per transform and
		// never inside this call.
		new Handler(Looper.getMainLooper()).post(() -> listener.onColorExtracted(color));
		return super.transform(source);
	}
}
