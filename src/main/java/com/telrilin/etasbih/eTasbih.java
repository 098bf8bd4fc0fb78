/*
 * Runs the counter app's main screen: a navigation drawer whose rows map to numeric page codes, a
 * content frame that shows one fragment per page, and an action-bar menu whose items are shown or
 * hidden per page and per counter state. onCreate opens the database adapter, seeds and loads
 * settings into fields, applies the theme before the views are built, then builds the drawer and
 * picks a start page. selectItem is the single route for changing pages, and menu toggling only
 * takes effect once onCreateOptionsMenu has stored the menu. Settings are written through the
 * database adapter; a theme or dark-mode change recreates the activity and uses two preference
 * keys to return to the same page. Hardware keys, lifecycle callbacks and a foreground service
 * pause, count or report the counter while the app is in front or in the background.
 */
package com.telrilin.etasbih;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.AttrRes;
import android.support.annotation.DrawableRes;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds every page fragment as a field created once per activity instance, so switching pages
 * reuses the same fragment objects. It also hosts a Volley request queue reachable through
 * getInstance.
 */
public class eTasbih extends AppCompatActivity {
	
	/**
	 * Default tag for Volley requests added without an explicit tag, and the tag to pass to
	 * cancelPendingRequests to drop them.
	 */
	public static final String TAG = eTasbih.class.getSimpleName();
	/**
	 * Set at the end of onCreate, so it holds the most recently created activity; it is null until
	 * the first onCreate reaches that point.
	 */
	private static eTasbih mInstance;

	/**
	 * Preference key holding the page code to reopen after restartApp recreates the activity.
	 */
	public static final String LAST_SELECT = "LAST_SELECT";
	/**
	 * Preference key flagging that the next onCreate follows restartApp; onCreate clears it again,
	 * so only that one start reopens the saved page.
	 */
	public static final String CLOSED_DOOR = "CLOSED_DOOR";
	/**
	 * Assigned in onCreate, compared with the server's latest version number in setUpdateVersion
	 * and sent in the startup query.
	 */
	public static int APP_CURRENT_VERSION = 0;
	/**
	 * True on devices whose SDK level is below 13; set in onCreate.
	 */
	public static boolean mIsLowVersion = false;
	public static boolean isGoogle = true;
    public static final String APP_SOURCE = "GOOGLE";

	public static String URL_REGISTER = "https://publisher.example/mobile/android/etasbih/app/?rand=";


	public static String AMAZON_URL = "amzn://apps/android?asin=B08795HTLG";
	
	public static String AMAZON_APP_URL = "https://www.amazon.com/dp/B08795HTLG/ref=apps_sf_sta";
	public static String GOOGLE_URL = "market://details?id=com.telrilin.etasbih";
	public static String GOOGLE_APP_URL = "https://play.google.com/store/apps/details?id=com.telrilin.etasbih";
	public static String APPLE_URL = "https://apps.apple.com/us/app/etasbih-tasbeeh-zikr-counter/id1157992856?ls=1";
	public static String SAMSUNG_URL = "samsungapps://ProductDetail/com.telrilin.etasbih";
	public static String SAMSUNG_APP_URL = "http://apps.samsung.com/appquery/appDetail.as?appId=com.telrilin.etasbih";
	public static String BAZAAR_URL = "https://cafebazaar.ir/app/com.telrilin.etasbih";
	public static String HUAWEI_URL = "https://appgallery.cloud.huawei.com/marketshare/app/C102076101?locale=en_US";

	/**
	 * Page codes are drawer row indexes times ten (row 2 gives CMD_TASBEEH = 20), so
	 * DrawerItemClickListener multiplies by ten and selectItem divides by ten to check a row.
	 */
	public static final int CMD_PHRASES = 0;
	public static final int CMD_GROUPS = 10;
	public static final int CMD_TASBEEH = 20;
	public static final int CMD_HISTORY_PHRASE = 30;
	public static final int CMD_HISTORY_GROUP = 40;
	public static final int CMD_STATISTICS = 50;
	public static final int CMD_BACKUP = 60;


	/**
	 * Backup sub-pages with no drawer row of their own; selectItem reaches them only through these
	 * codes, and codes up to CMD_BACKUP_FORGET still count as the active page.
	 */
	public static final int CMD_BACKUP_LOGIN = 61;
	public static final int CMD_BACKUP_REGISTER = 62;
	public static final int CMD_BACKUP_FORGET = 64;


	/**
	 * Settings opens a separate activity with request code 1 and share opens a chooser, so neither
	 * becomes the active page.
	 */
	public static final int CMD_SETTINGS = 70;
	public static final int CMD_SHARE = 80;

	public static final String CHANNEL_ID = "telrilin_etasbih_00";
	
	/**
	 * Device language code, added to server queries and to news links.
	 */
	public String LOCALEID;
 	/**
 	 * Secure Android ID of the device, sent as the key parameter of server queries and news links.
 	 */
 	public String ARUSID;
	/**
	 * True when this start follows restartApp; onCreate then reopens the saved page instead of
	 * opening the drawer.
	 */
	private boolean isDirect = false;
	/**
	 * Set by showPlayer; after a special start, onCreateOptionsMenu resets it and calls
	 * showPlayer(false).
	 */
	private boolean isInit = false;
				
	private Tab1Fragment mFragPhrases = new Tab1Fragment();
	private Tab2Fragment mFragTasbih = new Tab2Fragment();
	private Tab3Fragment mFragHistory = new Tab3Fragment();
	private Tab4Fragment mFragSettings = new Tab4Fragment(); 
	private Tab7Fragment mFragBackupRestore = new Tab7Fragment();
	private Tab8Fragment mFragStat = new Tab8Fragment(); 

	private LoginActivity mFragLogin = new LoginActivity();
	private RegisterActivity mFragRegister = new RegisterActivity();

	/**
	 * Set by startSpecial; the next onCreateOptionsMenu then opens the counter page, because menu
	 * items can only be toggled once the menu exists.
	 */
	private boolean bStartSpecial = false;
	
	/**
	 * Confirmation dialog for clearing history; whether phrase or group history is cleared depends
	 * on bIsPhrase at the moment Yes is tapped.
	 */
	private AlertDialog.Builder cAlert;
	/**
	 * Confirmation dialog for resetting the running counter.
	 */
	private AlertDialog.Builder rAlert;
	private Fragment mFrag;		
	private boolean bAlertVibrate = true;
	private boolean bAlertVibrateAll = true;
	private boolean bExtraToolbar = true;
	private boolean bAlertSounds = true;
	private boolean bAlertTasbih = true;
	private boolean bWithFlower = false;
	private boolean bDarkMode = true;
	private boolean bEnglishPhrases = true;
	
	private boolean bMinimize = false;	
	private boolean bInBackground = false;
	
	/**
	 * True while phrases rather than groups are shown; the chosen pages, history clearing and the
	 * back key all branch on it.
	 */
	public boolean bIsPhrase = true;
	/**
	 * History view mode for phrases: normal when true, daily when false.
	 */
	public boolean bShowNormal = true;
	private boolean bIsUpVersion9 = false;
	private boolean bHasUpdate = false;
	private boolean bUseVolumeKeys = false;
			
	/**
	 * Value of the IDLE_DETECTION setting, passed to the counter fragment; onActivityResult falls
	 * back to 60 when the extra is missing.
	 */
	private int nIdleTime = 60;
	/**
	 * Number of app starts, incremented and stored on each onCreate; it drives the review prompt
	 * and is sent to the server.
	 */
	private int nStartCount = 0;

	/**
	 * Page code of the content currently shown; settings, share and link rows leave it unchanged.
	 */
	private int nActivePage = CMD_PHRASES;
	private int nActiveStat = 0;
	/**
	 * Highest news id already shown; showNews only displays an item with a larger id.
	 */
	private int nLastNewsId = 0;
	/**
	 * Font scale in percent, from 100 to 250 in steps of 25 when set through changeFontSize.
	 */
	private int nFontSize = 100;
	
	private boolean bReviewMaked = false;
	/**
	 * True when this start should prompt for a review; read by getShowReview.
	 */
	private boolean bShowForReview = false;

	/**
	 * Theme name such as BLUE_THEME, compared case-insensitively in setAppTheme; an unknown name
	 * falls back to gray.
	 */
	private String bTheme;

	/**
	 * Database adapter opened in onCreate and handed to every fragment, so all pages read and
	 * write the same store.
	 */
	private eTasbihDbAdapter dbHelper;
	
	private eTasbihView meTasbihView;
	
	ListView mDrawerList;
    DrawerLayout mDrawerLayout;
    ActionBarDrawerToggle mDrawerToggle;
	MenuListAdapter mMenuAdapter;
    private SimpleCursorAdapter dataAdapter;
    
    private String sUpdateVersion;
    
    private long mLastTime;
    private long elapsed;
    /**
     * Time of the last key press that changed the counter; presses within 500 ms of it are
     * ignored.
     */
    private long mLastClickedTime = 0;    
    
	private HashMap<String, Long> mLastPhraseGroup;
	/**
	 * Last counted phrase loaded from the database in onCreate, keyed by names such as id, count,
	 * elapsed, step and target; null after clearLasts.
	 */
	private HashMap<String, Long> mLastPhrase;
    
    /**
     * Options menu stored by onCreateOptionsMenu; null before that, in which case showOption and
     * hideOption do nothing.
     */
    private Menu mMenu;
    private AudioManager audio;
    /**
     * Page code the menu was last set up for by setVisibleMenus; onPause uses it to tell whether
     * the counter page is showing.
     */
    private int mOldPos;

    private CharSequence mTitle;
    private CharSequence mDrawerTitle;

    /**
     * Created lazily by getRequestQueue.
     */
    private RequestQueue mRequestQueue;
    
    /**
     * Parallel lists backing the drawer: the same index in title, subtitle and icon describes one
     * row.
     */
    ArrayList<String> title;
    ArrayList<String> subtitle;
    /**
     * URLs of rows appended from server buttons; links[0] belongs to the first row after share,
     * which is row 9.
     */
    ArrayList<String> links;
    ArrayList<Integer> icon;

		
    /**
     * Keeps the display awake while the window is shown; onCreate turns it on for the whole
     * activity.
     */
    private void setKeepScreenOn(Activity activity, boolean keepOn) 
    {
        if (keepOn)
      	  activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
      	  activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Forwards configuration changes to the drawer toggle so its icon state follows rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

	/**
	 * Saves the current page and a restart flag, then recreates the activity, so onCreate
	 * reapplies theme and mode and reopens the same page.
	 */
	public void restartApp(boolean bUpdateList)
	{
		// must update previous as we will change current
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());	
		// Both values are written before recreate so the next onCreate can read them; onCreate
		// resets them after reading.
		preferences.edit().putBoolean(CLOSED_DOOR, true).apply();
		preferences.edit().putInt(LAST_SELECT, nActivePage).apply();

        recreate();
    }

    /**
     * Order matters here: settings are loaded before setAppTheme, setAppTheme runs before
     * super.onCreate and setContentView so the theme applies to the views, and the drawer exists
     * before selectItem or openDrawer is called.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	// Enable vector drawable support from resources.
    	AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		
		isGoogle = true;
				
		// Current build number compared with the server's latest in setUpdateVersion; a latest
		// value of 500 flags an update, while 491 does not.
		APP_CURRENT_VERSION = 491;
		
		LOCALEID = Locale.getDefault().getLanguage();

		// Build.VERSION.SDK holds the SDK level as a string, so it is parsed; levels below 13 set
		// the low-version flag.
		mIsLowVersion = (Integer.parseInt(Build.VERSION.SDK) < 13) ? true : false;
		
	    ARUSID = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID); 
		
    	// Opened before anything reads settings, since every following step queries it.
    	dbHelper = new eTasbihDbAdapter(this);
    	dbHelper.open();
    	
    	// True when the database was just created, which triggers the first-load toast below.
    	boolean bIsCreated = dbHelper.getIsCreated();
    	
	    int nFilePos = 0;
	    
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());	

		// The key is only present once restartApp has run at least once.
		if (preferences.contains(CLOSED_DOOR)) {
			isDirect = preferences.getBoolean(CLOSED_DOOR, false);
			nFilePos = preferences.getInt(LAST_SELECT, CMD_PHRASES);
			// Reset at once, so a later normal start opens the drawer rather than the saved page.
			if (isDirect) {

				// must update previous as we will change current
				preferences.edit().putBoolean(CLOSED_DOOR, false).apply();
				preferences.edit().putInt(LAST_SELECT, CMD_PHRASES).apply();

			}				
			
		}

		if (bIsCreated) {
			/* create data */
			Toast.makeText(this, R.string.first_time_loading, Toast.LENGTH_LONG).show();
		}
		
		// populate all default tables
		dbHelper.checkAllTables();
		// Seeds default tables, settings, phrases and phrase types, then loads settings; the reads
		// below depend on this having run first.
		dbHelper.insertSomeeTasbihSettings();
		dbHelper.loadSettingValues();
		dbHelper.insertSomeeTasbihPhrases();
		dbHelper.insertSomeeTasbihPhraseTypes();
				
		bIsUpVersion9 = dbHelper.getIsUpVersion9();
		
		bAlertVibrate = dbHelper.getParamBooleanValue("ALERT_VIBRATE");
		bAlertVibrateAll = dbHelper.getParamBooleanValue("ALERT_VIBRATE_ALL");
		bExtraToolbar = dbHelper.getParamBooleanValue("EXTRA_TOOLBAR");
		nIdleTime = dbHelper.getParamIntValue("IDLE_DETECTION");
		bAlertSounds = dbHelper.getParamBooleanValue("ALERT_SOUNDS");
		bAlertTasbih = dbHelper.getParamBooleanValue("ALERT_TASBIH");
		bWithFlower = dbHelper.getParamBooleanValue("WITH_FLOWER");
		bDarkMode = dbHelper.getParamBooleanValue("DARK_MODE");
		bEnglishPhrases = dbHelper.getParamBooleanValue("ENGLISH_PHRASES");
		nStartCount = dbHelper.getParamIntValue("START_COUNT");
		nLastNewsId = dbHelper.getParamIntValue("LAST_NEWS_ID");
		nFontSize = dbHelper.getParamIntValue("FONT_SIZE");
		bReviewMaked = dbHelper.getParamBooleanValue("REVIEW_MAKED");

		this.mLastPhrase = dbHelper.getLastPhraseDetails();				

		// Counts this start and stores it immediately, so the count is kept even if the app is
		// closed early.
		nStartCount++;
		dbHelper.setStartCount(nStartCount);
		if (bIsUpVersion9 && !bReviewMaked)
		{
			// Prompts on the third start and on every 33rd: starts 3, 33, 66, 99 and so on set the
			// review flag.
			if (nStartCount % 33 == 0 || nStartCount == 3)
				bShowForReview = true;
		}

		// Above API 20 the window draws its own system bar backgrounds, which the status bar color
		// set in setStatusBarColor needs.
		int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		if (sdkVersion > Build.VERSION_CODES.KITKAT_WATCH)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		// The theme name must be read before setAppTheme, which picks the style from it and from
		// bDarkMode.
		bTheme = dbHelper.getParamValue("THEME");
		setAppTheme(false);
		
		// Called only after setTheme, so the chosen theme takes effect.
		super.onCreate(savedInstanceState);

		// Server contact happens only when this flag from the database is set.
		if (bIsUpVersion9)
		{
			String brand = "";
			String model = "";

			// Null device strings are replaced with an empty string before they reach Uri.encode.
			if (Build.BRAND != null)
				brand = Build.BRAND;

			if (Build.MODEL != null)
				model = Build.MODEL;

			// Both requests carry the same query: build number, theme, encoded brand and model,
			// start count, review flag, device key, language, source, and a light flag that is 1
			// when dark mode is off.
			new eTasbihHTTP(this).execute(
					"https://publisher.example/mobile/android/etasbih/?version="
							+ eTasbih.APP_CURRENT_VERSION + "&theme=" + bTheme
							+ "&brand=" + Uri.encode(brand) + "&model="
							+ Uri.encode(model) + "&count=" + nStartCount
							+ "&review=" + (bReviewMaked ? "1" : "0") + "&key="
							+ ARUSID + "&lang=" + LOCALEID + "&src="
							+ APP_SOURCE + "&light=" + (bDarkMode ? "0" : "1"));

			new eTasbihJson(this).execute
			(
				"https://publisher.example/mobile/android/etasbih/api/?version="
							+ eTasbih.APP_CURRENT_VERSION + "&theme=" + bTheme
							+ "&brand=" + Uri.encode(brand) + "&model="
							+ Uri.encode(model) + "&count=" + nStartCount
							+ "&review=" + (bReviewMaked ? "1" : "0") + "&key="
							+ ARUSID + "&lang=" + LOCALEID + "&src="
							+ APP_SOURCE + "&light=" + (bDarkMode ? "0" : "1")
			);
		}

		setKeepScreenOn(this, true);
		
		/* set the thread priority */
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// The drawer icon is tinted with the theme's colorIcon attribute, which resolves correctly
		// only after setTheme.
		actionBar.setHomeAsUpIndicator(getTintedDrawable(R.drawable.ic_view_headline_white_24dp, R.attr.colorIcon));

		audio = (AudioManager) getSystemService(AUDIO_SERVICE);
		
		// Every fragment gets the same database adapter; the phrase list and history also need the
		// language choice before they are first shown.
		if (mFragPhrases != null)
		{
			mFragPhrases.setHelper(dbHelper);
			mFragPhrases.setEnglishPhrases(bEnglishPhrases);
		}
			
		if (mFragTasbih != null)
		{
			mFragTasbih.setHelper(dbHelper);
		}
		if (mFragStat != null)
		{
			mFragStat.setHelper(dbHelper);
		}

		if (mFragHistory != null)
		{
			mFragHistory.setHelper(dbHelper);
			mFragHistory.setEnglishPhrases(bEnglishPhrases);
		}

		if (mFragSettings != null)
		{
			mFragSettings.setHelper(dbHelper);
		}

		if (mFragBackupRestore != null)
		{
			mFragBackupRestore.setHelper(dbHelper);
		}		
		
		if (mFragLogin != null)
		{
			mFragLogin.setHelper(dbHelper);
		}		

		if (mFragRegister != null)
		{
			mFragRegister.setHelper(dbHelper);
		}		
		
		// The menu state starts on the phrase page; setVisibleMenus updates it on each page
		// change.
		mOldPos = CMD_PHRASES;
		
		cAlert = new AlertDialog.Builder(this);
  	  	cAlert.setTitle(R.string.app_name);
  	  	cAlert.setMessage(R.string.clear_history_confirm);
  	  	// Yes clears phrase or group history depending on the current mode, refreshes the history
  	  	// list and then clears the counter as well.
  	  	cAlert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int which) {
				if (mFragHistory != null)
				{
					if (bIsPhrase)
						mFragHistory.clearHistory();
					else
						mFragHistory.clearGroupHistory();
					mFragHistory.refreshListView();
				}
				if (bIsPhrase)
					clearTasbih();
				else
					clearTasbihGroup();
	      }
	    });
  	  	cAlert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int which) {
	      }
	    });

		rAlert = new AlertDialog.Builder(this);
  	  	rAlert.setTitle(R.string.app_name);
  	  	rAlert.setMessage(R.string.reset_tasbih_confirm);
  	  	// Yes restores the pause item, since menu_reset had switched to play, then resets the
  	  	// counter for phrases or groups.
  	  	rAlert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int which) {
				if (mFragTasbih != null)
				{
					showOption(R.id.menu_pause);
					hideOption(R.id.menu_play);
					mFragTasbih.resetTasbih(bIsPhrase);
				}
	      }
	    });
  	  	rAlert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int which) {
	      }
	    });
  	  		
        // The layout supplies the drawer layout and list that the code below looks up by id.
        setContentView(R.layout.drawer_main);
        
		if (bTheme.equalsIgnoreCase("BLUE_THEME") || bTheme.equalsIgnoreCase("GREEN_THEME") || bTheme.equalsIgnoreCase("WOOD_THEME") || bTheme.equalsIgnoreCase("PINK_THEME"))
		{
		}
		
        mTitle = mDrawerTitle = getTitle();
        
        title = new ArrayList();
        subtitle = new ArrayList();
        links = new ArrayList();
        icon = new ArrayList();
        
        // Nine fixed rows in page-code order: phrases, groups, counter, phrase history, group
        // history, statistics, backup, settings, share; row index times ten gives the page code.
        title.add(getResources().getString(R.string.label1));
        title.add(getResources().getString(R.string.label5));
        title.add(getResources().getString(R.string.label2));
        title.add(getResources().getString(R.string.label3) + ": " + getResources().getString(R.string.label1));
        title.add(getResources().getString(R.string.label3) + ": " + getResources().getString(R.string.label5));
        title.add(getResources().getString(R.string.menu_statistics));

		title.add(getResources().getString(R.string.backup_restore));
		title.add(getResources().getString(R.string.menu_settings));
		title.add(getResources().getString(R.string.share));
        
		// The phrase and group rows start with a 0 badge; updateNotifyData replaces badges by row
		// index later.
		subtitle.add("0");
		subtitle.add("0");

		// The counter row shows the last phrase's count, or nothing when no last phrase exists.
		subtitle.add (mLastPhrase != null && !mLastPhrase.isEmpty() ? formatNumber(mLastPhrase.get("count")) : "");
		
        subtitle.add (formatNumber (dbHelper.getTotalHistoryPhrasesCount()));
		subtitle.add (formatNumber (dbHelper.getTotalHistoryGroupPhrasesCount()));

        subtitle.add("");
        subtitle.add("");
        subtitle.add("");
		subtitle.add("");
        
        // Icons follow the same row order as the titles.
        icon.add(R.drawable.ic_view_stream_white_24dp);
        icon.add(R.drawable.ic_view_list_white_24dp);
        icon.add(R.drawable.ic_radio_button_checked_white_24dp);
        icon.add(R.drawable.ic_history_white_24dp);
        icon.add(R.drawable.ic_history_white_24dp);
        icon.add(R.drawable.ic_equalizer_white_24dp);

        icon.add(R.drawable.ic_settings_backup_restore_white_24dp);
        icon.add(R.drawable.ic_settings_white_24dp);
        icon.add(R.drawable.ic_share_white_24dp);
   
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.listview_drawer);
        
        // The adapter reads these lists; rows appended later by doJsonButtons need a new adapter
        // to appear.
        mMenuAdapter = new MenuListAdapter(this, title, subtitle, icon, bTheme, bDarkMode);
        mDrawerList.setAdapter(mMenuAdapter);
        
        // set up the drawer's list view with items and click listener
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.drawable.ic_toc_white_24dp,  /* nav drawer image to replace 'Up' caret */
                R.string.menu_open,  /* "open drawer" description for accessibility */
                R.string.menu_cancel  /* "close drawer" description for accessibility */
                ) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            } 

            public void onDrawerOpened(View drawerView) {
                getSupportActionBar().setTitle(mDrawerTitle);
                super.onDrawerOpened(drawerView);
            }
        };
        // Registering the toggle as listener keeps its icon in step with drawer slides.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
                
        // On a fresh start, opens the list page for the current mode; bIsPhrase starts as true, so
        // this is the phrase list unless it was changed.
        if (savedInstanceState == null) {
        	if (bIsPhrase)
        		selectItem(CMD_PHRASES);
        	else
        		selectItem(CMD_GROUPS);
        }
        
        // window background in the theme's accent color
        getWindow().getDecorView().setBackgroundColor(getColor(this, R.attr.colorAccent));        
		setStatusBarColor();
        
        // Published only after the views exist.
        mInstance = this;
        
        // A normal start opens the drawer; a start after restartApp reopens the saved page
        // instead.
        if (!isDirect)
        	openDrawer();
        else
        	selectItem(nFilePos);

    }

    /**
     * Only light mode changes the status bar: API 23 and up switch to dark status icons, and API
     * 21–22 paint the bar with colorIcon. Dark mode keeps the theme default.
     */
    public void setStatusBarColor() {
		if (!bDarkMode)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				getWindow().getDecorView()
						.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = getWindow();
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(getColor(this, R.attr.colorIcon));
			}
		}
	}

	/**
	 * Uses the default locale's grouping, so 12345 becomes 12,345 in English and is grouped
	 * differently in other locales.
	 */
	public static String formatNumber (long num)
	{
		return  NumberFormat.getNumberInstance(Locale.getDefault()).format(num);
	}
    
    /**
     * Maps a font menu id to a percent scale and stores it. An unknown id keeps the default of
     * 100; for example, font_3 gives 150.
     */
    public int changeFontSize (int nSize)
    {		
    	nFontSize = 100;
        switch (nSize)
        {
		case R.id.font_1:
			nFontSize = 100;
			break;
        case R.id.font_2:
			nFontSize = 125;
			break;
        case R.id.font_3:
			nFontSize = 150;
			break;
        case R.id.font_4:
			nFontSize = 175;
			break;
        case R.id.font_5:
  			nFontSize = 200;
			break;
        case R.id.font_6:
  			nFontSize = 225;
			break;
        case R.id.font_7:
  			nFontSize = 250;
			break;
        }

        // Stored as text, as with every setting written through setSettingParam.
        dbHelper.setSettingParam("FONT_SIZE", ""+ nFontSize);
        
        return nFontSize;
    }

    public boolean changeWithFlower (boolean bMode)
    {
        bWithFlower = bMode;
        dbHelper.setSettingParam("WITH_FLOWER", (bWithFlower ? "1" : "0"));
        return bMode;
    }
    
    /**
     * Writes and restarts only on a real change, so passing the current mode does nothing.
     */
    public boolean changeDarkMode (boolean bMode)
    {
    	if (bDarkMode != bMode)
    	{
    		bDarkMode = bMode;    		
            dbHelper.setSettingParam("DARK_MODE", (bDarkMode ? "1" : "0"));
            restartApp(true);
    	}        

        return bMode;
    }
    
    /**
     * Like the other change methods, updates the field, writes 1 or 0 to the setting and returns
     * the argument unchanged.
     */
    public boolean changeAlertTasbih (boolean bMode)
    {
        bAlertTasbih = bMode;
        dbHelper.setSettingParam("ALERT_TASBIH", (bAlertTasbih ? "1" : "0"));
        return bMode;
    }

    public boolean changeAlertSound (boolean bMode)
    {
        bAlertSounds = bMode;
        dbHelper.setSettingParam("ALERT_SOUNDS", (bAlertSounds ? "1" : "0"));
        return bMode;
    }

    public boolean changeAlertVibrate (boolean bMode)
    {
        bAlertVibrate = bMode;
        dbHelper.setSettingParam("ALERT_VIBRATE", (bAlertVibrate ? "1" : "0"));
        return bMode;
    }

    public boolean changeExtraToolbar (boolean bMode)
    {
        bExtraToolbar = bMode;
        dbHelper.setSettingParam("EXTRA_TOOLBAR", (bExtraToolbar ? "1" : "0"));
        return bMode;
    }

    public boolean getExtraToolbar ()
    {
        return bExtraToolbar;
    }
    
    public boolean changeVibrateForAll (boolean bMode)
    {
    	bAlertVibrateAll = bMode;
    	dbHelper.setSettingParam("ALERT_VIBRATE_ALL", (bAlertVibrateAll ? "1" : "0"));
        return bMode;
    }

	/**
	 * nViewId is a drawer row index, not a page code. The text goes both into the list and into
	 * the live adapter, so a rebuilt adapter keeps it.
	 */
	public void updateNotifyData(int nViewId, long nCount) {
		String strNotify;
		
		strNotify = formatNumber(nCount);
		
		subtitle.set(nViewId, strNotify);
		if (mMenuAdapter != null) mMenuAdapter.setItemNotify(nViewId, strNotify);
	}
    
    /**
     * After this, checkCanDoTasbeh is false, so doLastTasbeh will not resume anything.
     */
    public void clearLasts ()
    {
        mLastPhrase = null;
        mLastPhraseGroup = null;
    }

	/**
	 * Picks one of five colors, each with a dark and a light style, from the theme name and dark
	 * mode; an unknown name gives gray.
	 */
	public void setAppTheme (boolean bIsRestart)
	{    	
		int nTheme = R.style.AppThemeGray;

		if (bTheme.equalsIgnoreCase("BLUE_THEME"))
		{
			if (bDarkMode)
				nTheme = R.style.AppThemeBlue;
			else
				nTheme = R.style.LightAppThemeBlue;
		} 		
		else if (bTheme.equalsIgnoreCase("GREEN_THEME"))
		{
			if (bDarkMode)
				nTheme = R.style.AppThemeGreen;
			else
				nTheme = R.style.LightAppThemeGreen;
		} 		
		else if (bTheme.equalsIgnoreCase("WOOD_THEME"))
		{
			if (bDarkMode)
				nTheme = R.style.AppThemeWood;
			else
				nTheme = R.style.LightAppThemeWood;
		} 		
		else if (bTheme.equalsIgnoreCase("PINK_THEME"))
		{
			if (bDarkMode)
				nTheme = R.style.AppThemePink;
			else
				nTheme = R.style.LightAppThemePink;
		}
		else
		{
			if (bDarkMode)
				nTheme = R.style.AppThemeGray;
			else
				nTheme = R.style.LightAppThemeGray;
		}

		setTheme(nTheme);

		// On a restart the menu adapter and action bar context are updated too; onCreate passes
		// false because neither exists yet.
		if (bIsRestart)
		{
			mMenuAdapter.setNewTheme(bTheme);
			getSupportActionBar().getThemedContext().setTheme(nTheme);
		}
		
		return;  
	}

    /**
     * Single path for changing pages. It swaps the content fragment, runs side actions for
     * settings, share and link rows, updates menus and the checked row, then closes the drawer.
     */
    public void selectItem(int position) {
    	// Any exception in the steps below is swallowed, so later steps such as the commit and the
    	// drawer closing are skipped.
    	try 
    	{ 
    		android.support.v4.app.FragmentTransaction ft = 
    			getSupportFragmentManager().beginTransaction();        
            switch (position)
            {
            // Phrases and groups share one fragment; showPhrases tells it which list to display.
            case CMD_PHRASES:
            	showPhrases(true);
                ft.replace(R.id.content_frame, mFragPhrases);
            	break;
            case CMD_GROUPS:
            	showPhrases(false);
                ft.replace(R.id.content_frame, mFragPhrases);
            	break;
            // The counter fragment gets fresh settings, then resumes the last phrase if one
            // exists.
            case CMD_TASBEEH:
    			if (mFragTasbih != null)
    				{
    				mFragTasbih.setSettings(bWithFlower, bDarkMode, bTheme, bAlertVibrate, bAlertVibrateAll, bAlertSounds, bAlertTasbih, bEnglishPhrases, nIdleTime, nFontSize);
    				doLastTasbeh();
    				}
                ft.replace(R.id.content_frame, mFragTasbih);
        		break;
            // Both history codes share one fragment; the phrase mode follows the code.
            case CMD_HISTORY_PHRASE:
            case CMD_HISTORY_GROUP:
            	showPhrases (position == CMD_HISTORY_PHRASE);
                ft.replace(R.id.content_frame, mFragHistory);
                break;
            case CMD_STATISTICS:
    			if (mFragStat != null)
    				mFragStat.setSettings(bDarkMode, bTheme, bEnglishPhrases, nFontSize);
                ft.replace(R.id.content_frame, mFragStat);
            	break;

 			case CMD_BACKUP_LOGIN:
 				ft.replace(R.id.content_frame, mFragLogin);
 				break;

			case CMD_BACKUP_REGISTER:
				ft.replace(R.id.content_frame, mFragRegister);
				break;

			case CMD_BACKUP:
				ft.replace(R.id.content_frame, mFragBackupRestore);
				break;

           // The result arrives in onActivityResult with request code 1; the transaction stays
           // empty.
           case CMD_SETTINGS:
                startActivityForResult(new Intent(this, Tab4Fragment.class), 1); 
            	break;

            case CMD_SHARE:
            	shareApp();
            	break;
            	
            default:
        		 break;
            }
      
           // extra drawer buttons beyond share open their links
           if (position > CMD_SHARE) {
        	  // Row 9 gives position 90 and link 0, and row 10 gives 100 and link 1; an index
        	  // outside links opens nothing.
        	  int nLinkId = ((position - CMD_SHARE) - 10) / 10;
        	  String tLink = null;
        	  
        	  if (nLinkId >= 0 && links.size() > nLinkId)
        		  tLink = links.get(nLinkId);
        	  if (tLink != null) {
        		  Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tLink));
        	      // Failure to start a viewer, for example when no app can open the link, is
        	      // ignored.
        	      try { 
        	    	  startActivity(intent); 
        	      } catch (Exception e) { 
        	    	  // do nothing 
        	      }

        	  }
           }

            
           // Settings, share and link rows leave the menu as it was.
           if (position < CMD_SETTINGS)
        	   setVisibleMenus(position);
           
            // update selected item, then close the drawer

            nActivePage = (position > CMD_BACKUP_FORGET ? nActivePage : position);
            // For codes above CMD_BACKUP_FORGET nActivePage keeps its old value, so settings or
            // share leave the previous row checked. Otherwise the row is the code divided by ten;
            // for example, 40 checks row 4.
            mDrawerList.setItemChecked ((nActivePage)/10, true);
            
            // Committed even when empty, as it is for settings and share.
            ft.commit();
            
            mDrawerLayout.closeDrawer(mDrawerList);

            
    	} 
    	catch (Exception e)
    	{
    	} 
    }    
    
	public static String getAppURL() {
		return GOOGLE_URL;
	}
   
    /**
     * True only when a last phrase with at least one value was loaded.
     */
    public boolean checkCanDoTasbeh () 
    {
    	return (mLastPhrase != null && !mLastPhrase.isEmpty());
    }
    
    /**
     * Defers the jump to the counter until onCreateOptionsMenu, where the menu items exist.
     */
    public void startSpecial ()
    {
		bStartSpecial = true;
    }

    /**
     * Resumes the last phrase. It reads the phrase's record value and its text in the chosen
     * language, then passes the stored count, elapsed time, step and target; count, step and
     * target are narrowed from long to int.
     */
    public void doLastTasbeh ()
    {		
		if (checkCanDoTasbeh()) {
			int nRecord = dbHelper.getPhraseRecord(mLastPhrase.get("id"));    		
			
			mFragTasbih.startTasbih(mLastPhrase.get("id"), mLastPhrase.get("history_id"), dbHelper.getPhraseText(mLastPhrase.get("id"), bEnglishPhrases), mLastPhrase.get("count").intValue(), mLastPhrase.get("elapsed"), nRecord, false, mLastPhrase.get("step").intValue(), mLastPhrase.get("target").intValue());

		}
    } 

	/**
	 * Shares plain text with two store links through a chooser without a title.
	 */
	private void shareApp() {
		Intent sendIntent = new Intent();
	    sendIntent.setAction(Intent.ACTION_SEND);
	    String strText = "eTasbih - Tasbeeh / Zikr Counter\n\n\nGoogle Play Store:\n" + GOOGLE_APP_URL;
	    strText += "\n\nApple App Store:\n" + APPLE_URL;
	    sendIntent.putExtra(Intent.EXTRA_TEXT, strText);
	    sendIntent.setType("text/plain");
	    startActivity(Intent.createChooser(sendIntent, null));
	}
	
	public int getSelectItem ()
	{
		return nActivePage;
	}
	
    /**
     * When using the ActionBarDrawerToggle, you must call it during
     * onPostCreate() and onConfigurationChanged()...
     */

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }
    
    
    /**
     * Converts a tapped row into its page code; for example, row 3 becomes 30, phrase history.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position * 10);
        }
    }
    
    /**
     * Accepts an optional sign, digits and an optional fraction. The empty string and values like
     * 1.5 also match, so callers still catch parse errors.
     */
    private static boolean isNumeric(String str)
    {
      return str.matches("[+-]?\\d*(\\.\\d+)?");
    }


    /**
     * Records an update only when the server's latest number is an integer above
     * APP_CURRENT_VERSION. Against 491, a value of 500 shows the notice, while 490 or 1.5 does
     * nothing.
     */
    public void setUpdateVersion (String strUrl, String strLatest)
    {
    	if (strLatest == null)
    		return;
    	if (strLatest == "")
    		return;
    	if (!isNumeric(strLatest))
    		return;
    	
    	try 
    	{ 
    		
    		if (Integer.parseInt(strLatest) > APP_CURRENT_VERSION)
    		{
    			sUpdateVersion = strUrl;
    			bHasUpdate = true;
    			// With the phrase fragment present, the notice is shown now and the pending flag
    			// is cleared.
    			if (mFragPhrases != null)
    			{
    				mFragPhrases.showUpdate(sUpdateVersion);
    				bHasUpdate = false;
    			}
    		}

    	} 
    	catch (NumberFormatException e)
    	{
    		// do nothing
    	} 

    }

    /**
     * Shows a news item only when a URL is given and the id is a positive integer greater than the
     * last shown id.
     */
    public void showNews (String strLastNewsId, String strLastNewsTitle, String strLastNewsUrl, String strLastNewsContent)
    {    	
    	if (strLastNewsId == null)
    		return;
    	if (strLastNewsId == "")
    		return;
    	if (strLastNewsUrl == null)
    		return;
    	if (strLastNewsUrl == "")
    		return;
    	if (!isNumeric(strLastNewsId))
    		return;
    	
    	// Stays 0 when parsing fails, as with 2.5, and a 0 id stops the method.
    	int nNewsId = 0;
    	try 
    	{ 
    		nNewsId = Integer.parseInt(strLastNewsId);
    	} 
    	catch (Exception e)
    	{
    	}
    	
    	if (nNewsId == 0)
   	    {
    		bHasUpdate = false;
    		return;
    	}
    	    	
    	if (nNewsId > nLastNewsId)
    	{
    		bHasUpdate = true;
    		if (mFragPhrases != null)
    		{
    			nLastNewsId = nNewsId;
    			// Appends the device key and language to the URL, using & when it already has a
    			// query: a URL with ?a=1 gets &key=…, and one without gets ?key=….
    			mFragPhrases.showNews(nNewsId, strLastNewsTitle, strLastNewsUrl + (strLastNewsUrl.indexOf('?') > -1 ? "&" : "?") + "key=" + ARUSID + "&lang=" + LOCALEID, strLastNewsContent);
        		bHasUpdate = false;
    		}
    	}
    	
    }

    /**
     * Parses the server payload. getJSONArray throws when any of the five arrays is missing, so a
     * payload lacking one of them is ignored as a whole.
     */
    public void doJsonActions (String jsonResult)
    {
	  try {
			
			JSONObject result = new JSONObject(jsonResult);
	
			JSONArray phrases = result.getJSONArray ("phrases");
			JSONArray groups = result.getJSONArray ("groups");
			JSONArray themes = result.getJSONArray ("themes");
			JSONArray buttons = result.getJSONArray ("buttons");
	
			JSONArray commands = result.getJSONArray ("commands");

	        if (phrases != null && phrases.length() > 0)
	    	{    	
				doJsonPhrases (phrases);
			}

	        if (phrases != null && phrases.length() > 0)
	    	{    	
				doJsonPhrases (phrases);
			}

	        if (groups != null && groups.length() > 0)
	    	{    	
				doJsonGroups (groups);
			}

	        if (themes != null && themes.length() > 0)
	    	{    	
				doJsonThemes (themes);
			}

	        if (buttons != null && buttons.length() > 0)
	    	{    	
				doJsonButtons (buttons);
			}

	        if (commands != null && commands.length() > 0)
	    	{    	
				doJsonCommands (commands);
			}

	  } catch (JSONException e)
	  {
	  }
	    
		
    }

    private void doJsonCommands(JSONArray commands) {
		
	}

	private void doJsonGroups(JSONArray groups) {
		
	}

	private void doJsonThemes(JSONArray themes) {
		
	}

	/**
	 * Appends one drawer row per valid server button, storing its link at the matching position in
	 * links, then rebuilds the adapter once if any row was added.
	 */
	private void doJsonButtons(JSONArray buttons) {
		
		JSONObject button;
		boolean bNeedRefresh = false;
		int    item_id;
		String item_name;
		String item_url;
		String item_notify;
		String item_res;
		int nViewRes;
		
		for(int i = 0; i < buttons.length(); i++){			
			try {
				button = buttons.getJSONObject(i);
				
				// A missing field throws and skips only this button.
				item_id = button.getInt("id");
				item_name = button.getString ("name");
				item_url = button.getString ("url");
				item_notify = button.getString ("notify");
				item_res = button.getString ("drawable");
				
				if (item_id <= 0)
					continue;

				if (item_name == null)
					continue;

				// Looks up the drawable by resource name in this package; 0 means it was not
				// found, and the fallback icon is used instead.
				nViewRes = getResources().getIdentifier(item_res, "drawable", getPackageName());

				title.add(item_name);
				// Numeric badges are shown with locale grouping, so 2500 becomes 2,500; other text
				// is kept as given.
				if (isNumeric(item_notify))
				{
					try {
						item_notify = formatNumber (Integer.parseInt(item_notify));
					} catch (NumberFormatException e) {
					}
				}
				subtitle.add(item_notify);
				
				icon.add(nViewRes > 0 ?  nViewRes : R.drawable.ic_local_activity_white_24dp);
				links.add(item_url);
 				bNeedRefresh = true;
    			
			} catch (JSONException e)
			{						
			}
					
		}

		if (bNeedRefresh)
		{
			// A new adapter is created rather than the old one being notified.
			mMenuAdapter = new MenuListAdapter(this, title, subtitle, icon, bTheme, bDarkMode);
			mDrawerList.setAdapter(mMenuAdapter);		
		}
				
	}

	/**
	 * Updates stored phrases when the server version is higher: a stored version 2 against a
	 * server version 3 rewrites the texts, while equal versions leave them alone.
	 */
	private void doJsonPhrases(JSONArray phrases) {
		
		JSONObject phrase;
		
		long uniqueid;
		String text;
		String eng_text;
		int version;
		int action;
		
		for(int i = 0; i < phrases.length(); i++){			
			try {
				phrase = phrases.getJSONObject(i);
				
				uniqueid = phrase.getLong ("uid");
				text = phrase.getString ("name");
				eng_text = phrase.getString ("name_eng");
				version = phrase.getInt("version");
				action = phrase.getInt ("action");
				
				// Skips entries without a positive uid or with empty native or English text.
				if (!(uniqueid > 0 && text != null && text.length() > 0 && eng_text != null && eng_text.length() > 0))
					continue;
				
				if (dbHelper.getPhraseVersionByUniqueId(uniqueid) < version)
					dbHelper.updateTasbihPhrase (uniqueid, text, eng_text, version);
				
			} catch (JSONException e)
			{						
			}
					
		}

		// The list is refreshed once, after all entries.
		if (mFragPhrases != null)
			mFragPhrases.refreshListView();						

	}

	public boolean getAlertVibrate ()
	{
		return bAlertVibrate;
	}
	
	public boolean getIsUpVersion9 ()
	{
		return bIsUpVersion9;
	}
	
	public boolean getShowReview ()
	{
		return bShowForReview;
	}

	public void setIsUpVersion9 (boolean b)
	{
		bIsUpVersion9 = true;
	}

	public void setShowReview (boolean b)
	{
		bShowForReview = false;
	}

	/**
	 * Shows or hides the record item.
	 */
	public void setVisibleReset (boolean b)
    {        
    	if (b)
    	{    	
	          showOption(R.id.menu_record);
    	}
    	else
    	{    	
    		hideOption (R.id.menu_record);
    	}
    }

	public boolean getIsPhrase ()
	{
		return bIsPhrase;
	}
	
	public boolean getShowNormal ()
	{
		return bShowNormal;
	}
	
	public int getIdleTime ()
	{
		return nIdleTime;
	}
   	public String getCurrentTheme ()
   	{
		return bTheme;
   	}
	
	public boolean getAlertVibrateAll ()
	{
		return bAlertVibrateAll;
	}
	
	public boolean getAlertSounds ()
	{
		return bAlertSounds;
	}
	
	public boolean getAlertTasbih ()
	{
		return bAlertTasbih;
	}
	

	public boolean getWithFlower ()
	{
		return bWithFlower;
	}

	public boolean getDarkMode ()
	{
		return bDarkMode;
	}

	public boolean getEnglishPhrases ()
	{
		return bEnglishPhrases;
	}

	public int getFontSize ()
	{
		return nFontSize;
	}
	
	
	/**
	 * Flags the minimize so onPause does not pause the counter, starts playback, switches the menu
	 * to the playing state and sends the task to the background.
	 */
	public void doMinimize ()
	{
		bMinimize = true;
		
		showOption(R.id.menu_stop);
        hideOption(R.id.menu_record);
        showOption(R.id.menu_pause);
    	hideOption(R.id.menu_play);					
    	showOptionT(R.id.menu_minimize);
    	hideOption(R.id.menu_repeat);
    	showOption(R.id.menu_repeat_100);
		
		if (mFragTasbih != null)
			mFragTasbih.startPlaying(false);

		moveTaskToBack(true);
	}
	
	public boolean isInBackground ()
	{
		return bInBackground;
	}
	
    /**
     * Passes the text and count as string extras to the foreground service; ContextCompat picks
     * the right start call for the API level.
     */
    public void startService (String strInput, int nCount) {
    	
        Intent serviceIntent = new Intent(this, ForegroundService.class);
        serviceIntent.putExtra("inputMain", strInput);
        serviceIntent.putExtra("inputExtra", "" + nCount);
        
        ContextCompat.startForegroundService(this, serviceIntent);
        
    }

    /**
     * Called from onResume, so the service runs only while the activity is away from the front.
     */
    public void stopService() {
        Intent serviceIntent = new Intent(this, ForegroundService.class);
        stopService(serviceIntent);
    }

    /**
     * Starting the service again with new extras refreshes its data.
     */
    public void updateNotification (String strInput, int nCount) {
    	startService (strInput, nCount);
    }
    
    /**
     * Menu items exist only from here on; setVisibleMenus and the icon tinting need them.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_items, menu);
        mMenu = menu; 	    	

        // Starts with the phrase page items.
        setVisibleMenus(CMD_PHRASES);

    	doMenuTheme();
    	
		
        // A special start waits until this point so the counter page can toggle menu items.
        if (bStartSpecial) 
        {
			selectItem(CMD_TASBEEH);
			bStartSpecial = false;
			if (isInit) {
				isInit = false;
				showPlayer(isInit);
			}
				
        }

        return super.onCreateOptionsMenu(menu); 			
    }    
    
    /**
     * Closes the drawer if it is open and reports whether it did; the back key uses the result to
     * consume the press.
     */
    public boolean checkDrawerOpened ()
    {
    	boolean bChecked = false;
    	if (mDrawerLayout != null && mDrawerList != null && mDrawerLayout.isDrawerOpen(mDrawerList))
		{
			mDrawerLayout.closeDrawer(mDrawerList);
			bChecked = true;
		}    	
    	return bChecked;
    }
    
    public void openDrawer ()
    {
    	if (mDrawerLayout != null && mDrawerList != null)
		{
			mDrawerLayout.openDrawer(mDrawerList);
		}    	
    }
    
    /**
     * Resolves a theme attribute against the given context's theme; for a color attribute, data
     * holds the ARGB value.
     */
    public int getColor(Context context, @AttrRes int attrColor) {
		TypedValue typedValue = new TypedValue();
		
		context.getTheme().resolveAttribute(attrColor, typedValue, true);
		
		return typedValue.data;
	}
	
	/**
	 * SRC_IN keeps the drawable's shape and replaces its colors with the tint.
	 */
	public Drawable getTintedDrawable(@DrawableRes int drawableRes, @AttrRes int tintAttr) {
		Drawable drawable = getResources().getDrawable(drawableRes);
		drawable.setColorFilter(getColor(this, tintAttr), PorterDuff.Mode.SRC_IN);
		return drawable;
	}

	/**
	 * Tints the given drawable in place and returns that same object.
	 */
	public Drawable getTintedDrawableIcon (Drawable drawable, @AttrRes int tintAttr)
	{
		Resources res = getResources();
		drawable.setColorFilter(getColor(this, tintAttr), PorterDuff.Mode.SRC_IN);
		return drawable;
	}

	/**
	 * After saving state, tells the fragment manager that state was not saved, so later fragment
	 * commits are not refused.
	 */
	@Override

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		invokeFragmentManagerNoteStateNotSaved();

	}

	/**
	 Calls the fragment manager's hidden noteStateNotSaved() through reflection
	 after the instance state has been saved.
	 **/
	private void invokeFragmentManagerNoteStateNotSaved() {
		// Below API 11 it returns without doing anything.
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) {
			return;
		}
		try {
			Class cls = getClass();
			// Walks up from this class to the framework class named Activity; if none is found,
			// getSuperclass eventually returns null and the exception is logged.
			do{
				cls = cls.getSuperclass();
			} while (!"Activity".equals(cls.getSimpleName()));
			// Reads the private field through reflection; a missing field or method ends in the
			// catch below.
			Field fragmentMgrField = cls.getDeclaredField("mFragments");
			fragmentMgrField.setAccessible(true);

			Object fragmentMgr = fragmentMgrField.get(this);
			cls = fragmentMgr.getClass();

			Method noteStateNotSavedMethod = cls.getDeclaredMethod("noteStateNotSaved", new Class[] {});
			noteStateNotSavedMethod.invoke(fragmentMgr, new Object[] {});
			Log.d("DLOutState", "Successful call for noteStateNotSaved!!!");
		}
		catch (Exception ex) {
			Log.e("DLOutState", "Exception on worka FM.noteStateNotSaved", ex);
		}
	}

    /**
     * Always returns true, so every item is treated as handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {        
        /* The action bar home/up action should open or close the drawer. */
    	if (item.getItemId() == android.R.id.home)
    	{
	        // Home toggles the drawer; the switch below does not match it.
	        if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
	            mDrawerLayout.closeDrawer(mDrawerList);
	        } else {
	            mDrawerLayout.openDrawer(mDrawerList);
	        }
    	}
        int id = item.getItemId();
      
        switch (id)
        {
        case R.id.menu_add:
			if (mDrawerLayout.isDrawerOpen(mDrawerList))
			{
				mDrawerLayout.closeDrawer(mDrawerList);
			}
        	if (mFragPhrases != null)
				mFragPhrases.addNewTasbih();
        	break;
        case R.id.menu_clear_all:
		  cAlert.show();
          break;
        // Pauses counting before asking, so the count cannot change while the dialog is open; if
        // the answer is No, it stays paused with play shown.
        case R.id.menu_reset:
                
        	showOption(R.id.menu_play);
        	hideOption(R.id.menu_pause);    
            showOption(R.id.menu_subtract);
            
        	if (mFragTasbih != null) 
        	{
        		mFragTasbih.setPause (true);
        		if (mFragTasbih.canPlay())
	        	{
		            hideOption(R.id.menu_repeat);
		            showOption(R.id.menu_repeat_100);    
    	       		showOptionT(R.id.menu_minimize);	       
	        	}
        	}
 
          	rAlert.show();
        	
          break;          
        case R.id.menu_subtract:
            if (mFragTasbih != null) 
            	mFragTasbih.decTasbih ();
          break;
        case R.id.menu_show_daily:
    		showNormal(false);
          break;
        case R.id.menu_show_normal:
    		showNormal(true);
    		  break;
        case R.id.menu_stop:    	  
        	stopPlaying();
            break;
            
        // Both repeat items start playback and swap with each other: tapping one hides it and
        // shows the other. repeat_100 passes true.
        case R.id.menu_repeat:
        case R.id.menu_repeat_100:
             if (id == R.id.menu_repeat_100)
            {
            	hideOption (R.id.menu_repeat_100);
            	showOption (R.id.menu_repeat);
            }
            hideOption(R.id.menu_subtract);
            showOption(R.id.menu_stop);
            hideOption(R.id.menu_record);
            showOption(R.id.menu_pause);
            hideOption(R.id.menu_play);
        	showOptionT(R.id.menu_minimize);	       
             if (id == R.id.menu_repeat)            	 
            {
            	hideOption (R.id.menu_repeat);
            	showOption (R.id.menu_repeat_100); 
            }
            if (mFragTasbih != null) 
          	mFragTasbih.startPlaying(id == R.id.menu_repeat_100);
			break;

        // Starts recording: stop replaces record, and decrementing is hidden while recording.
        case R.id.menu_record:
            showOption(R.id.menu_stop);
            hideOption(R.id.menu_record);
            hideOption(R.id.menu_subtract);
			if (mFragTasbih != null) 
				mFragTasbih.setRecord(true); 
			break;
			
        case R.id.menu_pause:
			
			showOption(R.id.menu_play);
			hideOption(R.id.menu_pause);
        	hideOption(R.id.menu_subtract);
            
         	if (mFragTasbih != null) 
				  mFragTasbih.setPause (true); 
			break;

        // If the fragment reports playing, playback resumes with record hidden; otherwise counting
        // is unpaused and decrement is offered again.
        case R.id.menu_play:

			showOption(R.id.menu_pause);
			hideOption(R.id.menu_play);

			if (mFragTasbih != null)
			{
				if (mFragTasbih.getPlaying())
				{
					showOption(R.id.menu_stop);
					hideOption(R.id.menu_record);
					mFragTasbih.startPlayingWithCheck();
				}
				else
				{
					mFragTasbih.setPause (false);
					showOption(R.id.menu_subtract);
				}
			}
			break;
			
        // Hide and show settings swap with each other and store the extra toolbar choice.
        case R.id.menu_hide_settings:            	
			 hideOption(R.id.menu_hide_settings);
			 showOption(R.id.menu_show_settings);	              
          	 changeExtraToolbar(false);
	    	 if (mFragTasbih != null) 
	    		 mFragTasbih.showExtraToolbar(false);

        	break;
        case R.id.menu_show_settings:
			 hideOption(R.id.menu_show_settings);
			 showOption(R.id.menu_hide_settings);	              
        			
          	 changeExtraToolbar(true);            	 
          	 if (mFragTasbih != null) 
          		 mFragTasbih.showExtraToolbar(true);
 
        	break;
        // Statistics ranges are numbered 0 to 3: all, last 365 days, last 40 days, last 7 days.
        case R.id.menu_show_all:
    		showStatistics(0);
    		break;
        case R.id.menu_show_last_365days:
    		showStatistics(1);
    		break;
        case R.id.menu_show_last_40days:
    		showStatistics(2);
    		break;
        case R.id.menu_show_last_7days:
    		showStatistics(3);
    		break;
        }
        
        return true;
    }
    
    
    /**
     * Stores the new theme and restarts only when the name differs, ignoring case.
     */
    public void setNewTheme (String bNewTheme) 
    {
		if (!bTheme.equalsIgnoreCase(bNewTheme))
		{
			dbHelper.setSettingParam("THEME", bNewTheme);
			restartApp(true);
		}
	}
  	    
    public void stopRecording ()
    {
    	if (mFragTasbih != null) 
			mFragTasbih.setRecord(false);
    }

    public void startPlaying ()
    {
        showOption(R.id.menu_repeat);
	    hideOption(R.id.menu_repeat_100);
	    showOptionT(R.id.menu_minimize);
	}
    
    /**
     * Stores the flag for onCreateOptionsMenu and shows repeat_100 and minimize.
     */
    public void showPlayer (boolean b)
    {
    	
    	isInit = b;
    	
        hideOption(R.id.menu_repeat);
	    showOption(R.id.menu_repeat_100);
	    showOptionT(R.id.menu_minimize);
	}
	    
    /**
     * Returns the menu to the idle state; repeat_100 is offered again only if the fragment can
     * play.
     */
    public void stopPlaying ()
    {
        showOption(R.id.menu_record);
    	hideOption(R.id.menu_stop);
        showOption(R.id.menu_subtract);

		if (mFragTasbih != null) 
		{
			mFragTasbih.setRecord(false);
			if (mFragTasbih.canPlay())
        	{
	            hideOption(R.id.menu_repeat);
	            showOption(R.id.menu_repeat_100);    
        	}
		}
	}

	public void canRecord() 
	{
        showOption(R.id.menu_record); 
        hideOption(R.id.menu_stop);
		if (mFragTasbih != null) 
			mFragTasbih.setRecord(false);
	}

	/**
	 * Opens the counter page first, which applies settings and resumes the last phrase; the call
	 * below then replaces it with this phrase. A positive record shows the playback items.
	 */
	public void startTasbih(long phrase_id, long history_id, String text, int count, long elapsed, int record, boolean bClearRecord, int step, int target)
	{               
		selectItem (CMD_TASBEEH);
		
        showOption(R.id.menu_subtract);
		
		if (record > 0)
		{
	        hideOption(R.id.menu_repeat);
		    showOption(R.id.menu_repeat_100);
   		    showOptionT(R.id.menu_minimize);	       
        }
		
		mFragTasbih.startTasbih(phrase_id, history_id, text, count, elapsed, record, bClearRecord, step, target);
	}
	
	/**
	 * Opens statistics for one phrase and keeps the history mode items hidden there.
	 */
	public void showStat(long phrase_id, String text)
	{        
		selectItem (CMD_STATISTICS);
		
		mFragStat.startTasbih(phrase_id, text);

		hideOption(R.id.menu_show_daily);
        hideOption(R.id.menu_show_normal);
	}
	
	/**
	 * Groups have no playback or recording, so those items are hidden.
	 */
	public void startTasbihGroup(long group_id, long history_id, String text, int count, long elapsed) 
	{        
		selectItem (CMD_TASBEEH);

		showOption(R.id.menu_subtract);
	               
		hideOption(R.id.menu_repeat);
	    hideOption(R.id.menu_repeat_100);
	    hideOptionT(R.id.menu_minimize);
        hideOption(R.id.menu_record);
		
		mFragTasbih.startTasbihGroup(group_id, history_id, text, count, elapsed);			
		
	}

	/**
	 * Starts from zero: count and elapsed are 0, and phrases also get step 1 and target 0.
	 */
	public void restartTasbih(long history_id, String text, long record_id)
	{
  		if (bIsPhrase)
  		{
  		  startTasbih(record_id, history_id, text, 0, 0, dbHelper.getPhraseRecord(record_id), false, 1, 0);
  		}
  		else
  		{
  		  startTasbihGroup(record_id, history_id, text, 0, 0);			
  		}

	}
	
	public void clearTasbih()
	{        
		if (mFragTasbih != null) 
		    mFragTasbih.clearTasbih();
	}

	public void clearTasbihGroup()
	{        
		if (mFragTasbih != null) 
		    mFragTasbih.clearTasbihGroup();
	}
	
	public void setTasbihText(String text)
	{        
		if (mFragTasbih != null) 
			mFragTasbih.setTasbihText(text);
	}

	public void setTasbihGroupText(String text, boolean bList)
	{        
		if (mFragTasbih != null) 
			mFragTasbih.setTasbihGroupText(text, bList);
	}
	
	/**
	 * This getter and the three below return 0 when no counter fragment exists.
	 */
	public long getActiveHistoryId()
	{        
		long dr = 0;
		if (mFragTasbih != null) 
			dr = mFragTasbih.getActiveHistoryId();
		return dr;
	}
	
	public long getActiveGroupHistoryId()
	{        
		long dr = 0;
		if (mFragTasbih != null) 
			dr = mFragTasbih.getActiveGroupHistoryId();
		return dr;
	}

	public long getActivePhraseId()
	{        
		long dr = 0;
		if (mFragTasbih != null) 
			dr = mFragTasbih.getActivePhraseId();
		return dr;
	}
	
	public long getActiveGroupId()
	{        
		long dr = 0;
		if (mFragTasbih != null) 
			dr = mFragTasbih.getActiveGroupId();
		return dr;
	}

	/**
	 * Leaving the app on the counter page pauses counting unless doMinimize asked to keep it
	 * running; the minimize flag lasts for this one pause only.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mFragTasbih != null && mOldPos == CMD_TASBEEH && !bMinimize)
	    		doPause();
		bMinimize = false;
		bInBackground = true;

	}

	/**
	 * Stops the notification service each time the activity returns to the front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		bInBackground = false;

		stopService();

	}
		
	/**
	 * Pauses counting and shows play in place of pause.
	 */
	public void doPause () {		
		if (mFragTasbih != null)
		{
			hideOption(R.id.menu_pause);
			showOption (R.id.menu_play);
			hideOption (R.id.menu_subtract);
			mFragTasbih.setPause(true);
		}	
	}

    /**
     * For the black screen, hides the action bar and enters fullscreen, or restores both, then
     * lets the fragment redraw with the toolbar choice.
     */
    public void doBlackScreen (boolean bMode, boolean bBright)
	{
		if (mFragTasbih != null)
		{
			android.support.v7.app.ActionBar actionBar = getSupportActionBar();
			
			if (bMode) 
			{
				actionBar.hide();
				Toast.makeText(this, R.string.blackscreen_exit, Toast.LENGTH_SHORT).show();
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);   
			}
			else
			{
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);   
				actionBar.show();
			}
			
			mFragTasbih.doBlackScreen(bMode, bBright, bExtraToolbar);
		}
		
	}
    
    /**
     * Sets phrase or group mode and tells both list fragments. In group mode the repeat and
     * history mode items are hidden.
     */
    public void showPhrases (boolean bMode)
    {
	   bIsPhrase = bMode;
	   
       android.support.v7.app.ActionBar actionBar = getSupportActionBar();

 	   if (bIsPhrase)
	   {
		   if (mOldPos == 3)
		   {
	            if (bShowNormal)
	            {
	            	hideOption(R.id.menu_show_normal);
	            	showOption(R.id.menu_show_daily);
	            }
	            else
	            {
	            	showOption(R.id.menu_show_normal);
	            	hideOption(R.id.menu_show_daily);
	            	
	            }
		   }
	   }
	   else
	   {
           hideOption(R.id.menu_repeat);
           hideOption(R.id.menu_repeat_100);
          	hideOption(R.id.menu_show_daily);
        	hideOption(R.id.menu_show_normal);
	   }

   	  if (mFragPhrases != null) 
   		  mFragPhrases.showPhrases (bIsPhrase);

	  if (mFragHistory != null) 
		  mFragHistory.showPhrases (bIsPhrase);
    	
    }

    /**
     * Each mode shows the item that switches to the other one.
     */
    public void showNormal (boolean bMode)
    {

 	   bShowNormal = bMode;
	   
       android.support.v7.app.ActionBar actionBar = getSupportActionBar();
	   
       if (bShowNormal)
       {
      	 showOption(R.id.menu_show_daily);
      	 hideOption(R.id.menu_show_normal);
       }
       else
       {
      	hideOption(R.id.menu_show_daily);
      	showOption(R.id.menu_show_normal);
      }

	  if (mFragHistory != null) 
		  mFragHistory.showNormal (bShowNormal);
       	
	}

    /**
     * Stores the chosen range and passes it to the statistics fragment.
     */
    public void showStatistics (int nActiveStat)
    {

 	   this.nActiveStat = nActiveStat;
	   
       android.support.v7.app.ActionBar actionBar = getSupportActionBar();
       
	  if (mFragStat != null) 
		  mFragStat.showStatistics (nActiveStat);
       	
	}

    
    /**
     * Volume keys change the count only while this is on; see onKeyDown.
     */
    public void useVolumeKeys (boolean bMode)
    {
    	bUseVolumeKeys = bMode;
    }

    public boolean getUseVolumeKeys ()
    {
    	return bUseVolumeKeys;
    }

    public void doFullScreen (boolean bMode)
	{
		if (mFragTasbih != null)
		{
			android.support.v7.app.ActionBar actionBar = getSupportActionBar();
    	
			if (bMode) 
			{
				actionBar.hide();
				Toast.makeText(this, R.string.fullscreen_exit, Toast.LENGTH_SHORT).show();
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);   
			}
			else
			{
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);   
				actionBar.show();
			}
			
			mFragTasbih.doFullScreen(bMode, bExtraToolbar);
		}
		
	}

    /**
     * Request 3 comes from openGroupForChange and request 1 from the settings page; other codes
     * and cancelled results change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
      switch(requestCode) {
        case 3:
            if(resultCode==android.app.Activity.RESULT_OK){
            	// refresh.
            	
        		if (mFragPhrases != null) 
        		{
     	    		mFragPhrases.refreshListView();
        			mFragPhrases.refreshGroupListView();
        		}
        		
        		if (mFragHistory != null) 
        		{
     	    		mFragHistory.refreshListView();
        		}

            	if (mFragTasbih != null) 
            			mFragTasbih.clearTasbihGroup ();
            }
            break;
        case 1:
             if(resultCode == android.app.Activity.RESULT_OK)
             {            	 
            	 // Missing extras fall back to these defaults.
            	 bAlertVibrate = data.getBooleanExtra	("ALERT_VIBRATE", true);
            	 bAlertVibrateAll = data.getBooleanExtra	("ALERT_VIBRATE_ALL", false);
            	 bAlertSounds = data.getBooleanExtra	("ALERT_SOUNDS", true);
            	 bAlertTasbih = data.getBooleanExtra	("ALERT_TASBIH", true);
            	 bEnglishPhrases = data.getBooleanExtra	("ENGLISH_PHRASES", true);
            	 // The new dark mode is only stored here; bDarkMode picks it up when onCreate
            	 // reloads settings after the restart below.
            	 boolean bNewDarkMode = data.getBooleanExtra ("DARK_MODE", true);
            	 
                 nIdleTime = data.getIntExtra ("IDLE_DETECTION", 60);
                 nFontSize = data.getIntExtra ("FONT_SIZE", 100);
            	 
            	 String strTheme = data.getStringExtra ("THEME");

            	 dbHelper.setSettingParam("ALERT_VIBRATE", (bAlertVibrate ? "1" : "0"));
            	 dbHelper.setSettingParam("ALERT_VIBRATE_ALL", (bAlertVibrateAll ? "1" : "0"));
            	 dbHelper.setSettingParam("ALERT_SOUNDS", (bAlertSounds ? "1" : "0"));
            	 dbHelper.setSettingParam("ALERT_TASBIH", (bAlertTasbih ? "1" : "0"));
            	 dbHelper.setSettingParam("ENGLISH_PHRASES", (bEnglishPhrases ? "1" : "0"));
            	 dbHelper.setSettingParam("DARK_MODE", (!bNewDarkMode ? "0" : "1"));
            	 dbHelper.setSettingParam("IDLE_DETECTION", "" + nIdleTime);
            	 dbHelper.setSettingParam("FONT_SIZE", "" + nFontSize);
            	 dbHelper.setSettingParam("THEME", strTheme);            	 
            	 
            	 // A theme or dark mode change returns to the phrase list and recreates the
            	 // activity; the other settings are applied below either way.
            	 if (!bTheme.equalsIgnoreCase(strTheme) || bNewDarkMode != bDarkMode)
            	 {
            		 selectItem(CMD_PHRASES);
            		 restartApp(false);

            	 }
            	 
            	 if (mFragPhrases != null) 
            	 {
            		 mFragPhrases.setEnglishPhrases(bEnglishPhrases);
            		 mFragPhrases.refreshListView();
            		 mFragPhrases.refreshGroupListView();
            	 }

         		if (mFragHistory != null) 
         		{
      			   	mFragHistory.setEnglishPhrases(bEnglishPhrases);
     	    		mFragHistory.refreshListView();
         		}
            	 
            	 if (mFragTasbih != null) 
            	 {
            		 mFragTasbih.setSettings(bWithFlower, bDarkMode, bTheme, bAlertVibrate, bAlertVibrateAll, bAlertSounds, bAlertTasbih, bEnglishPhrases, nIdleTime, nFontSize);
            		 
            		 // Reloads the active phrase or group text so a language switch shows at once;
            		 // an id of 0 means nothing is active.
            		 if (bIsPhrase)
            		 {
            			 long pid = getActivePhraseId();
            			 if (pid != 0)
            			 {
            				 String txt = dbHelper.getPhraseText (pid, bEnglishPhrases);
            				 setTasbihText(txt);
            			 }
            		 }
            		 else
            		 {
            			 long gid = getActiveGroupId();
            			 if (gid != 0)
            			 {
            				 String txt = dbHelper.getGroupText (gid, bEnglishPhrases);
            				 setTasbihGroupText(txt, bEnglishPhrases);
            			 }
            		 }
            	 }
                
             }
         break;
      }
    }    
    
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}


	/**
	 * Back closes the drawer, then gives the counter a chance to go back, then moves from the
	 * counter to statistics or history and from statistics to history. Volume and headset keys
	 * count on the counter page.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        if (keyCode == KeyEvent.KEYCODE_BACK) {

        	if (checkDrawerOpened())
        	{
            	return true;
        	}
        	// The counter fragment gets the first chance to handle back.
        	if (mFragTasbih != null && mFragTasbih.tryGoBack()) {
            	return true;
        	}

        	if (nActivePage == CMD_TASBEEH)
        	{
	            if (mFragTasbih != null && bIsPhrase)
	            {
	            	long pid = mFragTasbih.getActivePhraseId ();
	            	String txt = mFragTasbih.getPhraseText();
	            
	            	// A phrase with an id and text opens its statistics; otherwise the matching
	            	// history list opens.
	            	if (pid > 0 && txt != null)
	            	{
	            		showStat(pid, txt);
	            		return true;
	            	}
	            }
        		
        		selectItem(bIsPhrase ? CMD_HISTORY_PHRASE : CMD_HISTORY_GROUP);
            	return true;
        	}
         	if (nActivePage == CMD_STATISTICS)
        	{
        		selectItem(bIsPhrase ? CMD_HISTORY_PHRASE : CMD_HISTORY_GROUP);
            	return true;
        	}
        }
        // Volume down decrements only when volume keys are enabled and the counter page is
        // showing; otherwise it lowers the music volume with the system slider. Either way the
        // press is consumed.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
        	boolean bPlaying = false;
            if (bUseVolumeKeys)
            {
            	if (nActivePage == CMD_TASBEEH) 
            	{
		            if (mFragTasbih != null) 
                    {
  		               mLastTime = System.currentTimeMillis();
		        	   elapsed = mLastTime - mLastClickedTime;
		        	   // Presses within 500 ms of the last counted one are ignored: presses at t,
		        	   // t+300 ms and t+600 ms count the first and the third.
		        	   if (elapsed > 500)
		        	   {
		        	     mFragTasbih.decTasbih ();
		        	     mLastClickedTime = mLastTime;
		        	   }
		        	   // Set even when the press was ignored, so an ignored press does not change
		        	   // the volume.
		        	   bPlaying = true;

                    }
            	}
            }
            
            if (!bPlaying)
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
        	boolean bPlaying = false;
            // Mirrors volume down, but increments the counter or raises the volume.
            if (bUseVolumeKeys)        	
            	if (nActivePage == CMD_TASBEEH) 
                {
 		            if (mFragTasbih != null) 
 		            {
 		               mLastTime = System.currentTimeMillis();
		        	   elapsed = mLastTime - mLastClickedTime;
		        	   if (elapsed > 500)
		        	   {
 		        	    mFragTasbih.incTasbih ();
		        	    mLastClickedTime = mLastTime;
		        	   }
		        	   bPlaying = true;

                    }
                }
            
            if (!bPlaying)
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            
            return true;
        }
        // The headset button counts up on the counter page regardless of the volume key setting,
        // with the same debounce, and is always consumed.
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) 
        {
            
           if (nActivePage == CMD_TASBEEH) 
           {
 		        if (mFragTasbih != null) 
 		        {
		           mLastTime = System.currentTimeMillis();
	               elapsed = mLastTime - mLastClickedTime;
	               if (elapsed > 500)
	               {
  		             mFragTasbih.incTasbih ();
 		             mLastClickedTime = mLastTime;
	               }
 		        }
           }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

	/**
	 * Does nothing before the menu exists or when the id is not in it.
	 */
	private void hideOption(int id) {
  	  if (mMenu == null)
  		  return;
	  MenuItem item = mMenu.findItem(id);
	  if (item != null)
		item.setVisible(false);
    }

	/**
	 * Recolors an item's icon with colorIcon.
	 */
	public void menuOptionTheme(int id) {
		if (mMenu == null)
			return;
		MenuItem item = mMenu.findItem(id);
		if (item != null)
			item.setIcon(getTintedDrawableIcon(item.getIcon(), R.attr.colorIcon));
	}

	/**
	 * Forwarded to the counter fragment rather than to the action bar menu.
	 */
	private void hideOptionT(int id) {
		if (mFragTasbih != null)
			mFragTasbih.hideOptionT(id);
	}

	private void showOptionT(int id) {		
		if (mFragTasbih != null)
			mFragTasbih.showOptionT(id);
	}

	private void showOption(int id) {
        if (mMenu == null)
      	  return;
	  MenuItem item = mMenu.findItem(id);
	  if (item != null)
		item.setVisible(true);
    }
	
    private void setAlways (int id)
    {
    	mMenu.findItem(id).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS 
               | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }
    
    private void setIfRoom (int id)
    {
    	mMenu.findItem(id).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM 
                | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }
    
    /**
     * Opens the group editor for one group; the result returns with request code 3.
     */
    public void openGroupForChange (long groupId)
    {
        Intent i = new Intent(this, Tab5Fragment.class);
        i.putExtra("GROUP_ID", groupId);
        startActivityForResult(i, 3);
    }

    /**
     * Tints every action icon with the theme's colorIcon.
     */
    private void doMenuTheme() {
    	
    	menuOptionTheme(R.id.menu_add);
    	menuOptionTheme(R.id.menu_settings);
    	menuOptionTheme(R.id.menu_show_daily);
    	menuOptionTheme(R.id.menu_show_normal);
    	menuOptionTheme(R.id.menu_clear_all);
    	menuOptionTheme(R.id.menu_show_all);
    	menuOptionTheme(R.id.menu_show_last_365days);
    	menuOptionTheme(R.id.menu_show_last_40days);
    	menuOptionTheme(R.id.menu_show_last_7days);
    	menuOptionTheme(R.id.menu_fullscreen);
    	menuOptionTheme(R.id.menu_pause);
    	menuOptionTheme(R.id.menu_play);
    	menuOptionTheme(R.id.menu_record);
    	menuOptionTheme(R.id.menu_stop);
    	menuOptionTheme(R.id.menu_subtract);
    	menuOptionTheme(R.id.menu_repeat);
    	menuOptionTheme(R.id.menu_repeat_100);
    	menuOptionTheme(R.id.menu_reset);
    	menuOptionTheme(R.id.menu_show_settings);
    	menuOptionTheme(R.id.menu_hide_settings);
	}
    
    /**
     * Resets the action bar for a page: hides every item, then shows those for nPos. The counter
     * page also forwards its toolbar items to the fragment.
     */
    private void setVisibleMenus (int nPos)
    {
    	if (mMenu == null)
    		return;
    	 
		// Leaving the counter page, or selecting it again, pauses counting first.
		if (mOldPos == CMD_TASBEEH)
	    {
   		    if (mFragTasbih != null) 
   			    mFragTasbih.setPause(true);
	    }
    	 
    	mOldPos = nPos;

    	hideOption(R.id.menu_add);
    	hideOption(R.id.menu_settings);
    	hideOption(R.id.menu_show_daily);
    	hideOption(R.id.menu_show_normal);
    	hideOption(R.id.menu_clear_all);
    	hideOption(R.id.menu_show_all);
    	hideOption(R.id.menu_show_last_365days);
    	hideOption(R.id.menu_show_last_40days);
    	hideOption(R.id.menu_show_last_7days);
    	hideOption(R.id.menu_fullscreen);
    	hideOption(R.id.menu_pause);
    	hideOption(R.id.menu_play);
    	hideOption(R.id.menu_record);
    	hideOption(R.id.menu_stop);
    	hideOption(R.id.menu_subtract);
    	hideOption(R.id.menu_repeat);
    	hideOption(R.id.menu_repeat_100);
    	hideOption(R.id.menu_reset);
    	hideOption(R.id.menu_show_settings);
    	hideOption(R.id.menu_hide_settings);
		
    	switch (nPos)
    	{
		case CMD_PHRASES:
		case CMD_GROUPS:
           	showOption(R.id.menu_add);
			break;
		case CMD_TASBEEH:
			showOption(R.id.menu_reset);
            showOption(R.id.menu_pause);
            showOption(R.id.menu_record);
            showOption(R.id.menu_subtract);
       	    showOptionT(R.id.menu_invisible);	       
       	    showOptionT(R.id.menu_invisible_counter);	       
       	    showOptionT(R.id.menu_fullscreen);	       
            if (bExtraToolbar)
            	showOption(R.id.menu_hide_settings);
            else
            	showOption(R.id.menu_show_settings);			      
       	
			break;
		case CMD_HISTORY_PHRASE:
		case CMD_HISTORY_GROUP:
           	showOption(R.id.menu_clear_all);	
           	// The normal and daily switch items apply only to phrase history.
           	if (bIsPhrase)
           	{
	            if (bShowNormal)
	            	showOption(R.id.menu_show_daily);
	            else
	            	showOption(R.id.menu_show_normal);
           	}
			break;
		case CMD_STATISTICS:
           	showOption(R.id.menu_show_all);	
           	showOption(R.id.menu_show_last_365days);	
           	showOption(R.id.menu_show_last_40days);	
           	showOption(R.id.menu_show_last_7days);	
			break;
		default:
			break;
    	}

    }

    /**
     *
     * @return The most recently created instance of this activity
     *
     * */
    public static synchronized eTasbih getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        // lazy initialize the request queue, the queue instance will be created when it is accessed for the first time
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * Adds the specified request to the global queue, if tag is specified then it is used else Default TAG is used.
     * @param req The Request to be added
     * @param tag Indicates the tag to be used for cancelation
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    /**
     * Adds the specified request to the global queue using the Default TAG.
     * @param req The Request to be added
     */
    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Cancels all request in this queue with this tag.
     * @param tag The tag to be used in cancellation
     */
    public void cancelPendingRequests(Object tag) {
        // Does nothing if no request was ever queued.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

}
