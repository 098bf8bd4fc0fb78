/*
 * The main counting view on TileView. Touches inside a 20-pixel border count or move the counter,
 * lifting the finger starts hiding it, and setMode(SELECT_PHRASE) starts a Handler loop that
 * refreshes the current timer every mMoveDelay milliseconds. Each update first requires an open
 * history record for the current mode, phrase or group. Without one it asks the eTasbih activity
 * to start the special mode or switches to tab 0, and the loop stops.
 */
package com.telrilin.etasbih;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

public class eTasbihView extends TileView {
    /*
     * Handler of message to refresh the timer
     */
    class RefreshHandler extends Handler 
    {

        @Override
        public void handleMessage(Message msg) 
        {
            eTasbihView.this.update();
        }

        /**
         * Removing the pending message first keeps a single refresh queued, so repeated update
         * calls never run parallel loops.
         */
        public void sleep(long delayMillis) 
        {
        	this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    };
  
    private TextView mStatusText;
    
    private static final String TAG = "eTasbihView";

	public static final int OPEN_SETTINGS = 1;
	public static final int SELECT_PHRASE = 2;
	public static final int CHANGE_GROUP = 3;

	private int mMode = OPEN_SETTINGS;

    /**
	 * random generator
	 */
	private static final Random RNG = new Random();

    /*
     * Scoring.
     */
    private long mScore = 0;

	private long mMoveDelay = 50;
	private long mLastMove;

	private boolean isMove = false;

	private long time = 0;
	private long whenDown = 0;
	private AlertDialog.Builder builder;

    private RefreshHandler mRedrawHandler = new RefreshHandler();

	public eTasbihView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);

        initeTasbihView();
    }
    
	public eTasbihView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initeTasbihView();
	}
	
	private void setActiveTab(int index, boolean bInitialize) 
	{
		// Returns silently when there is no activity or support action bar. Otherwise it selects
		// the item and, unless initializing, shows a toast asking for a phrase or a set, depending
		// on getIsPhrase.
		AppCompatActivity mainActivity = (AppCompatActivity) getFragment().getActivity();
		if (mainActivity == null) return;
		
		ActionBar actionBar = mainActivity.getSupportActionBar();
		if (actionBar == null) return;
		
		eTasbih eTasbihActivity = (eTasbih) mainActivity;

		eTasbihActivity.selectItem(index);
		
		if (bInitialize == false)
		{
			Toast.makeText(
						mainActivity,
						eTasbihActivity.getIsPhrase() ? R.string.please_select_phrase : R.string.please_select_set,
						Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Falls back to index 0 when the fragment has no activity or the activity has no support
	 * action bar.
	 */
	private int getActiveTab() 
	{
		AppCompatActivity mainActivity = (AppCompatActivity) getFragment().getActivity();
		if (mainActivity == null) return 0;
		
		ActionBar actionBar = mainActivity.getSupportActionBar();
		if (actionBar == null) return 0;
		
		eTasbih eTasbihActivity = (eTasbih) mainActivity;

		return eTasbihActivity.getSelectItem();
	}
 
    private void initeTasbihView() 
    {
    	// Yes calls resetTasbih and No only closes the dialog; confirmReset shows it.
    	builder = new AlertDialog.Builder(getContext());
		builder.setTitle(R.string.app_name)
				.setMessage(R.string.reset_confirm)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						resetTasbih();
					}
				}).setNegativeButton(R.string.no, null);
    
		// Made focusable first because requestFocus does nothing on a view that is not focusable.
		setFocusable(true);
		requestFocus();
		
        // load font
		loadTypeFaces();

		Context context = getContext(); 
		Resources res = context.getResources();
		
		resetTiles(9, 25);
        
        // load sound
        loadSound();
		// The context must be the eTasbih activity, or this cast throws ClassCastException during
		// inflation.
		eTasbih activity = (eTasbih) context;
		// Slots 0 to 3, PLUS_ONE and MINUS_ONE use scale 1.5, while DAILY and DONE use 1.0; every
		// drawable is tinted with colorIcon.
		loadTileDrawable(0, res, activity.getTintedDrawable(R.drawable.ic_pause_white_24dp, R.attr.colorIcon), 1.5);
		loadTileDrawable(1, res, activity.getTintedDrawable(R.drawable.ic_repeat_white_24dp, R.attr.colorIcon), 1.5);
		loadTileDrawable(2, res, activity.getTintedDrawable(R.drawable.ic_repeat_one_white_24dp, R.attr.colorIcon), 1.5);
		loadTileDrawable(3, res, activity.getTintedDrawable(R.drawable.ic_fiber_manual_record_white_24dp, R.attr.colorIcon), 1.5);
		loadTileDrawable(PLUS_ONE, res, activity.getTintedDrawable(R.drawable.ic_exposure_plus_1_white_24dp, R.attr.colorIcon), 1.5);
		loadTileDrawable(MINUS_ONE, res, activity.getTintedDrawable(R.drawable.ic_exposure_neg_1_white_24dp, R.attr.colorIcon), 1.5);
		loadTileDrawable(DAILY, res, activity.getTintedDrawable(R.drawable.ic_today_white_24dp, R.attr.colorIcon), 1.0);
		loadTileDrawable(DONE, res, activity.getTintedDrawable(R.drawable.ic_radio_button_checked_white_24dp, R.attr.colorIcon), 1.0);
		// Background slots 0 and 21 to 24 use the same five images as the statistics view, and the
		// flower images in slots 1 to 3 use twice that scale.
		loadBackDrawable(0, activity.getTintedDrawable(R.drawable.back, R.attr.colorIcon), 0.046875);
		loadBackDrawable(21, activity.getTintedDrawable(R.drawable.backn, R.attr.colorIcon), 0.046875);
		loadBackDrawable(22, activity.getTintedDrawable(R.drawable.backs, R.attr.colorIcon), 0.046875);
		loadBackDrawable(23, activity.getTintedDrawable(R.drawable.backw, R.attr.colorIcon), 0.046875);
		loadBackDrawable(24, activity.getTintedDrawable(R.drawable.backe, R.attr.colorIcon), 0.046875);
		loadBackDrawable(1, activity.getTintedDrawable(R.drawable.flower_left, R.attr.colorIcon), 0.09375);
		loadBackDrawable(2, activity.getTintedDrawable(R.drawable.flower_right, R.attr.colorIcon), 0.09375);
		loadBackDrawable(3, activity.getTintedDrawable(R.drawable.flower_center, R.attr.colorIcon), 0.09375);
        
    }
    
    private void initNewGame() 
    {
        // Raises the refresh interval from its initial 50 ms to 100 ms before clearing the score
        // and the tasbih.
        mMoveDelay = 100;
        mScore = 0;
        
        resetTasbih();
    }
        
    /**
     * @return an empty Bundle; no view state is saved
     */
    public Bundle saveState() 
    {
        return new Bundle();
    }

    public void restoreState(Bundle savedState) 
    {
        // The bundle is ignored; mode 0 matches none of the mode constants, so no refresh loop
        // starts.
        setMode(0);
    }   
    
    public void confirmReset()
    {
    	builder.show();
    }    
    
    /**
     * A touch inside the 20px margin counts one, dragging moves the counter,
     * and lifting the finger starts hiding it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {
        // Each event sets at most one flag, so at most one action runs after the switch. Actions
        // such as ACTION_CANCEL set none and do nothing.
        boolean bInc = false;
        boolean bChg = false;
        boolean bHide = false;

        Rect bounds = new Rect();

        int x = 0;
        int y = 0;
        switch (event.getAction()) 
        {
	        case MotionEvent.ACTION_DOWN:
	        	isMove = false;
	        	whenDown = System.currentTimeMillis();
		        x = (int) event.getX();
		        y = (int) event.getY();
		        // Example on a view 480 wide: x = 470 fails 460 > 470, so a touch in the right
		        // border neither counts nor moves.
		        if (x > 20 && y > 20 && mXWidth - 20 > x && mYHeight - 20 > y)
		        {
		        	bInc = true;
		        }
		        break;
	
	        case MotionEvent.ACTION_MOVE:
	        	isMove = true;
		        x = (int) event.getX();
		        y = (int) event.getY();
		        if (x > 20 && y > 20 && mXWidth - 20 > x && mYHeight - 20 > y)
		        {
		        	bChg = true;
		        }
		        break;
	        	
	        case MotionEvent.ACTION_UP:
	        	bHide = true;
	        	break;
        }
        
        if (bInc)
        {
        	incTasbihPos(x, y, true);
        }
        else if (bChg)
        {
        	chgTasbihPos(x, y);
        }
        else if (bHide)
        {
        	startTasbihHide();
        }
        
        // Consuming every event keeps Android sending the rest of the gesture, so MOVE and UP
        // reach this view after DOWN.
        return true;    	
    }
    
    public void setTextView(TextView newView)
    {
    	mStatusText = newView;
    }
    
	/**
	 * Leaves black screen or full screen mode if one is active.
	 */
	public boolean tryGoBack()
	{
		FragmentActivity mainActivity = getFragment().getActivity();
		// Returns false, leaving back handling to the caller, when neither mode is on or there is
		// no activity. Black screen wins when both are on.
		if (mBlackScreen == false && mFullScreen == false) return false;
		if (mainActivity == null) return false;
		
		if (mBlackScreen)
		{
			((eTasbih) mainActivity).doBlackScreen(false, false);
		}
		else
		{
			((eTasbih) mainActivity).doFullScreen(false);
		}

		return true;
	}
	
    /**
     * Sets the current mode; entering SELECT_PHRASE starts the refresh loop.
     * 
     * @param mode the new mode
     */
    public void setMode(int mode) 
    {
		mMode = mode;

		if (mMode == SELECT_PHRASE) 
		{
			update();
		}
    }
	
    public void update() 
    {
    	// Phrase mode needs mHistoryId and group mode needs mGroupHistoryId; a value of 0 means no
    	// open record.
    	if ((mIsPhrase && mHistoryId == 0) || (mIsPhrase == false && mGroupHistoryId == 0))
    	{
	    	AppCompatActivity mainActivity = (AppCompatActivity) getFragment().getActivity();
			if (mainActivity == null) return;
			
			eTasbih activity = (eTasbih) mainActivity;

			if (activity.checkCanDoTasbeh())
			{
				activity.startSpecial();
			}
			else
			{
				setActiveTab(0, false);
			}
			// Returns without queueing another call, so the loop ends until setMode(SELECT_PHRASE)
			// runs again; a missing activity ends it too.
			return;
    	}
    	
        long now = System.currentTimeMillis();

		// mLastMove starts at 0, so the first call always steps. With a delay of 50, a call at
		// 1040 after a step at 1000 skips the step but still queues the next call.
		if (now - mLastMove > mMoveDelay) 
		{
			updateTimer();
			mLastMove = now;
		}
        mRedrawHandler.sleep(mMoveDelay);
    }
    
    private void updateTimer() 
    {
        setCurrentTimer();
    }
    
  

}
