package cdev.mypreferences;

/**
 * Called by MyPaletteView while the hue thumb is dragged and when the drag ends.
 */
public interface OnMyPaletteChangeListener {
	void onMyPaletteChange(float hue);

	void onMyPaletteChangeStop();
}
