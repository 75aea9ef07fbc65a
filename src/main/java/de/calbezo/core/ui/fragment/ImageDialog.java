/*
 * Dialog that shows the image named by the text argument, fitted to the screen with a 16 dp margin
 * and with the progress view as placeholder while it loads. A tap on the root view, a
 * configuration change, or a load error closes it; an error first shows a default message.
 */
package de.calbezo.core.ui.fragment;

import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;

import app.res.LayoutIds;
import app.res.ResourceIds2;
import app.res.StringResources;

import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.ImageLoader;

public class ImageDialog extends StyledDialogFragment implements View.OnClickListener {
	@Override
	protected void initViews(View rootView) {
		rootView.setOnClickListener(this);
		ImageLoader loader = new ImageLoader(getTextArg(), (ImageView) rootView.findViewById(ResourceIds2.ivImage));
		// Converts 16 dp to pixels; for example, density 2.0 gives 32 px.
		int padding = (int) (AppInfo.getResources().getDisplayMetrics().density * 16.0F);
		loader.fitScreenWithMargin(padding).setPlaceholderView(rootView.findViewById(ResourceIds2.progress)).into(new ImageLoader.SuccessCallback() {
			@Override
			public void onError(Exception exception) {
				ImageDialog.this.showMessageRes(StringResources.app_error_default);
				ImageDialog.this.handleBackPress();
			}
		});
	}

	@Override
	public void onClick(View v) {
		handleBackPress();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		handleBackPress();
	}

	@Override
	protected int getLayoutRes() {
		return LayoutIds.dialog_fragment_image;
	}

	@Override
	public String getTrackingName() {
		return "Image";
	}
}
