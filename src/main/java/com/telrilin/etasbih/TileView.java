/*
 * Draws and drives an on-screen bead counter: an arc of eleven beads, a large count, elapsed time,
 * title, header and description text, and an animated tiled background. Host code calls
 * resetTiles, then the load methods to fill the bitmap arrays, setSettings and loadTypeFaces, then
 * setTasbih or setTasbihGroup. Layout then runs onSizeChanged, which fixes bead positions and arc
 * geometry. Taps go through incTasbih or decCurrentCounter, which change the counter, play sounds
 * or vibrate at milestones, and report counts and times to Tab2Fragment. A periodic caller of
 * setCurrentTimer advances the clock, fires auto-play counts and invalidates, and each onDraw also
 * steps the shine and background fade animations; many fields are static and so shared by every
 * instance.
 */
package com.telrilin.etasbih;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Counter, timing, animation and paint state all live in this one view; most drawing sizes derive
 * from mDim, the width of the first background bitmap, so nothing can be drawn until onSizeChanged
 * has run.
 */
public class TileView extends View {

	/**
	 * Set to 32 in Constructor and forced to at least 1 in onSizeChanged, because width and height
	 * are divided by it to size mTileGrid.
	 */
	protected static int mTileSize;
    protected static int mXTileCount;
    protected static int mYTileCount;
    protected static int mXWidth;
    protected static int mYHeight;
    /**
     * Running count. In phrase mode it is shown as is, or modulo mTarget in target mode; in group
     * mode it is taken modulo mGroupMax to find the current group item. Being static, it is shared
     * by all instances.
     */
    private static int mTasbihCounter;
    /**
     * Holds whatever the fragment's addForTasbihDaily returns after each change; it is shown with
     * the DAILY icon in phrase mode.
     */
    private static int mTasbihCounterDaily;
    /**
     * Chooses between phrase mode (true) and group mode (false): which fragment method receives
     * the count, which modulo applies, and which text lines are drawn.
     */
    public static boolean mIsPhrase = true; 
    public static long mHistoryId;
    public static long mGroupHistoryId;
    public static long mHistoryIdDaily;
    /**
     * Milliseconds from earlier running stretches; the shown time is always mBeforeTime +
     * mCurrentTimer, so the two must never both hold the same stretch.
     */
    private long mBeforeTime = 0;
    private long mCurrentPhraseId = 0;
    private long mBeforeTimeDaily = 0;
	private boolean mShine;
	private boolean mSuperShine;
	private int mShinePosX;
	/**
	 * Time of the last count, resume or reset. The gap to the next count feeds the daily time,
	 * recording intervals, the auto-play interval and the idle-stop check.
	 */
	private long mLastClickedTime = 0;

	/**
	 * Milliseconds since mLastTime, refreshed by setCurrentTimer and kept at 0 while paused.
	 */
	private long mCurrentTimer;
	
    /**
     * Amount added per count. setTasbih clamps it to at least 1; setStep stores the value as
     * given; group mode forces 1.
     */
    private static int mTasbihStep = 1;
    /**
     * Start of the current running stretch; mCurrentTimer is measured from here.
     */
    private long mLastTime;
    /**
     * Row of mColors, 0 to 4; setSettings falls back to 4 for any unrecognised theme name.
     */
    private static int mTheme;
    private int mClickPosX;
    private int mClickPosY;
    /**
     * Shorter side of the view, set on each size change.
     */
    protected static int mDimension;
    
	private String mDrawText = "";	// Tasbih Title
	private String mHeaderText = "";// Group Name
	private String mDescText = "";
	/**
	 * Max of the current group item; a value of 1 stops the item-boundary alert in incTasbih.
	 */
	private int mMax = 0;
	/**
	 * Length of one group cycle and a divisor in updateTexts, incTasbih and onDraw; setTasbihGroup
	 * turns 0 into 1.
	 */
	private int mGroupMax = 0;

    public static final int PAUSE = 0;
    public static final int READY = 1;
    public static final int RUNNING = 2;
    public static final int LOSE = 3;
    public 	static final int RECORD = 3;
    public static final int STOP = 4;    
    
    /**
     * While true, incTasbih ignores counts unless called with isPause, and setCurrentTimer keeps
     * the timer at 0.
     */
    private boolean mPause;
    /**
     * When set, reaching a multiple of 100 (or of the target in target mode) asks the fragment to
     * pause.
     */
    private boolean mOnly100 = false;
	/**
	 * Icons indexed by position: 0 to 3 are the status icons picked in onDraw (paused, playing,
	 * playing to 100, recording), and PLUS_ONE, MINUS_ONE, DAILY and DONE name the others.
	 * numTiles passed to resetTiles must exceed DONE.
	 */
	private Bitmap[] mTileArray;
	/**
	 * Background bitmaps: 0 is the grid square whose width becomes mDim, 1 to 3 are the flower
	 * images picked by getImageIndex, and 21 to 24 are the small fading squares, so resetTiles
	 * needs numButtons of at least 25.
	 */
	private Bitmap[] mTileBacks;
	/**
	 * Bead centres as offsets from the horizontal centre and from mYOffset; onSizeChanged fills
	 * indexes 0 to 10.
	 */
	private float[] mCoordsX;
	private float[] mCoordsY;
	/**
	 * xRadius through lgamma are arc geometry computed in onSizeChanged and read only by onDraw.
	 */
	private float xRadius;
	private float xDim;
	private float yDim;
	private float fRadius;
	private float lRadius;
	private float mRadius;
	private float mDelta;
	private float fgamma;
	private float lgamma;
    private Typeface mFace;
	private StaticLayout textLayout;
	private StaticLayout textHLayout;
	private StaticLayout textDLayout;
    // General Fields
	private long mCT;
    /**
     * 1 after a tap, -1 after a decrement, 0 when no +1/-1 overlay is fading; onDraw picks
     * PLUS_ONE or MINUS_ONE from its sign.
     */
    private int mActionOne;
   
    /**
     * TICK, BLIP and DING are sound codes for doPlay; PLUS_ONE to DONE are indexes into
     * mTileArray.
     */
    public static final int TICK = 0;
    public static final int BLIP = 1;
    public static final int DING = 2;
    public static final int PLUS_ONE = 5;
    public static final int MINUS_ONE = 6;
    public static final int DAILY = 7;
    public static final int DONE = 8;
    private Vibrator vibrator;

    private FragmentActivity mSFA;
    
    public static final int PLAY = 1;
    public static final int PLAY_100 = 2;
    /**
     * While true, setCurrentTimer counts by itself once per mAVGRecordTime, and taps made with
     * sound are ignored.
     */
    private boolean     mAutoPlay = false;
    /**
     * Milliseconds between automatic counts, learned by recording; canPlay needs it above 0 and
     * setCurrentTimer needs it above 100.
     */
    private int         mAVGRecordTime;
    
    /**
     * Multiplier, 0 or 1, on the black-screen fade step: 0 holds the counter fully visible, 1 lets
     * it fade.
     */
    private static int mCanHide;
    
    private boolean     mRecord = false;
    /**
     * Three tap intervals in milliseconds, filled while recording; only the last two are averaged.
     */
    private int         mRecordTimes[];
    private int         mRecordCount;

    /**
     * 0 means no target; any positive value makes counts wrap at the target.
     */
    private int mTarget = 0;
  	/**
  	 * Offset of the current item inside the group cycle, taken from the group and shown with the
  	 * DONE icon.
  	 */
  	private int mCurrentDone = 0;

    private static int mDim;

    /**
     * Pulse state for the status icon: mAlpha moves by mSign*10 and mSign flips at 250 and at 0.
     */
    private int mSign = -1;
    private int mAlpha = 250;

    /**
     * mYOffset is overwritten with h/2 in onSizeChanged, and bead y positions are measured upward
     * from it.
     */
    private static int mXOffset;
    private static int mYOffset;

    private eTasbihGroup mGroup;
    private Tab2Fragment mFragment;
    /**
     * Position in the group cycle compared with mTasbihCounter % mGroupMax to raise the
     * item-boundary alert.
     */
    private int mNextMax = 0;
    /**
     * sr is a square of side mDimension at the origin and ds the same square moved by the centring
     * offsets.
     */
    private Rect sr, ds;

    // Settings Fields
    private boolean bVibrateForAll=false, bAlertVibrate=true, bAlertSounds=true, 
    bEnglishPhrases=true, bWithFlower=false, bAlertTasbih =true, bDarkMode=true;

    /**
     * Idle limit in seconds; 0 turns off the automatic pause in onDraw.
     */
    private int nIdleTime=0;
    /**
     * Text scale in percent, 100 being the base size; larger values give larger text in
     * updateTextLayout.
     */
    private int nFontSize=100;

    protected boolean mBlackScreen=false;
    protected boolean mBlackScreenCounter=false;
    protected boolean mFullScreen=false;

    private int[][] mColors;
    /**
     * State for the four fading background squares: grid cell, alpha and fade direction per
     * square.
     */
    private int[] mRandomBackX;
    private int[] mRandomBackY;
    private int[] mRandomBackAlpha;
    private int[] mRandomBackSign;
    
    /**
     * Sized mXTileCount by mYTileCount in onSizeChanged and filled with 0 by clearTiles.
     */
    private int[][] mTileGrid;
	/**
	 * xd is the number of mDim-wide columns from the centre to a side edge and yd the number of
	 * rows; both are at least 1 because they bound random cell picks and a modulo.
	 */
	private int xd;

	private int yd;
	private boolean mOldVersion;
	private boolean mTargetMode = false;

	/**
	 * Set by setTasbih when nextMax lies from 1 to 99; it makes onDraw draw the description under
	 * the title in phrase mode.
	 */
	private boolean mSpecial = false;

    /**
     * Single Paint reused for most drawing, so every drawing step sets style, colour and alpha
     * before use; a forgotten reset carries over from the previous step.
     */
    private final Paint mPaint = new Paint();
	
	// Constructor
    public TileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors share one setup routine so theme colours and timers are ready whatever
        // inflation path is used.
        Constructor(context, attrs);
    }
    
    public TileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Constructor(context, attrs);
    }
    
	// Initialize
	public void setTasbih(long cat_id, String firstPhrase, int tasbihCounter, long beforeTime,int AVG, boolean only100, int step, int tasbihCounterDaily, long nextMax, int target) {
        // Customization
	    mHistoryId = cat_id;
		// Phrase mode: count, daily total, elapsed time and step come from the caller, and the
		// timer restarts at now.
		mDrawText = firstPhrase ; mTasbihCounter = tasbihCounter; mTasbihCounterDaily = tasbihCounterDaily;
		// With header and description null, updateTextLayout leaves their old layouts in place,
		// and onDraw skips them because it tests the strings.
		mHeaderText = null; mDescText = null;
		mBeforeTime = beforeTime;
		mNextMax = 0;
        mCurrentDone = 0;
        mLastTime = System.currentTimeMillis();
        mAVGRecordTime = AVG;
	    mOnly100 = only100;
        mIsPhrase = true;
        mTarget  = target;
        mTargetMode = (mTarget > 0);
        // A step of 0 or less becomes 1, so every count moves the counter forward.
        mTasbihStep = (step <= 0) ? 1 : step;
        // nextMax of 50 sets mSpecial; 0 or 100 leave it false.
        mSpecial =  (nextMax > 0 && nextMax < 100)?true:false;
        // updateSpecialText reads through mFragment, so setFragment must run before setTasbih with
        // such a nextMax.
        if(mSpecial) {
        	updateSpecialText();
        }
        updateTextLayout();
        
	}
	


	/**
	 * Group mode: the count indexes the group's items, and the extra max parameter is not read.
	 */
	public void setTasbihGroup(eTasbihGroup grp, int Max, long cat_id, String title, int tasbihCounter, long beforeTime, boolean only100, int max) {
	    mGroupHistoryId = cat_id;
		mGroup  = grp;
		// Max of 0 becomes 1 because mGroupMax is a divisor in updateTexts, incTasbih and onDraw.
		mGroupMax = (Max == 0)?1:Max ;
		mHeaderText = title;
		mTasbihCounter = tasbihCounter;
		mBeforeTime = beforeTime;
        mLastTime = System.currentTimeMillis();
        // Resetting mAVGRecordTime to 0 makes canPlay false until a new recording or setAVG call.
        mAVGRecordTime = 0;
	    mOnly100 = only100;
        mIsPhrase = false;
        // Group mode always counts one at a time with no target, so each group position is reached
        // exactly.
        mTasbihStep = 1;
        mTargetMode = false;
        // Texts are refreshed before the layouts because updateTextLayout builds from the current
        // strings.
        updateTexts();
        updateTextLayout();
	}
	
	/**
	 * Picks the current group item from the counter's position in the cycle and copies its title,
	 * type description and max. The early returns leave all texts unchanged in phrase mode or with
	 * a missing or empty group.
	 */
	public void updateTexts() {
		groupItem mgi;
		if(mIsPhrase)
			return;
		if(mGroup == null)
			return;
		if(mGroup.getItemCount() == 0)
			return;
		if(mGroupMax == 0)
			mGroupMax  = 1;
		// With mGroupMax 100 and counter 233, position 33 selects the item, its next boundary and
		// its offset.
		mgi = mGroup.getItemAtCounter(mTasbihCounter % mGroupMax);
		mNextMax = mGroup.getNextMax(mTasbihCounter % mGroupMax);
		mCurrentDone   = mGroup.getItemOffset(mTasbihCounter % mGroupMax);
		if(mgi != null) {
			// Only a found item updates the texts; the fragment's helper turns the item type into
			// words in English or not, per bEnglishPhrases.
			mFragment.setPhraseId(mgi.getPhraseId());
			mDrawText = mgi.getTitle();
			mDescText = mFragment.getHelper().getPhraseType(mgi.getType(),bEnglishPhrases);
			mMax = mgi.getMax();
		}
	}
	
	public void updateSpecialText() {
		// Uses phrase type 1 as the description for a special phrase.
		mDescText = mFragment.getHelper().getPhraseType(1,bEnglishPhrases);
	}

	// set Tasbih Text
	public void setTasbihText(String s){
		// Replaces only the title and returns to phrase mode, leaving count and time alone.
		mDrawText = s;
		mIsPhrase = true;
		updateTextLayout();
	}
	
	/**
	 * Unlike setTasbihGroup, this keeps counter, time and mGroupMax, so the item shown follows the
	 * existing count.
	 */
	public void setTasbihGroupText(String name, eTasbihGroup mcg, boolean englishPhrase) {
		mHeaderText = name;
		mGroup = mcg;
		bEnglishPhrases = englishPhrase;
        mTasbihStep = 1;
		mIsPhrase = false;
		updateTexts();
		updateTextLayout();
	}
	// Constructor Static Values
    private void Constructor(Context context, AttributeSet attrs) {
        // The styled attributes are obtained and recycled without being read; the tile size is
        // fixed below.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TileView);
        // Make sure we have a valid tile size.
        mTileSize = 32;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
 
        a.recycle();

		// Five themes by nine colour slots.
		mColors = new int[5][9];
		mRandomBackAlpha = new int[4];
		mRandomBackX= new int[4];
		mRandomBackY = new int[4];
		mRandomBackSign = new int[4];
		
		// Two squares start fading in and two fading out, with staggered alphas 0, 40, 40 and 80,
		// so they never pulse together.
		mRandomBackSign[0] = 1; mRandomBackSign[1] = 1;
		mRandomBackSign[2] = -1; mRandomBackSign[3] = -1;
		mRandomBackAlpha[0] = 0;
		mRandomBackAlpha[1] = 40;
		mRandomBackAlpha[2] = 40;
		mRandomBackAlpha[3] = 80;
		
		for(int i=0; i < 4; i++) {
			mRandomBackX[i] = 0; mRandomBackY[i] = 0;
		}
		
		// Per theme: fill, light, accent, -, secondary text, icon/counter, gradient top, gradient bottom, bead
		if(((eTasbih)context).getDarkMode()) {
			// Tasbih Background Dark Mode
			mColors[0][0] = getResources().getColor(R.color.PrimaryColor0);
			mColors[0][1] = getResources().getColor(R.color.PrimaryColorLight0);
			mColors[0][2] = getResources().getColor(R.color.PrimaryColorAccent0);
			mColors[0][3] = 0xC0FFFFFF;
			mColors[0][4] = 0x80FFFFFF;
			mColors[0][5]= getResources().getColor(R.color.IconColor0);
			mColors[0][6] = getResources().getColor(R.color.PrimaryColorDark0);
			mColors[0][7] = getResources().getColor(R.color.PrimaryColorLight0);
			mColors[0][8] = 0x20FFFFFF;
	
			mColors[1][0] = getResources().getColor(R.color.PrimaryColor1);
			mColors[1][1] = getResources().getColor(R.color.PrimaryColorLight1);
			mColors[1][2] = getResources().getColor(R.color.PrimaryColorAccent1);
			mColors[1][3] = 0xC0FFFFFF;
			mColors[1][4] = 0x80FFFFFF;
			mColors[1][5]= getResources().getColor(R.color.IconColor1);
			mColors[1][6] = getResources().getColor(R.color.PrimaryColorDark1);
			mColors[1][7] = getResources().getColor(R.color.PrimaryColorLight1);
			mColors[1][8] = 0x20FFFFFF;

			mColors[2][0] = getResources().getColor(R.color.PrimaryColor2);
			mColors[2][1] = getResources().getColor(R.color.PrimaryColorLight2);
			mColors[2][2] = getResources().getColor(R.color.PrimaryColorAccent2);
			mColors[2][3] = 0xC0FFFFFF;
			mColors[2][4] = 0x80FFFFFF;
			mColors[2][5]= getResources().getColor(R.color.IconColor2);
			mColors[2][6] = getResources().getColor(R.color.PrimaryColorDark2);
			mColors[2][7] = getResources().getColor(R.color.PrimaryColorLight2);
			mColors[2][8] = 0x20FFFFFF;

			mColors[3][0] = getResources().getColor(R.color.PrimaryColor3);
			mColors[3][1] = getResources().getColor(R.color.PrimaryColorLight3);
			mColors[3][2] = getResources().getColor(R.color.PrimaryColorAccent3);
			mColors[3][3] = 0xC0FFFFFF;
			mColors[3][4] = 0x80FFFFFF;
			mColors[3][5]= getResources().getColor(R.color.IconColor3);
			mColors[3][6] = getResources().getColor(R.color.PrimaryColorDark3);
			mColors[3][7] = getResources().getColor(R.color.PrimaryColorLight3);
			mColors[3][8] = 0x20FFFFFF;

			mColors[4][0] = getResources().getColor(R.color.PrimaryColor4);
			mColors[4][1] = getResources().getColor(R.color.PrimaryColorLight4);
			mColors[4][2] = getResources().getColor(R.color.PrimaryColorAccent4);
			mColors[4][3] = 0xC0FFFFFF;
			mColors[4][4] = 0x80FFFFFF;
			mColors[4][5]= getResources().getColor(R.color.IconColor4);
			mColors[4][6] = getResources().getColor(R.color.PrimaryColorDark4);
			mColors[4][7] = getResources().getColor(R.color.PrimaryColorLight4);
			mColors[4][8] = 0x20FFFFFF;
		}
		else {
			// Light mode uses black at the same alphas for slots 3, 4 and 8.
			mColors[0][0] = getResources().getColor(R.color.LightPrimaryColor0);
			mColors[0][1] = getResources().getColor(R.color.LightPrimaryColorLight0);
			mColors[0][2] = getResources().getColor(R.color.LightPrimaryColorAccent0);
			mColors[0][3] = 0xC0000000;
			mColors[0][4] = 0x80000000;
			mColors[0][5]= getResources().getColor(R.color.LightIconColor0);
			mColors[0][6] = getResources().getColor(R.color.LightPrimaryColorDark0);
			mColors[0][7] = getResources().getColor(R.color.LightPrimaryColorLight0);
			mColors[0][8] = 0x20000000;

			mColors[1][0] = getResources().getColor(R.color.LightPrimaryColor1);
			mColors[1][1] = getResources().getColor(R.color.LightPrimaryColorLight1);
			mColors[1][2] = getResources().getColor(R.color.LightPrimaryColorAccent1);
			mColors[1][3] = 0xC0000000;
			mColors[1][4] = 0x80000000;
			mColors[1][5]= getResources().getColor(R.color.LightIconColor1);
			mColors[1][6] = getResources().getColor(R.color.LightPrimaryColorDark1);
			mColors[1][7] = getResources().getColor(R.color.LightPrimaryColorLight1);
			mColors[1][8] = 0x20000000;

			mColors[2][0] = getResources().getColor(R.color.LightPrimaryColor2);
			mColors[2][1] = getResources().getColor(R.color.LightPrimaryColorLight2);
			mColors[2][2] = getResources().getColor(R.color.LightPrimaryColorAccent2);
			mColors[2][3] = 0xC0000000;
			mColors[2][4] = 0x80000000;
			mColors[2][5]= getResources().getColor(R.color.LightIconColor2);
			mColors[2][6] = getResources().getColor(R.color.LightPrimaryColorDark2);
			mColors[2][7] = getResources().getColor(R.color.LightPrimaryColorLight2);
			mColors[2][8] = 0x20000000;

			mColors[3][0] = getResources().getColor(R.color.LightPrimaryColor3);
			mColors[3][1] = getResources().getColor(R.color.LightPrimaryColorLight3);
			mColors[3][2] = getResources().getColor(R.color.LightPrimaryColorAccent3);
			mColors[3][3] = 0xC0000000;
			mColors[3][4] = 0x80000000;
			mColors[3][5]= getResources().getColor(R.color.LightIconColor3);
			mColors[3][6] = getResources().getColor(R.color.LightPrimaryColorDark3);
			mColors[3][7] = getResources().getColor(R.color.LightPrimaryColorLight3);
			mColors[3][8] = 0x20000000;

			mColors[4][0] = getResources().getColor(R.color.LightPrimaryColor4);
			mColors[4][1] = getResources().getColor(R.color.LightPrimaryColorLight4);
			mColors[4][2] = getResources().getColor(R.color.LightPrimaryColorAccent4);
			mColors[4][3] = 0xC0000000;
			mColors[4][4] = 0x80000000;
			mColors[4][5]= getResources().getColor(R.color.LightIconColor4);
			mColors[4][6] = getResources().getColor(R.color.LightPrimaryColorDark4);
			mColors[4][7] = getResources().getColor(R.color.LightPrimaryColorLight4);
			mColors[4][8] = 0x20000000;
		}

        // Three slots, matching the record count that wraps at 3 in incTasbih.
        mRecordTimes = new int[3];
        mPause = false;
        mShine = false;
        mSuperShine = false;
        mShinePosX = -1;

        mCT = 0;
	    mActionOne =0;
		// The first counting gap is measured from construction time.
		mLastClickedTime = System.currentTimeMillis();
    }
    
	public void setFragment(Tab2Fragment parentTabFragment) {
		mFragment = parentTabFragment;
	}
	
	// Set Pause
	public void setPause(boolean b_re, boolean isNewday) {
		long ltime_old, newTime;
		// Read before mPause is overwritten, so a resume can be told apart from a call while
		// already running.
		boolean bWasPaused = mPause;
        // Both pausing and resuming end any recording and restart the icon pulse from full alpha.
        mPause = b_re; mRecord = false;
        mAlpha = 250; mSign = -1;
        if(!b_re) {
        	mLastTime = System.currentTimeMillis();
     	    // Both branches restart the clock at now. newTime is the gap since the last count and
     	    // is passed to the daily total with a count of 0. On a resume that gap is the pause
     	    // itself, which is no counting time.
     	    ltime_old = mLastClickedTime;
     	    mLastClickedTime = mLastTime;
     	    newTime = bWasPaused ? 0 : mLastTime - ltime_old;
        } else {
        	// On pause, the running time moves into mBeforeTime and mCurrentTimer is zeroed, so
        	// the shown total stays correct while stopped. For example, 60000 before and 5000
        	// running give 65000 and 0.
        	mLastTime = System.currentTimeMillis();
     	    ltime_old = mLastClickedTime;
     	    mLastClickedTime = mLastTime;
     	    newTime = mLastTime - ltime_old;
            mBeforeTime = mBeforeTime + mCurrentTimer;
            mCurrentTimer = 0;
        }
 	    
		if( mFragment != null ) {
			// The fragment receives the count with the total time; in phrase mode the daily total
			// gets time only, with a count of 0.
			long currentTimer = mBeforeTime + mCurrentTimer;

			if(mIsPhrase) {
				mFragment.setTasbih(mTasbihCounter, currentTimer);
				mTasbihCounterDaily = (int) mFragment.addForTasbihDaily(0,newTime);
			} else
				mFragment.setTasbihGroup(mTasbihCounter, currentTimer);
		}

        // The view is redrawn here only for a new day; otherwise the next timer tick redraws it.
        if(isNewday) {
        	invalidate();
        }
    }
    
	// Set Record
	public void setRecord(boolean b_re, boolean isNewday) {
        // Recording stops pause, auto-play and the only-100 mode and restarts the interval count
        // from the first slot.
        mRecord = b_re; mPause = false; mAutoPlay = false; mRecordCount=0; mOnly100 = false;
        mAlpha = 250; mSign = -1;
        mActionOne = 0;
        
        if(isNewday) {
        	invalidate();
        }
	}

	// Hide Tiles 
	public void doBlackScreen(boolean b_re, boolean isCounter)
	{
		// Turning the black screen off also leaves full screen.
		mBlackScreen = b_re;
		mBlackScreenCounter = isCounter;
		if(!b_re)
			mFullScreen = false;
		invalidate();
	}
	// Full Screen
	public void doFullScreen(boolean b_re)
	{
		// Leaving full screen also leaves the black screen.
		mFullScreen = b_re;
		if(!b_re)
			mBlackScreen = false;
		invalidate();
	}

	// Start Auto Tasbih
    public void startPlaying(int AVG, boolean isNewDay, boolean is100) {
        // setPause clears mPause, after reading whether this resumes a pause.
        mAutoPlay = true; 
        mAVGRecordTime = AVG; mOnly100 = is100;
        // The running time is moved into mBeforeTime before setPause restarts mLastTime.
        mBeforeTime += mCurrentTimer;
        mCurrentTimer = 0;
        setPause(false, isNewDay);
    }
    
    // Currently In Auto Tasbih?
    public boolean getPlaying() {
    	return mAutoPlay;
    }
    
    // Currently in 100 Mode?
    public boolean getOnly100() { 
    	return mOnly100;
    }
    

    // Play Ready?
    public boolean canPlay() {
    	// True once a recording or setAVG has given a positive interval.
    	return (mAVGRecordTime > 0)?true:false;
    }

    
    // Apply Settings
    public void setSettings(boolean wFlowers, boolean dMode, String theme, boolean aVibrate, boolean Vibrate100, boolean aSound, boolean a100Sound, boolean English, int idlestoptime, int fontSize) {
        
    	bDarkMode = dMode;
    	bWithFlower = wFlowers;
        // Null or unrecognised theme names give theme 4; matches ignore case.
        mTheme = 4;
        if(theme != null && theme.equalsIgnoreCase("BLUE_THEME"))
        	mTheme = 0; 
        else if(theme != null && theme.equalsIgnoreCase("GREEN_THEME"))
        	mTheme = 1; 
        else if(theme != null && theme.equalsIgnoreCase("WOOD_THEME"))
        	mTheme = 2; 
        else if(theme != null && theme.equalsIgnoreCase("PINK_THEME"))
        	mTheme = 3; 

        bAlertVibrate = aVibrate;
        bVibrateForAll = Vibrate100;
        bAlertSounds = aSound;
        bAlertTasbih =  a100Sound;
        bEnglishPhrases = English;
        nIdleTime = idlestoptime;
        // A font size of 0 or less keeps the previous size; unlike setFontSize, no layout is
        // rebuilt here.
        if(fontSize > 0)
        	nFontSize = fontSize;
    }

	// Change Font Size
	public void setFontSize(int fontSize)
	{
		// Rebuilds the text layouts at once so the new size shows on the next draw.
		if(fontSize > 0) {
			nFontSize = fontSize;
	    	updateTextLayout();
		}
    }

	// Change Tick Sound
	public void setAlertTasbih(boolean val) {
    	bAlertTasbih = val;
    	// Turning the tick on plays one tick as a preview.
    	if(val) 
    		this.doPlay(TICK);
    }
	// Change 100 Sound
	public void setAlertSound(boolean val) {
    	bAlertSounds = val;
    	// Turning the alert sound on plays one blip as a preview.
    	if(val) 
    		this.doPlay(BLIP);
    }
	// Change Alert Vibration
	public void setAlertVibrate(boolean val)  {
    	bAlertVibrate = val;
    	// Turning alert vibration on gives a 500 ms preview.
    	if(val) 
    		vibrator.vibrate(500);
    }

	public void setWithFlower(boolean bWithFlower) {
		this.bWithFlower = bWithFlower;
	}
	
	public void setDarkMode(boolean bDarkMode) {
		this.bDarkMode = bDarkMode;
	}
	
	// Change Vibration For Every Count
	public void setVibrateForAll(boolean val)  {
    	bVibrateForAll = val;
    	if(val) 
    		vibrator.vibrate(200);
    }

	public void setAVG(int mAVG)  {
    	mAVGRecordTime = mAVG;
    }

	public void setSFA(FragmentActivity SFA) {
		this.mSFA = SFA;
	}
	public Tab2Fragment getFragment() {
		return this.mFragment;
	}
	public FragmentActivity getSFA() {
		return this.mSFA;
	}


	public void setTarget(int newTarget) {
		// Any positive target turns target mode on; 0 or less turns it off.
		mTarget = newTarget;
		mTargetMode = (mTarget > 0);
	}

	public void setStep(int step) {
        // Stored as given, without the clamp setTasbih applies.
        mTasbihStep = step;
	}

	public void resetTiles(int numTiles, int numButtons) {
	    // Must run before the load methods and before the first layout, because onSizeChanged
	    // reads mTileBacks[0] and writes eleven entries into the coordinate arrays.
	    mTileArray = new Bitmap[numTiles];
	    mTileBacks = new Bitmap[numButtons];
	    mCoordsX = new float[numButtons];
	    mCoordsY = new float[numButtons];
        mLastTime = System.currentTimeMillis();
	}

	 @Override 
	 protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		int dx, dy;
		float di;
		int k;
		int kk;
		float mc2;
		float rg;
		double angle;
		 
	    // mDim, the width of the grid-square bitmap, is both the bead diameter and the background
	    // cell size.
	    mDimension = Math.min(w, h);
	    mDim   = mTileBacks[0].getWidth();
	    dx = (w - mDimension)/2;
	    dy = (h - mDim - mDimension)/2 + mDim;
	    if(mTileSize == 0)
	    	mTileSize = 1;
	    
	    // Integer division already rounds down, so floor changes nothing; for example 1080 / 32
	    // gives 33 columns.
	    mXTileCount = (int) Math.floor(w / mTileSize);
	    mYTileCount = (int) Math.floor(h / mTileSize);
        mXWidth   = w;
        mYHeight   = h;
        mXOffset   = dx;
        mYOffset   = dy;        
	    sr = new Rect(0,0, mDimension, mDimension);
	    ds = new Rect(dx,dy, mDimension+dx, mDimension+dy);
        
		mTileGrid = new int[mXTileCount][mYTileCount];
	    clearTiles();
	    
	     // Calculate 11 positions
	    di = Math.min((w - mDim)/2,(h - mDim)/2);
	    mc2 = (float) Math.sqrt(di*di + di*di);
        if(mc2 == 0)
        	mc2 = 1;
        
         // di/di is 1 for any non-zero di, so rg is π/4 and mDelta = sin(π/12)·mc2, about
         // 0.259·mc2; with di 100, mc2 ≈ 141.4 and mDelta ≈ 36.6.
         rg  = (float) Math.atan(di / di);
	     mRadius  = mc2;
         mDelta = (float) Math.sin(Math.PI / 3.0 - rg) * mc2;
         
         // Beads 0 to 5 sit at 25°, 35° and so on up to 75°, each shifted by mDelta. Bead 5 lands
         // at x = R(cos75° − sin15°) = 0, dead centre. Bead 0 with R 141.4 gets x ≈ 91.5 and y ≈
         // 23.2, and beads 6 to 10 mirror 4 to 0.
         for(k=0; k<6;k++) {
        	 angle = (k+1) * Math.PI/18.0 + Math.PI/12.0;
        	 mCoordsX[k] = (float) (Math.cos(angle) * mRadius) - mDelta;
        	 mCoordsY[k] = (float) (mRadius * Math.sin(angle)) - mDelta;
        	 kk = 10 - k;
        	 
        	 // Mirror onto the other half of the arc
        	 if(k != kk) {
        		 mCoordsX[kk] = -mCoordsX[k];
        		 mCoordsY[kk] = mCoordsY[k];
        	 }
         }
	     // Beads are placed around the vertical centre; the dy stored above is replaced.
	     mYOffset = h/2;
	     // xDim and yDim are the horizontal and half-vertical extents of a bead-sized segment
	     // tilted 15°, used for the side pillars in onDraw.
	     xDim = (float) (mDim * Math.cos(Math.PI/12.0));
	     yDim = (float) (mDim * Math.sin(Math.PI/12.0)/2.0);

	     // fRadius and lRadius are the outer and inner edges of the band through the bead centres.
	     fRadius = mDim/2 + mRadius;
	     lRadius  = mRadius - mDim/2;

	     // Sweep angles in degrees for the outer and inner arcs, measured from the 15° line;
	     // onDraw passes them to drawArc.
	     fgamma = (float) (Math.acos(mRadius * Math.cos(5*Math.PI/12.0) / fRadius)/Math.PI*180.0) - 15.0f;
	     lgamma = (float) (Math.acos(fRadius * Math.cos(5*Math.PI/12.0) / mRadius)/Math.PI*180.0) - 15.0f;
	
	     // Horizontal reach from the centre to the outer band's end at 15°, less mDelta; it places
	     // the side pillars.
	     xRadius = (float) (fRadius*Math.cos(Math.PI/12.0)) - mDelta;
	     // The integer divisions run before ceil, so width 1080 and mDim 100 give 1080/100 = 10,
	     // then 5, so xd is 5.
	     xd = (int) Math.ceil(mXWidth / mDim / 2);
	     yd = (int) Math.ceil(mYHeight / mDim);
	     if(xd == 0)
	    	 xd = 1;
	     if(yd == 0)
	    	 yd = 1;
	     for(k=0; k<4;k++) {
	    	 // round(random·2xd) lies in 0..2xd and the modulo folds 2xd back to 0, so with xd 5
	    	 // the column is 0 to 9.
	    	 mRandomBackX[k] = (int) Math.round(Math.random() * 2*xd) % (xd*2);
	    	 mRandomBackY[k] = (int) Math.round(Math.random() * yd) % (yd);
	     }
	     
	     // Layout widths depend on mXWidth and mDim, so text is rebuilt after every size change.
	     updateTextLayout();
	 }
	    
	 /**
	  * Only ASCII letters count; any one of them marks the text as Latin-script, which gets
	  * smaller text in updateTextLayout.
	  */
	 private boolean hasAlpha(String text) {
		 	for (int i = 0; i < text.length(); i++) {
		 		char c = text.charAt(i);
		 		if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z'))
		 			return true;
		 	}
		 	return false;
	 }
	 
	// Paint Canvas Text
	public void updateTextLayout()
	{

		boolean hasAlphas = false;
		int progressDrawWidth;
		
       	 	// Title size = mDim / ((factor·100 / nFontSize) × 3.0 or 2.2). A 60-character Latin
       	 	// title gives factor 1.05 and divisor 3.15, so mDim 100 yields size 31; Arabic with
       	 	// 2.2 would yield 43. Titles under 30 characters keep factor 1.
       	 	if(mDrawText != null && mDrawText.length()>0) {
       	 		// The shaped string is drawn only when eTasbih.mIsLowVersion is set and English
       	 		// phrases are off; otherwise the raw text is drawn.
       	 		String drawText = ArabicShaping.SHAPER.shape(mDrawText);
       	 		hasAlphas = hasAlpha(mDrawText);
    	 		double reductionFactor = (mDrawText.length() >= 30)? (1.0 + 0.05*(double)(mDrawText.length() - 30) / 30.0): 1.0;
    	 		reductionFactor = reductionFactor * 100.0;

       	 		TextPaint textPaint = new TextPaint();
       	 		textPaint.setAntiAlias(true);
       	 		textPaint.setTypeface(mFace);

       	 		reductionFactor  = (( reductionFactor / (double) nFontSize) * ((hasAlphas)? 3.0 :  2.2));
         	 	textPaint.setTextSize((int) ((double)(mDim) / reductionFactor));
      	 		textPaint.setColor(mColors[mTheme][5]);
      	 		textPaint.setAlpha(0xFF);
      	 		// Width leaves half a bead on each side, matching the mDim/2 shift in onDraw; a
      	 		// view narrower than mDim uses the full width.
      	 		progressDrawWidth = (mXWidth > mDim)?(mXWidth-mDim):mXWidth;
      	 		textLayout = new StaticLayout((!eTasbih.mIsLowVersion || bEnglishPhrases)?mDrawText:drawText, textPaint, progressDrawWidth, Layout.Alignment.ALIGN_CENTER, 1f, 4f, false);
       	 	}
       	 	// Header and description sizes follow hasAlphas from the title, which stays false when
       	 	// the title is empty. Empty strings leave the previous layouts in place.
       	 	if(mHeaderText != null && mHeaderText.length()>0) {
       	 		String drawText = ArabicShaping.SHAPER.shape(mHeaderText);

        	 	TextPaint textPaint = new TextPaint();
       	 		textPaint.setAntiAlias(true);
       	 		textPaint.setTypeface(mFace);

         	 	textPaint.setTextSize((int) ((double)(mDim) / (hasAlphas?4.2:2.8)));
      	 		textPaint.setColor(mColors[mTheme][4]);         
      	 		progressDrawWidth = (mXWidth > mDim)?(mXWidth-mDim):mXWidth;
      	 		textHLayout = new StaticLayout((!eTasbih.mIsLowVersion || bEnglishPhrases)?mHeaderText:drawText, textPaint, progressDrawWidth, Layout.Alignment.ALIGN_CENTER, 1f, 4f, false);
       	 	}

       	 	if(mDescText != null && mDescText.length()>0) {
       	 		String drawText = ArabicShaping.SHAPER.shape(mDescText);

        	 	TextPaint textPaint = new TextPaint();
       	 		textPaint.setAntiAlias(true);
       	 		textPaint.setTypeface(mFace);

         	 	textPaint.setTextSize((int) ((double)(mDim) / (hasAlphas?3.6:2.6)));
      	 		textPaint.setColor(mColors[mTheme][4]);         
      	 		progressDrawWidth = (mXWidth > mDim)?(mXWidth-mDim):mXWidth;
      	 		textDLayout = new StaticLayout((!eTasbih.mIsLowVersion || bEnglishPhrases)?mDescText:drawText, textPaint, progressDrawWidth, Layout.Alignment.ALIGN_CENTER, 1f, 4f, false);
       	 	}

	}
	
	/**
	 * Rasterises at intrinsic size times rate, rounded down; 24 px at 1.5 gives 36 px. A result of
	 * 0 makes createBitmap throw.
	 */
	private static Bitmap getBitmap(VectorDrawable vectorDrawable, double rate) {
		int w = (int) Math.floor((double)vectorDrawable.getIntrinsicWidth() * rate);
		int h = (int) Math.floor((double)vectorDrawable.getIntrinsicHeight() * rate);
	    Bitmap bitmap;
	    bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bitmap);
	    vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	    vectorDrawable.draw(canvas);
	    return bitmap;
	}
	
	private static Bitmap getBitmapEx(BitmapDrawable vectorDrawable, double rate) {
		int w = (int) Math.floor((double)vectorDrawable.getIntrinsicWidth() * rate);
		int h = (int) Math.floor((double)vectorDrawable.getIntrinsicHeight() * rate);
	    Bitmap bitmap;
	    bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bitmap);
	    vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	    vectorDrawable.draw(canvas);
	    return bitmap;
	}
	
	/**
	 * Below Lollipop only bitmap drawables are converted and anything else gives null. From
	 * Lollipop on, bitmaps and vectors are converted and any other type throws.
	 */
	private static Bitmap getBitmap(Context context, int vectorDrawableResourceId, double rate) {
		Drawable drawable = ContextCompat.getDrawable(context, vectorDrawableResourceId);

	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
	    	
	    	if(drawable  instanceof BitmapDrawable)
	    		return getBitmapEx((BitmapDrawable) drawable, rate); 
	        
	    } else if (drawable instanceof BitmapDrawable) {
	            return getBitmapEx((BitmapDrawable) drawable, rate); 
	    } else if(drawable instanceof VectorDrawable) {
	            return getBitmap((VectorDrawable) drawable, rate);
	    } else {
	            throw new IllegalArgumentException("unsupported drawable type");
	    }
	    return null;
	}
	
	
	/**
	 * Bitmap drawables convert on any version. Vector drawables convert only from Lollipop on;
	 * other types throw there and give null on older versions.
	 */
	private static Bitmap getBitmapDrawable(Context context, Drawable drawable, double rate) {

	    if (drawable instanceof BitmapDrawable) {
	            return getBitmapEx((BitmapDrawable) drawable, rate); 
	    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	    	if (drawable instanceof VectorDrawable)
	            return getBitmap((VectorDrawable) drawable, rate);
	    	throw new IllegalArgumentException("unsupported drawable type");
	    }
	    return null;
	}
	
	// Load Canvas Tiles
	public void loadTile(int key, Resources curRes, int tIdx, double rate) {
        Bitmap bitmap;

		// key indexes mTileArray, so it must be below the numTiles given to resetTiles.
		bitmap = getBitmap(getContext(),tIdx, rate);

		mTileArray[key] = bitmap;
	}

	public void loadTileDrawable(int key, Resources curRes, Drawable drawableIdx, double rate) {
		Bitmap bitmap;
    
		bitmap = getBitmapDrawable(getContext(), drawableIdx, rate);

		mTileArray[key] = bitmap;
	}

	
	 /**
	  * Scales the whole source into a new bitmap of the requested size with filtering and
	  * dithering; the source is left as it is.
	  */
	 public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
	        Bitmap output = Bitmap.createBitmap(newWidth, newHeight,
	                Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(output);

	        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG
	                | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	        final Rect rect = new Rect(0, 0, bm.getWidth(), bm.getHeight());
	        final Rect rect2 = new Rect(0, 0, newWidth, newHeight);

	        canvas.drawBitmap(bm, rect, rect2, paint);

	        return output;
	    }
	 

	// Load Canvas Tiles Backgrounds
	public void loadBacks(int key, Drawable res) {
        Bitmap bitmap;

		// The drawable must be a BitmapDrawable, or the cast throws; its bitmap is stored at
		// native size, without the rate scaling used elsewhere.
		bitmap = ((BitmapDrawable) res).getBitmap();

		mTileBacks[key] = bitmap;
	}
	
	// Load Canvas Drawable Tiles Backgrounds
	public void loadBackDrawable(int key, Drawable Didx, double rate ) {
        Bitmap bitmap;

		// Same as loadBacks but rasterised through getBitmapDrawable, so vector backgrounds scaled
		// by rate are allowed.
		bitmap = getBitmapDrawable(getContext(),Didx, rate);

		mTileBacks[key] = bitmap;
	}
	
     public void clearTiles() {
         // Bounds come from the tile counts that onSizeChanged sets just before allocating
         // mTileGrid.
         for (int x = 0; x < mXTileCount; x++) {
             for (int y = 0; y < mYTileCount; y++) {
                 setTile(0, x, y);
             }
         }
     }

     public void loadTypeFaces()
     {
    	 // The typeface is used by every text layout and by mPaint, so this should run before text
    	 // layouts are built.
    	 mFace = Typeface.createFromAsset(getContext().getAssets(), "font/droidnaskh.ttf");
     }

	public void loadSound() {
	
	}

	 //Tasbih Reset
     public void resetTasbih()
     {
 	 	// Count and time return to zero and auto-play stops; the daily total is not touched here.
 	 	mTasbihCounter = 0; mAutoPlay = false;
	 	mLastTime = System.currentTimeMillis(); mCurrentTimer=  0; mBeforeTime=  0;
	 	if(bAlertVibrate) 
	 		vibrator.vibrate(500);
	 	
	 	mPause = false;
	 	// The idle and interval clocks restart at the reset moment.
	 	mLastClickedTime = mLastTime;
	 	
	 	// In group mode the texts move back to the item at position 0.
	 	if(!mIsPhrase) {
	 		updateTexts();
	 		updateTextLayout();	 		
	 	}
	 	
	 	invalidate();
     }

     // Timer Set Counter
     public void setCurrentTimer() {
    	 // Meant to be called on a regular tick. With mAVGRecordTime 1200 and 1300 ms since the
    	 // last count, an automatic count fires; incTasbih redraws, so this returns early.
    	 if(!mPause) {
	    	 mCT =  System.currentTimeMillis();
	         mCurrentTimer = mCT - mLastTime;
	         if(mAutoPlay && mAVGRecordTime > 100 && (mCT - mLastClickedTime > mAVGRecordTime)) {
	        	 incTasbih(false, false);
	        	 return;
	         }
    	 } else {
             // While paused only the running part is zeroed; mBeforeTime still holds the stored
             // total.
             mCurrentTimer = 0;	 
    	 }
         invalidate();
     }

     // Dec Counter
     public void decCurrentCounter()
     {
    	 if(mTasbihCounter > 0) {
    		 // A step larger than the counter takes it to 0, not below. For example, 2 − 3 gives 0
    		 // and the day's count loses 2.
    		 int nDec = Math.min(mTasbihStep, mTasbihCounter);
    		 mTasbihCounter -= nDec;
	 	    // -1 shows the MINUS_ONE overlay, which onDraw fades.
	 	    mActionOne =-1;
	    	    
	    	    mAlpha= 250;
	 	 	 if(bAlertTasbih)
			   		 doPlay(TICK);
		 		
	 	 	 if(bVibrateForAll)
	 	 		 vibrator.vibrate(70);
	 	 		
	 		if( mFragment != null ) {
	 			long currentTimer = mBeforeTime + mCurrentTimer;
	
	 			if(mIsPhrase) {
	 				mFragment.setTasbih(mTasbihCounter, currentTimer);
	 				// The daily total is lowered by the amount actually removed, with no time
	 				// added.
	 				mTasbihCounterDaily = (int) mFragment.addForTasbihDaily(-nDec,0);
	 			} else {
	 				mFragment.setTasbihGroup(mTasbihCounter, currentTimer);
	 				updateTexts();
	 				updateTextLayout();
	 			}
	 		}
	
	         invalidate();
    	 }
     }
     
	// Update Tile
     public void setTile(int tileIndex, int x, int y) {
	         // Stores an index only; nothing in this view draws mTileGrid.
	         mTileGrid[x][y] = tileIndex;
     }

	 // Player
     public void doPlay(int s_val) {
         MediaPlayer mSound  = null;

         int rID = 0;

         // Any code other than TICK, DING or BLIP leaves rID at 0, and MediaPlayer.create then
         // gives null, so nothing plays.
         if(s_val == TICK) {
        	 rID   = R.raw.tick;
         }
         else if(s_val == DING)
       	 		rID   = R.raw.ding;
         else if (s_val == BLIP)
        	 		rID   = R.raw.blip;
         
         // Each call makes a new player, so quick taps overlap their sounds.
         mSound = MediaPlayer.create(getContext(), rID);
         
         
         if(mSound != null) {
        	 	mSound.setAudioStreamType(AudioManager.STREAM_MUSIC);
        	 	mSound.start();
        	 	// The player is released when its sound ends, since no reference to it is kept.
        	 	mSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        	 		@Override public void onCompletion(MediaPlayer mp) { // OnCompletion
        	 			mp.release(); }});
         }
     }
 	
     // Stops the Music
     public void stopAllAndPlayY(MediaPlayer mSound) {
     	
            // Pauses and rewinds a given player without releasing it.
            if(mSound == null) return;
            
            if(mSound.isPlaying()) {
            	mSound.pause();
            }
            mSound.seekTo(0);
        }
 	

 
 	// Tasbih Position
    public void incTasbihPos(int x, int y, boolean isPlain) {
    	// The touch point is stored so the black-screen counter appears where the user tapped.
    	mClickPosX = x; mClickPosY = y;
    	incTasbih(isPlain, false);
    }

    // Tasbih Position
    public void chgTasbihPos(int x, int y) {
    	// Only in black-screen counter mode does a move redraw the counter at the new point and
    	// restart its fade.
    	if(mBlackScreenCounter) {
	    	mClickPosX = x; mClickPosY = y;
	    	mAlpha = 250;
	    	mCanHide = 1;
	    	invalidate();
    	}
    }
    
    // Can Hide
    public void startTasbihHide() {
    	mCanHide = 1;
    }
    
    private int getImageIndex(int it_) {
    	// Picks the flower bitmap: bead 5, the centre one, gets image 3, beads 6 to 10 image 2,
    	// beads 0 to 4 image 1.
    	return (it_ == 5)?3:(it_ > 5)?2:1;
    }
    
    // Inc Counter
    public void incTasbih(boolean mSound, boolean isPause) {
        long ltime_old;
        int centDelta;
        
        // Tasbih Positions reset animation
        if(mBlackScreenCounter) {
        	mAlpha= 250;
    	mCanHide = 1;
        }
    	
    	// mSound marks a tap; during auto-play taps are ignored and only the timer's own counts,
    	// made with mSound false, go through.
    	if(mSound && mAutoPlay)
    		return;
        
    	// While paused, only a call with isPause set can count.
    	if(mPause && !isPause)
    		return;

    	mTasbihCounter+= mTasbihStep;
        
            // A tap shows the +1 overlay and holds the black-screen counter fully visible.
            if(mSound) {
				mActionOne = 1;
        	    mAlpha= 250;
            	mCanHide = 0;
            }

    		ltime_old = mLastClickedTime;
    	    mLastClickedTime = System.currentTimeMillis();
        	
    	    // Position within the current hundred; milestone checks fire only when the counter
    	    // lands exactly on a multiple, so a step of 3 from 98 to 101 passes 100 without an
    	    // alert.
    	    centDelta = mTasbihCounter % 100;
    	    
    	    boolean canPassTheAlertForRecord = false;
    	    boolean DoRecord = false;
    	    
    	    // Each tap stores the gap since the previous count. On the third, intervals 900, 1000
    	    // and 1100 give (1000+1100)/2 = 1050 ms, which is saved and starts auto-play in
    	    // only-100 mode. If no fragment is set the slots wrap and recording goes on.
    	    if(mRecord) {
    	    	 mRecordTimes[mRecordCount] = (int)(mLastClickedTime - ltime_old);
    	    	 mRecordCount++;
    	    	 if(mRecordCount == 3) {
    	    		 	mRecordCount=0;
    	    		    if(mFragment != null) {
    	    		    	mAVGRecordTime = (mRecordTimes[1] + mRecordTimes[2])/2;
    	    		    	mFragment.setPhraseRecord(mAVGRecordTime);
    	    		    	mAutoPlay = true;
    	    		    	mRecord = false;
    	    		    	mOnly100 = true;
    					    doPlay(BLIP);
    				    		canPassTheAlertForRecord = true;
    	    		    }
    	    	 }
 				 // Set for every recording tap, including the one that finishes recording, so no
 				 // 100-count pause fires on these taps.
 				 DoRecord = true;
    	    }

    	    // Without a target, phrase mode alerts fully at each multiple of 100 and lightly at
    	    // 33, 66 and 99 within it.
    	    if(mIsPhrase && !mTargetMode) {
    	    	if(centDelta % 100 == 0)  {
    	    		// Finishing a recording already played a blip, so the milestone sound is
    	    		// skipped for that count.
    	    		if(!canPassTheAlertForRecord) 
    	    		  if(bAlertSounds) { 
     				    	doPlay(BLIP);
   				    	} else if(bAlertTasbih)
   				    		doPlay(TICK);
    				    	
    	    		if(bAlertVibrate) {
		    	    	vibrator.vibrate(500);
    	    		}
    	    			
		    	    if(!bAlertVibrate && bVibrateForAll)
		    	    	vibrator.vibrate(70);
    	    		
		    	    // A full milestone starts a full-alpha shine sweep from the centre; the
		    	    // lighter milestones below use half alpha.
		    	    mShine = true;
		    	    mSuperShine = true;
		    	    mShinePosX = 0;
		    	    
		    	    if(!DoRecord) {
			    	    if(!canPassTheAlertForRecord) {
				    	    if(mOnly100 && mFragment != null) {
				    	    	mFragment.doPause();    	    	
				    	    }
			    	    }
		    	    }
    	    	} else {
    	    		if(bAlertTasbih) {
    	    			if(!canPassTheAlertForRecord) {
    	    				// At 33, 66 and 99 a ding plays if alert sounds are on; every other
    	    				// count ticks.
    	    				if(centDelta % 33 == 0 && bAlertSounds)
        				    	doPlay(DING);
    	    				else
        				    	doPlay(TICK);
    				    }
        	    		
    	    		}

    	    		if(centDelta % 33 == 0) {
	    	    		if(bAlertVibrate) {
			    	    	// 200 ms, or 250 ms when per-count vibration is also on.
			    	    	vibrator.vibrate(200 + (bVibrateForAll?50:0));
	    	    		}
	 		    	    mShine = true;
	    	    		mShinePosX = 0;
    	    		}
	 		    	// The milestone's longer vibration is not cut short by the count's own.
	 		    	if(bVibrateForAll && !(bAlertVibrate && centDelta % 33 == 0))
		    	    	vibrator.vibrate(70);
    				}
    	    	} else{
        	    	// centDelta now holds the cycle length: the target in target mode, else the
        	    	// group size, both positive in these modes.
        	    	if(mTargetMode) 
        	    		centDelta = mTarget;
        	    	else
       	    			centDelta = mGroupMax;
        	    	
        	    	// A full cycle gives the big alert; with target 33, counts 33, 66 and 99 each
        	    	// reach it.
        	    	if(mTasbihCounter % centDelta == 0) {
		    	    		if(!canPassTheAlertForRecord) {
		        	    	if(bAlertSounds)
			    	    		doPlay(BLIP);
		        	    	else if(bAlertTasbih)
			    	    		doPlay(TICK);
		    	    		}

		    	    		if(bAlertVibrate)
				    	    	vibrator.vibrate(500);
				    	    mShine = true;
				    	    mSuperShine = true;
				    	    mShinePosX = 0;        	    	
				    		if(!DoRecord) {
		    	    		if(!canPassTheAlertForRecord) {
		    	    			// Pauses at the end of a cycle only in target mode with only-100
		    	    			// set, never in group mode.
		    	    			if(mOnly100 && mTargetMode && mFragment != null) {
		    	    	    		mFragment.doPause();
		    	    			}
		    	    		}
				    		}
        	    	} else if(mTasbihCounter % centDelta == mNextMax && mMax != 1) {
		    	    	if(bAlertSounds  && !canPassTheAlertForRecord)
		    	    		doPlay(DING);
		    	    	
		    	    	if(bAlertVibrate) {
	        	    		vibrator.vibrate(200 + (bVibrateForAll?70:0));
		    	    	}
		    	    	
		    	    	mShine = true;
		    	    	mShinePosX=0;
        	    	} else {
	        	    	if(bVibrateForAll)
		    	    		vibrator.vibrate(100);
	        	    	if(bAlertTasbih)
		    	    		doPlay(TICK);
        	    		
        	    	}
    	    }
    	    
		    if( mFragment != null ) {
		    	long currentTimer = mBeforeTime + mCurrentTimer;
	
				if(mIsPhrase) {
			    	// A null pointer while reporting stops auto-play instead of ending the app.
			    	try {
						mFragment.setTasbih(mTasbihCounter, currentTimer);
						// The daily total gets the step and the milliseconds since the previous
						// count.
						mTasbihCounterDaily = (int) mFragment.addForTasbihDaily(mTasbihStep,(int)(mLastClickedTime - ltime_old));
			    	} catch(NullPointerException ne) {
			    		mAutoPlay = false;
			    	}
				} else {
					mFragment.setTasbihGroup(mTasbihCounter, currentTimer);
					updateTexts();
					updateTextLayout();
				}
		    } 
	    	    
		   // While the activity is in the background, its notification shows the current title and
		   // count.
		   if(mFragment != null && mFragment.getActivity() != null && ((eTasbih)mFragment.getActivity()).isInBackground()) {
			   ((eTasbih) mFragment.getActivity()).updateNotification(mDrawText,  mTasbihCounter);
		   }

	   	   invalidate();
    }

    // String Timer
    private String timerToString(long lTimer) {
    	// 3725000 ms is 3725 s, which is 62 minutes, giving hours 1, minutes 2, seconds 5 and
    	// "01:02:05". Values under 10 get a leading zero, and hours above 99 print in full.
    	lTimer = (lTimer / 1000);
    	
    	long rem_val = (lTimer / 60);
    	long hours = rem_val / 60;
    	long mins = rem_val % 60;
    	long secs = lTimer % 60;
    	String returnString = "", timeStr="";
    	
		if(secs == 0)
			timeStr = "00";
		else 
			timeStr  = String.valueOf(secs);
		
    	if(secs < 10 && secs > 0)
    		timeStr = "0" + timeStr;
    	returnString  = timeStr;
    	
		if(mins == 0)
			timeStr = "00";
		else 
			timeStr  = String.valueOf(mins);
		
    	if(mins < 10 && mins > 0)
    		timeStr = "0" + timeStr;
    	
    	returnString  = timeStr + ":" + returnString;
    	
		if(hours == 0)
			timeStr = "00";
		else 
			timeStr  = String.valueOf(hours);
		
    	if(hours < 10 && hours > 0)
    		timeStr = "0" + timeStr;
    	
    	timeStr  = timeStr + ":" + returnString;
	
		return timeStr;
    	
    }
    
    @Override
    public void onDraw(Canvas canvas) {
    	int h, box;
    	int num, tval, i, j;
        // Widths are measured on a run of '8's as long as the real number, so the centred digits
        // don't shift as they change; numbers longer than 13 digits exceed this buffer.
        char[] buffer = { '8', '8', '8', '8', '8', '8', '8', '8', '8','8','8','8','8'};
        String tasbihDisplay;
         RectF oval;
         float sweep=0;
         
        try {
        	// Position within the current cycle, then within 100; counter 237 in plain phrase mode
        	// gives 37.
        	num = ((mIsPhrase)?(mTargetMode)?(mTasbihCounter % mTarget) :mTasbihCounter:(mTasbihCounter % mGroupMax)) % 100;
	     
        	tval = mTheme;
             
     	// Clear Before Drawing
        mPaint.setAntiAlias(true);
        mPaint.setColor((mBlackScreen)?0xFF000000:mColors[tval][0]);

        mPaint.setTypeface(mFace);
        
         mPaint.setStyle(Paint.Style.FILL);
         // The fill reaches mDim below the view height because the canvas is shifted down later.
         Rect r = new Rect(0, 0, mXWidth, mYHeight+mDim);
         if(mBlackScreen) {
        	 canvas.drawRect(r, mPaint);
        	 if(!mBlackScreenCounter)
        		 return;
        	 if(mAlpha == 0)
        		 return;

        	 // Fading counter at the touch position
        	 Rect rc = new Rect();
        	 mPaint.setStyle(Paint.Style.FILL);
        	 mPaint.setTextSize((int) ((double)mDim*1.3));
        	 mPaint.setColor(0xFFFFFFFF);
        	 String tasbihZeroDisplay = "" + (mIsPhrase?((!mTargetMode)?(mTasbihCounter) : (mTasbihCounter % mTarget)):(mTasbihCounter % mGroupMax) );
        	 tasbihDisplay = String.copyValueOf(buffer, 0,  tasbihZeroDisplay.length());
        	 // With mCanHide 1 alpha drops 25 per frame, so 250 reaches 0 in ten frames and
        	 // drawing then stops at the check above.
        	 if(mAlpha >= 25)
        		 mAlpha -= mCanHide * 25;
        	 if(mAlpha <= 0)
        		 mAlpha = 0;
        	 mPaint.setAlpha(mAlpha);
        	 mPaint.getTextBounds(tasbihDisplay, 0, tasbihDisplay.length(), rc);
        	 canvas.drawText(tasbihZeroDisplay, mClickPosX - (rc.right - rc.left) / 2, mClickPosY - (rc.bottom - rc.top) * 3 / 2, mPaint);

        	 mPaint.setTextSize(mDim / 3);
        	 String testdate3 = "" + (mIsPhrase ? mTasbihCounterDaily : mCurrentDone);
        	 // Phrase mode shows the daily total with the DAILY icon; group mode shows the item
        	 // offset with DONE.
        	 Bitmap icon = mTileArray[mIsPhrase ? DAILY : DONE];
        	 Rect r3 = new Rect();
        	 int imw = icon.getWidth();
        	 int imw2 = icon.getHeight();
        	 String tasbihDisplay2 = String.copyValueOf(buffer, 0,  testdate3.length());
        	 mPaint.getTextBounds(tasbihDisplay2, 0, tasbihDisplay2.length(), r3);
        	 canvas.drawText(testdate3, mClickPosX - (r3.right - r3.left) / 2, mClickPosY - (rc.bottom - rc.top), mPaint);
        	 canvas.drawBitmap(icon, mClickPosX - (r3.right - r3.left) / 2 - imw - 4, mClickPosY - (rc.bottom - rc.top) - (r3.bottom - r3.top) / 2 - imw2 / 2, mPaint);

        	 mPaint.setAlpha(mAlpha / 2);
        	 // The ring grows as the text fades: radius mDim·(255 − alpha)/255, zero at full alpha
        	 // and mDim at alpha 0.
        	 canvas.drawCircle(mClickPosX, mClickPosY, mDim * (255 - mAlpha) / 255, mPaint);
        	 return;
         } else {
             // The background gradient runs from theme slot 6 at the top to slot 7 at the bottom.
             Paint kpg = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            	 // Draw Background
            	 Path mPath1;  
             mPath1 = new Path();
             mPath1.moveTo(0, 0);
             mPath1.lineTo(mXWidth, 0);
             mPath1.lineTo(mXWidth, mYHeight+mDim);
             mPath1.lineTo(0, mYHeight+mDim);
             mPath1.lineTo(0, 0);
             
             kpg.setShader(new LinearGradient(0,0,0, mYHeight+mDim, mColors[tval][6], mColors[tval][7], Shader.TileMode.CLAMP));
             canvas.drawPath(mPath1,kpg);            

             
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setAlpha(20); // upper squares
            // Each column index draws one square right of centre and its mirror left of centre,
            // covering xd+1 columns a side and yd+1 rows.
            for(int rni = 0; rni <= xd;rni++)
            	  for(int rnj = 0; rnj <= yd;rnj++) {
						canvas.drawBitmap(mTileBacks[0], ((mXWidth / 2) + (mDim * rni)), mDim * rnj, mPaint);
						canvas.drawBitmap(mTileBacks[0], ((mXWidth / 2) - (mDim * (rni+1))), mDim * rnj, mPaint);
            	  }
            
	         // Each square is drawn at its current alpha, then stepped by 10. Rising past 80, for
	         // example at 90, it turns to fall; falling to 0 it turns and jumps to a new random
	         // cell. Alpha therefore cycles 0 to 90 and back.
	         for(i=0; i< 4; i++) { // Animating Small squares 
	        	 mPaint.setAlpha(mRandomBackAlpha[i]);

	        	 canvas.drawBitmap(mTileBacks[21 + i], ((mXWidth  / 2) - (xd * mDim) + (mRandomBackX[i] * mDim)), mRandomBackY[i] * mDim, mPaint);
	        	 
	        	 if((mRandomBackSign[i] > 0 && mRandomBackAlpha[i] > 80) ||(mRandomBackSign[i] < 0 && mRandomBackAlpha[i] == 0)) {
	        		 	mRandomBackSign[i] = -mRandomBackSign[i];
	        		 	if(mRandomBackAlpha[i] == 0) {
			        	 mRandomBackX[i] =(int) Math.round(Math.random() * 2 *  xd) % (2*xd);
			        	 mRandomBackY[i] =(int) Math.round(Math.random() *  yd) % (yd);
	        		 	}
	        	 }
	        	 mRandomBackAlpha[i] += mRandomBackSign[i] * 10;
	        	 
	         }
	         
	         int i_c = mColors[tval][2];
	         // The shine band moves out one column a side per frame. Its colour is a blend
	         // weighted by mShinePosX/xd, pure light colour at the centre and pure accent at the
	         // edge, and it fills the inner band below. Past xd it stops and the accent colour
	         // returns.
	         if(mShine && mShinePosX > -1) {
	        	 	int mr = Color.red(i_c), mg = Color.green(i_c), mb = Color.blue(i_c);
	        	 	int mr2 = Color.red(mColors[tval][1]), mg2 = Color.green(mColors[tval][1]), mb2 = Color.blue(mColors[tval][1]);
	        	 	float area_factor = (float) mShinePosX / (float) xd;
	        	 	int xr1 = diffuseColor(mr, mr2, area_factor);
	        	 	int xg1 = diffuseColor(mg, mg2, area_factor);
	        	 	int xb1 = diffuseColor(mb, mb2, area_factor);
	        	 	i_c = Color.rgb(xr1, xg1, xb1);
	        	 	mPaint.setAlpha(mSuperShine?0xFF:0x7F);
	        	 	for(i=0; i<= yd; i++) {
	        	 		int square =  (int) (Math.random() * 4)% 4;
	        	 		canvas.drawBitmap(mTileBacks[21 + square], ((mXWidth  / 2) + (mShinePosX * mDim)), mDim*i, mPaint);
	        	 		canvas.drawBitmap(mTileBacks[21 + square], ((mXWidth  / 2) - ((mShinePosX + 1)* mDim)), mDim*i, mPaint);
	        	 	}
	        	 	mShinePosX++;
	        	 	if(mShinePosX > xd) {
	       	 		mShinePosX = -1;
	       	 		mShine = false;
	       	 		mSuperShine = false;
	        	 		i_c = mColors[tval][2];
	        	 	}
	         }
	        	 
	         //Draw Tasbih
	         int mAutoFocus, mAutoFocusRaw;
	         canvas.translate(0, (mYHeight/2 - yDim)/2);
	         // Number of lit beads. num 23 gives 1; num 22 gives raw 0 but lights all 11, since a
	         // full row is shown before wrapping; only num 0 lights none.
	         mAutoFocusRaw = num % 11;
	         mAutoFocus = mAutoFocusRaw;
	         if(mAutoFocus == 0 && num != 0) {
	        	 mAutoFocus = 11;
	         }

            super.onDraw(canvas);

	         mPaint.setAlpha(255);
	         oval = new RectF();

	         
	         mPaint.setStyle(Paint.Style.FILL);
	         mPaint.setColor(mColors[tval][1]);
	         mPaint.setAlpha(200);
	         // Two side pillars run from the arc ends down to the bottom in the light colour.
	         Path pp = new Path();
	         pp.moveTo(mXWidth / 2 - xRadius, mYHeight / 2 - yDim); 
	         pp.lineTo(mXWidth / 2 - xRadius + xDim, mYHeight / 2 + yDim );
	         pp.lineTo(mXWidth / 2 - xRadius + xDim, mYHeight );
	         pp.lineTo(mXWidth / 2 - xRadius , mYHeight );
	         pp.lineTo(mXWidth / 2 - xRadius , mYHeight / 2 - yDim );   
	         pp.moveTo(mXWidth / 2 + xRadius , mYHeight / 2 - yDim); 
	         pp.lineTo(mXWidth / 2 + xRadius - xDim, mYHeight / 2 + yDim );
	         pp.lineTo(mXWidth / 2 + xRadius - xDim, mYHeight  );
	         pp.lineTo(mXWidth / 2 + xRadius , mYHeight  );
	         pp.lineTo(mXWidth / 2 + xRadius , mYHeight / 2 - yDim );   
	         
	         canvas.drawPath(pp, mPaint);

	         // Outer pie sectors are drawn in the light colour and the inner sectors and the
	         // rectangle between the pillars in the shine colour, leaving a band of the outer
	         // colour where the beads sit.
	         oval.set(mXWidth  / 2 - fRadius - mDelta, mYOffset - fRadius+mDelta, (mXWidth  / 2 + fRadius-mDelta), (mYOffset + fRadius+mDelta));
	         canvas.drawArc (oval, -15, -fgamma, true, mPaint);  
	         oval.set(mXWidth  / 2 - fRadius+ mDelta, mYOffset - fRadius+mDelta, (mXWidth  / 2 + fRadius+mDelta), (mYOffset + fRadius+mDelta));
	         canvas.drawArc (oval, -165, fgamma, true, mPaint);  
	         mPaint.setColor(i_c);
	         oval.set(mXWidth  / 2 - lRadius - mDelta, mYOffset - lRadius+mDelta, (mXWidth  / 2 + lRadius-mDelta), (mYOffset + lRadius+mDelta));
	         canvas.drawArc (oval, -15, -lgamma, true, mPaint);  
	         oval.set(mXWidth  / 2 - lRadius+ mDelta, mYOffset - lRadius+mDelta, (mXWidth  / 2 + lRadius+mDelta), (mYOffset + lRadius+mDelta));
	         canvas.drawArc (oval, -165, lgamma, true, mPaint);  
	         canvas.drawRect(mXWidth / 2 - xRadius + xDim, mYHeight / 2 + yDim, mXWidth / 2 + xRadius - xDim, mYHeight, mPaint);

		mPaint.setAlpha(0xFF);
	         mPaint.setStyle(Paint.Style.STROKE);
	         // The bead stroke is the view width over 144, or over 192 when flowers are drawn.
	         mPaint.setStrokeWidth(mXWidth / (bWithFlower?192:144));	
	         
	         mPaint.setColor(mColors[tval][8]); // Circle Clock Color
	         
	         // Sweep is the percentage of the auto-play interval already used; 600 ms of 1200
	         // gives 50, which drawRing draws as a 180° arc.
	         if(mAVGRecordTime == 0) 
	        	 sweep = 0;
	         else {
	        	 if(mAutoPlay)
	        		 sweep  = (float) ((((mCT - mLastClickedTime) * 100L)  / mAVGRecordTime));
	         }
 	         
	         boolean diffValue;
	    	 // Beads are drawn from 10 down to 0. The marked bead is the current one, using the
	    	 // raw index in auto-play so a full row marks bead 0 next; no bead is marked at
	    	 // position 99. Beads up to mAutoFocus count as lit.
	    	 for(j=10; j >= 0; j--) {
	    		 diffValue = ((mAutoPlay)?( j == mAutoFocusRaw ):(j==mAutoFocus));
	    		 drawRing(canvas, j,tval, diffValue && (num % 100) != 99, (j <= mAutoFocus), sweep, mAutoPlay, false);
	         }
	    	 
	         // At 99 with all beads lit, bead 5 gets an extra smaller ring, a quarter bead
	         // narrower.
	         if(mAutoFocus == 11 && num%100 == 99) {
	        	 drawRing(canvas, 5,tval, true, false, sweep, mAutoPlay, true);
	         }
	         
	         Rect r2 = new Rect(), r_for_fake = new Rect(0, 0, mXWidth, mDim);

	         
	         mPaint.setStyle(Paint.Style.FILL);
	         mPaint.setTextSize((int) ((double)mDim*1.3));
	         mPaint.setColor(mColors[tval][5]);
	         mPaint.setAlpha(0xFF);
	         String tasbihZeroDisplay = "" + (mIsPhrase?((!mTargetMode)?(mTasbihCounter) : (mTasbihCounter % mTarget)):(mTasbihCounter % mGroupMax) );
                 tasbihDisplay = String.copyValueOf(buffer, 0,  tasbihZeroDisplay.length());
                 mPaint.getTextBounds(tasbihDisplay, 0, tasbihDisplay.length(), r2);
	         canvas.drawText(tasbihZeroDisplay, ((mXWidth - r2.right + r2.left) / 2), ((mYHeight / 2 + yDim) + (r2.bottom - r2.top ) / 2) , mPaint);
	         	// In group or target mode a smaller line above the count shows completed cycles,
	         	// counter divided by cycle length.
	         	if(!mIsPhrase || mTargetMode) {
	        		 mPaint.setStyle(Paint.Style.FILL);
	        		 mPaint.setTextSize(mDim/2);
	        		 mPaint.setColor(mColors[tval][5]);
	        		 Rect r3 = new Rect();
	        		 String tasbihDisplay2 = "" + (mTasbihCounter / (mTargetMode?mTarget:mGroupMax));
	        		 String tasbihOneDisplay = String.copyValueOf(buffer, 0,  tasbihDisplay2.length());
	        		 mPaint.getTextBounds(tasbihOneDisplay, 0, tasbihOneDisplay.length(), r3);
	        		 canvas.drawText(tasbihDisplay2, ((mXWidth - r3.right + r3.left) / 2), ((mYHeight / 2 +yDim)  + (r3.bottom - r3.top) / 2 - (r2.bottom - r2.top ) ), mPaint);        			
	    		}
	         
	         
	         mPaint.setTextSize(mDim / 3);
	         mPaint.setColor(mColors[tval][4]);
	         // Shown time is the stored total plus the running stretch, centred by the width of
	         // "88:88:88".
	         String testdate = (timerToString(mCurrentTimer + mBeforeTime));
	    	 mPaint.getTextBounds("88:88:88", 0, 8, r_for_fake);
	    	 box=2;
	         canvas.drawText(testdate, ((mXWidth - r_for_fake.right + r_for_fake.left) / 2), ((mYHeight / 2 +yDim)  + (r2.bottom - r2.top) + box) , mPaint);        

	         if(!mIsPhrase && mTasbihCounter > 0) {
		 		int h2 = (int) (mYHeight - (mYHeight / 2 - yDim) / 2.0f) - box - mDim/5;
		         // Projects the time to finish the current group cycle at the present rate. 60000
		         // ms elapsed with mGroupMax 100 and counter 50 gives 60000·100·1/50 = 120000,
		         // shown as "00:02:00"; counter > 0 keeps the divisor non-zero.
		         String testdate2 = timerToString((mCurrentTimer + mBeforeTime) * mGroupMax * (mTasbihCounter  / mGroupMax + 1) / mTasbihCounter);
		         mPaint.setColor(mColors[tval][4]);
		         canvas.drawText(testdate2, ((mXWidth - r_for_fake.right + r_for_fake.left) / 2), ((h2)  - (r_for_fake.bottom - r_for_fake.top ) - mDim/10 ) , mPaint);        		

		         String testdate3 = "" + mCurrentDone;
		         Rect r3 = new Rect();
		         String tasbihDisplay2 = String.copyValueOf(buffer, 0,  testdate3.length());
		         mPaint.getTextBounds(tasbihDisplay2, 0, tasbihDisplay2.length(), r3);
		         canvas.drawText(testdate3, ((mXWidth - r3.right + r3.left) / 2), h2  - (r3.bottom - r3.top ) * 3 - mDim/10 , mPaint);        
		         int imw = mTileArray[DONE].getWidth() ; 
		         int imw2 = mTileArray[DONE].getHeight() ;
		         canvas.drawBitmap(mTileArray[DONE], ((mXWidth - r3.right + r3.left) / 2) - imw - 4, h2 - (r3.bottom - r3.top ) * 7 / 2 - mDim/10 - imw2 / 2, mPaint);
	         } else if(mIsPhrase) {

	        	 int h2 = (int) (mYHeight - (mYHeight / 2 - yDim) / 2.0f) - 2 - mDim/5;
	        	 String testdate3 = "" + mTasbihCounterDaily;
	        	 mPaint.setColor(mColors[tval][4]);
	        	 Rect r3 = new Rect();
	        	 int imw = mTileArray[DAILY].getWidth() ;
	        	 int imw2 = mTileArray[DAILY].getHeight() ;
	        	 String tasbihDisplay2 = String.copyValueOf(buffer, 0,  testdate3.length());
	        	 mPaint.getTextBounds(tasbihDisplay2, 0, tasbihDisplay2.length(), r3);
	        	 canvas.drawText(testdate3, ((mXWidth - r3.right + r3.left) / 2), h2  - (r3.bottom - r3.top ) - mDim/10 , mPaint);        
		         canvas.drawBitmap(mTileArray[DAILY], ((mXWidth - r3.right + r3.left) / 2) - imw - 4, h2 - (r3.bottom - r3.top ) *3 / 2 - mDim/10   -  imw2 / 2 , mPaint);
	         } 

	         // Status icon: 0 when paused, 3 when recording, 1 for auto-play and 2 for auto-play
	         // to 100. Alpha starts at 250 with mSign -1, steps down by 10 to 0, then back up, and
	         // so pulses.
	         if(mPause || mAutoPlay || this.mRecord) {
	        	 int mPos = 0;
	        	 
	        	 if((mSign >0 && mAlpha == 250) || (mSign <0  && mAlpha == 0))
	        		 mSign = -mSign;
     	 		       
	        	 mAlpha += (mSign * 10);
            		 mPaint.setAlpha(mAlpha);
	        	 
	        	 if(!mPause) 
	        		 if(this.mRecord)
	        			 mPos = 3;
	        		 else
	        			 mPos = (mOnly100?1:0) + 1;
	        	 
	        	 if( mTileArray[mPos] != null) {
		        	 h = mTileArray[mPos].getWidth();
		        	 canvas.drawBitmap(mTileArray[mPos], mXWidth / 2 - h / 2, (mYOffset - mCoordsY[5]) + h  , mPaint);
	        	 } 
	        	 
	         } else {
	        	 // The +1/-1 overlay fades 25 per frame; at 0 it is cleared so later frames skip
	        	 // it.
	        	 if(mActionOne != 0) {
	        		 if(mAlpha>=25)
	        			 	mAlpha-=25;
	    	    			
	    	    		if(mAlpha<=0) {
	    	    			mActionOne= 0;
	    	    			mAlpha=0;
	    	    		} else {
	    	    			mPaint.setAlpha(mAlpha);
	     		        	h = mTileArray[1].getWidth();
	     		        	canvas.drawBitmap(mTileArray[(mActionOne ==1)?PLUS_ONE:MINUS_ONE], mXWidth / 2 - h / 2, (mYOffset - mCoordsY[5] ) + h  , mPaint); 
	        	 
	    	    		}
	        	 }
	         } 
	         
		     if(mDrawText != null && mDrawText.length()>0 || mSpecial) {
		    	 canvas.save();
		    	 // The title block is centred on a height derived from the arc geometry;
		    	 // textLayout must already exist when mSpecial is set, even if the title is empty.
		    	 canvas.translate(mDim/2, (mYHeight +  yDim* 10 - 4*fRadius + 4*mDelta ) / (float) 8.0 - textLayout.getHeight() / 2);
		    	 textLayout.draw(canvas);
		    	 
		    	 if(!mIsPhrase || mSpecial) {
			    	 if(mHeaderText != null && mHeaderText.length()>0) {
			       	 	 canvas.save();
			    		 // The header sits its own height above the title.
			    		 canvas.translate(0, - textHLayout.getHeight() );
				    	 textHLayout.draw(canvas);
				    	 canvas.restore();
			    	 }
			
			    	 if(mDescText != null && mDescText.length()>0) {
			    		 // The description moves down by the title's height; the outer restore
			    		 // undoes this shift.
			    		 canvas.translate(0,  textLayout.getHeight() );
				    	 textDLayout.draw(canvas);
			    	 }
		    	 }
		    	 canvas.restore();
		     }
	         
			 // h and box now hold the left and right edges of the space between the pillars, used
			 // by the progress bar.
			 h = (int) (mXWidth  / 2 - xRadius + xDim + 2.0f);
	         box= (int) (mXWidth  / 2 + xRadius - xDim - 2.0f);
	         
	         // Progress bar
	         if(this.mRecord || !mIsPhrase || mTargetMode) {
		         mPaint.setColor(mColors[tval][1]);
			 	 	 int h2 = (int) (mYHeight - (mYHeight / 2 - yDim) / 2.0f) - 2 ;
		 	 	 canvas.drawRect(h, h2-mDim/8, box, h2, mPaint);
		 	 	 num = 0;
		 	 	 if(mTargetMode) {
		 	 		 num = mTarget;
		 	 	 } else { 
	 	 			num = mGroupMax;
		 	 	 }
		 	 	 if(mIsPhrase && !mTargetMode) {
		 	 		 num = (this.mRecord ? ((box - h) * mRecordCount / 3) : (int) (((box - h) * (mCT-mLastClickedTime)) / mAVGRecordTime));
		 	 	 } else
		 	 		 num = (box - h) * (mTasbihCounter % num) / num;
      	 		 mPaint.setColor(mColors[tval][5]);
      	 		 mPaint.setAlpha(128);
        	 	 	 canvas.drawRect(h, h2-mDim/8, h+ num, h2, mPaint);   
	    	 }
	         
		     // With nIdleTime 30, 30000 ms without a count while running and not auto-playing
		     // pauses through the activity.
		     if(!mPause && !mAutoPlay && nIdleTime > 0 && (System.currentTimeMillis() - mLastClickedTime > nIdleTime * 1000)) {
		   		if(bAlertVibrate)
		   			vibrator.vibrate(200);
		   		((eTasbih) mFragment.getActivity()).doPause();
		     }
         }
        } catch (Exception ex) {
        	// Drawing errors are ignored
        }
     }
    
    private int diffuseColor(int m1, int m2, float factor) {

    	// Linear blend weighted toward m1; factor 0.25 with m1 200 and m2 100 gives 125.
    	return ((int)(factor * m1 + (1-factor)*m2));
    }

    
   private void drawRing(Canvas canvas, int Radius, int theme, boolean isComplete, boolean isEmpty, float progressView, boolean rvs, boolean sec_level) {
	        // The second-level ring is drawn a quarter bead smaller.
	        float mulC = sec_level?mDim / 4:0;
	        
	        // The current bead is drawn in slot 8. In auto-play a slot 5 arc grows clockwise from
	        // 0° as the interval passes, and on a lit bead with flowers the flower fades in with
	        // it.
	        if(isComplete) {
		         mPaint.setColor(mColors[theme][8]); // Circle Clock Color
		         canvas.drawCircle(mXWidth / 2 + mCoordsX[Radius], mYOffset - mCoordsY[Radius], mDim / 2 - mulC, mPaint);        

	        	 if(rvs && progressView > 0) {
	        		 mPaint.setColor(mColors[theme][5]);
			         RectF cayan = new RectF();
			         cayan.set(mXWidth / 2 + mCoordsX[Radius] - mDim / 2 + mulC, mYOffset - mCoordsY[Radius] - mDim / 2 + mulC, mXWidth / 2 + mCoordsX[Radius] + mDim / 2 - mulC, mYOffset - mCoordsY[Radius] + mDim / 2 - mulC);
		         canvas.drawArc(cayan, 0, progressView * 3.6f, false, mPaint);        
		         if(isEmpty && bWithFlower) {
		        	 mPaint.setAlpha((int) (progressView * 255.0f / 100.0f));	
		        	 	canvas.drawBitmap(mTileBacks[getImageIndex(Radius)], (mXWidth / 2 + mCoordsX[Radius] - mDim/2), mYOffset -  mCoordsY[Radius] - mDim / 2, mPaint);        
		         }
	        	 }
	        } else {
	        	 // Other beads use slot 5 when lit and slot 8 when not; lit beads with flowers
	        	 // also get the bead's flower image at full alpha.
	        	 mPaint.setColor(mColors[theme][isEmpty?5:8]); 
	        	 canvas.drawCircle((mXWidth / 2 + mCoordsX[Radius]) + (mulC / 2.0f), mYOffset - mCoordsY[Radius] + (mulC / 2.0f), mDim / 2 -  mulC, mPaint);
	        	 
	        	 if(isEmpty && bWithFlower) {
		        	 mPaint.setAlpha(0xFF);	
		        	 canvas.drawBitmap(mTileBacks[getImageIndex(Radius)], (mXWidth / 2 + mCoordsX[Radius] - mDim/2), mYOffset -  mCoordsY[Radius] - mDim / 2, mPaint);        
	        	 }
	        } 
	 }
   
}
