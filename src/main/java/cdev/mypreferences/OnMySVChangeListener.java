package cdev.mypreferences;

/**
 * Called by MySVView while its thumb is dragged and when the finger lifts.
 */
public interface OnMySVChangeListener {
	void onMySVChange(float value);

	void onMySVChangeStop();
}
