/*
 * Hosts the counting screen for either one phrase or a group of phrases, and keeps the session in
 * fields: phrase or group id, history row id, current count, time, step and target. The activity
 * calls startTasbih or startTasbihGroup, which write these fields and persist them through
 * getHelper(). onCreateView later hands the same fields to eTasbihView, through setTasbih or
 * setTasbihGroup depending on mIsPhrase. Count updates come back in through setTasbih and
 * setTasbihGroup, which rewrite the history row. Two toolbars carry menus: the top one for session
 * actions and the bottom one for display and alert settings, both kept in step with the activity's
 * preferences by updateSettings.
 */
package com.telrilin.etasbih;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

public class Tab2Fragment extends eTasbihFragment {

    // General
    private eTasbihView meTasbihView;
    /**
     * toolbarex holds the bottom menu (mMenu) and toolbartop the top menu (mMenuTop); both are
     * found in the inflated layout.
     */
    private Toolbar toolbarex,toolbartop;
    /**
     * Stays null until onCreateView. hideOption, showOption and enableOption read it without a
     * null check, so they must run after onCreateView has assigned it.
     */
    private Menu mMenu;
    private Menu mMenuTop;
    /**
     * Rebuilt on each onCreateView. The EditTexts are attached as the dialog view each time a
     * dialog is opened from the menu.
     */
    private AlertDialog.Builder targetLimit, stepBy;
    private EditText ntinput, nsinput;

    /**
     * A history id of 0 means no history row is active. It becomes the id returned by the helper's
     * setTasbihValues or setTasbihGroupValues.
     */
    private long mUID = 0, mHistoryId = 0, mGroupHistoryId = 0, mPhraseId, mGroupId;
    private long mBeforeTime = 0;
    /**
     * mTarget 0 means no target set, and the dialog then shows 100. mStart is the current count.
     * mStartDaily comes from the helper's daily value for the phrase. mAVG is the phrase's record
     * value, and any value above 0 shows the player and the minimize item.
     */
    private int mTarget = 0, mStart, mStartDaily, mAVG = 0;
    /**
     * Set to 1 by every reset and clear path, and by group updates.
     */
    private int mStep = 0;
    private String mTheme, mText;
    private boolean mAutoPlay = false;
    private boolean mOnly100 = false;
    /**
     * Selects phrase mode (true) or group mode (false). It decides which session setter
     * onCreateView calls and which menu items are shown.
     */
    private boolean mIsPhrase = true;
    /**
     * Sum of the per-phrase counts of the loaded group, computed in updateGroupContents.
     */
    private int mGroupMax;
    private eTasbihGroup mGroup;
    private boolean mAlertVibrate = true;
    private boolean mWithFlower = true;
    private boolean mAlertVibrateAll = true;
    private boolean mAlertSounds = true;
    private boolean mAlertTasbih = true;
    private boolean mDarkMode = true;
    private boolean mEnglishPhrases = true;
    /**
     * Defaults that stay in use until setSettings supplies real values.
     */
    private int mIdleTime = 60;
    private int mFontSize = 100;
 
    private static String ICICLE_KEY = "etasbih-view";

    /**
     * The steps run in this order: build the dialogs, inflate the layout, push settings and
     * session data to the view, then inflate both menus and attach their listeners, sync them with
     * updateSettings, and finally tint the icons. updateSettings and the tint helpers need mMenu
     * and mMenuTop, so they must come after the menus are inflated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        targetLimit = new AlertDialog.Builder(inflater.getContext());
        targetLimit.setTitle(R.string.app_name);
        targetLimit.setMessage(R.string.target_limit_label);
        ntinput = new EditText(inflater.getContext());
        ntinput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Prefilled from the current target, showing 100 when no target has been set.
        ntinput.setText((mTarget == 0) ? "100" : (mTarget + ""));
        // Empty input, or a number too long for an int, leaves the target unchanged. mTarget is
        // updated even without a view, so the next onCreateView passes the new value to setTasbih.
        targetLimit.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int whichButton) { String value = ntinput.getText().toString(); if (value.length() > 0) { int vn; try { vn = Integer.parseInt(value); } catch (NumberFormatException e) { return; } mTarget = vn; if (meTasbihView != null) { meTasbihView.setTarget(vn); } }}});
        targetLimit.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int whichButton ) {}});

        stepBy = new AlertDialog.Builder(inflater.getContext());
        stepBy.setTitle(R.string.app_name);
        stepBy.setMessage(R.string.step_by);
        nsinput = new EditText(inflater.getContext());
        nsinput.setInputType(InputType.TYPE_CLASS_NUMBER);
        nsinput.setText(mStep+"");
        // A number too long for an int is ignored like an empty one.
        stepBy.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int whichButton) { String value = nsinput.getText().toString(); if (value.length() > 0) { int vn; try { vn = Integer.parseInt(value); } catch (NumberFormatException e) { return; } mStep = vn; if (meTasbihView != null) { meTasbihView.setStep(vn); } }}});
        stepBy.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int whichButton ) {}});

        // attachToRoot is false; the layout is returned to the framework at the end of this
        // method.
        LinearLayout rs = (LinearLayout) inflater.inflate(R.layout.etasbih_layout, container, false);

        meTasbihView = (eTasbihView) rs.findViewById(R.id.etasbihview);
        toolbarex = (Toolbar) rs.findViewById(R.id.toolbarex);
        toolbartop = (Toolbar) rs.findViewById(R.id.toolbartop);

        if (meTasbihView != null) {
            meTasbihView.setFragment(this);
            meTasbihView.setSFA(getActivity());
            meTasbihView.setSettings(mWithFlower, mDarkMode, mTheme, mAlertVibrate, mAlertVibrateAll, mAlertSounds, mAlertTasbih, mEnglishPhrases, mIdleTime, mFontSize);
            // Phrase mode sends the phrase session including daily value, unique id and target.
            // Group mode sends the group built by updateGroupContents and its total count.
            if (mIsPhrase) {
                meTasbihView.setTasbih(mHistoryId, mText, mStart, mBeforeTime, mAVG, mOnly100, mStep, mStartDaily, mUID, mTarget);
            } else {
                meTasbihView.setTasbihGroup(mGroup, mGroupMax, mGroupHistoryId, mText, mStart, mBeforeTime, mOnly100, mStep);
            }

            meTasbihView.update();

            // A positive record value means a recording exists for this phrase, so the player is
            // shown.
            if (mAVG > 0) {
                ((eTasbih) getActivity()).showPlayer(true);
            }

            ((eTasbih) getActivity()).updateNotifyData(2, mStart);
        }

        // The menus must be inflated before getMenu, or the option helpers would find no items.
        toolbarex.inflateMenu(R.menu.menu_bottom);

        toolbartop.inflateMenu(R.menu.menu_top);

        mMenu = toolbarex.getMenu();
        mMenuTop = toolbartop.getMenu();

        toolbartop.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // getActivity returns null once the fragment is detached; the listener then
                // returns false and leaves the click unhandled.
                final eTasbih ots = (eTasbih) getActivity();

                if (ots == null) return false;

                boolean ret = true;

                switch (item.getItemId()) {
                    case R.id.menu_minimize:
                        ots.doMinimize();
                        break;
                    // The two volume-key items swap places. The visible item always offers the
                    // opposite of the current mode.
                    case R.id.menu_unvolume_keys:
                        ots.useVolumeKeys(false);
                        hideOptionT(R.id.menu_unvolume_keys);
                        showOptionT(R.id.menu_volume_keys);
                        break;
                    case R.id.menu_volume_keys:
                        ots.useVolumeKeys(true);
                        showOptionT(R.id.menu_unvolume_keys);
                        hideOptionT(R.id.menu_volume_keys);
                        break;
                    case R.id.menu_target:
                        // A View can belong to only one parent. Without detaching the EditText
                        // from the previous dialog, showing the dialog again would fail when it
                        // adds the view.
                        if (ntinput.getParent() != null) {
                            ((ViewGroup)ntinput.getParent()).removeView(ntinput);
                        }
                        targetLimit.setView(ntinput);
                        targetLimit.show();
                        break;
                    case R.id.menu_custom_step:
                        if (nsinput.getParent() != null) {
                            ((ViewGroup)nsinput.getParent()).removeView(nsinput);
                        }
                        stepBy.setView(nsinput);
                        stepBy.show();
                        break;
                    case R.id.menu_invisible:
                        ots.doBlackScreen(true, false);
                        break;
                    case R.id.menu_invisible_counter:
                        ots.doBlackScreen(true, true);
                        break;
                    case R.id.menu_fullscreen:
                        ots.doFullScreen(true);
                        break;
                    default:
                        ret = false;
                }

                return ret;
            }
        });

        // Of the volume-key items only the one that matches the activity's state appears. Minimize
        // stays hidden unless a record exists.
        hideOptionT(R.id.menu_volume_keys);
        hideOptionT(R.id.menu_unvolume_keys);
        showOptionT(((eTasbih) getActivity()).getUseVolumeKeys() ? R.id.menu_unvolume_keys : R.id.menu_volume_keys);
        hideOptionT(R.id.menu_minimize);

        // Target, step, theme and dark or light mode apply only to a single phrase, so group mode
        // hides them.
        if (mIsPhrase) {
            showOptionT(R.id.menu_target);
            showOptionT(R.id.menu_custom_step);
            showOption(R.id.menu_theme);
            showOption(R.id.menu_dark_mode);
            showOption(R.id.menu_light_mode);
        } else {
            hideOptionT(R.id.menu_target);
            hideOptionT(R.id.menu_custom_step);
            hideOption(R.id.menu_theme);
            hideOption(R.id.menu_dark_mode);
            hideOption(R.id.menu_light_mode);
        }

        if (mAVG > 0) {
            showOptionT(R.id.menu_minimize);
        }

        toolbarex.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                final eTasbih ots = (eTasbih) getActivity();

                if (ots == null) return false;

                boolean ret = true;

                switch (item.getItemId()) {
                    case R.id.menu_dark_mode:
                        ots.changeDarkMode(true);
                        break;
                    case R.id.menu_light_mode:
                        ots.changeDarkMode(false);
                        break;
                    case R.id.menu_every_x_vibrate:
                        // Each alert toggle reads the current preference from the activity,
                        // inverts it and redraws the radio icon. It stores the new value through
                        // the activity's change method and passes that method's return value to
                        // the view. Example: vibrate on becomes false, the icon becomes an empty
                        // circle, and the view receives false.
                        boolean enableV = !ots.getAlertVibrate();
                        enableOption(R.id.menu_every_x_vibrate, enableV);
                        if (meTasbihView != null) { meTasbihView.setAlertVibrate(ots.changeAlertVibrate(enableV)); }
                        break;
                    case R.id.menu_every_x_sound:
                        boolean enableS = !ots.getAlertSounds();
                        enableOption(R.id.menu_every_x_sound, enableS);
                        if (meTasbihView != null) { meTasbihView.setAlertSound(ots.changeAlertSound(enableS)); }
                        break;
                    case R.id.menu_every_vibrate:
                        boolean enableVibrate = !ots.getAlertVibrateAll();
                        enableOption(R.id.menu_every_vibrate, enableVibrate);
                        if (meTasbihView != null) { meTasbihView.setVibrateForAll(ots.changeVibrateForAll(enableVibrate)); }
                        break;
                    case R.id.menu_every_sound:
                        boolean enableSound = !ots.getAlertTasbih();
                        enableOption(R.id.menu_every_sound, enableSound);
                        if (meTasbihView != null) { meTasbihView.setAlertTasbih(ots.changeAlertTasbih(enableSound)); }
                        break;
                    // The visible flower item shows the current state, and choosing it turns that
                    // state off. Example: with_flower is shown while the flower is on; choosing it
                    // hides that item, shows without_flower and sets the flower to false.
                    case R.id.menu_with_flower:
                        hideOption(R.id.menu_with_flower);
                        showOption(R.id.menu_without_flower);
                        if (meTasbihView != null) { meTasbihView.setWithFlower(ots.changeWithFlower(false)); }
                        break;
                    case R.id.menu_without_flower:
                        hideOption(R.id.menu_without_flower);
                        showOption(R.id.menu_with_flower);
                        if (meTasbihView != null) { meTasbihView.setWithFlower(ots.changeWithFlower(true)); }
                        break;
                    // All seven font items share one path. The chosen item gets the checked icon,
                    // and mFontSize takes the size the activity returns for that item id.
                    case R.id.font_1:
                    case R.id.font_2:
                    case R.id.font_3:
                    case R.id.font_4:
                    case R.id.font_5:
                    case R.id.font_6:
                    case R.id.font_7:
                        chooseFontOption(item.getItemId());
                        mFontSize = ots.changeFontSize(item.getItemId());
                        if (meTasbihView != null) { meTasbihView.setFontSize(mFontSize); }
                        break;
                    // These theme names are the same strings themeToId maps back to menu items.
                    case R.id.color_pink:
                        ots.setNewTheme("PINK_THEME");
                        break;
                    case R.id.color_blue:
                        ots.setNewTheme("BLUE_THEME");
                        break;
                    case R.id.color_green:
                        ots.setNewTheme("GREEN_THEME");
                        break;
                    case R.id.color_black:
                        ots.setNewTheme("BLACK_THEME");
                        break;
                    case R.id.color_wood:
                        ots.setNewTheme("WOOD_THEME");
                        break;
                    default:
                        ret = false;
                }

                return ret;
            }
        });

        // Syncs visibility and check icons with the activity's stored preferences. It needs both
        // menus to be present.
        updateSettings();

        // Tints each item's current icon with the theme's colorIcon attribute. Items missing from
        // a menu are skipped.
        final eTasbih sActivity = (eTasbih)getActivity();

        if (sActivity != null) {
            menuOptionTheme(sActivity, R.id.font_1);
            menuOptionTheme(sActivity, R.id.font_2);
            menuOptionTheme(sActivity, R.id.font_3);
            menuOptionTheme(sActivity, R.id.font_4);
            menuOptionTheme(sActivity, R.id.font_5);
            menuOptionTheme(sActivity, R.id.font_6);
            menuOptionTheme(sActivity, R.id.font_7);
            menuOptionTheme(sActivity, R.id.color_blue);
            menuOptionTheme(sActivity, R.id.color_green);
            menuOptionTheme(sActivity, R.id.color_black);
            menuOptionTheme(sActivity, R.id.color_pink);
            menuOptionTheme(sActivity, R.id.color_blue);
            menuOptionTheme(sActivity, R.id.color_wood);
            menuOptionTheme(sActivity, R.id.menu_without_flower);
            menuOptionTheme(sActivity, R.id.menu_with_flower);
            menuOptionTheme(sActivity, R.id.menu_light_mode);
            menuOptionTheme(sActivity, R.id.menu_dark_mode);
            menuOptionTheme(sActivity, R.id.menu_every_sound);
            menuOptionTheme(sActivity, R.id.menu_every_x_sound);
            menuOptionTheme(sActivity, R.id.menu_every_vibrate);
            menuOptionTheme(sActivity, R.id.menu_every_x_vibrate);
            menuOptionTheme(sActivity, R.id.menu_font_size);
            menuOptionTheme(sActivity, R.id.menu_sounds);
            menuOptionTheme(sActivity, R.id.menu_vibrates);
            menuOptionTheme(sActivity, R.id.menu_theme);
            menuOptionThemeT(sActivity, R.id.menu_target);
            menuOptionThemeT(sActivity, R.id.menu_custom_step);
            menuOptionThemeT(sActivity, R.id.menu_invisible);
            menuOptionThemeT(sActivity, R.id.menu_invisible_counter);
            menuOptionThemeT(sActivity, R.id.menu_fullscreen);
            menuOptionThemeT(sActivity, R.id.menu_minimize);
        }

        return rs;
    }

    /**
     * Resets all seven font items to the empty circle, then marks only font_id as checked.
     * Example: font_3 ends up checked and the other six show circles. An id not found in the
     * bottom menu leaves every item unchecked.
     */
    public void chooseFontOption(int font_id) {
        final eTasbih sActivity = (eTasbih)getActivity();

        if (sActivity != null) {
            menuOptionThemeIcon(sActivity, R.id.font_1, R.drawable.ic_circle_white_24dp);
            menuOptionThemeIcon(sActivity, R.id.font_2, R.drawable.ic_circle_white_24dp);
            menuOptionThemeIcon(sActivity, R.id.font_3, R.drawable.ic_circle_white_24dp);
            menuOptionThemeIcon(sActivity, R.id.font_4, R.drawable.ic_circle_white_24dp);
            menuOptionThemeIcon(sActivity, R.id.font_5, R.drawable.ic_circle_white_24dp);
            menuOptionThemeIcon(sActivity, R.id.font_6, R.drawable.ic_circle_white_24dp);
            menuOptionThemeIcon(sActivity, R.id.font_7, R.drawable.ic_circle_white_24dp);
            menuOptionThemeIcon(sActivity, font_id, R.drawable.ic_radio_button_checked_white_24dp);
        }
    }

    /**
     * Works like chooseFontOption, but over the five color items.
     */
    public void chooseThemeOption(int theme_id) {
        final eTasbih sActivity = (eTasbih)getActivity();

        if (sActivity != null) {
            menuOptionThemeIcon(sActivity, R.id.color_blue, R.drawable.ic_circle_white_24dp);
            menuOptionThemeIcon(sActivity, R.id.color_green, R.drawable.ic_circle_white_24dp);
            menuOptionThemeIcon(sActivity, R.id.color_black, R.drawable.ic_circle_white_24dp);
            menuOptionThemeIcon(sActivity, R.id.color_pink, R.drawable.ic_circle_white_24dp);
            menuOptionThemeIcon(sActivity, R.id.color_wood, R.drawable.ic_circle_white_24dp);
            menuOptionThemeIcon(sActivity, theme_id, R.drawable.ic_radio_button_checked_white_24dp);
        }
    }

    /**
     * Reads every display preference from the activity and mirrors it in the menus and the view.
     * Dark and light mode items are touched only in phrase mode, so in group mode they stay hidden
     * as onCreateView left them. When dark mode is on, the light mode item is the one offered.
     */
    public void updateSettings() {
        eTasbih ots = (eTasbih) getActivity();

        if (ots != null) {
            mFontSize = ots.getFontSize();
            if (meTasbihView != null) { meTasbihView.setFontSize(mFontSize); }
            showExtraToolbar(ots.getExtraToolbar());
            if (ots.getWithFlower()) {
                showOption(R.id.menu_with_flower);
                hideOption(R.id.menu_without_flower);
            } else {
                hideOption(R.id.menu_with_flower);
                showOption(R.id.menu_without_flower);
            }
            if (mIsPhrase) {
                if (ots.getDarkMode()) {
                    showOption(R.id.menu_light_mode);
                    hideOption(R.id.menu_dark_mode);
                } else {
                    hideOption(R.id.menu_light_mode);
                    showOption(R.id.menu_dark_mode);
                }
            }
            enableOption(R.id.menu_every_sound, ots.getAlertTasbih());
            enableOption(R.id.menu_every_x_sound, ots.getAlertSounds());
            enableOption(R.id.menu_every_vibrate, ots.getAlertVibrateAll());
            enableOption(R.id.menu_every_x_vibrate, ots.getAlertVibrate());
            
            // Both mappings fall back to the first item for values they do not know.
            chooseFontOption(fontSizeToId(ots.getFontSize()));
            chooseThemeOption(themeToId(ots.getCurrentTheme()));
        }
    }

    /**
     * Maps a theme name to its color menu item. Any other name gives color_blue.
     */
    private int themeToId(String currentTheme) {
        switch (currentTheme) {
            case "BLUE_THEME": return R.id.color_blue;
            case "GREEN_THEME": return R.id.color_green;
            case "BLACK_THEME": return R.id.color_black;
            case "WOOD_THEME": return R.id.color_wood;
            case "PINK_THEME": return R.id.color_pink;
            default:
                break;
        }

        return R.id.color_blue;
    }

    /**
     * Acts on the bottom menu; ids not found there are ignored.
     */
    private void hideOption(int id) {
        MenuItem it = mMenu.findItem(id);
        if (it != null) {
            it.setVisible(false);
        }
    }

    /**
     * Never changes visibility. It only swaps the icon between a checked radio button (enable
     * true) and an empty circle, tinted with colorIcon.
     */
    private void enableOption(int id, boolean enable) {
        MenuItem it = mMenu.findItem(id);
        eTasbih sActivity = (eTasbih)getActivity();
        if (it != null) {
            it.setIcon(sActivity.getTintedDrawable((enable) ? R.drawable.ic_radio_button_checked_white_24dp : R.drawable.ic_circle_white_24dp, R.attr.colorIcon));
        }
    }

    /**
     * The T helpers act on the top menu and return quietly if it has not been created yet.
     */
    public void showOptionT(int id) {
        if (mMenuTop == null) return;

        MenuItem it = mMenuTop.findItem(id);
        if (it != null) {
            it.setVisible(true);
        }
    }

    public void hideOptionT(int id) {
        if (mMenuTop == null) return;

        MenuItem it = mMenuTop.findItem(id);
        if (it != null) {
            it.setVisible(false);
        }
    }

    /**
     * Re-tints the icon the item already has, rather than loading a new drawable.
     */
    public void menuOptionThemeT(eTasbih mActivity, int id) {

        if (mMenuTop == null) return;

        MenuItem menuItem = mMenuTop.findItem(id);
        if (menuItem != null) { menuItem.setIcon(mActivity.getTintedDrawableIcon(menuItem.getIcon(), R.attr.colorIcon)); }
    }

    public void menuOptionTheme(eTasbih mActivity, int id) {
        if (mMenu == null) return;

        MenuItem menuItem = mMenu.findItem(id);
        if (menuItem != null) { menuItem.setIcon(mActivity.getTintedDrawableIcon(menuItem.getIcon(), R.attr.colorIcon)); }
    }

    /**
     * Replaces the item's icon with a freshly tinted copy of resId.
     */
    public void menuOptionThemeIcon(eTasbih mActivity, int id, int resId) {
        if (mMenu == null) return;

        MenuItem menuItem = mMenu.findItem(id);
        if (menuItem != null) { menuItem.setIcon(mActivity.getTintedDrawable(resId, R.attr.colorIcon)); }
    }

    private void showOption(int id) {
        MenuItem it = mMenu.findItem(id);
        if (it != null) {
            it.setVisible(true);
        }
    }

    /**
     * A single flag shows or hides both toolbars together.
     */
    public void showExtraToolbar(boolean s) {
        if (toolbarex != null) {
            if (s) {
                toolbartop.setVisibility(View.VISIBLE); 
                toolbarex.setVisibility(View.VISIBLE); 
            }
            else { 
                toolbartop.setVisibility(View.GONE); 
                toolbarex.setVisibility(View.GONE); 
            }
        }
    }

    /**
     * A positive historyId first becomes the active one. Continuing the same phrase with historyId
     * 0 keeps the active history and leaves the count and time as they are. Any other call loads
     * the phrase's daily value and takes start and time from the arguments. Example: phrase 5
     * active with history 12, called with phraseId 5 and historyId 0, continues writing to row 12.
     * The id the helper returns is stored as the active history.
     */
    public long startTasbih(long phraseId, long historyId, String text, int start, long time, int aRecord, boolean updateAll, int sStep, int target) {
        mIsPhrase = true;
        mText = text;
        mUID = 0;
        mTarget = target;
        if (historyId > 0) mHistoryId = historyId;
        // The same phrase restarted without a history id keeps the active history
        if (phraseId == mPhraseId && mHistoryId != 0 && historyId == 0) {
            historyId = mHistoryId;
            mUID = getHelper().getUniqueIdByPhraseId(mPhraseId);
        } else {
            mPhraseId = phraseId;
            mStartDaily = getHelper().getTasbihDailyValue(mPhraseId);
            mUID = getHelper().getUniqueIdByPhraseId(mPhraseId);
            mStart = start;
            mBeforeTime = time;
        }
        mAVG = aRecord;
        // updateAll forces the count back to start even when an existing session is continued.
        if (updateAll)
            mStart = start;
        mStep = sStep;
        // The target and step are persisted along with the count, so a restored history gets them
        // back.
        mHistoryId = getHelper().setTasbihValues(historyId, mPhraseId, mStart, mBeforeTime, mStep, mTarget);
        return mHistoryId;
    }

    /**
     * Builds eTasbihGroup from the cursor. Column 0 is the phrase id, 2 the text, 3 that phrase's
     * count and 4 its step. Rows are read starting from the cursor's current position. Example:
     * counts 33, 33 and 34 give mGroupMax 100. A null or empty cursor returns false and keeps the
     * previous mGroup. The cursor is closed in every case.
     */
    public boolean updateGroupContents(long groupId) {
        Cursor cur = getHelper().fetchAlleTasbihGroupPhrases(groupId, mEnglishPhrases);
        boolean processed = false;

        if (cur != null && cur.getCount() > 0) {
            mGroup = new eTasbihGroup(cur.getCount());
            processed = true;
            int max_counted = 0;
            int i = 0, tmax, step;
            long phraseId;
            String text;
            do {
                text = cur.getString(2);
                phraseId = cur.getLong(0);
                tmax = cur.getInt(3);
                max_counted += tmax;
                step = cur.getInt(4);
                mGroup.setItem(i++, text, tmax, step, phraseId);
            } while (cur.moveToNext());
            mGroupMax = max_counted;
        }
        if (cur != null) {
            cur.close();
        }

        return processed;
    }

    /**
     * mGroupHistoryId is cleared before the group is loaded, so a group with no phrases returns 0
     * and writes nothing. Record and unique id are zeroed because they belong to phrase mode.
     */
    public long startTasbihGroup(long groupId, long historyId, String text, int start, long time) {
        // The same group restarted without a history id keeps the active history
        if (groupId == mGroupId && mGroupHistoryId != 0 && historyId == 0) {
            historyId = mGroupHistoryId;
        } else {
            mGroupId = groupId;
            mStart = start;
            mBeforeTime = time;
        }
        mText = text;
        mIsPhrase = false;
        mGroupHistoryId = 0;
        mAVG = 0;
        mUID = 0;
        if (updateGroupContents(groupId)) {
            mGroupHistoryId = getHelper().setTasbihGroupValues(historyId, mGroupId, mStart, mBeforeTime);
        }
        return mGroupHistoryId;
    }

    /**
     * Boolean arguments map in this order: vibrate_x to mAlertVibrate, vibrate to
     * mAlertVibrateAll, sound_x to mAlertSounds and sound_tasbih to mAlertTasbih. The values are
     * stored first so a view created later gets them in onCreateView. An existing view is updated
     * at once.
     */
    public void setSettings(boolean withFlower, boolean nightMode, String sTheme, boolean vibrate_x, boolean vibrate, boolean sound_x, boolean sound_tasbih, boolean englishPhrases, int idleTime, int sFontSize) {
        mTheme = sTheme;
        mWithFlower = withFlower;
        mAlertVibrate = vibrate_x;
        mAlertVibrateAll = vibrate;
        mAlertTasbih = sound_tasbih;
        mAlertSounds = sound_x;
        mEnglishPhrases = englishPhrases;
        mIdleTime = idleTime;
        mFontSize = sFontSize;
        mDarkMode = nightMode;
        if (meTasbihView != null) {
            meTasbihView.setSettings(mWithFlower, mDarkMode, mTheme, mAlertVibrate, mAlertVibrateAll, mAlertSounds, mAlertTasbih, mEnglishPhrases, mIdleTime, mFontSize);
        }
        updateSettings();
    }

    /**
     * This and the delegators below do nothing when no view exists. Those that return a value
     * return false in that case.
     */
    public void setPause(boolean s) {
        if (meTasbihView != null) {
            meTasbihView.setPause(s, true);
        }
    }

    public void setRecord(boolean s) {
        if (meTasbihView != null) {
            meTasbihView.setRecord(s, true);
        }
    }

    public void decTasbih() {
        if (meTasbihView != null) {
            meTasbihView.decCurrentCounter();
        }
    }

    public void incTasbih() {
        if (meTasbihView != null)
            meTasbihView.incTasbih(false, true);
    }

    public boolean tryGoBack() {
        if (meTasbihView != null)
            return meTasbihView.tryGoBack();
        return false;
    }

    /**
     * The toolbars come back only when leaving the blank screen (s false) with fullScreen true.
     * Example: s true hides them whatever fullScreen is.
     */
    public void doBlackScreen(boolean s, boolean instantCounter, boolean fullScreen) {
        showExtraToolbar( (!s && fullScreen));
        if (meTasbihView != null) {
            meTasbihView.doBlackScreen(s, instantCounter);
        }
    }

    public void doFullScreen(boolean s, boolean fullScreen) {
        showExtraToolbar( (!s && fullScreen ));
        if (meTasbihView != null) {
            meTasbihView.doFullScreen(s);
        }
    }

    /**
     * Plays the record stored for the active phrase. wStart is passed as the third argument.
     */
    public void startPlaying(boolean wStart) {
        if (meTasbihView != null) {
            meTasbihView.startPlaying(getHelper().getPhraseRecord(mPhraseId), false, wStart);
        }
    }

    /**
     * Same as startPlaying, but the view's only100 flag is used as the third argument.
     */
    public void startPlayingWithCheck() {
        if (meTasbihView != null) {
            meTasbihView.startPlaying(getHelper().getPhraseRecord(mPhraseId), false, meTasbihView.getOnly100());
        }
    }

    public boolean getPlaying() {
        if (meTasbihView != null) {
            return meTasbihView.getPlaying();
        }
        return false;
    }

    public boolean canPlay() {
        if (meTasbihView != null) {
            return meTasbihView.canPlay();
        }
        return false;
    }

    /**
     * Does nothing without a view. Otherwise it zeroes count and time, sets the step to 1 and
     * switches mode to statusP, then persists the empty session. Phrase mode rewrites the phrase
     * history with step 1. Group mode first reloads the group and writes only if it has phrases.
     * The view is reset last, after the data has been stored.
     */
    public void resetTasbih(boolean statusP) {
        if (meTasbihView != null) {
            mStart = 0;
            mBeforeTime = 0;
            mStep = 1;
            mAutoPlay = false;
            mOnly100 = false;

            mIsPhrase = statusP;

            ((eTasbih) getActivity()).setVisibleReset(mIsPhrase);

            ((eTasbih) getActivity()).updateNotifyData(2, mStart);

            if (mIsPhrase) {
                mHistoryId = getHelper().setTasbihValues(mHistoryId, mPhraseId, mStart, mBeforeTime, 1, mTarget);
            } else {
                if (updateGroupContents(mGroupId)) {
                    mGroupHistoryId = getHelper().setTasbihGroupValues(mGroupHistoryId, mGroupId, mStart, mBeforeTime);
                }
            }

            meTasbihView.setStep(mStep);
            meTasbihView.resetTasbih();
        }
    }

    /**
     * Keeps the active phrase id; only the history row and the text change before the reset in
     * phrase mode.
     */
    public void restartTasbih(long mId, String mTexts) {

        mHistoryId = mId;
        mText = mTexts;

        resetTasbih(true);
    }

    /**
     * The parameter mText hides the field of the same name, hence this.mText. Target and record
     * are cleared here, so the group starts with neither.
     */
    public void restartTasbihGroup(long mOldGroupHistoryId, String mText, long groupId) {
        mGroupHistoryId = mOldGroupHistoryId;
        mGroupId = groupId;
        this.mText = mText;
        mStart = 0;
        mStep = 1;
        mBeforeTime = 0;
        mTarget = 0;
        mOnly100 = false;
        mAutoPlay = false;
        mAVG = 0;

        resetTasbih(false);
    }

    /**
     * Clears only the fields; the database and the view are left untouched. Unlike
     * clearTasbihGroup, it also clears the record value.
     */
    public void clearTasbih() {
        mHistoryId = 0;
        mPhraseId = 0;
        mStart = 0;
        mBeforeTime = 0;
        mText = "";
        mOnly100 = false;
        mAutoPlay = false;
        mAVG = 0;
        mStep = 1;
    }

    public void clearTasbihGroup() {
        mGroupHistoryId = 0;
        mGroupId = 0;
        mStart = 0;
        mBeforeTime = 0;
        mText = "";
        mOnly100 = false;
        mAutoPlay = false;
        mStep = 1;
    }

    public void setTasbihText(String sText) {
        mText = sText;
        if (meTasbihView != null) {
            meTasbihView.setTasbihText(mText);
        }

    }

    /**
     * Reloads the group from the database so the new language choice (sEnPhrase) reaches the
     * view's phrase list. The view is updated only if the group has phrases.
     */
    public void setTasbihGroupText(String sText, boolean sEnPhrase) {
        mText = sText;
        mEnglishPhrases = sEnPhrase;
        if (meTasbihView != null) {
            if (updateGroupContents(mGroupId)) {
                meTasbihView.setTasbihGroupText(mText, mGroup, mEnglishPhrases);
            }
        }
        mStep = 1;
    }

    public long getActiveHistoryId() {
        return mHistoryId;
    }

    public long getActiveGroupHistoryId() {
        return mGroupHistoryId;
    }

    public long getActivePhraseId() {
        return mPhraseId;
    }

    public String getPhraseText() {
        return mText;
    }

    public long getActiveGroupId() {
        return mGroupId;
    }

    public void setPhraseId(long mId) {
        mPhraseId = mId;
    }

    /**
     * The fields always take the new count. The history row and notification are updated only
     * while a history row is active (id above 0).
     */
    public void setTasbih(int mCurrentValue, long mBTime) {
        mStart = mCurrentValue;
        mBeforeTime = mBTime;
        if (mHistoryId > 0) {
            getHelper().setTasbihValues(mHistoryId, mPhraseId, mStart, mBeforeTime, mStep, mTarget);
            ((eTasbih) getActivity()).updateNotifyData(2, mCurrentValue);
        }
    }

    /**
     * Adds the count to the phrase's daily values, tied to the active history row, and returns the
     * helper's result.
     */
    public long addForTasbihDaily(int mCurrentValue, long mBTime) {
        return getHelper().setTasbihDailyValues(mPhraseId, mHistoryId, mCurrentValue, mBTime);
    }

    /**
     * Groups count with step 1, so the step is forced to 1 on every update.
     */
    public void setTasbihGroup(int mCurrentValue, long mBTime) {
        mStart = mCurrentValue;
        mStep = 1;
        mBeforeTime = mBTime;
        if (mGroupHistoryId > 0) {
            getHelper().setTasbihGroupValues(mGroupHistoryId, mGroupId, mStart, mBeforeTime);
            ((eTasbih) getActivity()).updateNotifyData(2, mCurrentValue);
        }
    }

    /**
     * The record is cast to int for mAVG and is stored only when a phrase is active. Recording is
     * then stopped and playback started either way.
     */
    public void setPhraseRecord(long newRecord) {
        if (mPhraseId > 0) {
            getHelper().setPhraseRecord(mPhraseId, newRecord);
            mAVG = (int) newRecord;
        }
        ((eTasbih) getActivity()).stopRecording();
        ((eTasbih) getActivity()).startPlaying();
    }

    public void setCanRecord() {
        ((eTasbih) getActivity()).canRecord();
    }

    public void stopPlaying() {
        ((eTasbih) getActivity()).stopPlaying();
    }

    public void doPause() {
        ((eTasbih) getActivity()).doPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Returns 0 when no phrase is active, without a database call.
     */
    public int getPhraseRecord() {
        if (mPhraseId > 0) {
            return getHelper().getPhraseRecord(mPhraseId);
        }
        return 0;
    }

    /**
     * Maps sizes 100 to 250 in steps of 25 onto font_1 to font_7. Example: 175 gives font_4. Any
     * other size gives font_1.
     */
    private int fontSizeToId(int currentTextSize) {
        switch (currentTextSize) {
            case 100: return R.id.font_1;
            case 125: return R.id.font_2;
            case 150: return R.id.font_3;
            case 175: return R.id.font_4;
            case 200: return R.id.font_5;
            case 225: return R.id.font_6;
            case 250: return R.id.font_7;
            default:
                break;
        }

        return R.id.font_1;
    }
}
