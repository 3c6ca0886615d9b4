/*
 * Wraps a SeekBar in a preference row that shows the current integer value with unit prefixes and
 * suffixes, and optional left and right info labels. Range, units, labels and snap interval come
 * from XML attributes in a custom namespace when the object is constructed. One SeekBar is created
 * up front, and every onBindView moves it into the new row's container before updating its
 * progress and status. Progress is stored offset by min, so a user move is converted, clamped or
 * snapped, offered to the change listener, and then persisted as an int.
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

public class MySeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

    //namespace
    private static final String ANDROIDNS="http://schemas.android.com/apk/res/android";
    /**
     * Namespace under which the custom attributes (min, max, units, info labels, interval) are
     * read from the XML.
     */
    private static final String APPLICATIONNS="http://schemas.android.com/cdev";

    //attributes
    private final String TAG=getClass().getName();
    /**
     * Default used when the XML default value cannot be read as an int.
     */
    private static final int DEFAULT_VALUE=50;
    private float g_dp = 0;
    
    private int g_max=100;
    private int g_min=0;
    /**
     * Current value in min..max; it is what gets persisted and shown.
     */
    private int g_current;
    /**
     * Snap step for user moves; 1 means no snapping.
     */
    private int g_interval = 1;
    private String g_units_left = "";
    private String g_units_right ="";
    private String g_info_left = "";
    private String g_info_right ="";


    //views
    private SeekBar g_seekbar;
	private TextView g_status;
	private LinearLayout g_info_cont;
	private TextView g_left;
	private TextView g_right;
    
    
    public MySeekBarPreference(Context context, AttributeSet attrs) {
        super(context,attrs); 
        init(context, attrs);
    }
    
    public MySeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);    
        init(context, attrs);
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MySeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs){
    	// SCALING FACTOR
    	g_dp = context.getResources().getDisplayMetrics().density;
    	
    	// NEW SEEKBAR
    	set_values_from_xml(attrs);
        // Built after the XML values are read because its max is the range size: min 10 and max 60
        // give progress 0..50.
        g_seekbar=new SeekBar(context,attrs);
        g_seekbar.setMax(g_max-g_min);
        g_seekbar.setOnSeekBarChangeListener(this);
    	g_seekbar.setProgressDrawable(context.getResources().getDrawable(R.drawable.seekbar_alt));
    	g_seekbar.setThumb(context.getResources().getDrawable(R.drawable.seekbar_thumb));
        g_seekbar.setBackground(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	// Lollipop and newer can split the track around the thumb; turning that off draws one
        	// continuous track.
        	g_seekbar.setSplitTrack(false);
        }
    	// 10dp of side padding keeps the thumb inside the row at both ends.
    	g_seekbar.setPadding((int)(10*g_dp), 0, (int)(10*g_dp), 0);
    	
		// VIEW
    	setLayoutResource(R.layout.preference_seekbar);
    }

    private void set_values_from_xml(AttributeSet attrs) {
        g_min = attrs.getAttributeIntValue(APPLICATIONNS,"min", 0);
        g_max = attrs.getAttributeIntValue(APPLICATIONNS,"max", 100);
        g_units_left = get_attribute_string_value(attrs,APPLICATIONNS,"unitsLeft","");
        g_units_right = get_attribute_string_value(attrs,APPLICATIONNS,"unitsRight","");
        g_info_left = get_attribute_string_value(attrs,APPLICATIONNS,"infoLeft","");
        g_info_right = get_attribute_string_value(attrs,APPLICATIONNS,"infoRight","");
        // A missing interval keeps the default of 1; a value that does not parse is logged and
        // also leaves 1.
        try {
			String s =attrs.getAttributeValue(APPLICATIONNS,"interval");
			if (s != null)
				g_interval = Integer.parseInt(s);
        } catch(Exception e) {
            Log.e(TAG, "Invalid interval value",e);
        }
	}
    
    /**
     * A resource reference is resolved to its string first; otherwise the literal attribute value
     * is used, or the default when the attribute is absent.
     */
    private String get_attribute_string_value(AttributeSet attrs, String namespace, String name, String defaultValue){
    	int id = attrs.getAttributeResourceValue(namespace, name, 0);
    	if (id != 0)
    		return getContext().getResources().getString(id);
    	else 
    		return attrs.getAttributeValue(namespace,name) != null ? attrs.getAttributeValue(namespace,name) : defaultValue;
    }
    
    @Override 
    protected View onCreateView(ViewGroup parent){
        // The layout's root is cast to LinearLayout and stacked vertically so the info row sits
        // under the title.
        View view = super.onCreateView(parent);
        LinearLayout info =  (LinearLayout) view;
        info.setOrientation(LinearLayout.VERTICAL);
        
        // INFO (text status, units, max, min)
        g_status = (TextView) view.findViewById(R.id.status);
        g_info_cont = (LinearLayout) view.findViewById(R.id.left_right_cont);
        g_left = (TextView) view.findViewById(R.id.left_info);
        g_right = (TextView) view.findViewById(R.id.right_info);
        
        // The info row is hidden when both labels are empty.
        if (g_info_left.length() == 0 && g_info_right.length() == 0)
        	g_info_cont.setVisibility(View.GONE);
        
        g_left.setText(g_info_left);
        g_right.setText(g_info_right);
        
        return view;

    }
    
    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        
        try {
            // The same SeekBar is reused on every bind. A View can have only one parent, so it is
            // detached from the previous container before being added here; otherwise addView
            // throws IllegalStateException.
            ViewParent oldContainer = g_seekbar.getParent();
            ViewGroup newContainer = (ViewGroup) view.findViewById(R.id.seekbar_container);
       
            if (oldContainer != newContainer) {
                if (oldContainer != null) {
                    ((ViewGroup)oldContainer).removeView(g_seekbar);
                }
                // Clears whatever the container already holds so it ends up with only the SeekBar.
                newContainer.removeAllViews();
                newContainer.addView(g_seekbar, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT); 
            }
        } catch(Exception ex) {
            Log.e(TAG, "Error binding view: " + ex.toString()); 
        }
        
        // A disabled row also disables the reused SeekBar.
        if (view != null && !view.isEnabled())
        	g_seekbar.setEnabled(false);

        update_view(view);
    }
    
    /**
     * update a SeekBarPreference view with our current state
     */
    protected void update_view(View view) {
    	
        try {
            // Progress is offset by min: current 30 with min 10 gives progress 20.
            g_seekbar.setProgress(g_current-g_min);
        } catch(Exception e) {
            Log.e(TAG, "Error updating SeekBarPreference SeekBar", e);
        }
        
        try {
            g_status.setText(g_units_left+String.valueOf(g_current)+g_units_right);        	
        } catch(Exception e) {
            Log.e(TAG, "Error updating SeekBarPreference Status", e);
        }
       
    }
    
	@Override 
    protected Object onGetDefaultValue(TypedArray ta, int index) {
        // Reads the XML default as an int, falling back to DEFAULT_VALUE.
        return ta.getInt(index, DEFAULT_VALUE);
    }
 
    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if(restoreValue) {
            // The current field is the fallback when nothing has been persisted yet.
            g_current=this.getPersistedInt(g_current);
        } else {
            int temp = 0;
            try {
                // A default that is not an Integer is logged and replaced with 0, which is then
                // persisted like any valid default.
                temp = (Integer)defaultValue;
            } catch(Exception ex) {
                Log.e(TAG, "Invalid default value: " + defaultValue.toString());
            }
            persistInt(temp);
            g_current = temp;
        }
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // Keeps the reused SeekBar's enabled state in step with the preference.
        g_seekbar.setEnabled(enabled);
    }

    @Override
    public void onDependencyChanged(Preference dependency, boolean disableDependent)
    {
        super.onDependencyChanged(dependency, disableDependent);
        
        //Disable movement of seek bar when dependency is false
        if (g_seekbar != null) {
            // A dependency that disables this preference also stops the bar from being dragged.
            g_seekbar.setEnabled(!disableDependent);
        }
    }
    
    
    /**
     * Clamps to min..max, then snaps values between the bounds to the nearest multiple of the
     * interval, kept within min..max. For example, interval 5 turns 13 into 15 and 12 into 10.
     */
    public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
        // Progress is converted back to the preference's range by adding min.
        int newValue = value + g_min;
        
        if(newValue > g_max)
            newValue = g_max;
        else if(newValue < g_min)
            newValue = g_min;
        else if(g_interval != 1 && newValue % g_interval != 0)
            newValue = Math.min(g_max, Math.max(g_min, Math.round(((float)newValue)/g_interval)*g_interval));
        
        // change rejected, revert to the previous value
        if(!callChangeListener(newValue)){ 
            // Resetting the progress moves the thumb back to the stored value, so the bar always
            // shows what is persisted.
            g_seekbar.setProgress(g_current - g_min); 
            return; 
        }

        // change accepted, store it
        g_current = newValue;
        // Every accepted step is persisted, not only the final value.
        persistInt(newValue);
        g_status.setText(g_units_left+String.valueOf(g_current)+g_units_right);
         
    }
    
    
	public void onStartTrackingTouch(SeekBar seek) {}
    /**
     * The preference framework is told to rebind its views once the drag ends, rather than on
     * every step.
     */
    public void onStopTrackingTouch(SeekBar seek) {
    	notifyChanged();
    }
    
   
}
