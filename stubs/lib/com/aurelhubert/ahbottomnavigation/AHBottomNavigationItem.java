// Stand-in for com.aurelhubert:ahbottomnavigation (AHBottomNavigationItem; no Maven registry serves the library).
package com.aurelhubert.ahbottomnavigation;

/** One tab of the bar: title, icon and colour resources. */
public class AHBottomNavigationItem {
    final int titleRes;
    final int drawableRes;
    final int colorRes;

    public AHBottomNavigationItem(int titleRes, int drawableRes, int colorRes) {
        this.titleRes = titleRes;
        this.drawableRes = drawableRes;
        this.colorRes = colorRes;
    }
}
