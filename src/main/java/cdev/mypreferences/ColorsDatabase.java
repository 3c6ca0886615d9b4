/*
 * Stores color profiles in an SQLite table where each row holds an auto-assigned id and exactly
 * ten integer color slots. The constructor opens the writable database at once. On first use this
 * creates the table and then calls the subclass's initialize hook. Later calls insert, delete and
 * read rows through that same handle or through a readable one. Reads rebuild each row as a
 * ColorProfile holding ten colors.
 */
package cdev.mypreferences;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class ColorsDatabase extends SQLiteOpenHelper {

    private SQLiteDatabase db = null;

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "ColorsDatabase.db";

    public ColorsDatabase( Context context ) {
        super( context, DATABASE_NAME, null, DATABASE_VERSION );
        db = getWritableDatabase();
    }

    @Override
    public void onCreate( SQLiteDatabase db ) {
        db.execSQL("CREATE TABLE profiles (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "color_0 INTEGER, " +
                "color_1 INTEGER, " +
                "color_2 INTEGER, " +
                "color_3 INTEGER, " +
                "color_4 INTEGER, " +
                "color_5 INTEGER, " +
                "color_6 INTEGER, " +
                "color_7 INTEGER, " +
                "color_8 INTEGER, " +
                "color_9 INTEGER)");
        // The constructor's getWritableDatabase call reaches here before its own assignment to the
        // field runs. Setting the field now lets initialize write through newProfile.
        this.db = db;

        initialize();
    }

    @Override
    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
        // Any version change discards every saved profile and rebuilds an empty table.
        db.execSQL("DROP TABLE IF EXISTS profiles");
        onCreate( db );
    }

    public abstract void initialize();

    public int newProfile( int[] colors  ) {
        ContentValues d = new ContentValues();
        // Only the first ten entries are stored, and the loop below sets the slots the array does
        // not reach to 0. An array of 3 colors fills color_0 to color_2 from it and sets color_3
        // to color_9 to 0.
        for( int i=0; i<colors.length && i<=9; i++ ) {
            d.put("color_"+i, colors[i]);
        }
        for( int i=colors.length; i<10; i++ ) {
                d.put("color_"+i, 0);
        }
        db.insert("profiles", null, d);

        // With AUTOINCREMENT a new row's id exceeds every earlier one, so the largest id belongs
        // to the row just inserted.
        Cursor res = db.rawQuery("SELECT MAX(id) FROM profiles", null);
        res.moveToFirst();
        int id = res.getInt(0);
        res.close();

        return id;
    }

    public void delete( int id ) {
        // An id with no matching row deletes nothing.
        db.delete( "profiles", "id="+id, null );
    }

    public List<ColorProfile> getAllProfiles() {
        SQLiteDatabase db = this.getReadableDatabase();

        List<ColorProfile> cl = new ArrayList<ColorProfile>();

        Cursor res = db.rawQuery( "SELECT * FROM profiles", null );

        // An empty table skips the loop and returns an empty list.
        if (res.moveToFirst()){
            while(res.isAfterLast() == false){
                int id = res.getInt( res.getColumnIndex("id") );

                int[] colors = new int[10];
                for( int i=0; i<10; i++ ) {
                    colors[i] = res.getInt(res.getColumnIndex("color_"+i) );
                }
                cl.add( new ColorProfile(id, colors) );
                res.moveToNext();
            }
        }
        res.close();
        return cl;
    }

    public ColorProfile getColorProfile( int id ) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery( "SELECT * FROM profiles WHERE id = ?", new String[]{ ""+id } );

        if (res.moveToFirst()){
            int[] colors = new int[10];
            for( int i=0; i<10; i++ ) {
                colors[i] = res.getInt(res.getColumnIndex("color_"+i) );
            }
            res.close();
            return new ColorProfile( id, colors );
        }
        res.close();
        // Null signals that no row has this id.
        return null;
    }

    public class ColorProfile {
        public int id;
        public int[] colors;

        /**
         * Slots beyond the given array's length stay 0, so every profile holds ten colors.
         */
        public ColorProfile( int id, int[] colors ) {
            this.id = id;
            this.colors = new int[10];
            for( int i=0; i<10; i++ ) {
                this.colors[i] = 0;
            }
            for( int i=0; i<colors.length; i++ ) {
                this.colors[i] = colors[i];
            }
        }
    }
}
