/*
 * Lets the user pick one value from a fixed list of integers by sliding a seek bar, whose position
 * indexes parallel arrays of display names and stored values given by XML attributes. Construction
 * reads the attributes, turns the persisted or default value into a position and builds one
 * SeekBar that is reused for every binding. onCreateView finds the status and info text views, and
 * onBindView moves the seek bar into the layout's container and refreshes it. Moving the bar asks
 * the change listener, then persists the new value and updates the status text; releasing the bar
 * calls notifyChanged.
 */
package cdev.mypreferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class MyStepSeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

	private final String TAG = getClass().getName();
	
	private static final String ANDROIDNS = "http://schemas.android.com/apk/res/android";
    /**
     * Namespace for the custom attributes (entryNames, entryValues, units and info labels); only
     * defaultValue is read from the Android namespace above.
     */
    private static final String APPLICATIONNS = "http://schemas.android.com/cdev";
    private SeekBar mSeekbar;
    private TextView mStatusView;
    private int mMax;
    private int mDefaultValue;
    private int mCurrentValue;
    /**
     * Index into mEntryNames and mEntryValues that is also the seek bar progress; mCurrentValue is
     * always set to the entry value at this index.
     */
    private int mCurrentPosition;
    /**
     * Screen density, used to turn the 10dp side padding into pixels.
     */
    private float mDP = 0;
    
    private String mUnitsLeft="";
    private String mUnitsRight="";
    private String mInfoLeft="";
    private String mInfoRight="";
    private LinearLayout mInfoCont;
    private TextView mInfoLeftView;
    private TextView mInfoRightView;
    
    /**
     * Parallel arrays: the name at index i is shown when the value at index i is selected, so
     * entryValues needs at least as many items as entryNames.
     */
    String[] mEntryNames;
    int[] mEntryValues;

    public MyStepSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public MyStepSeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }
    
    @TargetApi(21)
	public MyStepSeekBarPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        init(context, attrs);
    }
    
	/**
	 * loadValuesFromAttrs must run before the seek bar is built, because setMax and setProgress
	 * read the mMax and mCurrentPosition it computes.
	 */
	private void init(Context context, AttributeSet attrs) {
        mDP = context.getResources().getDisplayMetrics().density;
        
        loadValuesFromAttrs(attrs);
        
        mSeekbar = new SeekBar(context, attrs);
        mSeekbar.setMax(mMax);
        mSeekbar.setProgress(mCurrentPosition);
        
        mSeekbar.setOnSeekBarChangeListener(this);

        mSeekbar.setProgressDrawable(context.getResources().getDrawable(R.drawable.seekbar_alt));

        mSeekbar.setThumb(context.getResources().getDrawable(R.drawable.seekbar_thumb));

        mSeekbar.setBackground(null);
        if (Build.VERSION.SDK_INT >= 21) {
        	mSeekbar.setSplitTrack(false);
        }
        
        // With a density of 2.0 this gives 20 pixels of padding on each side.
        mSeekbar.setPadding((int)(10*mDP), 0, (int)(10*mDP), 0);
        
        setLayoutResource(R.layout.preference_seekbar);
    }
	
	private void loadValuesFromAttrs(AttributeSet attrs) {
		// Both array attributes are required, since their resource ids are read with no fallback.
		int entryNames=attrs.getAttributeResourceValue(APPLICATIONNS, "entryNames", 0);
    	mEntryNames=getContext().getResources().getStringArray(entryNames);
    	
    	int entryValues=attrs.getAttributeResourceValue(APPLICATIONNS, "entryValues", 0);
    	mEntryValues=getContext().getResources().getIntArray(entryValues);
    	
    	// Five entry names give a maximum of 4, so progress runs over positions 0 to 4.
    	mMax=mEntryNames.length-1;
    	
        mUnitsLeft=getAttrStringValue(attrs, APPLICATIONNS, "unitsLeft", "");
        mUnitsRight=getAttrStringValue(attrs, APPLICATIONNS, "unitsRight", "");
        mInfoLeft=getAttrStringValue(attrs, APPLICATIONNS, "infoLeft", "");
        mInfoRight=getAttrStringValue(attrs, APPLICATIONNS, "infoRight", "");
        
        // defaultValue is read as a raw string and parsed, so a non-integer string throws
        // NumberFormatException during construction.
        mDefaultValue=Integer.parseInt(getAttrStringValue(attrs, ANDROIDNS, "defaultValue", "0"));
        
        mCurrentPosition=valueToPosition(mDefaultValue);
        // A persisted value replaces the default; a value that is not in entryValues falls back to
        // position 0.
        if (isPersistent())
        	mCurrentPosition=valueToPosition(getPersistedInt(mDefaultValue));
        
        mCurrentValue=mEntryValues[mCurrentPosition];
	}
	
	private String getAttrStringValue(AttributeSet attrs, String namespace, String attr, String defaultValue) {
		String ret=attrs.getAttributeValue(namespace, attr);
		if (ret==null)
			ret=defaultValue;
		return ret;
	}
	
	/**
	 * Linear search that returns the first matching index, so with duplicate values the earlier
	 * entry wins, and an unknown value yields 0.
	 */
	protected int valueToPosition(int value) {
		for (int i=0; i<mEntryValues.length; i++)
			if (value==mEntryValues[i])
				return i;
		
		return 0;
	}


    @Override
    protected View onCreateView(ViewGroup parent) {
    	View seekbarView=super.onCreateView(parent);
    	
        // The layout root is cast to LinearLayout and set vertical so the status, seek bar and
        // info row stack.
        LinearLayout layout = (LinearLayout)seekbarView;
        layout.setOrientation(LinearLayout.VERTICAL);
        
        mStatusView = (TextView)seekbarView.findViewById(R.id.status);
        
        mInfoCont = (LinearLayout)seekbarView.findViewById(R.id.left_right_cont);
        mInfoLeftView = (TextView)seekbarView.findViewById(R.id.left_info);
        mInfoRightView = (TextView)seekbarView.findViewById(R.id.right_info);
        
        // The info row is hidden only when both labels are empty.
        if (mInfoLeft.length()==0 && mInfoRight.length()==0)
            mInfoCont.setVisibility(View.GONE);
        
        mInfoLeftView.setText(mInfoLeft);
        mInfoRightView.setText(mInfoRight);
        
        return seekbarView;
    }
    
    @Override
	public void onBindView(View view) {
    	super.onBindView(view);

        try {
	        // The same SeekBar is reused across bindings and a view can have only one parent, so
	        // it is detached from its old container before being added to the new one.
	        ViewParent oldContainer = mSeekbar.getParent();
	        
	        ViewGroup newContainer = (ViewGroup)view.findViewById(R.id.seekbar_container);
	
	        if (oldContainer != newContainer) {
	            if (oldContainer != null) {
	                ((ViewGroup)oldContainer).removeView(mSeekbar);
	            }
	            // Clears the container so the seek bar is its only child.
	            newContainer.removeAllViews();
	            newContainer.addView(mSeekbar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        }
        }
        catch (Exception ex) {
        	Log.e(TAG, "Error binding view: " + ex.toString());
        }

        // This only disables; the bar is enabled again through setEnabled or onDependencyChanged.
        if (view!=null && !view.isEnabled())
            mSeekbar.setEnabled(false);
        
        updateView(view);
    }

    protected void updateView(View view) {

        try {
            mSeekbar.setProgress(mCurrentPosition);
        } catch (Exception e) {
        	Log.e(TAG, "Error updating SeekBarPreference SeekBar", e);
        }
        
        try {
            // Status text is left units, entry name and right units joined, e.g. "x", "2" and ""
            // give "x2".
            mStatusView.setText(mUnitsLeft+mEntryNames[mCurrentPosition]+mUnitsRight);
        } catch (Exception e) {
        	Log.e(TAG, "Error updating SeekBarPreference Status", e);
        }

    }
    
    @Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
    	// Reads the XML default as an integer, falling back to mDefaultValue.
    	return a.getInt(index, mDefaultValue);
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		// On restore the persisted value is used; otherwise the supplied default is persisted, and
		// a non-Integer default leaves mDefaultValue in place.
		if (restore)
			mCurrentValue=getPersistedInt(mDefaultValue);
		else {
			int temp=mDefaultValue;
			
			try {
				temp=(Integer)defaultValue;
			} catch (Exception ex) {
				Log.e(TAG, "Invalid default value: "+defaultValue.toString());
			}
			
			persistInt(temp);
			mCurrentValue=temp;
		}
		
		// Recomputes the position so the next updateView shows the restored value.
		mCurrentPosition=valueToPosition(mCurrentValue);
	}

	@Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mSeekbar.setEnabled(enabled);
    }

    @Override
    public void onDependencyChanged(Preference dependency, boolean disableDependent) {
        super.onDependencyChanged(dependency, disableDependent);

        // Disable movement of seek bar while the dependency disables this preference
        if (mSeekbar!=null)
            mSeekbar.setEnabled(!disableDependent);
    }
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Clamps progress into 0..mMax before it indexes the entry arrays.
		if (progress>mMax)
			progress=mMax;
		else if (progress<0)
			progress=0;
		
		// The listener receives the entry value at the clamped position, the value that is persisted.
		if (!callChangeListener(mEntryValues[progress])) {
            // Change rejected by the listener, restore the previous position.
            mSeekbar.setProgress(mCurrentPosition);
            return;
        }
		
		// Only an accepted change moves the stored position and value.
		mCurrentPosition=progress;
		mCurrentValue=mEntryValues[mCurrentPosition];
		// The value is persisted on every progress step, not only when the drag ends.
		persistInt(mCurrentValue);
		
        mStatusView.setText(mUnitsLeft+mEntryNames[mCurrentPosition]+mUnitsRight);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Notifies once per drag, after the thumb is released, so listeners of the hierarchy
		// rebind this preference.
		notifyChanged();
	}
}
