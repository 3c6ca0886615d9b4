/*
 * Extends a list preference with a status line that shows the label of the selected entry.
 * setValue caches the label and writes it to the status view when one exists. onCreateView and
 * onBindView push the cached text into the status view of each new or rebound layout.
 */
package cdev.mypreferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MyListPreference extends ListPreference {
    TextView mStatusTV = null;
    String mStatusText = "";

    public MyListPreference( Context context, AttributeSet attrs) {
        super( context, attrs );
        init();
    }

    @TargetApi(21)
    public MyListPreference( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        init();
    }

    @TargetApi(21)
    public MyListPreference( Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes ) {
        super( context, attrs, defStyleAttr, defStyleRes );
        init();
    }

    private void init() {

    }

    @Override
    protected void onBindView( View view ) {
        super.onBindView( view );

        // The layout must contain a status TextView. Writing the cached text here covers values
        // set before any view existed.
        mStatusTV = (TextView) view.findViewById( R.id.status );
        mStatusTV.setText( mStatusText );
    }

    @Override
    protected View onCreateView( ViewGroup parent ) {
        View view = super.onCreateView(parent);

        mStatusTV = (TextView) view.findViewById( R.id.status );
        mStatusTV.setText( mStatusText );

        return view;
    }

    public void setStatus( String text ) {
        mStatusText = text;
        if( mStatusTV != null ) {
            mStatusTV.setText( mStatusText );
        }
    }

    @Override
    public void setValue( String value ) {
        super.setValue( value );

        // getEntry gives the label matching the new value, or null when none matches.
        String status = (String)getEntry();

        setStatus( status );
    }

}
