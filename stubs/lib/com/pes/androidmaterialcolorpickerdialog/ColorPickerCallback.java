// Stand-in for com.pes.materialcolorpicker:library (ColorPickerCallback; no Maven registry serves the library).
package com.pes.androidmaterialcolorpickerdialog;

/** Receives the colour chosen in a ColorPicker. */
public interface ColorPickerCallback {
    void onColorChosen(int color);
}
