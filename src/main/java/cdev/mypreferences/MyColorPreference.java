/*
 * Provides a preference row for picking a color, with a swatch, saturation and value sliders, a
 * hue palette, a hex label and copy and paste buttons. The color is persisted as a string of hue,
 * saturation and value. loadPersistedColor parses that string into three float fields and the
 * packed color. calculateColor turns the fields back into a color, refreshes the widgets once the
 * view exists and persists the string again. Slider and palette callbacks, setColor, both dialogs
 * and paste all update the fields and end in calculateColor.
 */
package cdev.mypreferences;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MyColorPreference extends Preference implements OnMyPaletteChangeListener, OnMySVChangeListener, View.OnClickListener {
    private final String TAG = getClass().getName();

    /**
     * Namespace used to read the showHSV attribute from XML.
     */
    private static final String APPLICATIONNS ="http://schemas.android.com/cdev";

    // persisted as "hue_saturation_value", hue scaled to 0..1
    private static final String DEFAULT_VALUE = "1.0_1.0_1.0";

    /**
     * Stays false until onCreateView has found the widgets. This lets calculateColor persist
     * before any view exists without touching them.
     */
    private boolean mViewCreated = false;

    private Context context = null;

    float mColorHue;
    float mColorSaturation;
    float mColorValue;

    int mColor;
    float mDP;

    String mValue;

    private MyColorCircleView mColorCircle;
    private MySVView mSVViewSaturation;
    private MySVView mSVViewValue;
    private MyPaletteView mPalette;
    private TextView mHex;
    private ImageButton copyButton;
    private ImageButton pasteButton;

    boolean showHSV = true;

    @TargetApi(21)
    public MyColorPreference( Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes ) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init( context, attrs );
    }

    public MyColorPreference( Context context, AttributeSet attrs, int defStyle ){
        super(context, attrs, defStyle);
        init( context,attrs );
    }

    public MyColorPreference( Context context, AttributeSet attrs ) {
        super(context, attrs);
        init( context, attrs );
    }

    private void init( Context context, AttributeSet attrs ) {
        mDP = context.getResources().getDisplayMetrics().density;

        this.context = context;
        setLayoutResource( R.layout.preference_mycolor );

        // Defaults to true when the attribute is absent; false hides the sliders and the palette.
        showHSV = attrs.getAttributeBooleanValue( APPLICATIONNS, "showHSV", true );
    }

    @Override
    protected View onCreateView( ViewGroup parent ) {

        // The layout must contain every id looked up below, and the click handler relies on these
        // widgets being set.
        LinearLayout layout = (LinearLayout) super.onCreateView( parent );

        mColorCircle = (MyColorCircleView) layout.findViewById( R.id.colorcircle );
        mColorCircle.setOnClickListener( this );

        mSVViewSaturation = (MySVView) layout.findViewById( R.id.saturation );
        mSVViewSaturation.setOnMySVChangeListener( this );

        mSVViewValue = (MySVView) layout.findViewById( R.id.value );
        mSVViewValue.setOnMySVChangeListener(this);

        mPalette = (MyPaletteView) layout.findViewById( R.id.palette );
        mPalette.setOnMyPaletteChangeListener(this);

        mHex = (TextView) layout.findViewById( R.id.hex );
        mHex.setClickable( true );
        mHex.setOnClickListener( this );

        copyButton = (ImageButton) layout.findViewById( R.id.copy );
        copyButton.setOnClickListener( this );

        pasteButton = (ImageButton) layout.findViewById( R.id.paste );
        pasteButton.setOnClickListener( this );

        mViewCreated = true;

        if( !showHSV ) {
            mSVViewSaturation.setVisibility( View.GONE );
            mSVViewValue.setVisibility( View.GONE );
            mPalette.setVisibility( View.GONE );
        }

        return layout;
    }

    @Override
    public void onBindView( View view ) {
        super.onBindView( view );

        // Reloads from storage on each bind, so the widgets show the persisted color rather than
        // stale fields.
        loadPersistedColor();
        calculateColor();
    }

    @Override
    protected void onSetInitialValue( boolean restoreValue, Object defaultValue ) {
        if( restoreValue ) {
            mValue = getPersistedString( DEFAULT_VALUE );
        } else {
            String defValue = DEFAULT_VALUE;
            try {
                // A non-string default throws ClassCastException here. It is logged and the
                // built-in default is kept.
                defValue = (String)defaultValue;
            } catch( Exception e ) {
                Log.e(TAG, "Invalid default value: "+defaultValue.toString() );
            }
            mValue = defValue;
            persistString( mValue );
            loadPersistedColor();
        }
    }

    @Override
    protected Object onGetDefaultValue( TypedArray a, int index ) {
        // The XML default arrives as a raw string in the same hue_saturation_value form.
        return a.getString( index );
    }

    @Override
    public void onMyPaletteChange( float hue ) {
        mColorHue = hue;
        calculateColor();
    }

    @Override
    public void onMyPaletteChangeStop() {
        // Each change is already persisted; notifyChanged at the end of the gesture asks for the
        // row to be refreshed.
        notifyChanged();
    }

    @Override
    public void onMySVChange( float v ) {
        // One listener serves both sliders, so both values are read rather than trusting v.
        mColorSaturation = mSVViewSaturation.getValue();
        mColorValue = mSVViewValue.getValue();
        calculateColor();
    }

    @Override
    public void onMySVChangeStop() {
        notifyChanged();
    }

    private void calculateColor() {
        // Hue is stored as 0..1 and scaled to degrees here. Hue 0.5, saturation 1 and value 1 give
        // 180 degrees, which is 0xFF00FFFF, shown as #00FFFF.
        mColor = Color.HSVToColor( new float[]{ mColorHue*360, mColorSaturation, mColorValue } );

        if( mViewCreated ) {
            mColorCircle.setColor( mColor );

            mSVViewSaturation.setValue(mColorSaturation, false);
            // The saturation slider runs from gray at the current value to full saturation of the
            // current hue.
            mSVViewSaturation.setColors(
                Color.HSVToColor( new float[]{ 0, 0, mColorValue }),
                Color.HSVToColor(new float[]{ mColorHue*360, 1, mColorValue }) );

            mSVViewValue.setValue(mColorValue, false);
            // The value slider runs from black to the current hue and saturation at full
            // brightness.
            mSVViewValue.setColors(
                Color.BLACK,
                Color.HSVToColor(new float[]{ mColorHue*360, mColorSaturation, 1 }) );

            mPalette.setHue(mColorHue, false);

            setHexColor();
        }

        mValue = mColorHue +"_"+ mColorSaturation +"_"+ mColorValue;

        // Every recalculation persists, including each step of a drag.
        persistString( mValue );
    }

    private void loadPersistedColor() {
        mValue = getPersistedString( DEFAULT_VALUE );

        float[] hsv = new float[]{ 0, 0, 0 };
        String[] splits = mValue.split( "_" );
        try {
            // A malformed part stops parsing there and leaves it and every later part at 0. For
            // example, "0.5_x" yields hue 0.5, saturation 0 and value 0.
            hsv[0] = Float.parseFloat( splits[0] );
            hsv[1] = Float.parseFloat( splits[1] );
            hsv[2] = Float.parseFloat( splits[2] );
        } catch ( Exception e ) { }

        mColorHue = hsv[0];
        mColorSaturation = hsv[1];
        mColorValue = hsv[2];

        hsv[0] *= 360;

        mColor = Color.HSVToColor( hsv );
    }

    private void setHexColor() {
        if( mHex == null ) { return; }

        mHex.setText( "#"+String.format("%06X", (0xFFFFFF & mColor)) );
    }

    /**
     * The string must be in the hue_saturation_value form, with hue between 0 and 1.
     */
    public void setStringColor( String color ) {
        persistString(color);
        loadPersistedColor();
        calculateColor();
    }

    public String getStringColor() {
        return getPersistedString(DEFAULT_VALUE);
    }

    public void setColor( int color ) {
        mColor = color;

        float[] hsv = new float[3];
        // Alpha is dropped, because calculateColor rebuilds an opaque color. Pure red is therefore
        // stored as "0.0_1.0_1.0".
        Color.colorToHSV( mColor, hsv );

        mColorHue = hsv[0]/360;
        mColorSaturation = hsv[1];
        mColorValue = hsv[2];

        calculateColor();
    }

    public int getColor() {
        // Reads from storage, so the result follows setStringColor and other writes even when the
        // fields differ.
        loadPersistedColor();

        return mColor;
    }

    @Override
    public void onClick( View view ) {
        int id = view.getId();

        if( id == mColorCircle.getId() ) {
            // The anonymous subclass overrides done, so the picked color flows back through
            // setColor and is persisted.
            ColorPickerDialog cp = new ColorPickerDialog( getContext(), mColor ) {
                @Override
                public void done( int color ) {
                    MyColorPreference.this.setColor( color );
                }
            };
            cp.show();
        }

        if( id == mHex.getId() ) {
            HexColorDialog cp = new HexColorDialog( getContext(), mColor ) {
                @Override
                public void done( int color ) {
                    MyColorPreference.this.setColor( color );
                }
            };
            cp.show();
        } else if( id == copyButton.getId() ) {
            String cText = "#"+String.format("%06X", (0xFFFFFF & mColor));
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText( "", cText );
            clipboard.setPrimaryClip( clip );

            MyPreferencesHelper.toast( context, getContext().getResources().getString( R.string.p_mycolorpreference_copy_color_info ) );
        } else if( id == pasteButton.getId() ) {
            try {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                String cText = clipboard.getPrimaryClip().getItemAt( 0 ).getText().toString();

                // A leading '#' is added when missing, so both "3366CC" and "#3366CC" parse.
                cText = cText.charAt( 0 ) != '#' ? "#"+cText : cText;
                int c = Color.parseColor( cText );

                setColor( c );

                MyPreferencesHelper.toast( context, getContext().getResources().getString( R.string.p_mycolorpreference_paste_color_info ) );
            } catch( Exception e ) {
                MyPreferencesHelper.toast(context, getContext().getResources().getString(R.string.p_mycolorpreference_wrong_color_info));
            }
        }
    }

    public void showColorPickerTooltip() {
        // This cast requires the preference's context to be an Activity.
        MyTooltipView.on( (Activity)context, mColorCircle )
                .autoHide(true, 3000)
                .position(MyTooltipView.Position.LEFT)
                .text(  getContext().getResources().getString( R.string.p_mycolorpreference_tap_to_open_info ) )
                .textColor( getContext().getResources().getColor(R.color.colorText) )
                .color( getContext().getResources().getColor(R.color.colorPrimary) )
                .show();
    }
}
