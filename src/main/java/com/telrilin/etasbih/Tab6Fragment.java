/*
 * Shows a screen for picking one phrase from an expandable, three-group list and a count, then
 * returns both to the calling activity. onCreate reads the stored theme, dark-mode and
 * English-phrase settings through the database helper, applies the matching style, and reads the
 * starting phrase id, group id and count from the launching intent. displayListView fills the
 * header text and count box, builds the group rows in memory, and wires the list with a themed
 * adapter and click and expand listeners. Choosing a child updates mPhraseId, which the done
 * action needs before sendResult hands the choice back.
 */
package com.telrilin.etasbih;

import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;
import android.widget.Toast;

public class Tab6Fragment extends AppCompatActivity
{
	/**
	 * Opened in onCreate before any settings or phrase lookups and closed in onDestroy, so it must
	 * not be used outside that span.
	 */
	private  eTasbihDbAdapter mHelper;
	private ExpandableListAdapter dataGroupAdapter;
	private ExpandableListView listViewGroup;
	
	private String bTheme = null;
	private long mPhraseId=0;
	/**
	 * Passed through from the launching intent to the result unchanged; nothing on this screen
	 * edits it.
	 */
	private long mPhraseGroupId=0;
	/**
	 * Only seeds the count box; the value sent back is read from that box instead.
	 */
	private int mCount=1;
	private TextView textView=null;
	private EditText textViewCount=null;
	private int mChildPosition = 0;
	private int mGroupPosition = 0;
	private View view_Group =null;
	private Menu menu;
	
	private boolean bEnglishPhrases = false;
	private boolean bDarkMode = true;
	/**
	 * True on platform levels below 13, where phrase text is passed through ArabicShaping before
	 * display.
	 */
	private boolean mIsLowVersion = false;
	private Typeface mFace=null;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		mFace = Typeface.createFromAsset(getAssets(), "font/droidnaskh.ttf");
	    mIsLowVersion = Integer.parseInt(android.os.Build.VERSION.SDK) < 13;
		
		mHelper = new eTasbihDbAdapter(this);
		mHelper.open();
		mHelper.loadSettingValues();
		// First Check which theme should be used
		bEnglishPhrases = mHelper.getParamBooleanValue("ENGLISH_PHRASES");
		bDarkMode = mHelper.getParamBooleanValue("DARK_MODE");
		bTheme = mHelper.getParamValue("THEME");

		// The theme must be chosen with setTheme before super.onCreate and setContentView, or the
		// views are inflated with the default style.
		if(Integer.parseInt(Build.VERSION.SDK) > 20) getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		// Stays the light colour in every light-mode branch; each dark branch swaps in that
		// theme's primary colour, which later becomes the group divider.
		int Color = R.color.LightPrimaryColor0;

		if (bTheme.equalsIgnoreCase("BLUE_THEME"))
		{
			if (bDarkMode)
			{
				Color = R.color.PrimaryColor0;
				setTheme(R.style.AppThemeBlue);
				
			}
			else
				setTheme(R.style.LightAppThemeBlue);
		}

		else if (bTheme.equalsIgnoreCase("GREEN_THEME"))
		{	if (bDarkMode)
		{
			Color = R.color.PrimaryColor1;
			setTheme(R.style.AppThemeGreen);
			
		}
		else
			setTheme(R.style.LightAppThemeGreen);
		}
		else if (bTheme.equalsIgnoreCase("WOOD_THEME"))
		{
			if (bDarkMode)
			{
				Color = R.color.PrimaryColor2;
				setTheme(R.style.AppThemeWood);
				
			}
			else
				setTheme(R.style.LightAppThemeWood);
		}
		else if (bTheme.equalsIgnoreCase("PINK_THEME"))
		{
			if (bDarkMode)
			{
				Color = R.color.PrimaryColor3;
				setTheme(R.style.AppThemePink);
			}
			else
				setTheme(R.style.LightAppThemePink);
		}
		else
		{
			if (bDarkMode)
			{
				Color = R.color.PrimaryColor4;
				setTheme(R.style.AppThemeGray);
			}
			else
				setTheme(R.style.LightAppThemeGray);
		}

		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		
		
		setContentView(R.layout.etasbih_group_content_edit_layout);

		listViewGroup = (ExpandableListView) findViewById(R.id.list_content);
		
		listViewGroup.setDivider(getResources().getDrawable(Color));
		listViewGroup.setChildDivider(getResources().getDrawable(R.color.SecondaryColorTextAlpha));
		listViewGroup.setDividerHeight(1);

		textView = (TextView) findViewById(R.id.name);
		textViewCount = (EditText) findViewById(R.id.count);

		textView.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// Touching the phrase text hides the keyboard opened by the count box and
					// moves focus off it; returning true consumes the touch.
					InputMethodManager imm = (InputMethodManager) Tab6Fragment.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(textViewCount.getWindowToken(), 0);
					// Clear the focus from the view before
					textView.requestFocus();
					return true;
				}

			});

		// A phrase id of 0 means nothing is selected yet, and a missing count starts at 1.
		mPhraseId = getIntent().getLongExtra("PHRASE_ID", 0);
		mPhraseGroupId = getIntent().getLongExtra("PHRASE_GROUP_ID", 0);
		mCount = getIntent().getIntExtra("COUNT", 1);

		displayListView(getBaseContext());
	}

	private void displayListView(Context context)
	{

		String phraseName = null;
		int phraseType=0;
		
		// With no phrase id, phraseType stays 0 and the name falls back to the select-phrase
		// prompt.
		if (mPhraseId != 0)
		{
			phraseName = mHelper.getPhraseText(mPhraseId, bEnglishPhrases);
			phraseType = mHelper.getPhraseType(mPhraseId);
		}

		if (phraseName == null)
			phraseName = getResources().getString(R.string.select_phrase);

		if (mIsLowVersion)
			phraseName = ArabicShaping.SHAPER.shape(phraseName);
		textView.setText(phraseName);
		textViewCount.setText(""+mCount);

		String columns[] = new String[]{ "_id", "phrase_type", "name" };
		MatrixCursor cursor;
		cursor = new MatrixCursor(columns);
		
		// Group position to expand for each phrase type
        int[] isExpand = new int[]{ 2,0,1};
		String groups1[] = {
			"\u0623\u064e\u0633\u0652\u0645\u064e\u0627\u0621\u064f \u0627\u0644\u0652\u062D\u064f\u0633\u0652\u0646\u064e\u0649",
			"Asma ul-Husna"};
		String groups2[] = {
			"\u0623\u064e\u0633\u0652\u0645\u064e\u0627\u0621\u064f \u0627\u0644\u0646\u0651\u064e\u0628\u0650\u064A \u0635\u064E\u0644\u064E\u0651\u0649 \u0627\u0644\u0644\u0651\u0670\u0647\u064F \u0639\u064E\u0644\u064E\u064A\u0652\u0647\u0650 \u0648\u064E\u0633\u064E\u0644\u064E\u0651\u0645\u0652" ,
			"Asma un-Nabi (S.A.W.)"};
		
		// The first two group labels use the English form when bEnglishPhrases is set and the
		// Arabic-script form otherwise; the third comes from string resources.
		cursor.addRow(new Object[]{(long) 1,   1, bEnglishPhrases ?  groups1[1] : groups1[0] });
		cursor.addRow(new Object[]{(long) 2,   2, bEnglishPhrases ?  groups2[1] : groups2[0] });
		cursor.addRow(new Object[]{(long) 3,   0, getResources().getString(R.string.label1) });
	

		// The same single name-to-R.id.name mapping is passed for both group and child rows.
		String[] from = new String[]{"name"};
		int[] to = new int[]{R.id.name};
		startManagingCursor(cursor);
		
		
		// Layout suffixes follow the theme: first digit 0 blue, 1 green, 2 wood, 3 pink, 4 any
		// other; second digit 0 for dark, 1 for light, e.g. light green gives layout11.
		int GroupListLayout = 0, RadioListLayout = 0;

		if (bTheme.equalsIgnoreCase("BLUE_THEME"))
		{
			if (bDarkMode)
			{
				RadioListLayout = R.layout.etasbih_phrase_radio_layout00;
				GroupListLayout = R.layout.etasbih_phrasetype_group_layout00;
			}
			else
			{
				RadioListLayout = R.layout.etasbih_phrase_radio_layout01;
				GroupListLayout = R.layout.etasbih_phrasetype_group_layout01;
			}

		}

		else if (bTheme.equalsIgnoreCase("GREEN_THEME"))
		{
			if (bDarkMode)
			{
				RadioListLayout = R.layout.etasbih_phrase_radio_layout10;
				GroupListLayout = R.layout.etasbih_phrasetype_group_layout10;
			}
			else
			{
				RadioListLayout = R.layout.etasbih_phrase_radio_layout11;
				GroupListLayout = R.layout.etasbih_phrasetype_group_layout11;
			}
		}
		else if (bTheme.equalsIgnoreCase("WOOD_THEME"))
		{
			if (bDarkMode)
			{
				RadioListLayout = R.layout.etasbih_phrase_radio_layout20;
				GroupListLayout = R.layout.etasbih_phrasetype_group_layout20;
			}
			else
			{
				RadioListLayout = R.layout.etasbih_phrase_radio_layout21;
				GroupListLayout = R.layout.etasbih_phrasetype_group_layout21;
			}
		}
		else if (bTheme.equalsIgnoreCase("PINK_THEME"))
		{
			if (bDarkMode)
			{
				RadioListLayout = R.layout.etasbih_phrase_radio_layout30;
				GroupListLayout = R.layout.etasbih_phrasetype_group_layout30;
			}
			else
			{
				RadioListLayout = R.layout.etasbih_phrase_radio_layout31;
				GroupListLayout = R.layout.etasbih_phrasetype_group_layout31;
			}
		}
		else
		{
			if (bDarkMode)
			{
				RadioListLayout = R.layout.etasbih_phrase_radio_layout40;
				GroupListLayout = R.layout.etasbih_phrasetype_group_layout40;
			}
			else
			{
				RadioListLayout = R.layout.etasbih_phrase_radio_layout41;
				GroupListLayout = R.layout.etasbih_phrasetype_group_layout41;
			}
			
		}
		
		try
		{
			dataGroupAdapter = new eTasbihExpandablePhrases(cursor, context, GroupListLayout, RadioListLayout, from, to, from, to, mHelper, bEnglishPhrases);
		}
		catch (Exception e)
		{
			// Returning here leaves the list with no adapter and skips the listeners and
			// setStatusBarColor below.
			return;
		}
		((SimpleCursorTreeAdapter) dataGroupAdapter).setViewBinder(new eTasbihTreeViewBinder(mFace));
		
		
		listViewGroup.setAdapter(dataGroupAdapter);
		
		
		listViewGroup.setOnCreateContextMenuListener(this);

		listViewGroup.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
			{
				@Override
				public void onGroupExpand(int groupPosition)
				{
					// Collapses every other group whenever one opens, so at most one group is
					// expanded.
					final int groupCount = dataGroupAdapter.getGroupCount();
					for (int i = 0; i < groupCount; i++)
					{
						if (i != groupPosition)
						{
							listViewGroup.collapseGroup(i);
						}
					}
				}
			});

		// Opens the group holding the current phrase; with no phrase selected the type is 0, so
		// the third group opens.
		if (phraseType >= 0 && phraseType <= 2)
			listViewGroup.expandGroup(isExpand[phraseType]);

		listViewGroup.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){

				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
				{
					mChildPosition = childPosition;
					mGroupPosition = groupPosition;

					// The child row id is taken as the phrase id; an id of 0 shows empty text
					// rather than the prompt.
					mPhraseId = id;
					String phraseName = "";
					if (id != 0)
					{
						phraseName = mHelper.getPhraseText(id, bEnglishPhrases);
						if (phraseName == null)
							phraseName = "";
					}
					if (mIsLowVersion)
						phraseName = ArabicShaping.SHAPER.shape(phraseName);

					textView.setText(phraseName);
					v.setSelected(true);
					
					// Clear the focus from the view before
					textView.requestFocus();
					// Returning false leaves the list's own click handling in place after
					// selection.
					return false;
				}
			});
			
			setStatusBarColor();
			
	} 

	public void setStatusBarColor()
	{
		// Only light mode changes the status bar; dark mode keeps what the theme gives.
		if(!bDarkMode)
		{
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				// From Marshmallow on, dark status-bar icons are requested so they stay visible on
				// a light bar.
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}
			else if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				// On Lollipop up to Marshmallow the icons can't be darkened, so the bar is
				// coloured with the theme's colorIcon value instead.
				Window window = this.getWindow();
				// clear FLAG_TRANSLUCENT_STATUS flag:
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				// finally change the color
				window.setStatusBarColor(getColor(this, R.attr.colorIcon));
			}
		}
	}

	private void OnFinished()
	{
	}

	@Override
	public boolean onCreateOptionsMenu(Menu caMenu)
	{
		// Kept in a field; the done and cancel icons are tinted right after inflation so they
		// match the active theme.
		menu = caMenu;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_setting_items, menu);
		menuOptionTheme(R.id.menu_done, menu);
		menuOptionTheme(R.id.menu_cancel, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public void menuOptionTheme(int id, Menu menu)
	{
		MenuItem item = menu.findItem(id);
		if (item != null)
		{
			// findItem returns null when the inflated menu lacks the id, and that item is then
			// left untouched.
			item.setIcon(getTintedDrawableIcon(item.getIcon(), R.attr.colorIcon));
		}
	}

	public Drawable getTintedDrawableIcon(Drawable icon, int color)
	{
		// The second argument is a theme attribute id, resolved by this class's getColor; SRC_IN
		// keeps the icon's shape and alpha but replaces its colour, and the passed drawable itself
		// is changed.
		icon.setColorFilter(getColor(this, color), PorterDuff.Mode.SRC_IN);
		return icon;
	}

	// Resolves a theme attribute to its color value
	public int getColor(Context c, int id)
	{
		// resolveRefs is true, so an attribute pointing at a colour resource yields the final
		// colour in value.data.
		TypedValue value = new TypedValue();
		c.getTheme().resolveAttribute(id, value, true);
		return value.data;
	}


	public void sendResult()
	{
		// Reuses the launching intent, overwriting its extras with the current choice.
		Intent editIntent = getIntent();
		editIntent.putExtra("PHRASE_ID", mPhraseId);
		editIntent.putExtra("PHRASE_GROUP_ID", mPhraseGroupId);
		// COUNT goes back as the text in the count box, a String, while the incoming COUNT extra
		// is read as an int.
		editIntent.putExtra("COUNT", textViewCount.getText().toString());

		setResult(RESULT_OK, editIntent);
		finish();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Take care of action items
		switch (item.getItemId()) {
			case R.id.menu_done:
					// Done is refused with a toast until a phrase has been chosen, since 0 means
					// no selection.
					if (mPhraseId == 0)
					{
						Toast.makeText(this, R.string.select_phrase , Toast.LENGTH_SHORT).show();
					}
					else
					{
						sendResult();
					}
					return true;
			// Home and cancel close the screen without calling setResult, so the caller gets the
			// default cancelled result.
			case android.R.id.home:
			case R.id.menu_cancel:
				finish();
				return true;
			default:
				// Any other item is also reported as handled.
				return true;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Closes the helper opened in onCreate, after the activity's own teardown.
		mHelper.close();
	}




}
