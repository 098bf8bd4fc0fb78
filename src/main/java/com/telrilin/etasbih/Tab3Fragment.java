/*
 * Shows the counting history in three themed lists, with header totals above them: per-phrase
 * sessions, a daily per-phrase list and group sessions. onCreateView builds the views and two
 * confirmation dialogs and wires the click handlers, then calls refreshListView. That method
 * queries the database helper from getHelper and rebuilds each list's SimpleCursorAdapter. The
 * activity's getIsPhrase and getShowNormal flags decide, through showNormal and showPhrases, which
 * list is visible. Tapping a row starts a counter in the activity, and long-pressing opens a
 * context menu that can open the row, show its statistics or delete it; a delete stores the row id
 * in mHistoryId before the confirmation dialog acts on it.
 */
package com.telrilin.etasbih;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Every activity call casts getActivity() to eTasbih, so this fragment must be hosted by that
 * activity. getHelper and getEnglishPhrase come from eTasbihFragment.
 */
public class Tab3Fragment extends eTasbihFragment {
	/**
	 * Both displayListView and displayListViewDaily assign this field, so after refreshListView it
	 * refers to the daily list's adapter. Each ListView still keeps its own adapter.
	 */
	private SimpleCursorAdapter dataAdapter;
	private SimpleCursorAdapter dataAdapterGroup;
	/**
	 * Row id that the delete dialog acts on. onContextItemSelected sets it just before showing
	 * delAlert, and the reset dialog also passes it to restartTasbih.
	 */
	private long mHistoryId;
	private long mGroupId;
	/**
	 * Delete confirmation, built once per onCreateView and reused for every delete from the
	 * context menu.
	 */
	private AlertDialog.Builder delAlert;
	private View headerTotal;
	private View headerGroup;
	private View headerPhrase;
	/**
	 * Reset confirmation. Its yes button restarts using mHistoryId, mTasbihName and mGroupId as
	 * they stand when the user confirms.
	 */
	private AlertDialog.Builder builder;
	private String mTasbihName = null;
	/**
	 * Theme name and dark-mode flag are cached in onCreateView, and every display method picks its
	 * row layout from them.
	 */
	private String bTheme = null;
	private boolean bDarkMode = true;
	private SimpleDateFormat sdf;
	private String oldDate;
	private View mainView;
	private ListView listView;
	private ListView listViewDaily;
	private ListView listViewGroup;
	/**
	 * Per-position caches, one per list, of whether a row starts a new date section. Each is sized
	 * to its cursor's row count and recreated on every refresh, so positions from an older query
	 * are never reused. Entries are filled the first time the date cell at that position is bound.
	 */
	private int [] mCellStates;
	private int [] mCellStatesDaily;
	private int [] mCellStatesGroup;

	/**
	 * STATE_UNKNOWN has to be 0, because a new int array starts zeroed and every cache entry must
	 * begin as unknown. SECTIONED shows the date label; REGULAR hides it.
	 */
	private static final int STATE_UNKNOWN = 0;
	private static final int STATE_SECTIONED_CELL = 1;
	private static final int STATE_REGULAR_CELL = 2;
	/**
	 * Font applied to every name cell by the three view binders.
	 */
	private Typeface mFace = null;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Theme and dark mode are read only here. A later change in the activity therefore reaches
		// the row layouts only when this view is created again.
		bTheme = ((eTasbih)getActivity()).getCurrentTheme();
		bDarkMode = ((eTasbih)getActivity()).getDarkMode();
		
		if(bTheme.equalsIgnoreCase("BLUE_THEME")){
		}
		else if(bTheme.equalsIgnoreCase("GREEN_THEME")){
		}
		else if(bTheme.equalsIgnoreCase("WOOD_THEME")){
		}
		else if(bTheme.equalsIgnoreCase("PINK_THEME")){
		}
		else{
		}
		// The naskh font is loaded from the app assets each time the view is created.
		mFace = Typeface.createFromAsset(getActivity().getAssets(), "font/droidnaskh.ttf");

		mainView = inflater.inflate(R.layout.etasbih_all_history_layout, container, false);
		// Both dialogs are built on the inflater's context, so they exist before any row can be
		// long-pressed.
		delAlert = new AlertDialog.Builder(inflater.getContext());
		sdf = new SimpleDateFormat("dd.MM.yyyy");

		delAlert.setTitle(R.string.app_name);
		delAlert.setMessage(R.string.delete_confirm);
		delAlert.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					// The mode is read when the user confirms, not when the row was long-pressed.
					// mHistoryId is then deleted from the matching table: normal phrase history,
					// daily phrase history or group history.
					public void onClick(DialogInterface dialog, int id) {
						boolean bIsPhrase = ((eTasbih)getActivity()).getIsPhrase();
						boolean bShowNormal = ((eTasbih)getActivity()).getShowNormal();
						((eTasbih)getActivity()).clearLasts();
						if(bIsPhrase){
							if(bShowNormal){
								// If the deleted row is the session the activity is running, the
								// running counter is cleared too. An active id of 0 means no
								// session, and the latId != 0 test keeps 0 from ever matching.
								getHelper().deleteTasbihHistory(mHistoryId);
								long latId = ((eTasbih)getActivity()).getActiveHistoryId();
								if(latId != 0 &&
										latId == mHistoryId){

									((eTasbih)getActivity()).clearTasbih();
								}
							}
							else{
								// For daily rows only the daily record is removed; there is no
								// active-session check.
								getHelper().deleteTasbihHistoryDaily(mHistoryId);
							}
						}
						else{
							// Group deletes mirror the normal phrase case, using the active group
							// history id and clearTasbihGroup.
							getHelper().deleteTasbihGroupHistory(mHistoryId);
							long latId = ((eTasbih)getActivity()).getActiveGroupHistoryId();
							if(latId != 0 &&
									latId == mHistoryId){

								((eTasbih)getActivity()).clearTasbihGroup();
							}
						}
						// refresh the lists
						refreshListView();
					}
				});
		delAlert.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// delete was cancelled - do nothing
					}
				});

		builder = new AlertDialog.Builder(inflater.getContext());
		builder.setTitle(R.string.app_name)
		.setMessage(R.string.reset_confirm)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			// clearLasts runs before the restart, the same order every start path in this class
			// uses.
			public void onClick(DialogInterface dialog, int id) {
				((eTasbih)getActivity()).clearLasts();
				((eTasbih)getActivity()).restartTasbih(mHistoryId, mTasbihName, mGroupId);
			}
		})
		.setNegativeButton(R.string.no, null);


		// The lists and headers are looked up once here. showPhrases, showNormal and
		// refreshListView return early while these fields are still null.
		listView = (ListView) mainView.findViewById(R.id.list_phrase);
		headerTotal = mainView.findViewById(R.id.header_layout_all);
		headerGroup = mainView.findViewById(R.id.header_layout_group);
		headerPhrase = mainView.findViewById(R.id.header_layout_phrase);
		listViewDaily = (ListView) mainView.findViewById(R.id.list_phrase_daily);

		listView.setDividerHeight(1);
		listViewDaily.setDividerHeight(1);

		// getItemAtPosition returns the adapter's own cursor, already moved to the tapped row, so
		// it is read without closing it.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> listView, View view,
					int position, long id) {
				Cursor cursor = (Cursor) listView.getItemAtPosition(position);

				int historyId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
				int phraseId = cursor.getInt(cursor.getColumnIndexOrThrow("phrase_id"));

				String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
				int count = cursor.getInt(cursor.getColumnIndexOrThrow("tasbih_count"));
				int step = cursor.getInt(cursor.getColumnIndexOrThrow("step_by"));
				long elapsed = cursor.getLong(cursor.getColumnIndexOrThrow("elapsed"));
				// Only this normal-list path passes the row's stored target. The daily and
				// context-menu paths pass 0.
				int target = cursor.getInt(cursor.getColumnIndexOrThrow("target"));

				((eTasbih)getActivity()).clearLasts();
				((eTasbih)getActivity()).startTasbih(phraseId, historyId, name, count, elapsed, getHelper().getPhraseRecord(phraseId), false, step, target);
			}
		});

		listViewDaily.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> listView, View view,
					int position, long id) {
				// Daily rows only link to a history row through history_id, so the full row is
				// fetched separately.
				Cursor tmpCursor = (Cursor) listView.getItemAtPosition(position);

				int historyId = tmpCursor.getInt(tmpCursor.getColumnIndexOrThrow("history_id"));
				Cursor cursor = getHelper().fetchTasbihHistoryById(historyId, getEnglishPhrase());
				int phraseId = cursor.getInt(cursor.getColumnIndexOrThrow("phrase_id"));

				String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
				int count = cursor.getInt(cursor.getColumnIndexOrThrow("tasbih_count"));
				int step = cursor.getInt(cursor.getColumnIndexOrThrow("step_by"));
				long elapsed = cursor.getLong(cursor.getColumnIndexOrThrow("elapsed"));
				// The fetched cursor belongs to this handler, unlike the list's cursor, so it is
				// closed once its values are read.
				cursor.close();

				((eTasbih)getActivity()).clearLasts();
				((eTasbih)getActivity()).startTasbih(phraseId, historyId, name, count, elapsed, getHelper().getPhraseRecord(phraseId), false, step, 0);
			}
		});

		// For Group

		listViewGroup = (ListView) mainView.findViewById(R.id.list_group);
		listViewGroup.setDividerHeight(1);

		// Group rows start a group counter with the group id and this row's _id as history id.
		listViewGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> listView, View view,
					int position, long id) {
				Cursor cursor = (Cursor) listView.getItemAtPosition(position);

				int historyId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
				int groupId = cursor.getInt(cursor.getColumnIndexOrThrow("group_id"));

				String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
				int count = cursor.getInt(cursor.getColumnIndexOrThrow("tasbih_count"));
				long elapsed = cursor.getLong(cursor.getColumnIndexOrThrow("elapsed"));
				cursor.getInt(cursor.getColumnIndexOrThrow("group_max"));

				((eTasbih)getActivity()).startTasbihGroup(groupId, historyId, name, count, elapsed);
			}
		});

		// fill Adapters
		refreshListView();
		// showNormal runs before showPhrases, which then hides both phrase lists and their header
		// in group mode.
		showNormal(((eTasbih)getActivity()).getShowNormal());
		showPhrases(((eTasbih)getActivity()).getIsPhrase());
		return mainView;
	}

	/**
	 * In phrase mode this only makes the list chosen by getShowNormal visible and leaves the other
	 * as showNormal set it. In group mode it hides both phrase lists and the phrase header.
	 * Nothing changes until onCreateView has found the views.
	 */
	public void showPhrases(boolean bPhrase){

		if(listView == null ||
		    listViewGroup == null ||
			headerGroup == null ||
			headerPhrase == null) {
		    return;
        }
		if(bPhrase){
			eTasbih et = (eTasbih) getActivity();
			if (et != null && et.getShowNormal()) {
				listView.setVisibility(View.VISIBLE);
			} else {
				listViewDaily.setVisibility(View.VISIBLE);
			}
			headerPhrase.setVisibility(View.VISIBLE);



			listViewGroup.setVisibility(View.GONE);
			headerGroup.setVisibility(View.GONE);
		}
		else{
			listViewGroup.setVisibility(View.VISIBLE);
			headerGroup.setVisibility(View.VISIBLE);

			listView.setVisibility(View.GONE);
			listViewDaily.setVisibility(View.GONE);
			headerPhrase.setVisibility(View.GONE);
		}
	}

	/**
	 * Chooses between the normal and daily phrase lists; the phrase header is shown in both cases.
	 * The group views are not touched, so showPhrases must follow this call to hide the phrase
	 * views in group mode.
	 */
	public void showNormal(boolean bShowNormal){

		if(listView == null ||
		        listViewGroup == null ||
                headerGroup == null ||
                headerPhrase == null) return;

		if(bShowNormal){
			listView.setVisibility(View.VISIBLE);
			headerPhrase.setVisibility(View.VISIBLE);

			listViewDaily.setVisibility(View.GONE);
		}
		else{
			listView.setVisibility(View.GONE);
			headerPhrase.setVisibility(View.VISIBLE);

			listViewDaily.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Formats milliseconds as hh:mm:ss. Each part from 1 to 9 gets a leading zero and 0 becomes
	 * "00". For example, 3725400 ms gives 3725 s, 62 min and 1 h; after the modulo steps that is 5
	 * s and 2 min, so "01:02:05". Hours are not wrapped, so 100 hours print as "100".
	 */
	private String timerToString(long ms)
    {
		long millis = ms;
        long second = millis / 1000;
		long minute = second / 60;
		long hour   = minute / 60;
		second = second % 60;
		minute = minute % 60;
		String rStr = "0";
		String sStr = String.valueOf(second);
		if(second == 0)
			sStr = "00";
		if(second < 10 && second > 0)
			sStr = "0"+sStr;
		String mStr = String.valueOf(minute);
		if(minute == 0)
			mStr = "00";
		if(minute < 10 && minute > 0)
			mStr = "0"+mStr;
		String hStr = String.valueOf(hour);
		if(hour == 0)
			hStr = "00";
		if(hour < 10 && hour > 0)
			hStr = "0"+hStr;

		// Tenths of a second, for example 3725400 % 1000 = 400, then 400 / 100 = 4.
		long rest = millis % 1000;
		rest = rest / 100;
		rStr = String.valueOf(rest);

		String stT = hStr+":"+mStr+":"+sStr+":"+rStr;
		// The returned string has three fields; the tenths string is not part of it.
		stT = hStr+":"+mStr+":"+sStr;
		return stT;
    }

	/**
	 * Rebuilds all three adapters from fresh queries. Called from onCreateView and after each
	 * confirmed delete; it does nothing before the lists exist.
	 */
	public void refreshListView(){
		if(listView == null ||
		        listViewDaily == null ||
                		        listViewGroup == null) return;
		displayListView(mainView.getContext());
		displayListViewDaily(mainView.getContext());
		displayListViewGroup(mainView.getContext());
	}


	/**
	 * Writes the phrase, group and overall header totals, then rebuilds the normal phrase list. It
	 * returns without changes when getHelper gives null.
	 */
	private void displayListView(Context context) {
		eTasbihDbAdapter helper = getHelper();
		if(helper == null) return;

		// The totals cursors give the count and the elapsed time by column position. Each is
		// closed as soon as both values are read.
		Cursor cursor = helper.fetchTotaleTasbihHistory();
		int totP = 0;
		long totT = 0;
		if(cursor != null){
			totP = cursor.getInt(1);
			totT = cursor.getLong(2);
			cursor.close();

			// getActivity() is null while the fragment is detached, so the activity is only
			// notified when it is attached.
			if(((eTasbih)getActivity()) != null){
				((eTasbih)getActivity()).updateNotifyData(3,totP);
			}

			((TextView)headerPhrase.findViewById(R.id.header_count_phrase)).setText(""+totP);
			((TextView)headerPhrase.findViewById(R.id.header_elapsed_phrase)).setText(this.timerToString(totT));
		}

		int totPG = 0;
		long totTG = 0;
		cursor = helper.fetchTotaleTasbihGroupHistory();
		if(cursor != null){
			totPG = cursor.getInt(1);
			totTG = cursor.getLong(2);
			cursor.close();

			if(((eTasbih)getActivity()) != null){
				((eTasbih)getActivity()).updateNotifyData(4,totPG);
			}

			((TextView)headerGroup.findViewById(R.id.header_count_group)).setText(""+totPG);
			((TextView)headerGroup.findViewById(R.id.header_elapsed_group)).setText(this.timerToString(totTG));
		}
		// The overall header adds the phrase and group figures. For example, 100 phrase counts and
		// 40 group counts show 140, and the elapsed times are summed before formatting.
		if(headerTotal != null){
			((TextView)headerTotal.findViewById(R.id.header_count)).setText(""+(totP+totPG));
			((TextView)headerTotal.findViewById(R.id.header_elapsed)).setText(this.timerToString(totT+totTG));
		}

		// This cursor becomes owned by the adapter. It is closed later through changeCursor(null)
		// on the next refresh.
		cursor = helper.fetchAlleTasbihHistory(getEnglishPhrase());
		oldDate = "";
		String[] columns = new String[] {	"name",
				"tasbih_count",
				"elapsed",
				"created_date"
		};

		int[] to = new int[] {	R.id.name,
				R.id.tasbih_count,
				R.id.elapsed,
				R.id.updated
		};

		// Each known theme has a dark layout and a light layout, and bDarkMode picks between them.
		// Any other theme string falls to the last pair.
		int layID = 0;
		if(bTheme.equalsIgnoreCase("BLUE_THEME")){
			layID = R.layout.etasbih_history_layout00;
			if(!bDarkMode){
				layID = R.layout.etasbih_history_layout01;
			}
		}
		else if(bTheme.equalsIgnoreCase("GREEN_THEME")){
			layID = R.layout.etasbih_history_layout10;
			if(!bDarkMode){
				layID = R.layout.etasbih_history_layout11;
			}
		}
		else if(bTheme.equalsIgnoreCase("WOOD_THEME")){
			layID = R.layout.etasbih_history_layout20;
			if(!bDarkMode){
				layID = R.layout.etasbih_history_layout21;
			}
		}
		else if(bTheme.equalsIgnoreCase("PINK_THEME")){
			layID = R.layout.etasbih_history_layout30;
			if(!bDarkMode){
				layID = R.layout.etasbih_history_layout31;
			}
		}
		else{
			layID = R.layout.etasbih_history_layout40;
			if(!bDarkMode){
				layID = R.layout.etasbih_history_layout41;
			}
		}

		dataAdapter = new SimpleCursorAdapter(
				context, layID,
				cursor,
				columns,
				to );
		// The cache array must match this cursor's row count, because the binder indexes it by
		// cursor position.
		mCellStates = null; // Reset cell states.
		if (cursor!=null)
			mCellStates = new int [cursor.getCount()];

		// When setViewValue returns false, SimpleCursorAdapter binds the column as plain text.
		// Returning true means the binder has already set the view.
		dataAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override

			public boolean setViewValue(View aView, Cursor aCursor, int aColumnIndex) {
				int elapsedColumn = aCursor.getColumnIndex("elapsed");
				int dateColumn = aCursor.getColumnIndex("created_date");
				int nameColumn = aCursor.getColumnIndex("name");
				int countColumn = aCursor.getColumnIndex("tasbih_count");
                int stepColumn = aCursor.getColumnIndex("step_by");
				int pos = aCursor.getPosition();
				
				if(nameColumn == aColumnIndex){
					boolean result = false;
					if ( aView instanceof TextView )
					{
						((TextView)aView).setTypeface(mFace);
						// When mIsLowVersion is false, only the font is applied, and returning
						// false lets the adapter set the raw name. Otherwise the name is set
						// through ArabicShaping.SHAPER.shape.
						if(!eTasbih.mIsLowVersion){
							return(result);
						}
						int columnIndex = aCursor.getColumnIndex("name");
						if ( columnIndex == -1 )
						{
							return(result);
						}
						String phraseName = aCursor.getString(columnIndex);
						((TextView)aView).setText(ArabicShaping.SHAPER.shape(phraseName));
						result = true;
					}
					return(result);
				}
				else if(countColumn == aColumnIndex){
					if ( aView instanceof TextView )
					{
						int count = aCursor.getInt(countColumn);
						int stepAmount = aCursor.getInt(stepColumn);

						// A step of 0 or less is treated as 1. With count 33 and step 3 the cell
						// shows "11×3" over "33". With count 10 and step 3, integer division gives
						// "3×3" over "10".
						if(stepAmount < 1) stepAmount = 1;
						if(stepAmount == 1) {
							((TextView) aView).setText("" + count);
						}
						else{
							((TextView) aView).setText(""+(count/stepAmount)+"×"+stepAmount+"\n"+count);
						}
						return true;
					}
					else {
						return (false);
					}
				}
				else if(dateColumn == aColumnIndex){
					// The stored value is treated as a number whose last six digits follow the
					// yyyyMMdd part; dividing by 1000000 leaves that day part.
					long lDate = aCursor.getLong(aColumnIndex);

					boolean bFirst = true;

					// keep only the yyyyMMdd part
					lDate = lDate/1000000;

					// Without a cache entry for this position, the label is always shown, so rows
					// still bind if the array is missing or too short.
					if(mCellStates == null || mCellStates.length <= pos){
						bFirst = true;
					}
					else{
						// The section decision is worked out once per position and then reused.
						// Recycled views therefore need no second look at the previous row.
						switch (mCellStates[pos]) {
							case STATE_UNKNOWN:
								if (pos == 0) {
									bFirst = true;
								} else {
									// The cursor is stepped back one row to read the previous
									// date, then returned to pos. SimpleCursorAdapter goes on
									// reading this row's other columns from the same cursor. Only
									// adjacent rows are compared, so same-day rows must come out
									// of the query next to each other.
									aCursor.moveToPosition(pos-1);
									long prevDate = aCursor.getLong(aColumnIndex);
									prevDate = prevDate/1000000;
									if(lDate == prevDate) {
										bFirst = false;
									}
									else bFirst = true;
									aCursor.moveToPosition(pos);
								}
								mCellStates[pos] = bFirst ? STATE_SECTIONED_CELL : STATE_REGULAR_CELL;
								break;
							case STATE_SECTIONED_CELL:
								bFirst = true;
								break;
							case STATE_REGULAR_CELL:
								bFirst = false;
								break;
							default:
						}
					}


					TextView labelView = (TextView) aView;
					if(!bFirst)
						labelView.setVisibility(View.GONE);
					else {
						labelView.setVisibility(View.VISIBLE);

						// The day part is split by arithmetic: dividing by 10000 gives the year,
						// dividing by 100 and taking modulo 100 gives the month, and modulo 100
						// gives the day.
						Date d = new Date();
						int year = (int)lDate/10000;
						int month = (int)lDate/100;
						month = month % 100;
						int date = (int)lDate%100;

						String sDate = ""+(date<10?"0":"")+date+"."+(month<10?"0":"")+month+"."+year;;

						// check with today's date
						if(year == (d.getYear()+1900) && month == (d.getMonth()+1) && date == (d.getDate())){
							sDate = getResources().getString(R.string.today);
						}

						labelView.setText(sDate);
					}

					return true;
				}
				else if(elapsedColumn == aColumnIndex){
					// Elapsed milliseconds are read as an int, then formatted by timerToString.
					long elapsed = aCursor.getInt(aColumnIndex);
					((TextView)aView).setText(timerToString(elapsed));
					return true;
				}
				return false;
			}
		});

		// The adapter being replaced closes its cursor.
		if(listView.getAdapter() != null) ((SimpleCursorAdapter) listView.getAdapter()).changeCursor(null);
		listView.setAdapter(dataAdapter);
		// Registering this fragment routes long-presses on the list to onCreateContextMenu.
		listView.setOnCreateContextMenuListener(this);
	}

	/**
	 * Builds the daily list the same way displayListView builds the normal one. It writes the
	 * phrase, group and overall headers from its own totals queries and does not call
	 * updateNotifyData.
	 */
	private void displayListViewDaily(Context context) {
		eTasbihDbAdapter helper = getHelper();
		if(helper == null) return;

		Cursor cursor = helper.fetchTotaleTasbihHistoryDaily();
		int totP = 0;
		long totT = 0;
		if(cursor != null){
			totP = cursor.getInt(1);
			totT = cursor.getLong(2);
			cursor.close();

			((TextView)headerPhrase.findViewById(R.id.header_count_phrase)).setText(""+totP);
			((TextView)headerPhrase.findViewById(R.id.header_elapsed_phrase)).setText(this.timerToString(totT));
		}

		int totPG = 0;
		long totTG = 0;
		cursor = helper.fetchTotaleTasbihGroupHistory();
		if(cursor != null){
			totPG = cursor.getInt(1);
			totTG = cursor.getLong(2);
			cursor.close();

			((TextView)headerGroup.findViewById(R.id.header_count_group)).setText(""+totPG);
			((TextView)headerGroup.findViewById(R.id.header_elapsed_group)).setText(this.timerToString(totTG));
		}
		if(headerTotal != null){
			((TextView)headerTotal.findViewById(R.id.header_count)).setText(""+(totP+totPG));
			((TextView)headerTotal.findViewById(R.id.header_elapsed)).setText(this.timerToString(totT+totTG));
		}

		// Rows from this query carry a history_id that the click and context-menu handlers use to
		// fetch the full history row.
		cursor = helper.fetchAlleTasbihHistoryDaily(getEnglishPhrase());
		oldDate = "";
		String[] columns = new String[] {	"name",
				"tasbih_count",
				"elapsed",
				"created_date"
		};

		int[] to = new int[] {	R.id.name,
				R.id.tasbih_count,
				R.id.elapsed,
				R.id.updated
		};

		int layID = 0;
		if(bTheme.equalsIgnoreCase("BLUE_THEME")){
			layID = R.layout.etasbih_history_layout00;
			if(!bDarkMode){
				layID = R.layout.etasbih_history_layout01;
			}
		}
		else if(bTheme.equalsIgnoreCase("GREEN_THEME")){
			layID = R.layout.etasbih_history_layout10;
			if(!bDarkMode){
				layID = R.layout.etasbih_history_layout11;
			}
		}
		else if(bTheme.equalsIgnoreCase("WOOD_THEME")){
			layID = R.layout.etasbih_history_layout20;
			if(!bDarkMode){
				layID = R.layout.etasbih_history_layout21;
			}
		}
		else if(bTheme.equalsIgnoreCase("PINK_THEME")){
			layID = R.layout.etasbih_history_layout30;
			if(!bDarkMode){
				layID = R.layout.etasbih_history_layout31;
			}
		}
		else{
			layID = R.layout.etasbih_history_layout40;
			if(!bDarkMode){
				layID = R.layout.etasbih_history_layout41;
			}
		}


		dataAdapter = new SimpleCursorAdapter(
				context, layID,
				cursor,
				columns,
				to );
		// The daily cache is indexed without a length check in the binder. Sizing it from getCount
		// here is what keeps every bound position in range.
		mCellStatesDaily = null; // Reset cell states.
		if (cursor!=null)
			mCellStatesDaily = new int [cursor.getCount()];

		dataAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override

			public boolean setViewValue(View aView, Cursor aCursor, int aColumnIndex) {
				int elapsedColumn = aCursor.getColumnIndex("elapsed");
				int dateColumn = aCursor.getColumnIndex("created_date");
				int nameColumn = aCursor.getColumnIndex("name");
				int countColumn = aCursor.getColumnIndex("tasbih_count");
                int stepColumn = aCursor.getColumnIndex("step_by");
				int pos = aCursor.getPosition();

				if(nameColumn == aColumnIndex){
					boolean result = false;
					if ( aView instanceof TextView )
					{
						((TextView)aView).setTypeface(mFace);
						if(!eTasbih.mIsLowVersion){
							return(result);
						}
						int columnIndex = aCursor.getColumnIndex("name");
						if ( columnIndex == -1 )
						{
							return(result);
						}
						String phraseName = aCursor.getString(columnIndex);
						((TextView)aView).setText(ArabicShaping.SHAPER.shape(phraseName));
						result = true;
					}
					return(result);
				}
				else if(countColumn == aColumnIndex){
					if ( aView instanceof TextView )
					{
						int count = aCursor.getInt(countColumn);
						int stepAmount = aCursor.getInt(stepColumn);

						if(stepAmount < 1) stepAmount = 1;
						if(stepAmount == 1) {
							((TextView) aView).setText("" + count);
						}
						else{
							((TextView) aView).setText(""+(count/stepAmount)+"×"+stepAmount+"\n"+count);
						}
						return true;
					}
					else {
						return (false);
					}
				}
				else if(dateColumn == aColumnIndex){
					long lDate = aCursor.getLong(aColumnIndex);
					boolean bFirst = true;

					// Same lazy section caching as the normal list, using mCellStatesDaily.
					switch (mCellStatesDaily[pos]) {
						case STATE_UNKNOWN:
							if (pos == 0) {
								bFirst = true;
							} else {
								aCursor.moveToPosition(pos-1);
								long prevDate = aCursor.getLong(aColumnIndex);
								if(lDate == prevDate) {
									bFirst = false;
								}
								else bFirst = true;
								aCursor.moveToPosition(pos);
							}
							mCellStatesDaily[pos] = bFirst ? STATE_SECTIONED_CELL : STATE_REGULAR_CELL;
							break;
						case STATE_SECTIONED_CELL:
							bFirst = true;
							break;
						case STATE_REGULAR_CELL:
							bFirst = false;
							break;
						default:
					}

					TextView labelView = (TextView) aView;
					if(!bFirst)
						labelView.setVisibility(View.GONE);
					else {
						labelView.setVisibility(View.VISIBLE);

						// A label that matches the current date is replaced with the localized
						// "today" string; otherwise it shows day.month.year with two-digit day and
						// month.
						Date d = new Date();
						int year = (int)lDate/10000;
						int month = (int)lDate/100;
						month = month % 100;
						int date = (int)lDate%100;

						String sDate = ""+(date<10?"0":"")+date+"."+(month<10?"0":"")+month+"."+year;;

						// check with today's date
						if(year == (d.getYear()+1900) && month == (d.getMonth()+1) && date == (d.getDate())){
							sDate = getResources().getString(R.string.today);
						}

						labelView.setText(sDate);
					}

					return true;
				}
				else if(elapsedColumn == aColumnIndex){
					long elapsed = aCursor.getInt(aColumnIndex);

					((TextView)aView).setText(timerToString(elapsed));

					return true;
				}
				return false;
			}
		});

		// The adapter being replaced closes its cursor.
		if(listViewDaily.getAdapter() != null) ((SimpleCursorAdapter) listViewDaily.getAdapter()).changeCursor(null);
		listViewDaily.setAdapter(dataAdapter);
		// Long-presses on the daily list are also routed to onCreateContextMenu.
		listViewDaily.setOnCreateContextMenuListener(this);
	}

	/**
	 * Builds the group list. It adds a group_max column bound to tasbih_int_count and uses
	 * group-specific layouts; header totals are left to the other two display methods.
	 */
	private void displayListViewGroup(Context context) {
		eTasbihDbAdapter helper = getHelper();
		if(helper == null) return;

		Cursor cursor = helper.fetchAlleTasbihGroupHistory(getEnglishPhrase());
		oldDate = "";
		String[] columns = new String[] {	"name",
				"tasbih_count",
				"elapsed",
				"created_date",
				"group_max"
		};

		int[] to = new int[] {	R.id.name,
				R.id.tasbih_count,
				R.id.elapsed,
				R.id.updated,
				R.id.tasbih_int_count
		};

		// Same theme and dark-mode selection as the phrase lists, but over the group row layouts.
		int layID = 0;
		if(bTheme.equalsIgnoreCase("BLUE_THEME")){
			layID = R.layout.etasbih_history_group_layout00;
			if(!bDarkMode){
				layID = R.layout.etasbih_history_group_layout01;
			}
		}
		else if(bTheme.equalsIgnoreCase("GREEN_THEME")){
			layID = R.layout.etasbih_history_group_layout10;
			if(!bDarkMode){
				layID = R.layout.etasbih_history_group_layout11;
			}
		}
		else if(bTheme.equalsIgnoreCase("WOOD_THEME")){
			layID = R.layout.etasbih_history_group_layout20;
			if(!bDarkMode){
				layID = R.layout.etasbih_history_group_layout21;
			}
		}
		else if(bTheme.equalsIgnoreCase("PINK_THEME")){
			layID = R.layout.etasbih_history_group_layout30;
			if(!bDarkMode){
				layID = R.layout.etasbih_history_group_layout31;
			}
		}
		else{
			layID = R.layout.etasbih_history_group_layout40;
			if(!bDarkMode){
				layID = R.layout.etasbih_history_group_layout41;
			}
		}

		dataAdapterGroup = new SimpleCursorAdapter(
				context, layID,
				cursor,
				columns,
				to );
		mCellStatesGroup = null; // Reset cell states.
		if (cursor!=null)
			mCellStatesGroup = new int [cursor.getCount()];

		dataAdapterGroup.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override

			public boolean setViewValue(View aView, Cursor aCursor, int aColumnIndex) {
				int elapsedColumn = aCursor.getColumnIndex("elapsed");
				int dateColumn = aCursor.getColumnIndex("created_date");
				int nameColumn = aCursor.getColumnIndex("name");
				int maxColumn = aCursor.getColumnIndex("group_max");
				int pos = aCursor.getPosition();

				// Shows how many full rounds of group_max the count covers. With count 70 and max
				// 33 this is 70 / 33 = 2 with remainder 4, shown as "2" over "+4". An exact
				// multiple such as 66 shows just "2".
				if(maxColumn == aColumnIndex){
					if (aView instanceof TextView){
						int countColumn = aCursor.getColumnIndex("tasbih_count");

						int max = aCursor.getInt(aColumnIndex);
						int count = aCursor.getInt(countColumn);

						// A max of 0 shows "-" so the division below never runs with a zero
						// divisor.
						if(max == 0) ((TextView)aView).setText(""+"-");
						else {
							int rem = count % max;
							if (rem == 0) ((TextView) aView).setText(""+count/max);
							else ((TextView) aView).setText(""+count/max+"\n+"+rem);
						}


						return true;
					}
				}
				else if(nameColumn == aColumnIndex){
					if ( aView instanceof TextView )
					{
						((TextView)aView).setTypeface(mFace);
						// As in the phrase binders, returning false leaves the raw name to the
						// adapter's default binding.
						if(!eTasbih.mIsLowVersion){
							return false;
						}
						int columnIndex = aCursor.getColumnIndex("name");
						if ( columnIndex == -1 )
						{
							return false;
						}
						String phraseName = aCursor.getString(columnIndex);
						((TextView)aView).setText(ArabicShaping.SHAPER.shape(phraseName));
						return true;
					}
				}
				else if(dateColumn == aColumnIndex){
					long lDate = aCursor.getLong(aColumnIndex);
					// keep only the yyyyMMdd part
					lDate = lDate/1000000;

					boolean bFirst = true;

					// Same lazy per-position section cache as the normal list, comparing day parts
					// of adjacent rows.
					switch (mCellStatesGroup[pos]) {
						case STATE_UNKNOWN:
							if (pos == 0) {
								bFirst = true;
							} else {
								aCursor.moveToPosition(pos-1);
								long prevDate = aCursor.getLong(aColumnIndex);
								prevDate = prevDate/1000000;
								if(lDate == prevDate) {
									bFirst = false;
								}
								else bFirst = true;
								aCursor.moveToPosition(pos);
							}
							mCellStatesGroup[pos] = bFirst ? STATE_SECTIONED_CELL : STATE_REGULAR_CELL;
							break;
						case STATE_SECTIONED_CELL:
							bFirst = true;
							break;
						case STATE_REGULAR_CELL:
							bFirst = false;
							break;
						default:
					}


					TextView labelView = (TextView) aView;
					if(!bFirst)
						labelView.setVisibility(View.GONE);
					else {
						labelView.setVisibility(View.VISIBLE);

						Date d = new Date();
						int year = (int)lDate/10000;
						int month = (int)lDate/100;
						month = month % 100;
						int date = (int)lDate%100;

						String sDate = ""+(date<10?"0":"")+date+"."+(month<10?"0":"")+month+"."+year;;

						// check with today's date

						if(year == (d.getYear()+1900)){
							if(month == (d.getMonth()+1)){
								if(date == (d.getDate()))
									sDate = getResources().getString(R.string.today);
								else if(date == (d.getDate()-1))
									sDate = getResources().getString(R.string.yesterday);
							}
						}

						labelView.setText(sDate);
					}

					return true;
				}
				else if(elapsedColumn == aColumnIndex){
					long elapsed = aCursor.getInt(aColumnIndex);
					((TextView)aView).setText(timerToString(elapsed));
					return true;
				}
				return false;
			}
		});

		// The adapter being replaced closes its cursor.
		if(listViewGroup.getAdapter() != null) ((SimpleCursorAdapter) listViewGroup.getAdapter()).changeCursor(null);
		listViewGroup.setAdapter(dataAdapterGroup);
		listViewGroup.setOnCreateContextMenuListener(this);
	}

	/**
	 * Removes both normal and daily phrase history. The lists are not refreshed here;
	 * refreshListView does that.
	 */
	public void clearHistory(){
		eTasbihDbAdapter helper = getHelper();
		helper.deleteAlleTasbihHistory();
		helper.deleteAlleTasbihHistoryDaily();
	}

	/**
	 * Removes all group history; like clearHistory, it leaves the lists to refreshListView.
	 */
	public void clearGroupHistory(){
		eTasbihDbAdapter helper = getHelper();
		helper.deleteAlleTasbihGroupHistory();
	}

	 @Override
	 public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

	     // Menus not opened from an adapter view carry a different info type, and for those no
	     // menu is shown.
	     AdapterView.AdapterContextMenuInfo info = null;
	     try {
	         info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	     } catch (ClassCastException e) {
	         return;
	     }
	     boolean bIsPhrase = ((eTasbih)getActivity()).getIsPhrase();
	     boolean bShowNormal = ((eTasbih)getActivity()).getShowNormal();
	     Cursor cursor = null;

	     // The list is chosen from the activity's mode flags, so the position is looked up in the
	     // list currently shown.
	     if(bIsPhrase){
             cursor = (Cursor) listView.getItemAtPosition(info.position);
             if(bShowNormal){
                 cursor = (Cursor) listView.getItemAtPosition(info.position);
             }
             else{
                 // For daily rows, column index 7 is read as the history id and the full row is
                 // fetched to get its name.
                 Cursor dailyCursor = (Cursor) listViewDaily.getItemAtPosition(info.position);
                 int historyId = dailyCursor.getInt(7);
                 cursor = getHelper().fetchTasbihHistoryById(historyId, getEnglishPhrase());
             }
         }
	     else {
	     	cursor = (Cursor) listViewGroup.getItemAtPosition(info.position);
         }

	     // No row at that position means no menu is inflated.
	     if(cursor == null) return;

	     MenuInflater inflater = getActivity().getMenuInflater();
	     inflater.inflate(R.menu.history_context_menu, menu);

	     menu.setHeaderTitle(cursor.getString(cursor.getColumnIndexOrThrow("name")));
	     // Only the history row fetched for the daily list is closed; the others are the lists'.
	     if(bIsPhrase && !bShowNormal) cursor.close();
	 }
	 
	 /**
	  * Selects the action-bar tab at index; getSupportActionBar requires an AppCompatActivity
	  * host.
	  */
	 private void setActiveTab(int index){
		ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		actionBar.selectTab(actionBar.getTabAt(index));
		oldDate = "";
     }

	 
	 @Override
	 public boolean onContextItemSelected(MenuItem item) {
	     boolean bIsPhrase = ((eTasbih)getActivity()).getIsPhrase();
	     boolean bShowNormal = ((eTasbih)getActivity()).getShowNormal();
	     
	     // The info holds the position of the long-pressed row in whichever list is currently
	     // shown.
	     AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	     Cursor cursor = null;
	     int historyId = 0;
	     int id = 0;
	     if(bIsPhrase){
	     	if(bShowNormal){
				cursor = (Cursor) listView.getItemAtPosition(info.position);
				id = cursor.getInt(cursor.getColumnIndexOrThrow("phrase_id"));
			}
			else{
				// For daily rows, column index 1 is kept in historyId for the delete path. Column
				// index 7 is the linked history id used to fetch the full row, whose phrase_id
				// then replaces id.
				cursor = (Cursor) listViewDaily.getItemAtPosition(info.position);
				historyId = cursor.getInt(1);
				id = cursor.getInt(7);
				cursor = getHelper().fetchTasbihHistoryById(id, getEnglishPhrase());
				id = cursor.getInt(cursor.getColumnIndexOrThrow("phrase_id"));
			}
	     }
	     else {
	     	cursor = (Cursor) listViewGroup.getItemAtPosition(info.position);
	     	id = cursor.getInt(cursor.getColumnIndexOrThrow("group_id"));
         }

	     // These values come from the list's own cursor in the normal and group modes, and from
	     // the fetched row in daily mode.
	     String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
	     int rowId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
	     int count = cursor.getInt(cursor.getColumnIndexOrThrow("tasbih_count"));
	     int step = cursor.getInt(cursor.getColumnIndexOrThrow("step_by"));
	     long elapsed = cursor.getLong(cursor.getColumnIndexOrThrow("elapsed"));
         if(!bIsPhrase){
	     	cursor.getInt(cursor.getColumnIndexOrThrow("group_max"));
         }
	     // Only the history row fetched for the daily list is closed; the others are the lists'.
	     if(bIsPhrase && !bShowNormal) cursor.close();
	    	 
	     // In phrase mode id holds a phrase id and in group mode a group id. Open and statistics
	     // both pass it to the activity.
	     switch (item.getItemId()) {
	     	 case R.id.context_open:
		         ((eTasbih)getActivity()).clearLasts();
		         if(bIsPhrase)
		            ((eTasbih)getActivity()).startTasbih(id, rowId, name, count, elapsed, this.getHelper().getPhraseRecord(id), false, step, 0);
		         else
		             ((eTasbih)getActivity()).startTasbihGroup(id, rowId, name, count, elapsed);
		         return true;
	         case R.id.context_statistics:
	        	 ((eTasbih)getActivity()).clearLasts();
	             ((eTasbih)getActivity()).showStat(id,name);
	             return true;
	         case R.id.context_delete:
                // historyId is nonzero only in daily mode. Otherwise the row's _id is the id to
                // delete, and the dialog reads it later from mHistoryId.
                if(historyId == 0) historyId = rowId;
                mHistoryId = historyId;
		        delAlert.show();
	             return true;
	         default:
	             // Every item is reported as handled, including ones this switch does not list.
	             return true;
	     }
	 }

}
