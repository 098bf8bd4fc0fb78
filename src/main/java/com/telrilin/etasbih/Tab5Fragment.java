/*
 * Shows and edits the phrases of one tasbih group, whose id arrives in the GROUP_ID intent extra.
 * onCreate opens the database adapter, reads the theme, dark mode and English-phrase settings, and
 * uses them to pick the style and layout before building the view. displayListView fills the
 * header with the group's name and count and binds the group's phrases to the list; it runs again
 * after every add, edit, move or delete. Tapping a row or choosing add opens Tab6Fragment with
 * request code 2, and onActivityResult saves what it returns. mChanged records any edit so that
 * leaving through home or cancel returns RESULT_OK; mHelper is opened in onCreate and closed in
 * onDestroy.
 */
package com.telrilin.etasbih;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class Tab5Fragment extends AppCompatActivity {
	
	/**
	 * Database adapter shared by every method here; it is only usable between open() in onCreate
	 * and close() in onDestroy.
	 */
	private eTasbihDbAdapter mHelper;
	private SimpleCursorAdapter dataAdapter;
	/**
	 * Delete confirmation, built once in onCreate and shown from the context menu.
	 */
	private AlertDialog.Builder delAlert;
	private Menu menu;	
	
	private String bTheme = null;
	private long	mGroupId = 0;
    private ListView listView = null;
    private TextView textView = null;
    private TextView textViewCount = null;
    private boolean	bEnglishPhrases	= false;
    /**
     * Set whenever the group's contents are edited, and read when leaving so the caller is told to
     * reload.
     */
    private boolean mChanged = false;
    private boolean bDarkMode = true;
    /**
     * Row chosen for deletion; the dialog's Yes handler reads it after the context menu has set
     * it.
     */
    private long	mPhraseGroupId = 0;
    /**
     * True below API 13, where displayListView passes the header text through ArabicShaping.SHAPER
     * before showing it.
     */
    private boolean mIsLowVersion   = false;
    private Typeface mFace = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	int     nLayoutId;

		// setTheme runs before super.onCreate and setContentView, so the chosen style applies to
		// the window and to the inflated layout.
		mIsLowVersion		= Integer.parseInt(Build.VERSION.SDK) < 13;
    	mHelper = new eTasbihDbAdapter(this);
        mHelper.open();
    	mHelper.loadSettingValues();
    	bEnglishPhrases   = mHelper.getParamBooleanValue("ENGLISH_PHRASES");
    	bDarkMode         = mHelper.getParamBooleanValue("DARK_MODE");
    	bTheme		      = mHelper.getParamValue("THEME");

        // let the window draw the system bar backgrounds
        if (Integer.parseInt(Build.VERSION.SDK) > 20) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

		// set the layout and style based on the theme selected and the dark mode
		if (bTheme.equalsIgnoreCase("BLUE_THEME")) {
    		nLayoutId = bDarkMode ? R.layout.etasbih_group_content_list_layout00 : R.layout.etasbih_group_content_list_layout01;
            setTheme(bDarkMode ? R.style.AppThemeBlue : R.style.LightAppThemeBlue);
        }
		else if (bTheme.equalsIgnoreCase("GREEN_THEME")) {
    		nLayoutId = bDarkMode ? R.layout.etasbih_group_content_list_layout10 : R.layout.etasbih_group_content_list_layout11;
            setTheme(bDarkMode ? R.style.AppThemeGreen : R.style.LightAppThemeGreen);
        }
		else if (bTheme.equalsIgnoreCase("WOOD_THEME")) {
    		nLayoutId = bDarkMode ? R.layout.etasbih_group_content_list_layout20 : R.layout.etasbih_group_content_list_layout21;
            setTheme(bDarkMode ? R.style.AppThemeWood : R.style.LightAppThemeWood);
        }
		else if (bTheme.equalsIgnoreCase("PINK_THEME")) {
    		nLayoutId = bDarkMode ? R.layout.etasbih_group_content_list_layout30 : R.layout.etasbih_group_content_list_layout31;
            setTheme(bDarkMode ? R.style.AppThemePink : R.style.LightAppThemePink);
        }
		else {
    		nLayoutId = bDarkMode ? R.layout.etasbih_group_content_list_layout40 : R.layout.etasbih_group_content_list_layout41;
            setTheme(bDarkMode ? R.style.AppThemeGray : R.style.LightAppThemeGray);
        }
        super.onCreate(savedInstanceState);

		// fill the alert window for deleting the group phrases with message and titles
        delAlert = new AlertDialog.Builder(this);
        delAlert.setTitle(R.string.app_name);
        delAlert.setMessage(R.string.delete_confirm);
        delAlert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Zero means no row has been chosen, so nothing is deleted.
                if (mPhraseGroupId == 0) {
					return;
				}

                mChanged = true;
                mHelper.deleteTasbihGroupPhrase(mPhraseGroupId);
                displayListView(Tab5Fragment.this.getBaseContext());
            }
        });
        delAlert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        
        // Shared by every row through eTasbihViewBinder in displayListView.
        mFace	= Typeface.createFromAsset(getAssets(), "font/droidnaskh.ttf");
        ActionBar     actionBar   = getSupportActionBar();
        // Hide the home icon, title and logo
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);

        this.setContentView(nLayoutId);
        listView     = (ListView) findViewById(R.id.list_content);
        textView     = (TextView) findViewById(R.id.name);
        textViewCount= (TextView) findViewById(R.id.count);
        mChanged     = false;
	    // Without the extra the id is 0, and that value is still used for every database query.
	    mGroupId 	 = this.getIntent().getLongExtra("GROUP_ID", 0);
        displayListView(this.getBaseContext());

        this.setStatusBarColor();
    }

	public void setStatusBarColor() {
        if (!bDarkMode) {
            // if light mode theme is used then on marshmallow & higher mark the status bar as light,
            // below Marshmallow (API 21 or 22) set the status bar to the icon color of the theme
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decor = this.getWindow().getDecorView();
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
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

    /**
     * Rebuilds both header and list from the database, so callers only need to change the data and
     * then call it. It returns quietly if the adapter or either cursor is missing, leaving the
     * screen as it was.
     */
    private void displayListView(Context context) {
    	if (mHelper == null) {
		   return;
		}
		
		Cursor phrasesGroupCursor = mHelper.fetcheTasbihGroup(mGroupId, bEnglishPhrases);
    	if (phrasesGroupCursor == null) {
            return;
        }

        // Column 1 of the group cursor holds the group name and column 3 its count; the header
        // cursor is closed once both have been read.
        String sPhrase = phrasesGroupCursor.getString(1);
        if (sPhrase != null) {
        	if (mIsLowVersion) {
                sPhrase = ArabicShaping.SHAPER.shape(sPhrase);
            }
        	
        	textView.setText(sPhrase);
        }
		textViewCount.setText(phrasesGroupCursor.getString(3));
		phrasesGroupCursor.close();

        // This cursor is handed to the adapter and stays open while the list shows it.
        Cursor cursor = mHelper.fetchAlleTasbihGroupPhrases(mGroupId, bEnglishPhrases);
        if (cursor == null) {
			return;
		}

	    // The desired columns to be bound
	    String[] columns = new String[] { "name", "tasbih_count" };
	    int[] to = new int[] {R.id.name, R.id.count };

		// Starts from the gray pair so that an unknown theme matches onCreate's fallback.
		int nListLayout   = bDarkMode ? R.layout.etasbih_phrase_group_child_layout40 : R.layout.etasbih_phrase_group_child_layout41;
		if (bTheme.equalsIgnoreCase("BLUE_THEME")) {
			nListLayout = bDarkMode ? R.layout.etasbih_phrase_group_child_layout00 : R.layout.etasbih_phrase_group_child_layout01;
		} else if (bTheme.equalsIgnoreCase("GREEN_THEME")) {
			nListLayout = bDarkMode ? R.layout.etasbih_phrase_group_child_layout10 : R.layout.etasbih_phrase_group_child_layout11;
		} else if (bTheme.equalsIgnoreCase("WOOD_THEME")) {
			nListLayout = bDarkMode ? R.layout.etasbih_phrase_group_child_layout20 : R.layout.etasbih_phrase_group_child_layout21;
		} else if (bTheme.equalsIgnoreCase("PINK_THEME")) {
			nListLayout = bDarkMode ? R.layout.etasbih_phrase_group_child_layout30 : R.layout.etasbih_phrase_group_child_layout31;
		}

	    // create an adapter from the SimpleCursorAdapter
        dataAdapter = new SimpleCursorAdapter(context, nListLayout, cursor, columns, to);
        dataAdapter.setViewBinder(new eTasbihViewBinder(mFace));
	    // display phrase group list
	    listView.setAdapter(dataAdapter);
	    // Registering again on each refresh only re-attaches the same list for long-press menus.
	    this.registerForContextMenu(listView);
		listView.setDividerHeight(1);
	    listView.setOnItemClickListener(new OnItemClickListener() {
	      @Override
	      public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
	        // Get the cursor, positioned to the corresponding row in the result set
	        Cursor cursor = (Cursor) listView.getItemAtPosition(position);

        	// The row's _id identifies the entry inside this group, and phrase_id identifies the
        	// phrase it points to; both go to the editor along with the current count.
        	long phrase_group_id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            long phrase_id = cursor.getInt(cursor.getColumnIndexOrThrow("phrase_id"));
            int copies = cursor.getInt(cursor.getColumnIndexOrThrow("tasbih_count"));

            // request the editing of the selected phrase
            changePhrase(phrase_group_id, phrase_id, copies);
	      }
	    });

    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.group_content_menu, menu);

		// Only the add and cancel icons are tinted with the theme's colorIcon attribute.
		this.menuOptionTheme(R.id.menu_add, menu);
		this.menuOptionTheme(R.id.menu_cancel, menu);

	    return super.onCreateOptionsMenu(menu);
	}

	public void menuOptionTheme(int resourceId, Menu menu) {
		MenuItem item = menu.findItem(resourceId);
		if (item != null) {
			item.setIcon(this.getTintedDrawableIcon(item.getIcon(), R.attr.colorIcon));
		}
	}

	public Drawable getTintedDrawableIcon(Drawable icon, int nColorId) {
		icon.setColorFilter(getColor(this, nColorId), PorterDuff.Mode.SRC_IN);

		return icon;
	}

	/**
	 * Resolves a theme attribute, following references, and returns its data, which is the color
	 * value when the attribute points to a color.
	 */
	public int getColor(Context context, int id) {
		TypedValue typedValue = new TypedValue();
		Resources.Theme theme = context.getTheme();
		theme.resolveAttribute(id, typedValue, true);
		return typedValue.data;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
        // Home and cancel both leave the screen. RESULT_OK is set only after an edit, so an
        // untouched group returns the default result.
        case android.R.id.home:
	    case R.id.menu_cancel:
            if (mChanged) {
                setResult(RESULT_OK, this.getIntent());
            }

	        this.finish();
	        break;
	    case R.id.menu_add:
	    	// Ids of 0 ask the editor for a new entry, with a starting count of 1.
	    	this.changePhrase(0, 0, 1);
        default:
            break;
	    }

	    // Every item counts as handled, including any the switch does not list.
	    return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHelper.close();
	}

	private static boolean isNumeric(String str)
	{
		// An empty string also matches, which is why onActivityResult checks the length first.
		return str.matches("\\d*");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		// Only results from the phrase editor started by changePhrase are handled.
		case (2):
			if (resultCode == RESULT_OK) {
				String sCount        = data.getStringExtra("COUNT");
	     		long phraseId        = data.getLongExtra("PHRASE_ID", 0);
	     		long phraseGroupId   = data.getLongExtra("PHRASE_GROUP_ID", 0);
	     		// The result is saved only when the editor returns a positive phrase id and a
	     		// count made of digits only; for example COUNT "33" becomes 33 copies.
	     		if (phraseId > 0 && sCount != null && sCount.length() > 0 && isNumeric(sCount)) {
	     			int copies  = Integer.parseInt(sCount);
	     			mHelper.setGroupPhrase(mGroupId, phraseId, phraseGroupId, copies);
	     			mChanged    = true;
	     			displayListView(this.getBaseContext());
	     		}
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override  
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterContextMenuInfo info;  
		
		// Retrieve the extra menu information associated with the context menu
	    try {  
	        // When the menu was not opened from an adapter row, no context menu is built.
	        info = (AdapterContextMenuInfo) menuInfo;  
	    } catch (ClassCastException e) {  
	        return;  
	    }  
	  
	    Cursor cursor = (Cursor)listView.getItemAtPosition(info.position);
	    if (cursor == null)  
	        return;

		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.group_phrase_context, menu);

	    // Uses the row's phrase name as the menu header.
	    menu.setHeaderTitle(cursor.getString(cursor.getColumnIndexOrThrow("name")));
	}

	@Override  
	public boolean onContextItemSelected(MenuItem item) {
	    AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
	    Cursor cursor = (Cursor)listView.getItemAtPosition(info.position);

	    long phrase_group_id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
	    long phrase_id = cursor.getLong(cursor.getColumnIndexOrThrow("phrase_id"));
        int copies = cursor.getInt(cursor.getColumnIndexOrThrow("tasbih_count"));

	    switch(item.getItemId()) {
	    	case R.id.context_up:
                this.movePhrase(phrase_group_id, phrase_id, copies, true);
	        	break;
	        case R.id.context_down:
	            this.movePhrase(phrase_group_id, phrase_id, copies, false);
	        	break;
	        case R.id.context_change:
                this.changePhrase(phrase_group_id, phrase_id, copies);
                break;
	        case R.id.context_delete:
	        	// Deletion waits for the dialog, so the row id is kept in a field that the Yes
	        	// handler reads later.
	        	mPhraseGroupId = phrase_group_id;
	          	delAlert.show();
	        	break;
	    }

	    return true;
	}

	/**
	 * Request code 2 is the value onActivityResult checks for when the editor finishes.
	 */
	public void changePhrase(long phraseGroupId, long phraseId, int copies) {
        Intent dataIntent = new Intent(this, Tab6Fragment.class);
        dataIntent.putExtra("PHRASE_ID", phraseId);
        dataIntent.putExtra("PHRASE_GROUP_ID", phraseGroupId);
        dataIntent.putExtra("COUNT", copies);

        startActivityForResult(dataIntent, 2);
    }

	/**
	 * Moves one entry a single place by swapping its order value with its neighbour, then rewrites
	 * the order column. It reloads the rows instead of using the adapter's cursor and rebuilds the
	 * list at the end.
	 */
	public void movePhrase(long phrase_group_id, long phrase_id, int copies, boolean bUp) {
	    Cursor cursor;

        if (mHelper == null) {
        	return;
        }

        mChanged = true;
        // mChanged is set before the query, so even a move that changes nothing is reported to the
        // caller.
        cursor   = mHelper.fetchAlleTasbihGroupPhrases(mGroupId, bEnglishPhrases);
        if (cursor == null) {
        	return;
        }
        
        int nCount = cursor.getCount();
        if (nCount > 0) {
        	int[] arrOrder = new int[nCount];
        	int[] arrOld   = new int[nCount];
        	int[] arrRecNo = new int[nCount];
        	int   nOrder   = 0;
        	long[] arrId   = new long[nCount];
        	
        	// Walks every row, giving each its position as the new order and keeping its stored
        	// tasbih_order for comparison.
        	do {
        		 arrOrder[nOrder] = nOrder;
        		 arrOld[nOrder]   = nOrder;
		         arrId[nOrder]    = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		         arrRecNo[nOrder] = cursor.getInt(cursor.getColumnIndexOrThrow("tasbih_order"));
		         
		         nOrder++;
        	} while (cursor.moveToNext());
        	cursor.close();
        	
        	// swap the order of the selected phrase with its neighbour
        	for (int i = 0; i < nCount; i++) {
        		if (phrase_group_id == arrId[i]) {
        			// The first row cannot go up and the last cannot go down; the loop stops and
        			// no order is swapped.
        			if (i == 0 && bUp || (i == nCount - 1 && !bUp)) {
        				break;
        			}
        			
        			// Swaps position values, not rows. With rows A, B, C and B moved up, arrOrder
        			// goes from 0,1,2 to 1,0,2, so A gets order 1 and B gets order 0.
        			if (bUp) {
        				int nPrev = arrOrder[i];
		        		arrOrder[i] = arrOrder[i - 1];
		        		arrOrder[i - 1] = nPrev;
        			} else {
        				int nNext = arrOrder[i];
		        		arrOrder[i]       = arrOrder[i + 1];
		        		arrOrder[i + 1]   = nNext;
        			}
        		}
        	}

        	// store the orders that changed or differ from the stored ones
        	for (int i = 0; i < nCount; i++) {
        		// A row is written when its position changed or its stored order differs from its
        		// position. With stored orders 5,6,7 and nothing moved, all three are rewritten as
        		// 0,1,2, so the order values stay packed.
        		if (arrOrder[i] != arrOld[i] || arrRecNo[i] != arrOrder[i]) {
					mHelper.changePhraseGroupOrder(arrId[i], arrOrder[i]);
				}
        	}

        	displayListView(this.getBaseContext());
        }
    }
}
