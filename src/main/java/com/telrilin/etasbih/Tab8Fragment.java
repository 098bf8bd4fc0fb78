/*
 * Keeps the statistics tab's state (phrase id, history ids, counts, display settings and chart
 * type) and hands it to eTasbihStatisticView. The fields can be set before the view exists:
 * onCreateView pushes the stored values into a new view, and each setter forwards to the view only
 * when it is present. updateStatisticContents loads a phrase's history rows into an eTasbihStat
 * for the chart. Other methods write counts and records through the database helper or pass
 * recording and playback calls to the eTasbih activity.
 */
package com.telrilin.etasbih;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Tab Fragment showing phrase statistics
 *
 */

public class Tab8Fragment extends eTasbihFragment{
    private static String ICICLE_KEY = "etasbih-stat-view";
    private eTasbihStatisticView meTasbihView;
    private long mPhraseId;
    private long mHistoryId = 0;
    private long mGroupHistoryId = 0;
    private long mGroupId;
    private long mUID;
    private long mBeforeTime = 0;
    private int mStart;
    private int mAVG = 0;
    private int mStep = 0;
    private boolean mAutoPlay = false;
    private boolean mOnly100 = false;
    private int mGroupMax;
    private boolean mIsPhrase = true;
    private String mText;

    private boolean mAlertVibrate = true;
    private boolean mAlertVibrateAll = true;
    private boolean mAlertSounds = true;
    private boolean mAlertTasbih = true;
    private boolean mEnglishPhrases = true;


    private boolean mDarkMode = true;
    private int mIdleTime = 60;
    private int mFontSize =  100;
    // The chart's own first window, the last 7 days, until showStatistics picks another.
    private int mType = 3;


    private String mTheme;

    private eTasbihStat mGroup;

    /**
     * Standard constructor.
     */
    public Tab8Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.etasbih_stat_layout,
                container, false);

        meTasbihView = (eTasbihStatisticView) view.findViewById(R.id.etasbihstatview);

        // If the layout has no such view, nothing is configured and the bare layout is returned.
        if (meTasbihView != null) {

            meTasbihView.setFragment(this);

            meTasbihView.setSFA(getActivity());
            meTasbihView.setSettings(mDarkMode, mTheme, mEnglishPhrases, mFontSize);
            meTasbihView.setTasbih(mHistoryId, mText, mStart, mBeforeTime, mAVG, mOnly100, mStep, mUID);

            // Stat data is reloaded only for a positive phrase id; if the load finds no rows, the
            // view gets no stat data.
            if (mPhraseId > 0){
                if (updateStatisticContents ((int) mPhraseId)) {
                    meTasbihView.setStatData(mGroup);
                }
            }

            meTasbihView.showStatistics(mType);
            meTasbihView.update();
        }
        return view;
    }

    /**
     * Always returns 0. A phrase id of 0 or less leaves mUID at 0 without a lookup, but statistics
     * are still queried with the id cast to int.
     */
    public long startTasbih (long aId, String text ) {

        mIsPhrase = true;
        mText = text;
        mPhraseId = aId;

        mUID = 0;
        if (mPhraseId > 0) {
            mUID = getHelper().getUniqueIdByPhraseId(mPhraseId);
        }

        if (updateStatisticContents ((int) aId)) {
            if (meTasbihView != null) {
                meTasbihView.setStatData(mGroup);
            }
        }

        return 0;
    }

    public void setSettings(boolean aDarkMode, String aTheme, boolean aEnglishPhrases, int aFontSize) {
        mDarkMode = aDarkMode;
        mTheme = aTheme;
        mEnglishPhrases = aEnglishPhrases;
        mFontSize = aFontSize;

        if (meTasbihView != null) {
            meTasbihView.setSettings(mDarkMode, mTheme, mEnglishPhrases, mFontSize);
        }
    }

    public void showStatistics(int this_type) {
        mType = this_type;

        if (meTasbihView != null) {
            meTasbihView.showStatistics(this_type);
        }
    }

    /**
     * Reads from wherever the cursor already stands, without moveToFirst, so it relies on the
     * helper returning the cursor on its first row. Column 0 is the value and column 1 the time,
     * stored at indexes 0 to count-1. With no rows, mGroup keeps its previous object and false is
     * returned, so callers leave the view's data alone.
     */
    public boolean updateStatisticContents(int aPhraseId) {

        Cursor cursor = getHelper().fetchAllTasbihPhraseHistoryById(aPhraseId);
        boolean contentFilled = false;

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                mGroup = new eTasbihStat(cursor.getCount());
                int i = 0;
                do {
                    int aValue = cursor.getInt(0);
                    long aTime = cursor.getLong(1);
                    mGroup.setItem(i, aValue, aTime);
                    i++;
                } while (cursor.moveToNext());
                contentFilled = true;
            }
            cursor.close();
        }
        return contentFilled;
    }


    public long getActiveHistoryId(){
        return mHistoryId;
    }
    public long getActiveGroupHistoryId(){
        return mGroupHistoryId;
    }
    public long getActivePhraseId(){
        return mPhraseId;
    }
    public long getActiveGroupId(){
        return mGroupId;
    }

    public void setPhraseId(long aPhraseId){
        mPhraseId = aPhraseId;
    }

    /**
     * mStart and mBeforeTime are always updated. The database row is written only when a history
     * id above 0 is set, with the last argument fixed at 0.
     */
    public void setTasbih(int aCount, long aTotalTasbih) {
        mStart = aCount;
        mBeforeTime = aTotalTasbih;
        if (mHistoryId > 0) {
            getHelper().setTasbihValues(mHistoryId,
                    mPhraseId,
                    mStart,
                    mBeforeTime,
                    mStep,
                    0);
        }

    }

    public void addForTasbihDaily(int aCount, long aBeforeTime) {
        getHelper().setTasbihDailyValues ( mPhraseId, mHistoryId, aCount, aBeforeTime );
    }

    public void setTasbihGroup(int aCount, long aTotalTasbih) {
        mStart = aCount;
        mBeforeTime = aTotalTasbih;
        if (mGroupHistoryId > 0) {
            getHelper().setTasbihGroupValues(mGroupHistoryId,
                    mGroupId,
                    mStart,
                    mBeforeTime);
        }

    }


    /**
     * Saves nothing, so a recreated fragment starts from the field initializers until its setters
     * run again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * The record is stored, and copied to mAVG, only for a positive phrase id; the recorder is
     * stopped and playback started either way. The cast requires the fragment to be attached to
     * eTasbih.
     */
    public void setPhraseRecord (long aRecord) {
        if (mPhraseId > 0) {
            getHelper().setPhraseRecord(mPhraseId, aRecord);
            mAVG = (int) aRecord;
        }
        final eTasbih parentActivity;
        parentActivity = (eTasbih) getActivity();
        parentActivity.stopRecording();
        parentActivity.startPlaying();
    }

    public void setCanRecord() {
        final eTasbih parentActivity;
        parentActivity = (eTasbih) getActivity();
        parentActivity.canRecord();
    }

    public void stopPlaying() {
        final eTasbih parentActivity;
        parentActivity = (eTasbih) getActivity();
        parentActivity.stopPlaying();
    }

    public void doPause() {
        final eTasbih parentActivity;
        parentActivity = (eTasbih) getActivity();
        parentActivity.doPause();
    }

    /**
     * Returns 0 without asking the database when no positive phrase id is set.
     */
    public int getPhraseRecord() {
        if (mPhraseId > 0) {
            return getHelper().getPhraseRecord(mPhraseId);
        }
        return 0;
    }
}
