/*
 * A custom Android view that turns a list of dated daily counts into a bar chart with a
 * running-average line. The chart sits over an animated tiled background and is followed by
 * centred text blocks. setStatData stores the source list, and updateStatData expands it into one
 * entry per calendar day, with zero for gaps. onDraw then charts the last 7, 40 or 365 days, or
 * all of them, as chosen by showStatistics. Every size derives from the width of background bitmap
 * 0, so resetTiles and a back loader must run before the first layout; setSettings picks the theme
 * and font scale that updateTextLayout uses.
 */
package com.telrilin.etasbih;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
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
import android.support.v7.app.AppCompatActivity;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class StatisticView extends View {

    protected static int mDimension;			/// @var int : Dimension of canvas
    protected static int mTileSize;				/// @var int : Size of tiles
    /**
     * Whole mTileSize cells across and down. Like the other static layout fields, these are shared
     * by every instance, so the last view to change size sets them for all.
     */
    protected static int mXTileCount;
    protected static int mYTileCount;
    /**
     * View width and height in pixels from the last onSizeChanged; onDraw places everything from
     * these.
     */
    protected static int mXWidth;
    protected static int mYHeight;
    /**
     * onSizeChanged first sets mYOffset to the top of the square destination rect, then overwrites
     * it with half the view height.
     */
    private static int mXOffset;
    private static int mYOffset;
    /**
     * Width of background bitmap 0, the unit for text sizes, chart margins and background tiling.
     */
    private static int mDim;

    /**
     * Sound IDs for doPlay: TICK, BLIP and DING each map to a raw resource, and any other value,
     * LOSE included, maps to none.
     */
    public static final int TICK = 0;
    public static final int BLIP = 1;
    public static final int DING = 2;
    public static final int LOSE = 3;
    public static final int PAUSE = 0;
    public static final int PLAY = 1;
    public static final int READY = 1;
    public static final int RUNNING = 2;
    public static final int PLAY_100 = 2;
    public static final int RECORD = 3;
    public static final int STOP = 4;
    public static final int PLUS_ONE = 5;
    public static final int MINUS_ONE = 6;
    /**
     * Static, so setTasbih and resetTasbih change the one count seen by every instance; setPause
     * passes it to the fragment.
     */
    private static int mTasbihCounter = 0;
    /**
     * Always at least 1, because setTasbih replaces a zero or negative step with 1.
     */
    private static int mTasbihStep = 1;
    /**
     * True after setTasbih or setTasbihText and false after setStatData. It chooses setTasbih or
     * setTasbihGroup when setPause saves, and allows header and description text in onDraw.
     */
    public static boolean mIsPhrase = true;

    private Typeface mFace;

    private final Paint mPaint = new Paint();    /// @var Paint : paint configuration
    /**
     * Five themes by nine slots: 0 primary, 1 light, 2 chart panel, 3 and 4 translucent text, 5
     * icon colour for labels, bars and main text, 6 and 7 the gradient ends, 8 faint grid lines.
     */
    private int[][] mColors;						/// @var int : Colors per theme
    /**
     * Row of mColors in use, 0 to 4; setSettings falls back to 4.
     */
    private int mTheme;						/// @var int : Current theme index
    /**
     * One entry per floating background bitmap 1 to 4: current alpha, grid column, grid row and
     * fade direction (+1 or -1).
     */
    private int[] mRandomBackAlpha;
    private int[] mRandomBackX;
    private int[] mRandomBackY;
    private int[] mRandomBackSign;

    private Bitmap[] mTileArray;
    private Bitmap[] mTileBacks;
    /**
     * Indexed [column][row] over mXTileCount by mYTileCount; setTile writes it and clearTiles
     * zeroes it.
     */
    private int[][] mTileGrid;
    private float[] mCoordsX;
    private float[] mCoordsY;
    /**
     * Ring geometry derived in onSizeChanged; onDraw places the chart and text from mDelta,
     * xRadius, xDim, yDim and fRadius.
     */
    private float mRadius;
    private float mDelta;
    private float xRadius;
    private float xDim;
    private float yDim;
    private float fRadius, lRadius;
    private float fgamma, lgamma;
    public static long mHistoryId;
    public static long mGroupHistoryId;
    public static long mHistoryIdDaily;
    /**
     * Milliseconds counted before the current run; setPause adds mCurrentTimer to it on pause.
     */
    private long mBeforeTime = 0;
    private long mCurrentPhraseId = 0;
    private long mBeforeTimeDaily = 0;
    private long mCurrentTimer;
    private long mCT;
    private long mLastTime;
    private long mLastClickedTime = 0;
    private boolean mPause;
    private boolean mShine;
    private boolean mSuperShine;
    private boolean mSpecial = false;
    private boolean bAlertVibrate = true;
    private boolean bVibrateForAll = false;
    private boolean bAlertSounds = true;
    private boolean bAlertTasbih = true;
    private boolean bEnglishPhrases = true;
    private String mDrawText = "";
    private String mHeaderText = "";
    private String mDescText = "";
    private int mMax = 0;
    private int mGroupMax = 0;
    private int mRecordCount;
    private int mActionOne;
    private int mClickPosX;
    private int mClickPosY;
    private int mShinePosX;
    private int[] mRecordTimes;
    private int mAVGRecordTime;
    /**
     * setPause resets these two to -1 and 250.
     */
    private int mSign = -1;
    private int mAlpha = 250;
    private boolean mRecord = false;
    private boolean mAutoPlay = false;
    private boolean mOnly100 = false;
    protected boolean mBlackScreen = false;
    protected boolean mBlackScreenCounter = false;
    protected boolean mFullScreen = false;
    private boolean bDarkMode = true;
    private int nFontSize = 100;
    private int nIdleTime = 0;
    /**
     * Source and destination squares from onSizeChanged; ds is sr moved to the view offsets.
     */
    private Rect ds;
    private Rect sr;
    /**
     * Background tile columns on each side of the centre and rows downward, set in onSizeChanged.
     * They are also the ranges for the floating bitmaps' random cells.
     */
    private int xd, yd;
    private int mNextMax = 0;
    private boolean mOldVersion;
    /**
     * Window chosen by showStatistics: 0 all days, 1 last 365, 2 last 40, 3 last 7 (the start
     * value). onDraw handles only these four.
     */
    private int mType = 3;
    /**
     * mGroup is the list passed to setStatData; updateStatData builds mGroupExpand from it with
     * one entry per consecutive day.
     */
    private eTasbihStat mGroup;
    private eTasbihStat mGroupExpand;
    private FragmentActivity mSFA;
    private Tab8Fragment mFragment;
    private StaticLayout textLayout;
    private StaticLayout textHLayout;
    private StaticLayout textDLayout;
    private Vibrator vibrator;

    /**
     * The constructor
     */
    public StatisticView(Context context, AttributeSet attrs) {
        // Both constructors let View apply the attributes, then run the same setup in Constructor.
        super(context, attrs);
        Constructor(context, attrs);
    }

    /**
     * The constructor
     */
    public StatisticView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Constructor(context, attrs);
    }

    /**
     * Loads a phrase: ID, text, stored count and elapsed time. Header and description are cleared,
     * so only the main text is laid out unless the previous ID marks a special entry.
     */
    public void setTasbih(long nID, String text, int mTasbihCounter, long mTimer, int nAVGRecordTime, boolean mOnly100, int nStep, long nPrevID) {
        mHistoryId = nID;
        mDrawText = text;
        StatisticView.mTasbihCounter = mTasbihCounter;
        this.mHeaderText = null;
        this.mDescText = null;
        mBeforeTime = mTimer;
        mNextMax = 0;
        mLastTime = System.currentTimeMillis();
        mAVGRecordTime = nAVGRecordTime;
        this.mOnly100 = mOnly100;
        mIsPhrase = true;
        mTasbihStep = nStep > 0 ? nStep : 1;
        // Previous IDs 1 to 99 count as special, and their description comes from the fragment's
        // helper, so setFragment must have run first.
        mSpecial = nPrevID > 0 && nPrevID < 100;
        if (mSpecial)
            updateSpecialText();
        updateTextLayout();
    }


    public void updateSpecialText() {
        // Asks the fragment's helper for the text of phrase type 1 in the current language; needs
        // mFragment set.
        mDescText = mFragment.getHelper().getPhraseType(1, bEnglishPhrases);
    }

    private void setActiveTab(int nkeyID, boolean bForce) {
        // Works only while the fragment is attached to an activity that has a support action bar;
        // otherwise it returns silently. The activity must be an eTasbih for the cast below.
        AppCompatActivity xAct = (AppCompatActivity) getFragment().getActivity();
        if (xAct == null) return;
        if (xAct.getSupportActionBar() == null) return;
        ((eTasbih) xAct).selectItem(nkeyID);
        // bForce suppresses the hint toast.
        if (!bForce)
            Toast.makeText(xAct, R.string.please_select_phrase, Toast.LENGTH_SHORT).show();
    }

    public void updateStatData() {
        // A null or empty list leaves mGroupExpand unchanged.
        if (mGroup == null) return;
        if (mGroup.getItemCount() == 0) return ;
        // Number of consecutive days to produce, as the list reports it.
        int nCount = mGroup.getExpandedCount();

        mGroupExpand = new eTasbihStat(nCount);

        // Dates are packed as year * 10000 + month * 100 + day, and the first item gives the start
        // day.
        long m = mGroup.getItem(0).getMade();

        // Zero-based month for Calendar. Each case passes the same index as its label, so the
        // switch sets the first item's year, month and day. Month digits outside 1 to 12 match no
        // case, and the calendar keeps the current date.
        int nMonth = (int)(m / 100 % 100) - 1;

        Calendar xCal = new GregorianCalendar();

        switch (nMonth) {
            case 0:
                xCal.set((int)m / 10000, 0, (int)m % 100);
                break;
            case 1:
                xCal.set((int)m / 10000, 1, (int)m % 100);
                break;
            case 2:
                xCal.set((int)m / 10000, 2, (int)m % 100);
                break;
            case 3:
                xCal.set((int)m / 10000, 3, (int)m % 100);
                break;
            case 4:
                xCal.set((int)m / 10000, 4, (int)m % 100);
                break;
            case 5:
                xCal.set((int)m / 10000, 5, (int)m % 100);
                break;
            case 6:
                xCal.set((int)m / 10000, 6, (int)m % 100);
                break;
            case 7:
                xCal.set((int)m / 10000, 7, (int)m % 100);
                break;
            case 8:
                xCal.set((int)m / 10000, 8, (int)m % 100);
                break;
            case 9:
                xCal.set((int)m / 10000, 9, (int)m % 100);
                break;
            case 10:
                xCal.set((int)m / 10000, 10, (int)m % 100);
                break;
            case 11:
                xCal.set((int)m / 10000, 11, (int)m % 100);
                break;
        }

        // Steps day by day from the start date and packs each day back into the same
        // year/month/day form, so month and year rollovers come from Calendar.add.
        for (int i = 0; i < nCount; i++) {

            // Date.getYear counts from 1900 and getMonth from 0, hence the +1900 and +1.
            long nAdd = (xCal.getTime().getYear() + 1900) * 10000 + (xCal.getTime().getMonth() + 1) * 100 + xCal.getTime().getDate();

            // A day with no matching entry (negative index) is stored with count 0, so gaps show
            // as empty bars.
            int nIndexAdd = mGroup.getMadeIndex(nAdd);
            int nc = 0;
            if (nIndexAdd > -1)
                nc = mGroup.getItem(nIndexAdd).getCount();

            mGroupExpand.setItem(i, nc, nAdd);

            xCal.add(Calendar.DAY_OF_YEAR, 1);
        }

        // Redraw so onDraw charts the new expansion.
        invalidate();
    }

    public void setTasbihText(String text) {
        mDrawText = text;
        mIsPhrase = true;
        updateTextLayout();
    }

    public void setStatData(eTasbihStat stat) {
        // Switches to statistics mode and rebuilds the daily list at once. updateStatData only
        // redraws when the list is non-empty.
        mGroup = stat;
        mIsPhrase = false;
        updateStatData();
    }

    private void Constructor(Context context, AttributeSet attrs) {

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TileView);

        // Fixed cell size in pixels; onSizeChanged divides the view by it to size mTileGrid.
        mTileSize = 32;

        // Used by resetTasbih for its 500 ms vibration.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);


        a.recycle();

        mColors = new int[5][9];

        mRandomBackAlpha = new int[4];
        mRandomBackX = new int[4];
        mRandomBackY = new int[4];
        mRandomBackSign = new int[4];

        // Staggered start, with alphas 0, 40, 40, 80 and directions up, up, down, down, so the
        // four floating bitmaps fade out of step.
        mRandomBackSign[0] = 1;
        mRandomBackSign[1] = 1;
        mRandomBackSign[2] = -1;
        mRandomBackSign[3] = -1;

        mRandomBackAlpha[0] = 0;
        mRandomBackAlpha[1] = 40;
        mRandomBackAlpha[2] = 40;
        mRandomBackAlpha[3] = 80;

        for (int i = 0; i < 4; i++) {
            mRandomBackX[i] = 0;
            mRandomBackY[i] = 0;
        }


        // The context must be an eTasbih. Its dark-mode flag chooses between the dark and light
        // colour resources, and between white and black translucent slots 3, 4 and 8.
        if (((eTasbih)context).getDarkMode()) {
            mColors[0][0] = getResources().getColor(R.color.PrimaryColor0);
            mColors[0][1] = getResources().getColor(R.color.PrimaryColorLight0);
            mColors[0][2] = getResources().getColor(R.color.PrimaryColorAccent0);
            mColors[0][3] = 0xc0ffffff;
            mColors[0][4] = 0x80ffffff;
            mColors[0][5] = getResources().getColor(R.color.IconColor0);
            mColors[0][6] = getResources().getColor(R.color.PrimaryColorDark0);
            mColors[0][7] = getResources().getColor(R.color.PrimaryColorLight0);
            mColors[0][8] = 0x20ffffff;

            mColors[1][0] = getResources().getColor(R.color.PrimaryColor1);
            mColors[1][1] = getResources().getColor(R.color.PrimaryColorLight1);
            mColors[1][2] = getResources().getColor(R.color.PrimaryColorAccent1);
            mColors[1][3] = 0xc0ffffff;
            mColors[1][4] = 0x80ffffff;
            mColors[1][5] = getResources().getColor(R.color.IconColor1);
            mColors[1][6] = getResources().getColor(R.color.PrimaryColorDark1);
            mColors[1][7] = getResources().getColor(R.color.PrimaryColorLight1);
            mColors[1][8] = 0x20ffffff;

            mColors[2][0] = getResources().getColor(R.color.PrimaryColor2);
            mColors[2][1] = getResources().getColor(R.color.PrimaryColorLight2);
            mColors[2][2] = getResources().getColor(R.color.PrimaryColorAccent2);
            mColors[2][3] = 0xc0ffffff;
            mColors[2][4] = 0x80ffffff;
            mColors[2][5] = getResources().getColor(R.color.IconColor2);
            mColors[2][6] = getResources().getColor(R.color.PrimaryColorDark2);
            mColors[2][7] = getResources().getColor(R.color.PrimaryColorLight2);
            mColors[2][8] = 0x20ffffff;

            mColors[3][0] = getResources().getColor(R.color.PrimaryColor3);
            mColors[3][1] = getResources().getColor(R.color.PrimaryColorLight3);
            mColors[3][2] = getResources().getColor(R.color.PrimaryColorAccent3);
            mColors[3][3] = 0xc0ffffff;
            mColors[3][4] = 0x80ffffff;
            mColors[3][5] = getResources().getColor(R.color.IconColor3);
            mColors[3][6] = getResources().getColor(R.color.PrimaryColorDark3);
            mColors[3][7] = getResources().getColor(R.color.PrimaryColorLight3);
            mColors[3][8] = 0x20ffffff;

            mColors[4][0] = getResources().getColor(R.color.PrimaryColor4);
            mColors[4][1] = getResources().getColor(R.color.PrimaryColorLight4);
            mColors[4][2] = getResources().getColor(R.color.PrimaryColorAccent4);
            mColors[4][3] = 0xc0ffffff;
            mColors[4][4] = 0x80ffffff;
            mColors[4][5] = getResources().getColor(R.color.IconColor4);
            mColors[4][6] = getResources().getColor(R.color.PrimaryColorDark4);
            mColors[4][7] = getResources().getColor(R.color.PrimaryColorLight4);
            mColors[4][8] = 0x20ffffff;
        } else {
            mColors[0][0] = getResources().getColor(R.color.LightPrimaryColor0);
            mColors[0][1] = getResources().getColor(R.color.LightPrimaryColorLight0);
            mColors[0][2] = getResources().getColor(R.color.LightPrimaryColorAccent0);
            mColors[0][3] = 0xc0000000;
            mColors[0][4] = 0x80000000;
            mColors[0][5] = getResources().getColor(R.color.LightIconColor0);
            mColors[0][6] = getResources().getColor(R.color.LightPrimaryColorDark0);
            mColors[0][7] = getResources().getColor(R.color.LightPrimaryColorLight0);
            mColors[0][8] = 0x20000000;

            mColors[1][0] = getResources().getColor(R.color.LightPrimaryColor1);
            mColors[1][1] = getResources().getColor(R.color.LightPrimaryColorLight1);
            mColors[1][2] = getResources().getColor(R.color.LightPrimaryColorAccent1);
            mColors[1][3] = 0xc0000000;
            mColors[1][4] = 0x80000000;
            mColors[1][5] = getResources().getColor(R.color.LightIconColor1);
            mColors[1][6] = getResources().getColor(R.color.LightPrimaryColorDark1);
            mColors[1][7] = getResources().getColor(R.color.LightPrimaryColorLight1);
            mColors[1][8] = 0x20000000;

            mColors[2][0] = getResources().getColor(R.color.LightPrimaryColor2);
            mColors[2][1] = getResources().getColor(R.color.LightPrimaryColorLight2);
            mColors[2][2] = getResources().getColor(R.color.LightPrimaryColorAccent2);
            mColors[2][3] = 0xc0000000;
            mColors[2][4] = 0x80000000;
            mColors[2][5] = getResources().getColor(R.color.LightIconColor2);
            mColors[2][6] = getResources().getColor(R.color.LightPrimaryColorDark2);
            mColors[2][7] = getResources().getColor(R.color.LightPrimaryColorLight2);
            mColors[2][8] = 0x20000000;

            mColors[3][0] = getResources().getColor(R.color.LightPrimaryColor3);
            mColors[3][1] = getResources().getColor(R.color.LightPrimaryColorLight3);
            mColors[3][2] = getResources().getColor(R.color.LightPrimaryColorAccent3);
            mColors[3][3] = 0xc0000000;
            mColors[3][4] = 0x80000000;
            mColors[3][5] = getResources().getColor(R.color.LightIconColor3);
            mColors[3][6] = getResources().getColor(R.color.LightPrimaryColorDark3);
            mColors[3][7] = getResources().getColor(R.color.LightPrimaryColorLight3);
            mColors[3][8] = 0x20000000;

            mColors[4][0] = getResources().getColor(R.color.LightPrimaryColor4);
            mColors[4][1] = getResources().getColor(R.color.LightPrimaryColorLight4);
            mColors[4][2] = getResources().getColor(R.color.LightPrimaryColorAccent4);
            mColors[4][3] = 0xc0000000;
            mColors[4][4] = 0x80000000;
            mColors[4][5] = getResources().getColor(R.color.LightIconColor4);
            mColors[4][6] = getResources().getColor(R.color.LightPrimaryColorDark4);
            mColors[4][7] = getResources().getColor(R.color.LightPrimaryColorLight4);
            mColors[4][8] = 0x20000000;
        }

        mRecordTimes = new int[3];

        // Starts unpaused, with the last-click clock at construction time.
        mPause = false;
        mShine = false;
        mSuperShine = false;
        mShinePosX = -1;
        mCT = 0;
        mActionOne = 0;
        mLastClickedTime = System.currentTimeMillis();
    }

    public void setFragment(Tab8Fragment xF) {
        mFragment = xF;
    }

    public void setPause(boolean bPause, boolean bUpdate) {
        mPause = bPause;
        mRecord = false;
        mAlpha = 250;
        mSign = -1;
        // Resuming restarts the clocks. Pausing folds the running segment into mBeforeTime, so the
        // total survives while mCurrentTimer restarts from 0.
        if (!bPause) {
            mLastTime = System.currentTimeMillis();
            mLastClickedTime = mLastTime;
        } else {
            mBeforeTime += mCurrentTimer;
            mCurrentTimer = 0;
        }

        //Save value
        if (mFragment != null) {
            // Both paths save the same total, since after a pause mCurrentTimer is 0 and
            // mBeforeTime holds the sum. Phrase mode saves through setTasbih and statistics mode
            // through setTasbihGroup.
            long nNewValue = mCurrentTimer + mBeforeTime;
            if (mIsPhrase)
                mFragment.setTasbih(mTasbihCounter, nNewValue);
            else
                mFragment.setTasbihGroup(mTasbihCounter, nNewValue);
        }

        if (bUpdate)
            invalidate();
    }


    public void setSettings(boolean bDarkMode, String sTheme, boolean bEngPhrases, int nFSU) {
        this.bDarkMode = bDarkMode;

        // Theme names match ignoring case, and null or any other name gives theme 4. Changes take
        // effect at the next updateTextLayout, which this method does not call.
        mTheme = 4;
        if (sTheme != null && sTheme.equalsIgnoreCase("BLUE_THEME")) {
            mTheme = 0;
        } else if (sTheme != null && sTheme.equalsIgnoreCase("GREEN_THEME")) {
            mTheme = 1;
        } else if (sTheme != null && sTheme.equalsIgnoreCase("WOOD_THEME")) {
            mTheme = 2;
        } else if (sTheme != null && sTheme.equalsIgnoreCase("PINK_THEME")) {
            mTheme = 3;
        }

        bEnglishPhrases = bEngPhrases;

        // A zero or negative font scale keeps the previous value (100 at start); updateTextLayout
        // divides by it.
        if (nFSU > 0)
            nFontSize = nFSU;
    }

    public void showStatistics (int nType) {
        // Redraws with the new window. Only 0 to 3 give onDraw a list to chart.
        mType = nType;
        invalidate();
    }
    public void setAVG (int nDeserveTime) {
        mAVGRecordTime = nDeserveTime;
    }


    public void setSFA(FragmentActivity xSFA) {
        mSFA = xSFA;
    }

    public Tab8Fragment getFragment() {
        return mFragment;
    }

    public FragmentActivity getSFA() {
        return mSFA;
    }
    /**
     * Allocates the tile and background arrays.
     */
    public void resetTiles(int tiles, int backs) {
        // Must run before any bitmap is loaded and before the first onSizeChanged, which reads
        // mTileBacks[0]. onDraw draws backs 0 to 4, so backs must be at least 5.
        mTileArray = new Bitmap[tiles];
        mTileBacks = new Bitmap[backs];
        mCoordsX = new float[backs];
        mCoordsY = new float[backs];

        mLastTime = System.currentTimeMillis();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int i, j;

        mDimension = Math.min(w, h);

        // Everything else is sized from this, so background bitmap 0 must be loaded before layout.
        mDim = mTileBacks[0].getWidth();

        i = (w - mDimension) / 2 ;
        // Centres a square of side mDimension vertically in the space below one mDim band.
        j = (h - mDim - mDimension)/ 2 + mDim;

        //Calculate the width and height in tiles
        mXTileCount = (int) Math.floor(w / mTileSize);
        mYTileCount = (int) Math.floor(h / mTileSize);

        mXWidth = w;
        mYHeight = h;
        mXOffset = i;
        mYOffset = j;

        sr = new Rect(0, 0, mDimension, mDimension);
        ds = new Rect(i, j, mDimension + i, mDimension + j);

        // A fresh grid on every size change, zeroed by clearTiles.
        mTileGrid = new int[mXTileCount][mYTileCount];

        clearTiles();
        // Integer halves of the space left after one mDim margin. For example, 1080 x 1920 with
        // mDim 100 gives min(490, 910) = 490.
        float radius = Math.min((w - mDim) / 2, (h - mDim) / 2);

        // distance1 is radius times the square root of 2 and gamma1 is 45 degrees, so theta is 60
        // - 45 = 15 degrees. With radius 490, mRadius is about 693 and mDelta = 693 * sin 15
        // degrees, about 179.
        float distance1 = (float) Math.sqrt(radius * radius + radius * radius);
        float gamma1 = (float) Math.atan(radius/radius);
        float theta = (float) (Math.PI/3 - gamma1);
        float x = distance1 * (float) Math.cos(theta);
        float y = distance1 * (float) Math.sin(theta);

        mRadius = distance1;
        mDelta = y;
        // Replaces the value set above with the vertical centre.
        mYOffset = h / 2 ;


        // For mDim 100, xDim = 100 * cos 15 degrees (about 96.6) and yDim = 100 * sin 15 degrees /
        // 2 (about 12.9).
        xDim = (float) (mDim * Math.cos(Math.PI/12));
        yDim = (float) (mDim * Math.sin(Math.PI/12) / 2);

        fRadius = mRadius + mDim/2;
        lRadius = mRadius - mDim/2;
        // Angles are converted from radians to degrees and reduced by 15.
        fgamma = ((float)Math.acos((mRadius * Math.cos(5 * Math.PI / 12))/(fRadius)) / (float)Math.PI * 180) - 15;
        lgamma = ((float)Math.acos((fRadius * Math.cos(5 * Math.PI / 12))/(mRadius)) / (float)Math.PI * 180) - 15;
        // Half the chart width. With the numbers above, fRadius is about 743 and xRadius = 743 *
        // cos 15 degrees - 179, about 538, so the chart spans about 1077 of the 1080 pixels.
        xRadius = (float) (fRadius * Math.cos(Math.PI/12)) - mDelta;

        // Integer division happens before ceil, so xd and yd are floors: 1080 / 100 / 2 gives 5
        // columns per side, and 1920 / 100 gives 19 rows.
        xd = (int) Math.ceil(mXWidth / mDim / 2);
        yd = (int) Math.ceil(mYHeight / mDim);

        // Random start cells. round can return 2 * xd or yd, and the modulo folds that back to 0.
        // The modulo needs xd and yd above zero, so the view must be at least two mDim wide and
        // one mDim tall.
        for (int k = 0; k < 4; k++) {
            mRandomBackX[k] = ((int)(Math.round(Math.random() * 2 * xd)) % (2 * xd));
            mRandomBackY[k] = ((int)(Math.round(Math.random() * yd)) % (yd));
        }

        // Text sizes depend on mDim and layout widths on mXWidth, so layouts are rebuilt here once
        // both are known.
        updateTextLayout();
    }

    private boolean hasAlpha(String text) {
        // True once any ASCII Latin letter appears; Arabic text or digits alone give false. A true
        // result picks smaller text, since the divisors grow.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z'))
                return true;
        }
        return false;
    }

    public void updateTextLayout() {
        int nMaxChars = 30;
        boolean bRequired =false;


        // Null or empty text leaves the previous layout in place.
        if (mDrawText != null && mDrawText.length() > 0) {
            String rText = ArabicShaping.SHAPER.shape(mDrawText);
            bRequired = hasAlpha(mDrawText);
            double fFactor = 1.0;
            // Text of 30 characters or more shrinks by 5% per further 30 characters.
            if (mDrawText.length() >= nMaxChars)
                fFactor += 0.05 * ( (double)(mDrawText.length() - nMaxChars) / (double)nMaxChars);

            // Divisor for the text size. For mDim 100, a 60-character Latin phrase and font scale
            // 100, fFactor is 1.05 and fFontNow is 1.05 * 3 = 3.15, giving size 31. At scale 200
            // it is 1.575, giving 63.
            double fFontNow = fFactor * 100 / nFontSize * (bRequired ? 3 : 2.2);
            TextPaint t = new TextPaint();
            t.setAntiAlias(true);
            t.setTypeface(mFace);
            t.setTextSize((int)(mDim / fFontNow));
            t.setColor(mColors[mTheme][5]);
            t.setAlpha(255);
            // Shaped text is used only when eTasbih.mIsLowVersion is set and English phrases are
            // off. When the view is wider than mDim, the width leaves an mDim margin, and onDraw
            // shifts the text by mDim / 2 to centre it.
            textLayout = new StaticLayout(eTasbih.mIsLowVersion && !bEnglishPhrases ? rText : mDrawText, t, mXWidth > mDim ? mXWidth - mDim : mXWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 4.0f, false);
        }

        if (mHeaderText != null && mHeaderText.length() > 0) {
            String rText = ArabicShaping.SHAPER.shape(mHeaderText);
            TextPaint t = new TextPaint();
            t.setAntiAlias(true);
            t.setTypeface(mFace);
            // Header and description sizes follow bRequired from the main text, which stays false
            // when there is no main text.
            t.setTextSize((int)(mDim / (bRequired ? 4.2 : 2.8)));
            t.setColor(mColors[mTheme][4]);
            textHLayout = new StaticLayout(eTasbih.mIsLowVersion  && !bEnglishPhrases ? rText : mHeaderText, t, mXWidth > mDim ? mXWidth - mDim : mXWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 4.0f, false);
        }

        if (mDescText != null && mDescText.length() > 0) {
            String rText = ArabicShaping.SHAPER.shape(mDescText);
            TextPaint t = new TextPaint();
            t.setAntiAlias(true);
            t.setTypeface(mFace);

            t.setTextSize((int)(mDim / (bRequired ? 3.6 : 2.6)));
            t.setColor(mColors[mTheme][4]);
            textDLayout = new StaticLayout(eTasbih.mIsLowVersion  && !bEnglishPhrases ? rText : mDescText, t, mXWidth > mDim ? mXWidth - mDim : mXWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 4.0f, false);
        }
    }

    /**
     * Function to load the tile with specific Drawable resource.
     *
     * @param key            Tile index
     * @param tile           Drawable resource
     */
    public void loadTile(int key, Resources r, int tile) {
        // Decodes at resource density into slot key, which must be within the size given to
        // resetTiles.
        Bitmap xBitmap = BitmapFactory.decodeResource(r, tile);
        mTileArray[key] = xBitmap;
    }

    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        // Stretches the whole source onto a new ARGB_8888 bitmap of the requested size with
        // filtering; aspect ratio is not kept.
        Bitmap output = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        Rect rect1, rect2;
        int originalWidth  = bm.getWidth();
        int originalHeight = bm.getHeight();

        rect1 = new Rect(0, 0, originalWidth, originalHeight);
        rect2 = new Rect(0, 0, newWidth, newHeight);
        canvas.drawBitmap(bm, rect1, rect2, paint);

        return output;
    }
    /**
     * Function to load the background tile from a bitmap Drawable.
     *
     * @param key            Tile index
     * @param tile           Drawable
     */
    public void loadBacks(int key, Drawable tile) {
        // Accepts only a BitmapDrawable, and any other Drawable fails the cast; loadBackDrawable
        // also handles vectors.
        BitmapDrawable asset = (BitmapDrawable) tile;
        Bitmap xBitmap = asset.getBitmap();
        mTileBacks[key] = xBitmap;
    }

    private static Bitmap getBitmap(VectorDrawable vectorDrawable, double nScale) {
        // Rasterises at intrinsic size times nScale, rounded down; for example, 48 x 48 at 1.5
        // gives 72 x 72. A scale that floors either side to 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap((int)Math.floor(vectorDrawable.getIntrinsicWidth() * nScale), (int)Math.floor(vectorDrawable.getIntrinsicHeight() * nScale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }

    private static Bitmap getBitmapEx(BitmapDrawable bitmapDrawable, double nScale) {
        // Same as the vector version but redraws a BitmapDrawable, so the result is a rescaled
        // copy.
        Bitmap bitmap = Bitmap.createBitmap((int)Math.floor(bitmapDrawable.getIntrinsicWidth() * nScale), (int)Math.floor(bitmapDrawable.getIntrinsicHeight() * nScale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        bitmapDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        bitmapDrawable.draw(canvas);
        return bitmap;
    }


    private static Bitmap getBitmap(Context context, int drawableId, double nScale) {


        // Bitmaps are handled on every API level and vectors from Lollipop on. Any other type
        // throws there, and below Lollipop a non-bitmap gives null.
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (drawable instanceof BitmapDrawable)
            return getBitmapEx((BitmapDrawable)drawable, nScale);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (drawable instanceof VectorDrawable) {
                return getBitmap((VectorDrawable) drawable, nScale);
            } else {
                throw new IllegalArgumentException("unsupported drawable type");
            }
        }

        return null;
    }

    private static Bitmap getBitmapDrawable(Context xC, Drawable xDr, double xScale) {
        // Same dispatch as the resource-ID version, for a Drawable already in hand.
        if (xDr instanceof BitmapDrawable)
            return getBitmapEx((BitmapDrawable)xDr, xScale);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (xDr instanceof VectorDrawable) {
                return getBitmap((VectorDrawable) xDr, xScale);
            } else {
                throw new IllegalArgumentException("unsupported drawable type");
            }
        }

        return null;
    }


    /**
     * Function to load the background tile from a Drawable, scaled.
     *
     * @param key            Tile index
     * @param tile           Drawable
     * @param xScale         Scale factor
     */
    public void loadBackDrawable(int key, Drawable tile, double xScale) {
        // Stores whatever getBitmapDrawable returns, including null for a non-bitmap below
        // Lollipop.
        Bitmap xBitmap = getBitmapDrawable(this.getContext(), tile, xScale);
        mTileBacks[key] = xBitmap;
    }

    /**
     * Reset all tiles to zero.
     */
    public void clearTiles() {

        // Does nothing before the first onSizeChanged, while both counts are still 0.
        int i, j;
        for (i = 0; i < mXTileCount; i++) {
            for (j = 0; j < mYTileCount; j++) {
                setTile(0, i, j);
            }
        }
    }

    public void loadTypeFaces () {

        // Until this runs, mFace is null and text uses the default typeface. Layouts built earlier
        // keep that typeface until updateTextLayout runs again.
        mFace = Typeface.createFromAsset(getContext().getAssets(), "font/droidnaskh.ttf");
    }

    /**
     * Function to set the tile.
     *
     * @param tileindex    Tile number
     * @param x            X location
     * @param y            Y location
     */
    public void setTile(int tileindex, int x, int y) {
        // No bounds check: x must be below mXTileCount and y below mYTileCount.
        mTileGrid[x][y] = tileindex;
    }

    /**
     * Plays the given sound.
     *
     * @param soundID 0, 1, 2
     */
    public void doPlay(int soundID) {

        int mSound = 0;
        if (soundID == DING)
            mSound = R.raw.ding;
        else if (soundID == TICK)
            mSound = R.raw.tick;
        else if (soundID == BLIP)
            mSound = R.raw.blip;

        // Each call creates a fresh player, starts it at once and releases it in its completion
        // listener, so overlapping calls play together. A null from create plays nothing.
        MediaPlayer mp  = MediaPlayer.create(this.getContext(), mSound);
        if (mp != null) {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.start();
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });

        }
    }


    public void loadSound(){
    }

    public void stopAllAndPlayY(MediaPlayer player) {

        // Null is ignored. Otherwise playback halts and the position returns to the start, so the
        // next start plays from the beginning.
        if (player == null)
            return;

        if (player.isPlaying())
            player.pause();
        player.seekTo(0);
    }

    /// Time handling

    private String timerToString(long nValue) {

        // Splits milliseconds into whole hours, minutes and seconds; for example, 3,723,500 ms
        // gives 1 h, 2 min, 3 s and prints 01:02:03. Each part below 10 is padded to two digits,
        // and hours are not wrapped, so 100 or more print in full.
        long nSeconds = nValue / 1000;
        long nMinutes = nSeconds / 60;
        long nHours = nMinutes / 60;

        long hours, minutes, seconds, milli;
        hours = nHours;
        minutes = nMinutes % 60;
        seconds = nSeconds % 60;
        milli = nValue % 1000;


        String sec = String.valueOf(seconds);
        if (seconds == 0)
            sec = "00";
        if (seconds < 10 && seconds > 0)
            sec = "0" + sec;

        String min = String.valueOf(minutes);
        if (minutes == 0)
            min = "00";
        if (minutes < 10 && minutes > 0)
            min = "0" + min;

        String hrs = String.valueOf(hours);
        if (hours == 0)
            hrs = "00";
        if (hours < 10 && hours > 0)
            hrs = "0" + hrs;

        String mls = String.valueOf(milli / 100);

        return hrs + ":" + min + ":" + sec;
    }

    public void resetTasbih() {
        // Zeroes the count and both timer parts, restarts the clocks and unpauses. It vibrates for
        // 500 ms while vibration alerts are on, which is the default.
        mTasbihCounter = 0;
        mAutoPlay = false;
        mLastTime = System.currentTimeMillis();
        mCurrentTimer = 0;
        mBeforeTime = 0;
        if (bAlertVibrate)
            vibrator.vibrate(500);
        mPause = false;

        mLastClickedTime = mLastTime;
        invalidate();;
    }

    public void setCurrentTimer() {
        // Only requests a redraw.
        invalidate();;
    }


    private int diffuseColor(int x, int y, float alpha) {
        // Linear blend of two channel values, where alpha 1 gives x and 0 gives y; for example, x
        // 200, y 100 and alpha 0.25 give 125.
        return (int)(x * alpha + y * (1 - alpha));
    }

    @Override
    public void onDraw(Canvas canvas) {
        //No statistics loaded: switch tab and ask for a phrase
        if (mGroup == null) {
            setActiveTab(eTasbih.CMD_HISTORY_PHRASE, false);
            return;
        }

        int theme = mTheme;

        Shader mShader;

        mPaint.setAntiAlias(true);
        mPaint.setColor(mBlackScreen ? 0xff000000 : mColors[theme][0]);
        mPaint.setTypeface(mFace);
        mPaint.setStyle(Paint.Style.FILL);

        Rect xR = new Rect(0, 0, mXWidth, mYHeight + mDim);
        Paint xP = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);


        // Full-width rectangle filled with a vertical gradient from slot 6 at the top to slot 7,
        // reaching mDim below the view's height.
        Path p1 = new Path();
        p1.moveTo(0, 0);
        p1.lineTo(mXWidth, 0);
        p1.lineTo(mXWidth, mYHeight + mDim);
        p1.lineTo(0, mYHeight + mDim);
        p1.lineTo(0, 0);
        mShader = new LinearGradient(0, 0,  0, mYHeight + mDim, mColors[theme][6], mColors[theme][7], Shader.TileMode.CLAMP);
        xP.setShader(mShader);
        canvas.drawPath(p1, xP);

        // Background bitmap 0 tiled at alpha 20 in columns mirrored about the centre line. The
        // outer loop counts columns (0 to xd) on each side and the inner one rows (0 to yd).
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAlpha(20);
        for (int y = 0; y <= xd; y++) {
            for (int x = 0; x <= yd; x ++) {
                canvas.drawBitmap(mTileBacks[0], mXWidth / 2 + y * mDim, x * mDim , mPaint);
                canvas.drawBitmap(mTileBacks[0], mXWidth / 2 - (y + 1) * mDim, x *  mDim , mPaint);
            }
        }


        // Each floating bitmap is drawn at its current alpha, then moves 10 in its direction.
        // Rising, it is drawn at 90 before turning. Falling, at 0 it turns and jumps to a new
        // random cell, so each cycles 0 to 90 and back in 18 frames, but only while something
        // keeps calling invalidate.
        for (int k = 0; k < 4; k++) {

            mPaint.setAlpha(mRandomBackAlpha[k]);

            // Bitmap k + 1 is placed on the grid that starts xd columns left of the centre.
            canvas.drawBitmap(mTileBacks[k + 1], mXWidth / 2 - xd * mDim + mRandomBackX[k] * mDim, mRandomBackY[k] * mDim , mPaint);
            //Sign change
            if (mRandomBackSign[k] > 0 && mRandomBackAlpha[k] > 80 || mRandomBackSign[k] < 0 && mRandomBackAlpha[k] == 0) {
                mRandomBackSign[k] = -mRandomBackSign[k];

                if (mRandomBackAlpha[k] == 0) {
                    mRandomBackX[k] = ((int)(Math.round(Math.random() * 2 * xd)) % (2 * xd));
                    mRandomBackY[k] = ((int)(Math.round(Math.random() * yd)) % (yd));
                }
            }

            mRandomBackAlpha[k] += mRandomBackSign[k] * 10;
        }

        int Cbase;
        Cbase = mColors[theme][2];
        int Rbase = Color.red(Cbase);
        int Gbase = Color.green(Cbase);
        int Bbase = Color.blue(Cbase);
        int RFbase = Color.red(mColors[theme][1]);
        int GFbase = Color.green(mColors[theme][1]);
        int BFbase = Color.blue(mColors[theme][1]);


        // Shifts all later drawing down by (mYHeight / 2 - yDim) / 2. source.y subtracts the same
        // amount, so the baseline lands at mYHeight - xDim on screen, about 1823 for a 1920-pixel
        // view with mDim 100.
        canvas.translate(0, ((mYHeight / 2  - yDim)) / 2);

        super.onDraw(canvas);
        RectF bounds = new RectF();
        Rect rText = new Rect();

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Cbase);
        mPaint.setAlpha(200);

        // Plot height; bars and labels use its upper half above the baseline.
        int zh = mYHeight - (int) xDim;


        PointF source = new PointF();
        // Left edge of the chart and its baseline, where a count of 0 sits.
        source.set(mXWidth/2 - xRadius, mYHeight - xDim - (mYHeight/2 - yDim)/2);
        // Chart panel in slot 2 at alpha 200, 2 * xRadius wide and zh tall, centred xDim / 2 above
        // the baseline.
        canvas.drawRect(source.x, source.y - zh / 2 - xDim / 2, source.x + xRadius * 2, source.y + zh / 2 - xDim / 2, mPaint);

        mPaint.setColor(mColors[theme][1]);
        mPaint.setAlpha(200);
        Path path = new Path();

        eTasbihStat mClone = null;

        if (mGroupExpand != null) {
            int rr, rg, rb;

            // Both ends of the per-bar colour blend read slot 5, so non-zero bars take that
            // colour, give or take integer rounding.
            rr =  Color.red(mColors[theme][5]);
            rg =  Color.green(mColors[theme][5]);
            rb =  Color.blue(mColors[theme][5]);

            int br, bg, bb;

            br =  Color.red(mColors[theme][5]);
            bg =  Color.green(mColors[theme][5]);
            bb =  Color.blue(mColors[theme][5]);

            int nExpand = mGroupExpand.getItemCount();

            // Builds the window: either the whole expansion, or a new list of the last 365, 40 or
            // 7 days kept in date order, and the whole expansion when fewer days exist. For 7 out
            // of 10 days, k = 0 copies day 9 to slot 6 and k = 6 copies day 3 to slot 0.
            if (mType == 0) {
                mClone = mGroupExpand;
            } else if (mType == 1) {
                if (nExpand < 365)
                    mClone = mGroupExpand;
                else {

                    eTasbihStat mNew = new eTasbihStat(365);
                    for (int k = 0; k < 365; k++) {
                        mNew.setItem(365 - k - 1, mGroupExpand.getItem(nExpand - k - 1).getCount(), mGroupExpand.getItem(nExpand - k - 1).getMade());
                    }
                    mClone = mNew;
                }
            } else if (mType == 2) {
                if (nExpand < 40)
                    mClone = mGroupExpand;
                else {

                    eTasbihStat mNew = new eTasbihStat(40);
                    for (int k = 0; k < 40; k++) {
                        mNew.setItem(40 - k - 1, mGroupExpand.getItem(nExpand - k - 1).getCount(), mGroupExpand.getItem(nExpand - k - 1).getMade());
                    }
                    mClone = mNew;
                }
            } else if (mType == 3) {

                if (nExpand < 7)
                    mClone = mGroupExpand;
                else {

                    eTasbihStat mNew = new eTasbihStat(7);
                    for (int k = 0; k < 7; k++) {
                        mNew.setItem(7 - k - 1, mGroupExpand.getItem(nExpand - k - 1).getCount(), mGroupExpand.getItem(nExpand - k - 1).getMade());
                    }
                    mClone = mNew;
                }
            }

            // Half of mDim / 3, the size each frame leaves, so the first frame matches the later
            // ones. The doubling after the chart must stay paired with this.
            mPaint.setTextSize((mDim / 3) / 2f);
            // Bar width is the panel minus xDim on each side, shared among the days; for example,
            // (1076.6 - 193.2) / 7 is about 126 pixels.
            float stat1 = (xRadius * 2 - xDim * 2) / mClone.getItemCount();
            int maxCounter = mClone.getMaxCounter();
            // Pixels per count, chosen so the highest day reaches zh / 2. Example: zh 1805 and max
            // 50 give about 18 px per count. A window of zero days is scaled as for a max of 1.
            float dxH = (float)(zh) / (float) (Math.max(maxCounter, 1) * 2);
            int amount = mClone.getItemCount();
            // rText is still empty here, so tmpX starts half a bar left of the plot; after each
            // step of stat1 it sits at the centre of the current bar.
            float tmpX = source.x + xDim - stat1/2 + rText.height()/2;
            // Axis step. Labels show mul * k for k from 0 to 10, truncated, so for a maximum of 7
            // they read 0, 0, 1, 2, 2, 3, 4, 4, 5, 6, 7.
            float mul = (float) maxCounter / 10;


            //Measure the counter labels
            mPaint.getTextBounds( maxCounter + "", 0, Integer.toString(maxCounter).length(), rText);

            // Total over every expanded day, not just the window; the caption shows it after the
            // window total.
            int sum = 0;
            int labelValue;

            for (int k = 0; k < nExpand; k++) {
                sum += mGroupExpand.getItem(k).getCount();
            }

            // Eleven grid lines run from the baseline up to zh / 2, one every zh / 20. This
            // matches dxH, so the label 10 * mul sits level with the tallest bar.
            for (int k = 0; k < 11; k++) {

                mPaint.setColor(mColors[theme][5]);


                // Draw number
                labelValue = (int)(mul * k);
                // Labels end 4 pixels left of the plot, placed by the width of the largest value
                // measured above.
                canvas.drawText(labelValue + "", source.x + xDim - rText.width() - 4, source.y - zh * k / 20 + rText.height()/2, mPaint);
                // Draw background line
                mPaint.setColor(mColors[theme][8]);

                canvas.drawRect(source.x + xDim, (source.y - zh * k / 20), source.x + xRadius * 2 - xDim, 1 + (source.y - zh * k / 20), mPaint);
            }

            // Date labels are measured once with a wide sample, so their spacing does not vary per
            // label.
            mPaint.getTextBounds( "88/88", 0, 5, rText);

            float lastTMP = tmpX;
            int mOldX = 0;
            int avg = 0;
            int avg_count = 0;

            for (int k = 0; k < amount; k++) {
                StatItem xItem = mClone.getItem(k);
                int ns =  xItem.getCount();
                avg_count += ns;
                // Integer cumulative mean of days 0 to k; for example, counts 4, 0, 5 give 4, 2,
                // 3.
                avg = avg_count / (k+1);
                if (k == 0)
                    mOldX = avg;
                // Empty days are red, with a 2-pixel stub below the baseline so they stay visible.
                if (ns == 0)
                    mPaint.setColor(Color.rgb(255, 0, 0));
                else
                    mPaint.setColor(Color.rgb( (rr * (amount -k) / amount + br * k / amount), (rg * (amount -k) / amount + bg * k / amount), (rb * (amount -k)/ amount + bb * k / amount)));


                // Bars fade in from alpha 100 on the oldest day toward 255; with 7 days the last
                // gets 100 + 155 * 6 / 7 = 232.
                mPaint.setAlpha(100 + 155 * k / amount);

                canvas.drawRect(source.x + xDim + (k * stat1), source.y - ns * dxH, source.x + xDim + ((k + 1) * stat1), source.y + (ns == 0 ? 2 : 0), mPaint);

                tmpX += stat1;

                // A date is written only once the bar centre has moved more than one label height
                // since the last one, so rotated labels never overlap; narrow 365-day bars get a
                // date every few bars.
                if (tmpX > lastTMP + rText.height()) {
                    mPaint.setAlpha(255);
                    canvas.save();
                    // Rotated a quarter turn counter-clockwise about a point 1.5 label widths
                    // below the baseline, so the date reads upward under its bar.
                    canvas.rotate(-90, tmpX, source.y + rText.width() * 3 / 2);

                    long m = xItem.getMade();

                    // Unpacks the day and month from the packed date and prints them as dd/mm.
                    int nDate = (int)(m % 100);
                    int nMonth = (int)(m / 100 % 100);

                    canvas.drawText((nDate < 10 ? "0" + nDate : "" + nDate) + "/" + (nMonth < 10 ? "0" + nMonth : "" +nMonth), source.x + xDim + (k * stat1) + stat1 /2 + rText.height()/2, source.y + rText.width() * 3 / 2 + rText.height()/4, mPaint);
                    canvas.restore();
                    lastTMP = tmpX;
                }

                mPaint.setColor(Color.rgb(192, 0, 0));

                mPaint.setStrokeWidth(2);



                // Segment from the previous average at the previous bar centre (the plot's left
                // edge for the first day) to the new average at this bar's centre.
                canvas.drawLine(source.x + xDim + (k * stat1) - (k==0 ? 0 : stat1/2), source.y - mOldX * dxH, source.x + xDim + ((k + 1) * stat1) - stat1/2, source.y - avg * dxH, mPaint);

                mPaint.setStrokeWidth(1);

                mOldX = avg;
            }
            // Integer mean over the whole window.
            avg = avg_count / amount;

            // A mean of zero draws no marker. Otherwise a red tag on the axis shows the mean, with
            // a faint red line across the plot at that height.
            if (avg != 0) {
                mPaint.getTextBounds( avg + "", 0, Integer.toString(avg).length(), rText);
                mPaint.setColor(Color.rgb(192, 0, 0));

                canvas.drawRect(source.x + xDim - rText.width() - 8, source.y - avg * dxH - rText.height()/2 - 4, source.x + xDim, source.y - avg * dxH + rText.height()/2 + 6, mPaint);
                mPaint.setColor(Color.rgb(255, 255, 255));
                canvas.drawText(avg + "", source.x + xDim - rText.width() - 4, source.y - avg * dxH + rText.height()/2, mPaint);
                mPaint.setColor(Color.argb(80, 192, 0, 0));

                canvas.drawRect(source.x + xDim, source.y - avg * dxH, source.x + xRadius * 2 - xDim, source.y - avg * dxH + 2, mPaint);
            }

            mPaint.setTextSize(mPaint.getTextSize() * 2);
            // Caption made of the header string, the window total and the total over all days,
            // drawn at double size and rotated along the right edge.
            String compoundStatData = getResources().getString(R.string.header_name) + " " + avg_count + " / " + sum;

            mPaint.getTextBounds(compoundStatData, 0, compoundStatData.length(), rText);

            canvas.save();
            canvas.rotate(-90, source.x - xDim/2 + xRadius * 2 + rText.height()/2, source.y);
            mPaint.setColor(mColors[theme][5]);
            canvas.drawText(compoundStatData, source.x - xDim/2 + xRadius * 2 + rText.height()/2, source.y, mPaint);
            canvas.restore();
        }

        mPaint.setAlpha(255);

        mPaint.setAlpha(255);
        mPaint.setStyle(Paint.Style.STROKE);
        Rect r = new Rect();
        Rect bfr = new Rect();
        Rect bfg = new Rect();
        Rect xCounter = new Rect(0, 0, mXWidth, mDim);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize((int) (mDim * 1.3));
        mPaint.setColor(mColors[theme][3]);

        mPaint.setTextSize(mDim / 3);
        mPaint.setColor(mColors[theme][4]);

        // Drawn when there is main text or the entry is special; textLayout must have been built
        // by then.
        if ((mDrawText != null && mDrawText.length() > 0) || mSpecial) {
            canvas.save();

            // mDim / 2 centres layouts that are mXWidth - mDim wide. Subtracting half the layout
            // height centres the main text on the computed height.
            canvas.translate(mDim / 2,   (mYHeight + yDim * 10 - fRadius*4 + mDelta * 4) / 8 - textLayout.getHeight()/2);




            textLayout.draw(canvas);


            // The header sits directly above the main text and the description directly below,
            // both only in statistics mode, when mIsPhrase is false.
            if (!mIsPhrase)
                if (mHeaderText != null && mHeaderText.length() > 0) {
                    canvas.save();
                    canvas.translate(0, -textHLayout.getHeight());
                    textHLayout.draw(canvas);
                    canvas.restore();
                }
            if (!mIsPhrase)
                if (mDescText != null && mDescText.length() > 0) {
                    // The outer restore undoes this translate.
                    canvas.translate(0, textLayout.getHeight());
                    textDLayout.draw(canvas);
                }
            canvas.restore();
        }
    }
}
