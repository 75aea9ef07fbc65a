package de.calbezo.core.ui.util;

import android.app.Activity;
import android.content.Intent;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppUtils;

/**
 * A movement method which keeps the text selectable while still letting {@link ClickableSpan}s react to clicks.
 *
 * @see #setSelectableLinks(TextView, String, Class, Activity, boolean)
 */
public class SelectableLinkMovementMethod extends ArrowKeyMovementMethod {

	private static MovementMethod instance;

	/**
	 * Replaces all {@link URLSpan} objects contained in a {@link TextView} by spans which track the click and open the link through
	 * {@link CustomTabsHelper}.<br>
	 * <br>
	 * If {@link TextView} contains no {@link URLSpan} objects, an {@link ArrowKeyMovementMethod} is set instead.
	 *
	 * @param textView        An instance to {@link TextView} that will be processed by this method.
	 * @param mArg            Prefix of the URL tracked through {@link Action#URL_GO}.
	 * @param targetClass     Optional class for an intent carrying the clicked URL as data, handed on as share intent. May be {@code null}.
	 * @param currentActivity An instance to the currently running {@link Activity} used to open the links.
	 * @param linkify         {@code true} to process URLs in plain text through {@link Linkify}, {@code false} to ignore all plain text.
	 */
	public static void setSelectableLinks(TextView textView, String mArg, Class<?> targetClass, Activity currentActivity, boolean linkify) {
		if (textView.getText() != null) {
			// Linkify runs before the spans are collected, so the links it creates are replaced as
			// well.
			if (linkify) {
				Linkify.addLinks(textView, Linkify.WEB_URLS);
			}
			// The cast throws ClassCastException unless the text is a SpannableString, e.g. text
			// set with TextView.BufferType.SPANNABLE.
			SpannableString      spannableText          = (SpannableString) textView.getText();
			URLSpan[]            spanContainer          = spannableText.getSpans(0, spannableText.length(), URLSpan.class);
			for (URLSpan urlSpan : spanContainer) {
				int start = spannableText.getSpanStart(urlSpan);
				int end   = spannableText.getSpanEnd(urlSpan);
				// -1 means the span is not attached to this text.
				if (start > -1 && end > -1) {
					spannableText.removeSpan(urlSpan);
					// The replacement keeps the original URL and range. A click is tracked with
					// mArg prepended and then opened through CustomTabsHelper.
					URLSpan newSpan = new URLSpan(urlSpan.getURL()) {

						@Override public void onClick(View widget) {
							final String url = getURL();
							Action.URL_GO.track(mArg + url);
							CustomTabsHelper.openUrl(
									url, targetClass != null ? new Intent(currentActivity, targetClass).setData(AppUtils.parseUri(url)) : null, currentActivity);
						}
					};
					spannableText.setSpan(newSpan, start, end, 0);
				}
			}
			// The shared instance is used only when URL spans exist, since ArrowKeyMovementMethod
			// alone does not dispatch span clicks.
			textView.setMovementMethod(spanContainer.length == 0 ? ArrowKeyMovementMethod.getInstance() : getInstance());
		}
	}

	/**
	 * @return A {@link SelectableLinkMovementMethod} instance, to be used only on {@link Spannable} objects that contain text selection spans.
	 */
	public static MovementMethod getInstance() {
		// Created lazily on first use and shared by all text views.
		if (instance == null) {
			instance = new SelectableLinkMovementMethod();
		}
		return instance;
	}

	@Override public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Converts the touch point into layout coordinates by removing padding and adding the
			// scroll offset.
			int x = (int) event.getX();
			int y = (int) event.getY();
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();
			x += widget.getScrollX();
			y += widget.getScrollY();
			Layout  layout      = widget.getLayout();
			int     line        = layout.getLineForVertical(y);
			int     off         = layout.getOffsetForHorizontal(line, x);
			// Only the first span at the touched offset receives the click.
			Object[] clickables = buffer.getSpans(off, off, ClickableSpan.class);
			if (clickables.length != 0) {
				final ClickableSpan clickable = (ClickableSpan) clickables[0];
				clickable.onClick(widget);
			}
		}
		// Always passed on, also after a span click, so text selection keeps working.
		return super.onTouchEvent(widget, buffer, event);
	}
}
