/*
 * Adapts a cursor of groups to an expandable list whose children are each group's phrases.
 * getChildrenCursor reads the group row's _id and asks the database helper for that group's
 * phrases, chosen by bEnglish, moved to the first row.
 */
package com.telrilin.etasbih;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorTreeAdapter;

/**
 * Expandable List View
 *
 */

public class eTasbihExpandable extends SimpleCursorTreeAdapter
{
    private Activity mActivity;
    private boolean bEnglish = false;

    /**
     * Static, so all instances share it and each construction replaces it.
     */
    private static eTasbihDbAdapter mDbHelper;

    public eTasbihExpandable(Cursor groupCursor, Context context, int groupLayout, int childLayout,
                             String[] groupFrom, int[] groupTo, String[] childrenFrom,
                             int[] childrenTo, eTasbihDbAdapter mOpenHelper,
                             boolean bEng)
    {
        super(context, getCursor(mOpenHelper, groupCursor), groupLayout, groupFrom, groupTo, childLayout, childrenFrom, childrenTo);
        mDbHelper = mOpenHelper;
        bEnglish = bEng;
    }


    /**
     * Called inside the super(...) argument list so the helper is stored before the superclass
     * constructor runs, which no instance assignment can precede; it returns the group cursor
     * unchanged.
     */
    public static Cursor getCursor(eTasbihDbAdapter mOpenHelper, Cursor grpCursor)
    {
        mDbHelper = mOpenHelper;
        return grpCursor;
    }


    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor)
    {
        long group_id = groupCursor.getLong(groupCursor.getColumnIndex("_id"));

        Cursor cursor = mDbHelper.fetchAlleTasbihGroupPhrases (group_id, bEnglish);

        if (cursor != null)
        {
            cursor.moveToFirst();
        }
        return cursor;
    }
}
