/*
 * A statistics screen on StatisticView that loads fonts, sound and five tinted backgrounds and
 * offers a reset confirmation dialog. Once setMode(SELECT_PHRASE) is called, update runs the timer
 * step at most once per mMoveDelay and queues its next call. RefreshHandler delivers that call,
 * and onDetachedFromWindow cancels it. The host activity must be eTasbih, because setup, tab
 * selection and back handling all cast to it.
 */
package com.telrilin.etasbih;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

public class eTasbihStatisticView extends StatisticView {
    /*
     * Handler of message to refresh the timer
     */
    class RefreshHandler extends Handler 
    {

        @Override
        public void handleMessage(Message msg) 
        {
            eTasbihStatisticView.this.update();
        }

        /**
         * Dropping the pending message first keeps at most one refresh queued; otherwise each
         * extra update call would start another parallel loop.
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

	private static final Random RNG = new Random();

    /*
     * Scoring.
     */
    private long mScore = 0;

	/**
	 * Refresh interval in milliseconds; update uses it both as the throttle and as the delay of
	 * the next queued call.
	 */
	private long mMoveDelay = 50;
	private long mLastMove;

	private boolean isMove = false;

	private long time = 0;
	private long whenDown = 0;
	private AlertDialog.Builder builder;

    private RefreshHandler mRedrawHandler = new RefreshHandler();

	public eTasbihStatisticView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);

        initeTasbihView();
    }
    
	public eTasbihStatisticView(Context context, AttributeSet attrs, int defStyle) {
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
    	// As in eTasbihView: confirmReset shows this dialog, and only Yes calls resetTasbih.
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
		
		resetTiles(7, 5);
		
        // load sound
        loadSound();
		// The context must be the eTasbih activity, or this cast throws ClassCastException during
		// inflation.
		eTasbih activity = (eTasbih) context;
		// All five backgrounds are tinted with the theme's colorIcon attribute and share one scale
		// factor.
		loadBackDrawable(0, activity.getTintedDrawable(R.drawable.back, R.attr.colorIcon), 0.046875);
		loadBackDrawable(1, activity.getTintedDrawable(R.drawable.backn, R.attr.colorIcon), 0.046875);
		loadBackDrawable(2, activity.getTintedDrawable(R.drawable.backs, R.attr.colorIcon), 0.046875);
		loadBackDrawable(3, activity.getTintedDrawable(R.drawable.backw, R.attr.colorIcon), 0.046875);
		loadBackDrawable(4, activity.getTintedDrawable(R.drawable.backe, R.attr.colorIcon), 0.046875);
        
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
		// no activity. Black screen wins when both are on, and true means the press was consumed.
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

    /**
     * The view leaves the window with its screen, so its refresh loop ends here.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        // Without this, the queued message would keep calling update on the detached view.
        mRedrawHandler.removeMessages(0);
        super.onDetachedFromWindow();
    }
    
  

}
