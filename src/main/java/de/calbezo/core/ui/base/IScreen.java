/*
 * Describes a screen constant that can build its fragment, a dialog fragment or a launch intent;
 * the keys name the intent extras for the screen and its origin coordinates.
 */
package de.calbezo.core.ui.base;

import android.content.Intent;

import de.calbezo.core.base.EnumConstant;
import de.calbezo.core.ui.fragment.BaseDialogFragment;
import de.calbezo.core.ui.fragment.ScreenFragment;

public interface IScreen extends EnumConstant {
	public static final String KEY_SCREEN = "screen";
	public static final String KEY_ORIGIN_X = "origin_x";
	public static final String KEY_ORIGIN_Y = "origin_y";

	public ScreenFragment create();

	public Intent toIntent();

	public BaseDialogFragment createDialog();
}
