/*
 * Adapts a cursor of phrase types to an expandable list whose children are the phrases of each
 * type. Each child cursor comes from fetchAlleTasbihPhrasesByType, called with the group row's
 * phrase_type value and the bEnglish flag, and is moved to its first row.
 */
package com.telrilin.etasbih;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorTreeAdapter;

/**
 * Expandable List View for Phrases
 *
 */

public class eTasbihExpandablePhrases extends SimpleCursorTreeAdapter {
    private static Context mContext;
    private static eTasbihDbAdapter mDbHelper;
    private boolean bEnglish = false;

    public eTasbihExpandablePhrases(Cursor groupCursor, Context context, int groupLayout, int childLayout,
                                    String[] groupFrom, int[] groupTo, String[] childrenFrom,
                                    int[] childrenTo, eTasbihDbAdapter mOpenHelper, boolean bEng) {
        super(context, getCursor(mOpenHelper, groupCursor, context), groupLayout, groupFrom, groupTo, childLayout, childrenFrom, childrenTo);
        mDbHelper = mOpenHelper;
        bEnglish = bEng;
    }


    /**
     * Runs inside the super(...) argument list, storing the helper and context in static fields
     * before the superclass constructor; all instances share them, and the latest construction
     * wins.
     */
    public static Cursor getCursor(eTasbihDbAdapter mOpenHelper, Cursor grpCursor, Context aContext) {
        mDbHelper = mOpenHelper;
        mContext = aContext;
        return grpCursor;
    }


    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        int group_id = groupCursor.getInt(groupCursor.getColumnIndex("phrase_type"));

        Cursor cursor = mDbHelper.fetchAlleTasbihPhrasesByType (group_id, bEnglish);

        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }



}
