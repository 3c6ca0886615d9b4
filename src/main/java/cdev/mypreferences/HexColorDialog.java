/*
 * Lets the user type a color as six hexadecimal digits on an on-screen keypad and previews it once
 * all six are present. The entry starts as the RGB part of the initial color, and digit keys
 * append to it. The back key deletes one digit, or clears all of them on a long press. Done passes
 * the color to the done hook only when six digits are present; subclasses override done to receive
 * the result.
 */
package cdev.mypreferences;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HexColorDialog extends Dialog implements View.OnClickListener, View.OnLongClickListener {
    Context mContext = null;

    String mHexString = "";

    /**
     * Holds the color handed to done. It is the initial color until six typed digits are parsed,
     * then the opaque parsed color.
     */
    int mColor = 0xFFFFFF;
    TextView mHexView = null;
    LinearLayout mPreviewView = null;

    public HexColorDialog( Context context, int initialColor ) {
        super( context );
        mContext = context;
        mColor = initialColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_hex);

        // Alpha is masked off, so an initial 0xFF3366CC shows as 3366CC.
        mHexString = String.format("%06X", (0xFFFFFF & mColor));

        mPreviewView = (LinearLayout)findViewById( R.id.preview );
        mPreviewView.setBackgroundColor( mColor );

        mHexView = (TextView) findViewById( R.id.hex );
        mHexView.setText( mHexString );

        TextView b = (TextView)findViewById( R.id.cancel );
        b.setOnClickListener(this);

        b = (TextView)findViewById( R.id.done );
        b.setOnClickListener(this);

        LinearLayout bl = (LinearLayout)findViewById( R.id.back );
        bl.setOnClickListener(this);
        bl.setOnLongClickListener( this );

        registerButtonsListener( R.id.add_0 );
        registerButtonsListener( R.id.add_1 );
        registerButtonsListener( R.id.add_2 );
        registerButtonsListener( R.id.add_3 );
        registerButtonsListener( R.id.add_4 );
        registerButtonsListener( R.id.add_5 );
        registerButtonsListener( R.id.add_6 );
        registerButtonsListener( R.id.add_7 );
        registerButtonsListener( R.id.add_8 );
        registerButtonsListener( R.id.add_9 );

        registerButtonsListener( R.id.add_a );
        registerButtonsListener( R.id.add_b );
        registerButtonsListener( R.id.add_c );
        registerButtonsListener( R.id.add_d );
        registerButtonsListener( R.id.add_e );
        registerButtonsListener( R.id.add_f );
    }

    private void registerButtonsListener( int id ) {
        TextView tv = (TextView)findViewById( id );
        tv.setOnClickListener(this);
    }

    private void addChar( String s ) {
        // at most six hex digits
        if( mHexString == null || mHexString.length() > 5 ) { return; }

        // Keys only supply 0 to 9 and A to F, so the string stays valid hex.
        mHexString += s;

        hexChanged();
    }

    private void hexChanged() {
        mHexView.setText( mHexString );
        if( mHexString.length() == 6 ) {
            try {
                // A six-digit string parses with full alpha, so 3366CC becomes 0xFF3366CC.
                mColor = Color.parseColor("#" + mHexString);
                mPreviewView.setBackgroundColor(mColor);
            } catch (Exception e) {

            }
        } else {
            // Incomplete input shows the neutral color and then the ColorPreviewBackground
            // drawable. Meanwhile mColor keeps its last complete value.
            mPreviewView.setBackgroundColor( mContext.getResources().getColor(R.color.colorNeutral) );
            mPreviewView.setBackground( new ColorPreviewBackground(getContext()) );
        }
    }

    /**
     * Empty hook that receives the chosen color; subclasses override it to get the result.
     */
    public void done( int color ) {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if( id == R.id.cancel ) {
            dismiss();
        }
        if( id == R.id.done ) {
            // With an incomplete entry, Done closes the dialog without reporting a color. If the
            // starting digits were never edited, the initial color is reported with its original
            // alpha.
            if( mHexString.length() == 6 ) {
                done(mColor);
            }
            dismiss();
        }
        if( id == R.id.back ) {
            if ( mHexString != null && mHexString.length() > 0 ) {
                mHexString = mHexString.substring(0, mHexString.length() - 1);
                hexChanged();
            }
        }

        if( id == R.id.add_0) { addChar("0"); }
        if( id == R.id.add_1) { addChar("1"); }
        if( id == R.id.add_2) { addChar("2"); }
        if( id == R.id.add_3) { addChar("3"); }
        if( id == R.id.add_4) { addChar("4"); }
        if( id == R.id.add_5) { addChar("5"); }
        if( id == R.id.add_6) { addChar("6"); }
        if( id == R.id.add_7) { addChar("7"); }
        if( id == R.id.add_8) { addChar("8"); }
        if( id == R.id.add_9) { addChar("9"); }

        if( id == R.id.add_a) { addChar("A"); }
        if( id == R.id.add_b) { addChar("B"); }
        if( id == R.id.add_c) { addChar("C"); }
        if( id == R.id.add_d) { addChar("D"); }
        if( id == R.id.add_e) { addChar("E"); }
        if( id == R.id.add_f) { addChar("F"); }
    }

    @Override
    public boolean onLongClick(View view) {
        mHexString = "";
        hexChanged();
        // Returning false leaves the long press unconsumed, so a click may also follow. With the
        // string already empty, the back handler then does nothing.
        return false;
    }
}
