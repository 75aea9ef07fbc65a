package de.calbezo.core.ui.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.widget.TextViewCompat;

import app.res.ColorResources;

import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLogger;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.Preferences;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * <p>
 * Provides basic methods to handle fonts in a {@link Context}. </p>
 */
public final class TypefaceHelper {

	private static String accentFont;
	private static String regularFont;
	private static String italicFont;
	private static String boldFont;
	private static String boldItalicFont;
	private static String buttonFont;
	private static String titleFont;
	private static String summaryFont;
	private static String accentSummaryFont;
	private static String customCss;

	/**
	 * Every call overwrites all font paths, including with null. customCss and the Typeface
	 * defaults change only for non-null arguments.
	 */
	public static void setFonts(@NonNull Context context, String accent, String regular, String italic, String bold, String boldItalic,
			String button, String title, String summary, String accentSummary, String css) {
		TypefaceHelper.accentFont = accent;
		TypefaceHelper.regularFont = regular;
		TypefaceHelper.italicFont = italic;
		TypefaceHelper.boldFont = bold;
		TypefaceHelper.boldItalicFont = boldItalic;
		TypefaceHelper.buttonFont = button;
		TypefaceHelper.titleFont = title;
		TypefaceHelper.summaryFont = summary;
		TypefaceHelper.accentSummaryFont = accentSummary;
		if (css != null) {
			try {
				// The stylesheet is wrapped in a style tag for HTML use. If reading fails, the
				// previous customCss stays.
				customCss = "<style type=\"text/css\">\n" + AppUtils.readStreamToString(context.getAssets().open(css)) + "\n</style>";
			} catch (IOException e) {
				AppLogger.logErrorThrowable(e);
			}
		}
		if (regular != null) {
			// Replaces Typeface's static defaults by reflection. Views using SERIF or DEFAULT get
			// the regular font; SANS_SERIF and DEFAULT_BOLD get the bold one.
			setTypefaceField("SERIF", regular, context);
			setTypefaceField("DEFAULT", regular, context);
		}
		if (bold != null) {
			setTypefaceField("SANS_SERIF", bold, context);
			setTypefaceField("DEFAULT_BOLD", bold, context);
		}
	}

	private static void applyButtonTextAppearance(TextView textView) {
		final TypedValue typedValue = new TypedValue();
		if (textView.getContext().getTheme().resolveAttribute(android.R.attr.textAppearanceButton, typedValue, true)) {
			// The colors are saved before setTextAppearance and restored after it, so the text keeps the colors
			// it had.
			final ColorStateList old = textView.getTextColors();
			TextViewCompat.setTextAppearance(textView, typedValue.resourceId);
			textView.setTextColor(old);
		}
	}

	/**
	 * Loads the typeface from the corresponding asset store.
	 *
	 * @param typefaceName The asset path of the typeface.
	 * @param context      A {@link Context} object.
	 *
	 * @return An instance of {@link Typeface} or {@code null} if no context is given.
	 */
	public static Typeface loadTypeface(String typefaceName, Context context) {
		// A new Typeface is created from the assets on every call.
		return context != null ? Typeface.createFromAsset(context.getAssets(), typefaceName) : null;
	}

	/**
	 * Shortcut for dynamic font loading in {@link TextView} objects, depending only on the style of the {@link Typeface} of that {@link
	 * TextView}. Consider {@link #loadTypeface(String, Context)} for more flexible ideas.
	 *
	 * @param textView A {@link TextView}.
	 */
	public static void applyStyledFont(TextView textView) {
		if (textView == null) {
			return;
		}
		String fontName = null;
		if (textView.getTypeface() != null) {
			switch (textView.getTypeface().getStyle()) {
				case Typeface.BOLD:
					fontName = boldFont;
					break;
				case Typeface.BOLD_ITALIC:
					fontName = boldItalicFont;
					break;
				case Typeface.ITALIC:
					fontName = italicFont;
					break;
			}
		}
		// Normal style, or a style without a configured font, falls back to regularFont. If that
		// is null too, the typeface is left unchanged.
		fontName = fontName != null ? fontName : regularFont;
		if (fontName != null) {
			textView.setTypeface(loadTypeface(fontName, textView.getContext()));
		}
	}

	/**
	 * Applies the button font, or the font matching the current bold/italic style, to this {@link TextView}.
	 */
	public static void applyFont(TextView textView, boolean applyButtonAppearance) {
		if (textView == null) {
			return;
		}
		// Read before the button appearance is applied, so the style choice follows the original
		// typeface.
		Typeface tf = textView.getTypeface();
		if (applyButtonAppearance) {
			applyButtonTextAppearance(textView);
		}
		// buttonFont is used only for plain text. Bold or italic text takes the matching style
		// font and stays unchanged if that font is null.
		if (buttonFont != null) {
			String fontName;
			if (tf != null && tf.isBold() && tf.isItalic()) {
				fontName = boldItalicFont;
			} else if (tf != null && tf.isBold()) {
				fontName = boldFont;
			} else if (tf != null && tf.isItalic()) {
				fontName = italicFont;
			} else {
				fontName = buttonFont;
			}
			if (fontName != null) {
				textView.setTypeface(loadTypeface(fontName, textView.getContext()));
			}
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			// Without a button font, pre-Lollipop text is made bold instead.
			textView.setTypeface(null, Typeface.BOLD);
		}
	}

	/**
	 * Applies the font of the content text as well as button fonts (positive, neutral and negative) to the supplied dialog.
	 *
	 * @param dialog        An appcompat alert dialog; nothing happens if it is null.
	 */
	public static void applyAppCompatDialogFonts(androidx.appcompat.app.AlertDialog dialog) {
		if (dialog != null) {
			TypefaceHelper.applyStyledFont((TextView) dialog.findViewById(android.R.id.message));
			TypefaceHelper.applyButtonFont(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
			TypefaceHelper.applyButtonFont(dialog.getButton(DialogInterface.BUTTON_NEUTRAL));
			TypefaceHelper.applyButtonFont(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
		}
	}

	/**
	 * Applies the font of the content text as well as button fonts (positive, neutral and negative) to the supplied {@link AlertDialog}.
	 *
	 * @param dialog        An {@link android.app.AlertDialog}; nothing happens if it is null.
	 */
	public static void applyDialogFonts(AlertDialog dialog) {
		// AlertDialog creates its buttons when shown. Before show() they are null and skipped.
		if (dialog != null) {
			TypefaceHelper.applyStyledFont((TextView) dialog.findViewById(android.R.id.message));
			TypefaceHelper.applyButtonFont(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
			TypefaceHelper.applyButtonFont(dialog.getButton(DialogInterface.BUTTON_NEUTRAL));
			TypefaceHelper.applyButtonFont(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
		}
	}

	private static void applyButtonFont(Button button) {
		if (button == null) {
			return;
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			TypefaceHelper.applyButtonTextAppearance(button);
		}
		if (buttonFont != null) {
			// A custom button font comes with black text; otherwise the accent color is used.
			button.setTextColor(Color.BLACK);
			button.setTypeface(TypefaceHelper.loadTypeface(buttonFont, button.getContext()));
		} else {
			button.setTextColor(AppInfo.getColor(ColorResources.accent));
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				button.setTypeface(null, Typeface.BOLD);
			}
		}
	}

	public static void applyPreferenceFonts(View view, boolean specialFont) {
		if (view == null) {
			return;
		}
		// The view must contain both android.R.id.title and android.R.id.summary. A missing one
		// throws NullPointerException.
		TextView title   = view.findViewById(android.R.id.title);
		TextView summary = view.findViewById(android.R.id.summary);
		// The sizes are read before any change and scaled at the end. Calling this twice on the
		// same view scales and pads the text again.
		float    titleSize   = title.getTextSize();
		float    summarySize = summary.getTextSize();
		if (titleFont != null) {
			// toUpperCase uses the default locale.
			title.setText(title.getText().toString().toUpperCase());
			title.setTextColor(AppInfo.getColor(ColorResources.title));
			title.setTypeface(loadTypeface(titleFont, title.getContext()));
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			title.setTextColor(Color.BLACK);
		}
		title.setSingleLine(false);
		if (specialFont && accentSummaryFont != null) {
			summary.setText(summary.getText().toString().toUpperCase());
			summary.setTextColor(AppInfo.getColor(ColorResources.accent));
			summary.setTypeface(loadTypeface(accentSummaryFont, summary.getContext()));
		} else if (summaryFont != null) {
			summary.setTypeface(loadTypeface(summaryFont, summary.getContext()));
		}
		if (summaryFont != null || accentSummaryFont != null) {
			// Adds 4 dp to the existing top padding, e.g. 12 px at density 3.
			summary.setPadding(summary.getPaddingLeft(),
					(int) (summary.getPaddingTop() + (4f * AppInfo.getResources().getDisplayMetrics().density)), summary.getPaddingRight(),
					summary.getPaddingBottom());
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			// Adds 8 dp of start padding, e.g. 24 px at density 3. setPaddingRelative needs API
			// 17, hence the check against JELLY_BEAN.
			final int extra = (int) (8f * AppInfo.getResources().getDisplayMetrics().density);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
				title.setPaddingRelative(title.getPaddingStart() + extra, title.getPaddingTop(), title.getPaddingEnd(), title.getPaddingBottom());
				summary.setPaddingRelative(summary.getPaddingStart() + extra, summary.getPaddingTop(), summary.getPaddingEnd(),
						summary.getPaddingBottom());
			} else {
				title.setPadding(title.getPaddingLeft() + extra, title.getPaddingTop(), title.getPaddingRight(), title.getPaddingBottom());
				summary.setPadding(summary.getPaddingLeft() + extra, summary.getPaddingTop(), summary.getPaddingRight(), summary.getPaddingBottom());
			}
		}
		// The title uses getScale and the summary uses getScaleFactor.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize * Preferences.getScale());
		summary.setTextSize(TypedValue.COMPLEX_UNIT_PX, summarySize * Preferences.getScaleFactor());
	}

	public static String getCustomCss() {
		// Never returns null. It is empty until a stylesheet has been loaded.
		return customCss == null ? "" : customCss;
	}

	public static void applyAccentStyle(TextView textView, @ColorRes int textColor) {
		// Without an accent font nothing changes, not even the color. A textColor of 0 keeps the
		// current color.
		if (accentFont != null) {
			if (textColor > 0) {
				textView.setTextColor(AppInfo.getColor(textColor));
			}
			textView.setTypeface(loadTypeface(accentFont, textView.getContext()));
		}
	}

	private static void setTypefaceField(String name, String font, Context context) {
		try {
			final Field field = Typeface.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, loadTypeface(font, context));
		} catch (Exception e) {
			// A failed reflective write is logged and leaves the field as it was.
			AppLogger.logErrorThrowable(e);
		}
	}
}
