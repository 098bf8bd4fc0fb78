/*
 * Binds cursor columns for a SimpleCursorAdapter. Every TextView gets the given typeface, and when
 * eTasbih.mIsLowVersion is set, the name column is shaped with ArabicShaping and reported as
 * bound.
 */
package com.telrilin.etasbih;

import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class eTasbihViewBinder implements SimpleCursorAdapter.ViewBinder {
	private Typeface mFace = null;
	
	public eTasbihViewBinder(Typeface face)
	{
		mFace = face;
	}
	
	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			textView.setTypeface(mFace);
			
			if (eTasbih.mIsLowVersion)
			{
				int iIndex = cursor.getColumnIndex("name");
				// Returning false lets the adapter bind the text itself, keeping the typeface set
				// above.
				if (iIndex == -1) return false;
				
				if (columnIndex == iIndex) {
					// Get the value from the cursor, and shape it
					String arabicSentence = cursor.getString(iIndex);
					textView.setText(ArabicShaping.SHAPER.shape(arabicSentence));
					
					return true;
				}

			}
		}
		
		return false;
	}
}
