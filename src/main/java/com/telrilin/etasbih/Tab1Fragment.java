/*
 * Shows the user's tasbih phrases in a flat list or their groups in an expandable list, and
 * showPhrases picks which of the two is visible. onCreateView builds five reusable dialog builders
 * whose OK handlers act on the shared fields mphraseId, mTasbihTitle and mAVG. The context menu
 * handlers and addNewTasbih therefore set those fields before showing a dialog. Data comes from
 * getHelper(), and each edit or delete rebuilds both lists from fresh cursors, with row layouts
 * chosen by theme and dark mode. A panel at the top offers a database reset, a review link, or an
 * update or news link, and its button's action depends on bIsUpVersion9 and bShowReview.
 */
package com.telrilin.etasbih;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;
import android.widget.Toast;

public class Tab1Fragment extends eTasbihFragment {
    
    /**
     * Adapter of the flat phrase list, replaced with a new one on every refresh; before the swap
     * the old one is given a null cursor.
     */
    private SimpleCursorAdapter dataAdapter;
    /**
     * Adapter of the group tree, read by the expand listener and the context menu to get the
     * number of groups.
     */
    private ExpandableListAdapter dataGroupAdapter;

    private ListView listView;
    private ExpandableListView listViewGroup;
    /**
     * Text field shared by the create and rename dialog. A view can have only one parent, so
     * callers detach it from the previous dialog before showing the builder again.
     */
    private EditText input;
    /**
     * Digits-only field holding the number the start-from dialog passes as the offset argument.
     */
    private EditText ninput;
    /**
     * Digits-only field for the step-by dialog, reset to "1" each time that dialog opens.
     */
    private EditText nsinput;
    /**
     * Digits-only field for the target dialog, reset to "100" each time that dialog opens.
     */
    private EditText ntinput;
    /**
     * One builder serves creating and renaming for both phrases and groups; its message is set
     * before each show, and mphraseId 0 marks creation.
     */
    private AlertDialog.Builder alert;
    /**
     * Confirmation builder whose yes button deletes the phrase or group identified by mphraseId,
     * depending on the activity's current mode.
     */
    private AlertDialog.Builder delAlert;
    private AlertDialog.Builder startFrom;
    private AlertDialog.Builder targetLimit;
    private AlertDialog.Builder stepBy;

    /**
     * Id of the item the next dialog OK acts on. It is set by the context menu handlers, and
     * addNewTasbih sets it to 0 for a new item.
     */
    private long    mphraseId;
    /**
     * Theme name read from the activity in onCreateView before the first refresh; it is compared
     * case-insensitively to pick row layouts.
     */
    private String  bTheme;
    /**
     * Title of the phrase chosen from the context menu, passed to startTasbih by the number
     * dialogs.
     */
    private String  mTasbihTitle;
    /**
     * Recorded average of the chosen phrase, taken from the "recorded_avg" column and passed on
     * unchanged to startTasbih.
     */
    private int     mAVG;
    /**
     * Link the panel button opens outside the reset state: the app URL at creation and after
     * showUpdate, or the news URL after showNews.
     */
    private String mURL;

    /**
     * False means the panel offers a database reset. It becomes true and is stored in the activity
     * after a reset or after "not now".
     */
    private boolean bIsUpVersion9;
    /**
     * Chooses the dark variant of each theme's row layouts, read from the activity once in
     * onCreateView.
     */
    private boolean bDarkMode;

    private Button mButtonUpdate;
    private ImageView imageIcon;
    
    /**
     * Id of the last news item shown, written to the database by showNews.
     */
    private int mLastNewsId;
    private boolean bShowReview;
    private boolean bShowNews;

    private int   mEP;
    /**
     * Font loaded from the assets in onCreateView and handed to the view binders of both lists.
     */
    private Typeface mFace;

    /**
     * Root view of the fragment; the refresh methods use its context for the adapters.
     */
    private View   mainView;
    private View updatePanel;
    private TextView updateText;

    /**
     * Only resets strings to null and flags to false; views and builders stay null until
     * onCreateView, and showPhrases and the refresh methods test for that.
     */
    public Tab1Fragment() {
        bTheme = null;
        mTasbihTitle = null;
        mURL = null;
        bIsUpVersion9 = false;
        bDarkMode = false;
        bShowReview = false;
        bShowNews = false;
        mFace = null;
    }

     /**
      * Builds all dialog builders, then reads theme, dark mode and font, and only then fills the
      * lists, because the display methods use those fields. The panel state and the listeners of
      * its two buttons are set last.
      */
     @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        // Builder context comes from the inflater, so the dialogs can be built before the view
        // exists.
        alert = new AlertDialog.Builder(inflater.getContext());
        mURL = eTasbih.getAppURL();

        alert.setTitle(R.string.app_name);
        alert.setMessage(R.string.new_phrase);

        input = new EditText(inflater.getContext());
        alert.setView(input);

        // Empty text is ignored. In phrase mode the phrase with id mphraseId is edited; in group
        // mode editTasbihGroup also returns an id, which is used when a group was just created.
        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            
            public void onClick(DialogInterface dialog, int whichButton) {
                String str = input.getText().toString();
                // getActivity() is null once the fragment is detached, and every branch below
                // casts it to eTasbih.
                if (str.length() > 0 && getActivity() != null) {
                    if (((eTasbih) getActivity()).getIsPhrase()) {
                        getHelper().editTasbihPhrase(mphraseId, str);
                        long activeId = ((eTasbih) getActivity()).getActivePhraseId();
                        // Id 0 means nothing is open, so the text open in the counter is only
                        // replaced when the edited item is the one shown.
                        if (activeId != 0 &&
                                activeId == mphraseId) { /* changed item is open, so we must save new text */
                            ((eTasbih) getActivity()).setTasbihText(str);
                        }
                        
                    } else {
                        long newid = getHelper().editTasbihGroup(mphraseId, str);
                        long activeId = ((eTasbih) getActivity()).getActiveGroupId();
                        if (activeId != 0 &&
                                activeId == mphraseId) { /* changed item is open, so we must save new text */
                            ((eTasbih) getActivity()).setTasbihGroupText(str, getEnglishPhrase());
                        }
                        // For example, after addNewTasbih set mphraseId to 0 and the helper
                        // returns 7, group 7 is opened at once for adding content; renames keep a
                        // non-zero mphraseId and skip this.
                        if (mphraseId == 0 && newid > 0) {
                            /* after creating new group, we can open it for changing */
                            ((eTasbih) getActivity()).openGroupForChange(newid);
                        }
                    }
                    // Both lists are rebuilt whatever the mode, so the hidden one is current when
                    // showPhrases switches to it.
                    refreshListView();
                    refreshGroupListView();
                }
            }

        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            
            public void onClick(DialogInterface dialog, int whichButton) {
               // Canceled.
            }
        });
        

        // Builder for the counter's start value. Its view is attached once here, and it has no
        // cancel button.
        startFrom = new AlertDialog.Builder(inflater.getContext());
        startFrom.setTitle(R.string.app_name);
        startFrom.setMessage(R.string.start_counter_from);
        
        ninput = new EditText(inflater.getContext());
        ninput.setInputType(InputType.TYPE_CLASS_NUMBER);
        startFrom.setView(ninput);

        startFrom.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            
            public void onClick(DialogInterface dialog, int whichButton) {
                String n = ninput.getText().toString();
                // TYPE_CLASS_NUMBER allows digits only, so after the empty check the text is a
                // plain non-negative number. One too long for an int is ignored like an empty one.
                if (n.length() > 0) {
                    // Example: typing 33 starts the phrase with 33 as the fourth argument, step 1
                    // and target 0; the seventh argument is true here, while a plain open passes
                    // false.
                    int nOffset;
                    try {
                        nOffset = Integer.valueOf(n);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    ((eTasbih) getActivity()).clearLasts();
                    ((eTasbih) getActivity()).startTasbih(mphraseId, 0, mTasbihTitle, nOffset, 0, mAVG, true, 1, 0); 
                }
            }

        });

        // Builder for a target count; its view is attached again in the context menu handler each
        // time it opens.
        targetLimit = new AlertDialog.Builder(inflater.getContext());
        targetLimit.setTitle(R.string.app_name);
        targetLimit.setMessage(R.string.target_limit_label);
        
        ntinput = new EditText(inflater.getContext());
        ntinput.setInputType(InputType.TYPE_CLASS_NUMBER);
        ntinput.setText("100");
        targetLimit.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            
            public void onClick(DialogInterface dialog, int whichButton) {
                String n = ntinput.getText().toString();
                if (n.length() > 0) {
                    // The value goes in as the last argument while the step argument stays 1. A
                    // number too long for an int is ignored.
                    int nTarget;
                    // Example: typing 33 gives startTasbih(..., true, 1, 33), so the count starts
                    // at 0 with step 1.
                    try {
                        nTarget = Integer.valueOf(n);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    ((eTasbih) getActivity()).clearLasts();
                    ((eTasbih) getActivity()).startTasbih(mphraseId, 0, mTasbihTitle, 0, 0, mAVG, true, 1, nTarget); 
                }
            }

        });

        targetLimit.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            
            public void onClick(DialogInterface dialog, int whichButton) {
               // Canceled.
            }
        });
        

        // Builder for the counter step; like the target builder, its view is set again before each
        // show.
        stepBy = new AlertDialog.Builder(inflater.getContext());
        stepBy.setTitle(R.string.app_name);
        stepBy.setMessage(R.string.step_by);
        
        nsinput = new EditText(inflater.getContext());
        nsinput.setInputType(InputType.TYPE_CLASS_NUMBER);
        stepBy.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            
            public void onClick(DialogInterface dialog, int whichButton) {
                String n = nsinput.getText().toString();
                if (n.length() > 0) {
                    // Here the value goes in as the step argument and the last argument stays 0.
                    // A number too long for an int is ignored.
                    int stepBy;
                    // Example: typing 3 gives startTasbih(..., true, 3, 0). A typed 0 is accepted
                    // as well, since only digits are checked.
                    try {
                        stepBy = Integer.valueOf(n);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    ((eTasbih) getActivity()).clearLasts();
                    ((eTasbih) getActivity()).startTasbih(mphraseId, 0, mTasbihTitle, 0, 0, mAVG, true, stepBy, 0); 
                }
            }

        });

        stepBy.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            
            public void onClick(DialogInterface dialog, int whichButton) {
               // Canceled.
            }
        });
        

        // Deletion builder shared by phrases and groups; the mode is read again when yes is
        // pressed, not when the dialog opens.
        delAlert = new AlertDialog.Builder(inflater.getContext());
        delAlert.setTitle(R.string.app_name);
        delAlert.setMessage(R.string.delete_phrase_confirm);

        delAlert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            // Calls clearLasts first, then deletes. If the deleted item is the one open, its view
            // is cleared, and both lists are rebuilt.
            public void onClick(DialogInterface dialog, int whichButton) {
                ((eTasbih) getActivity()).clearLasts();
                if (((eTasbih) getActivity()).getIsPhrase()) {
                    getHelper().deleteTasbihPhrase(mphraseId);
                    long activeId = ((eTasbih) getActivity()).getActivePhraseId();
                    if (activeId != 0 &&
                            activeId == mphraseId) { /* deleted item is open, so we must clear view */
                        ((eTasbih) getActivity()).clearTasbih();
                    }
                    
                } else {
                    getHelper().deleteTasbihGroup(mphraseId);
                    long activeId = ((eTasbih) getActivity()).getActiveGroupId();
                    if (activeId != 0 &&
                            activeId == mphraseId) { /* deleted item is open, so we must clear view */
                        ((eTasbih) getActivity()).clearTasbihGroup();
                    }
                }
                refreshListView();
                refreshGroupListView();
            }
        });

        delAlert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            
            public void onClick(DialogInterface dialog, int whichButton) {
               // Canceled.
            }
        });
        
        // Theme, dark mode and font must be set before the first refresh below, because the layout
        // choice and the view binders read them.
        bTheme = ((eTasbih) getActivity()).getCurrentTheme();
        bDarkMode = ((eTasbih) getActivity()).getDarkMode();
        mFace = Typeface.createFromAsset(getActivity().getAssets(), "font/droidnaskh.ttf");
        
        mainView = inflater.inflate(R.layout.etasbih_phrases_list_layout, container, false);
        listView = mainView.findViewById(R.id.list_phrase);
        listViewGroup = mainView.findViewById(R.id.list_group);
        // Both lists get the same one-pixel divider.
        listView.setDividerHeight(1);
        listViewGroup.setDividerHeight(1);

        // Both lists are filled even though showPhrases makes only one visible.
        refreshListView();
        refreshGroupListView();
        mButtonUpdate = mainView.findViewById(R.id.btn_donate);
        Button mNowNot = mainView.findViewById(R.id.btn_not_now);
        imageIcon = mainView.findViewById(R.id.image_icon);

        // The two flags come from the activity and decide which of the three panel states is
        // shown.
        bIsUpVersion9 = ((eTasbih) getActivity()).getIsUpVersion9();
        bShowReview = ((eTasbih) getActivity()).getShowReview();
        
        updatePanel = mainView.findViewById(R.id.update_panel);
        updateText = mainView.findViewById(R.id.txt_update);
        imageIcon.setImageDrawable(
                ((eTasbih) getActivity()).getTintedDrawable(R.drawable.ic_info_outline_white_24dp, R.attr.colorIcon));

        // Three states: no update yet shows the reset prompt, a pending review shows the review
        // text with the donate label, and otherwise the panel is hidden. showUpdate and showNews
        // can show it again later.
        if (!bIsUpVersion9) {
            /* we should update database */
            ((eTasbih) getActivity()).checkDrawerOpened();
            updatePanel.setVisibility(View.VISIBLE);
            updateText.setText(R.string.please_reset_db);
            ((eTasbih) getActivity()).checkDrawerOpened();
        } else if (bShowReview) {
            ((eTasbih) getActivity()).checkDrawerOpened();
            updateText.setText(getResources().getString(
                    R.string.info_make_review));
            mButtonUpdate.setText(
                    getResources().getString(R.string.donate_text));
            updatePanel.setVisibility(View.VISIBLE);
        } else {
            updatePanel.setVisibility(View.GONE);
        }

        showPhrases(((eTasbih) getActivity()).getIsPhrase());
        
        // In the reset state the button wipes all tables, inserts the base settings, phrases and
        // types again, refreshes both lists and stores the flag so the prompt does not return.
        // With no helper the panel stays. In the other state it marks the review done if one was
        // asked, then opens mURL.
        mButtonUpdate.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (!bIsUpVersion9) {
                        eTasbihDbAdapter helper = getHelper();
                        if (helper != null) {
                            
                            helper.resetAllTables();
                            
                            /* update base data */
                            helper.insertSomeeTasbihSettings();
                            helper.insertSomeeTasbihPhrases();
                            helper.insertSomeeTasbihPhraseTypes();
                            refreshListView();
                            refreshGroupListView();
                            
                            bIsUpVersion9 = true;
                            ((eTasbih) getActivity()).setIsUpVersion9(bIsUpVersion9);

                            Toast.makeText(getActivity(),
                                    R.string.db_updates_successfully,
                                    Toast.LENGTH_SHORT).show();
                                    
                            updatePanel.setVisibility(View.GONE);
                        }
                    } else {
                        if (bShowReview) {
                            eTasbihDbAdapter helper = getHelper();
                            if (helper != null) {
                                helper.setReviewMaked();
                                
                            }
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(mURL));

                        // startActivity throws when no app handles the link; the error is
                        // swallowed and the panel is hidden anyway.
                        try {
                            startActivity(i);
                        } catch (Exception e) {
                            /* we dont have URL parser; do nothing */
                        }

                        updatePanel.setVisibility(View.GONE);
                    }
                }
        });
        
        // "Not now" stores both flags as if they were handled, so neither the reset prompt nor the
        // review prompt comes back, then opens the drawer.
        mNowNot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    bIsUpVersion9 = true;
                    bShowReview = false;
                    ((eTasbih) getActivity()).setIsUpVersion9(bIsUpVersion9);
                    ((eTasbih) getActivity()).setShowReview(bShowReview);
                    updatePanel.setVisibility(View.GONE);
                    ((eTasbih) getActivity()).openDrawer();
                }
        });

        return mainView;
    }

    /**
     * Swaps visibility between the two lists; it does nothing before onCreateView has found them.
     */
    public void showPhrases(boolean bIsPhrase) {
        if (listView != null && listViewGroup != null) {
            if (bIsPhrase) {
                listView.setVisibility(View.VISIBLE);
                listViewGroup.setVisibility(View.GONE);
            } else {
                listViewGroup.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Selects the action bar tab at the given index, through the support action bar of the hosting
     * activity.
     */
    private void setActiveTab(int positon) {
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ab.selectTab(ab.getTabAt(positon));
    }
    /**
     * Needs onCreateView to have run, since only the activity is checked. The version is put into
     * the info_update format string, the button reads update_now, and mURL goes back to the app
     * URL.
     */
    public void showUpdate(String strVersion) {
        if (getActivity() != null) {
            ((eTasbih) getActivity()).checkDrawerOpened();
            updateText.setText(String.format(getActivity().getResources().getString(
                    R.string.info_update), strVersion));
            updatePanel.setVisibility(View.VISIBLE);
            mButtonUpdate.setText(
                    getActivity().getResources().getString(R.string.update_now));
            mURL = eTasbih.getAppURL();
        }
    }
    /**
     * strBtnDesc must be non-null. An empty label falls back to update_now, and the news link
     * replaces mURL. The news id is saved only when a database helper is available.
     */
    public void showNews(int lastNewsId, String strNewsDesc, 
            String strNewsUrl , String strBtnDesc) {
        if (getActivity() != null) {
            ((eTasbih) getActivity()).checkDrawerOpened();
            updateText.setText(strNewsDesc);
            updatePanel.setVisibility(View.VISIBLE);
            
            // Empty button text uses the default label, so the panel never shows a blank button.
            if (strBtnDesc.length() == 0) {
                mButtonUpdate.setText(getActivity().getResources().getString(R.string.update_now));
            } else {
                mButtonUpdate.setText(strBtnDesc);
            }
            mURL = strNewsUrl;
            eTasbihDbAdapter helper = getHelper();
            if (helper != null) {
                mLastNewsId = lastNewsId;
                helper.setLastNews(mLastNewsId);
            }
        }
    }

    /**
     * Rebuilds the phrase list only once its view exists; otherwise the call is a no-op.
     */
    public void refreshListView() {
        if (listView != null) {
            displayListView(mainView.getContext());
        }
    }
    
    /**
     * Same guard for the group list, which is rebuilt from a new cursor each time.
     */
    public void refreshGroupListView() {
        if (listViewGroup != null) {
            displayGroupListView(mainView.getContext());
        }
    }
    
    /**
     * Fetches the phrases in the language chosen by getEnglishPhrase() and reports the total
     * phrase count to the activity under index 0 (groups use 1). It then picks the row layout and
     * replaces the adapter and listeners. A missing helper or a null cursor leaves the old list as
     * it is.
     */
    private void displayListView(Context pContext) {
        
        eTasbihDbAdapter helper = getHelper();
        if (helper == null) {
            return;
        }
        //get items from DB
       Cursor cursor = helper.fetchAlleTasbihPhrase(getEnglishPhrase()); 
        if (cursor == null) {
            return;
        }
        if (((eTasbih) getActivity()) != null) {
            ((eTasbih) getActivity()).updateNotifyData(0, helper.getTotalPhrasesCount());
        }
        
        // The desired columns to be bound
        
        String[] columns = new String[] {
        		"name"
        };
        
        // the XML defined views which the data will be bound to
        int[] to = new int[] { 
        		R.id.name
        };
 
        // create the adapter using the cursor pointing to the desired data 
        //as well as the layout information
        int rowLayout;
        // The first digit of the layout suffix follows the theme and the second is 0 for dark and
        // 1 for light. For example, GREEN_THEME in dark mode uses layout10, and an unknown theme
        // falls to the 4x pair.
        if (bTheme.equalsIgnoreCase("BLUE_THEME")) {
            if (bDarkMode) {
                rowLayout = R.layout.etasbih_phrase_layout00;
            } else {
                rowLayout = R.layout.etasbih_phrase_layout01;
            }
        } else if (bTheme.equalsIgnoreCase("GREEN_THEME")) {
            if (bDarkMode) {
                rowLayout = R.layout.etasbih_phrase_layout10;
            } else {
                rowLayout = R.layout.etasbih_phrase_layout11;
            }
        } else if (bTheme.equalsIgnoreCase("WOOD_THEME")) {
            if (bDarkMode) {
                rowLayout = R.layout.etasbih_phrase_layout20;
            } else {
                rowLayout = R.layout.etasbih_phrase_layout21;
            }
        } else if (bTheme.equalsIgnoreCase("PINK_THEME")) {
            if (bDarkMode) {
                rowLayout = R.layout.etasbih_phrase_layout30;
            } else {
                rowLayout = R.layout.etasbih_phrase_layout31;
            }
        } else {
            if (bDarkMode) {
                rowLayout = R.layout.etasbih_phrase_layout40;
            } else {
                rowLayout = R.layout.etasbih_phrase_layout41;
            }
        }
        // The adapter being replaced closes its cursor.
        if (dataAdapter != null) {
            dataAdapter.changeCursor(null);
        }
        // Only the "name" column is bound, to R.id.name, so the cursor must contain that column
        // and "_id".
        dataAdapter = new SimpleCursorAdapter(
                pContext, rowLayout,
                cursor,
                columns,
                to);
        // The binder receives the Naskh font loaded in onCreateView.
        dataAdapter.setViewBinder(new eTasbihViewBinder(mFace));
        
        // Assign adapter to ListView
        listView.setAdapter(dataAdapter);
        // Registering the fragment makes a long press call onCreateContextMenu below.
        listView.setOnCreateContextMenuListener(this);
        // A tap opens the phrase at once with offset 0, step 1, target 0 and false in seventh
        // place, which are the defaults the number dialogs change.
        listView.setOnItemClickListener(new OnItemClickListener() {
            
            public void onItemClick(AdapterView<?> parent, View view, 
                    int position, long id) {
                // Get the cursor, positioned to the corresponding row in the result set
                Cursor cursor = (Cursor) listView.getItemAtPosition(position);
 
                // Read the phrase id, average and text from this row
               int phraseId = cursor.getInt(cursor.getColumnIndexOrThrow(
                	"_id"));
               int avgValue = cursor.getInt(cursor.getColumnIndexOrThrow(
                   "recorded_avg"));
               String phraseText = cursor.getString(cursor.getColumnIndexOrThrow(
                       "name"));
               ((eTasbih) getActivity()).clearLasts();
               ((eTasbih) getActivity()).startTasbih(phraseId, 0,
             		   phraseText, 0, 0, avgValue, false, 1, 0); 
            }
        });
    }
    /**
     * Works like displayListView but for groups: count under index 1, "name" and "tasbih_count"
     * bound, and separate group and child layouts.
     */
    private void displayGroupListView(Context pContext) {
        if (pContext == null) {
            return;
        }

        eTasbihDbAdapter helper = getHelper();
        if (helper == null) {
            return;
        }
        
        // The language flag is read once and passed both to the query and to the adapter, so the
        // groups and their child rows use the same language.
        boolean bIsEnglishPhrase = getEnglishPhrase();

        Cursor cursor = helper.fetchAlleTasbihGroup(bIsEnglishPhrase);

        if (cursor == null) {
            return;
        }
        if (((eTasbih) getActivity()) != null) {
            ((eTasbih) getActivity()).updateNotifyData(1, helper.getTotalGroupPhrasesCount());
        }

        // The desired columns to be bound
        String[] columns = new String[] {
            "name",
            "tasbih_count"
        };
  
        // the XML defined views which the data will be bound to
        int[] to = new int[] { 
            R.id.name,
            R.id.count
        };

        // The suffixes follow the same theme-and-dark scheme as the phrase layouts, one pair each
        // for group rows and child rows.
        int ChildLayout, GroupLayout;
        if (bTheme.equalsIgnoreCase("BLUE_THEME")) {
            if (bDarkMode) {
                ChildLayout = R.layout.etasbih_phrase_group_child_layout00;
                GroupLayout = R.layout.etasbih_phrase_group_layout00;
            } else {
                ChildLayout = R.layout.etasbih_phrase_group_child_layout01;
                GroupLayout = R.layout.etasbih_phrase_group_layout01;
            }
        } else if (bTheme.equalsIgnoreCase("GREEN_THEME")) {
            if (bDarkMode) {
                ChildLayout = R.layout.etasbih_phrase_group_child_layout10;
                GroupLayout = R.layout.etasbih_phrase_group_layout10;
            } else {
                ChildLayout = R.layout.etasbih_phrase_group_child_layout11;
                GroupLayout = R.layout.etasbih_phrase_group_layout11;
            }
        } else if (bTheme.equalsIgnoreCase("WOOD_THEME")) {
            if (bDarkMode) {
                ChildLayout = R.layout.etasbih_phrase_group_child_layout20;
                GroupLayout = R.layout.etasbih_phrase_group_layout20;
            } else { 
                ChildLayout = R.layout.etasbih_phrase_group_child_layout21;
                GroupLayout = R.layout.etasbih_phrase_group_layout21;
            }
        } else if (bTheme.equalsIgnoreCase("PINK_THEME")) {
            if (bDarkMode) {
                ChildLayout = R.layout.etasbih_phrase_group_child_layout30;
                GroupLayout = R.layout.etasbih_phrase_group_layout30;
            } else { 
                ChildLayout = R.layout.etasbih_phrase_group_child_layout31;
                GroupLayout = R.layout.etasbih_phrase_group_layout31;
            }
        } else {
            if (bDarkMode) {
                ChildLayout = R.layout.etasbih_phrase_group_child_layout40;
                GroupLayout = R.layout.etasbih_phrase_group_layout40;
            } else {
                ChildLayout = R.layout.etasbih_phrase_group_child_layout41;
                GroupLayout = R.layout.etasbih_phrase_group_layout41;
            }
        }
        // If building the adapter throws, the new cursor is closed and the previous adapter stays
        // on screen.
        try {
        dataGroupAdapter = 
            new eTasbihExpandable(
                    cursor,
                    pContext,
                    GroupLayout,
                    ChildLayout,
                    // the same columns and views are bound for groups and children
                    columns,
                    to,
                    columns,
                    to,
                    helper,
                    bIsEnglishPhrase);
        } catch(Exception e) {
            cursor.close();
            return;
        }
        ((SimpleCursorTreeAdapter) dataGroupAdapter).setViewBinder(new eTasbihTreeViewBinder(mFace));

        // The adapter being replaced closes its cursor.
        if (listViewGroup.getExpandableListAdapter() != null) {
            ((SimpleCursorTreeAdapter) listViewGroup.getExpandableListAdapter()).changeCursor(null);
        }
        listViewGroup.setAdapter(dataGroupAdapter);
        listViewGroup.setOnCreateContextMenuListener(this);
        // Only one group stays open: with four groups, expanding group 2 collapses 0, 1 and 3.
        listViewGroup.setOnGroupExpandListener(new OnGroupExpandListener() {
         
         public void onGroupExpand(int nposition) {
                 
                 int totalGroupCount = dataGroupAdapter.getGroupCount();
                 for(int iGroupPosition=0;iGroupPosition < totalGroupCount;iGroupPosition++){
                   if(iGroupPosition != nposition){
                       listViewGroup.collapseGroup(iGroupPosition);
                   }
                 }
         }     
        });
        // A child tap starts the group from the row that getItemAtPosition returns for
        // groupPosition. Returning false lets the list go on with its default handling.
        listViewGroup.setOnChildClickListener(new OnChildClickListener() {
                
                public boolean onChildClick(ExpandableListView parent, View v,
                        int groupPosition, int childPosition, long id) {
                    // Get the cursor, positioned to the corresponding row in the result set
                    Cursor cursor = (Cursor) listViewGroup.getItemAtPosition(groupPosition);
     
                    // Read the group id, count and text from this row
                   int phraseId = cursor.getInt(cursor.getColumnIndexOrThrow(
                       "_id"));
                   int tasbihCount = cursor.getInt(cursor.getColumnIndexOrThrow(
                           "tasbih_count"));
                   String phraseText = cursor.getString(cursor.getColumnIndexOrThrow(
                           "name"));
                   ((eTasbih) getActivity()).startTasbihGroup(phraseId, 0,
                           phraseText, 0, 0);
                   return false;
                }
        });
    }
    
    /**
     * The menu info type must match the mode; on a mismatch no menu is built. In group mode every
     * group is collapsed first, then the row is looked up and its name becomes the menu header.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View _v, ContextMenuInfo _menuinfo) {
        boolean bIsPhrase = ((eTasbih) getActivity()).getIsPhrase();
        AdapterContextMenuInfo info = null;
        ExpandableListContextMenuInfo infoGroup = null;
        try {
            if (bIsPhrase) {
                info = (AdapterContextMenuInfo) _menuinfo;
            } else {
                infoGroup = (ExpandableListContextMenuInfo) _menuinfo;
            }
        }
        catch(ClassCastException e) {
            return;
        }
        
        Cursor cursor = null;

        if (bIsPhrase) {
            cursor = (Cursor) listView.getItemAtPosition(info.position);
        } else {
            // With every group collapsed, each flat position holds one group, so the group index
            // taken from the packed position can be passed to getItemAtPosition.
            int totalGroupCount = dataGroupAdapter.getGroupCount();
            for(int iGroupPosition = 0; iGroupPosition < totalGroupCount; iGroupPosition++){
              listViewGroup.collapseGroup(iGroupPosition);
            }
            cursor = (Cursor) listViewGroup.getItemAtPosition(
                    ExpandableListView.getPackedPositionGroup(infoGroup.packedPosition));
        }
        
        // With no row at the position, no menu is inflated and nothing is shown.
        if (cursor == null) {
            return;
        }
        
        MenuInflater inflater = getActivity().getMenuInflater();
        if (bIsPhrase) {
            inflater.inflate(R.menu.phrase_context_menu, menu);
        } else {
            inflater.inflate(R.menu.group_context_menu, menu);
        }

        String phraseText = cursor.getString(cursor.getColumnIndexOrThrow(
                "name"));
        menu.setHeaderTitle(phraseText);
    }
    
    /**
     * Detaches the shared field and clears it, sets mphraseId to 0 so the OK handler creates an
     * item, and sets the message for the current mode. Nothing is shown when the fragment is
     * detached or onCreateView has not run.
     */
    public void addNewTasbih() {
        if (input != null && input.getParent() != null) {
            ((ViewGroup) input.getParent()).removeView(input);
            input.setText("");
        }
        mphraseId = 0;
        if (((eTasbih) getActivity()) != null && alert != null) {
            alert.setMessage(((eTasbih) getActivity()).getIsPhrase() ? R.string.new_phrase :
                R.string.new_group);
            alert.show();
        }
    }
    
    /**
     * Reads the row under the menu again and runs the chosen action. The number dialogs first
     * receive id, title and average in the shared fields their OK handlers read.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean bIsPhrase = ((eTasbih) getActivity()).getIsPhrase();

        ExpandableListContextMenuInfo infoGroup = null;
        AdapterContextMenuInfo info = null;

        if (bIsPhrase) {
            info = (AdapterContextMenuInfo) item.getMenuInfo();
        } else {
            infoGroup = (ExpandableListContextMenuInfo) item.getMenuInfo();
        }

        Cursor cursor = null;

        if (bIsPhrase) {
            cursor = (Cursor) listView.getItemAtPosition(info.position);
        } else {
            cursor = (Cursor) listViewGroup.getItemAtPosition(
                ExpandableListView.getPackedPositionGroup(infoGroup.packedPosition));
        }

        // A "user_defined" value of 0 blocks edit and delete with a toast; open, target, step and
        // start-from work for every phrase.
        if (bIsPhrase) {
            int phraseId = cursor.getInt(cursor.getColumnIndexOrThrow(
                    "_id"));
            int avgValue = cursor.getInt(cursor.getColumnIndexOrThrow(
                "recorded_avg"));
            int adjustable = cursor.getInt(cursor.getColumnIndexOrThrow(
                "user_defined"));
            String phraseText = cursor.getString(cursor.getColumnIndexOrThrow(
                    "name"));

            switch (item.getItemId()) {
                case R.id.context_open:
                   ((eTasbih) getActivity()).clearLasts(); 
                   ((eTasbih) getActivity()).startTasbih(phraseId, 0, phraseText, 0, 0, avgValue, 
                           false, 1, 0);
                   break;
                    
                case R.id.context_edit:
                   mphraseId = phraseId;
                   if (adjustable == 0) /* default tasbihs cannot be edited or deleted */ {
                        Toast.makeText(getActivity(),
                                R.string.only_your_phrases_edit, Toast.LENGTH_SHORT).show();
                   } else {
                       /* firstly we must remove EditText from old ineffective parent, if any */
                       input.setText(phraseText);
                       if (input.getParent() != null) {
                           ((ViewGroup) input.getParent()).removeView(input);
                       }
                       alert.setMessage(R.string.edit_phrase);
                       alert.show();
                   }
                   break;
                case R.id.context_delete:
                   mphraseId = phraseId;
                   if (adjustable == 0) /* default tasbihs cannot be edited or deleted */ {
                       Toast.makeText(getActivity(),
                               R.string.only_your_phrases_delete, Toast.LENGTH_SHORT).show();
                   } else {
                       delAlert.show();
                   }
                   break;
                // Target: the field goes back to 100 and is attached to the builder again after
                // leaving its previous dialog.
                case R.id.context_target:
                   mphraseId = phraseId;
                   mTasbihTitle = phraseText;
                   mAVG = avgValue;
                   ntinput.setText("100");
                   if (ntinput.getParent() != null) {
                       ((ViewGroup) ntinput.getParent()).removeView(ntinput);
                   }
                   targetLimit.setView(ntinput);
                   targetLimit.show();
                   break;
                case R.id.context_step_by:
                   mphraseId = phraseId;
                   mTasbihTitle = phraseText;
                   mAVG = avgValue;
                   nsinput.setText("1");
                   if (nsinput.getParent() != null) {
                       ((ViewGroup) nsinput.getParent()).removeView(nsinput);
                   }
                   stepBy.setView(nsinput);
                   stepBy.show();
                   break;
                // Start-from detaches the field but does not call setView again, because the
                // builder still holds the view set in onCreateView.
                case R.id.context_start_from:
                   mphraseId = phraseId;
                   mTasbihTitle = phraseText;
                   mAVG = avgValue;
                   ninput.setText("0");
                   if (ninput.getParent() != null) {
                       ((ViewGroup) ninput.getParent()).removeView(ninput);
                   }
                   startFrom.show();
                   break;
            }
        } else {
            // The group id is read as a long, while phrase ids above are read as int.
            long phraseId = cursor.getLong(cursor.getColumnIndexOrThrow(
                "_id"));
            int tasbihCount = cursor.getInt(cursor.getColumnIndexOrThrow(
                "tasbih_count"));
            int adjustable = cursor.getInt(cursor.getColumnIndexOrThrow(
                "user_defined"));
            String phraseText = cursor.getString(cursor.getColumnIndexOrThrow(
                    "name"));
    
            switch (item.getItemId()) {
                case R.id.context_open:
                   ((eTasbih) getActivity()).clearLasts();
                   ((eTasbih) getActivity()).startTasbihGroup(phraseId, 0, phraseText, 0, 0);
                   break;
                   
                case R.id.context_edit_name:
                   mphraseId = phraseId;
                   if (adjustable == 0) /* default tasbihs cannot be edited or deleted */ {
                       Toast.makeText(getActivity(),
                               R.string.only_your_phrases_group_edit, Toast.LENGTH_SHORT).show();
                   } else {
                       /* firstly we must remove EditText from old ineffective parent, if any */
                       input.setText(phraseText);
                       if (input.getParent() != null) {
                           ((ViewGroup) input.getParent()).removeView(input);
                       }
                       alert.setMessage(R.string.edit_group);
                       alert.show();
                   }
                   break;
                // Editing content opens the group editor directly, so mphraseId is left unchanged.
                case R.id.context_edit_content:
                   if (adjustable == 0) /* default tasbihs cannot be edited or deleted */ {
                       Toast.makeText(getActivity(),
                               R.string.only_your_phrases_group_edit, Toast.LENGTH_SHORT).show();
                   } else {
                       ((eTasbih) getActivity()).openGroupForChange(phraseId);
                   }
                   break;
                case R.id.context_delete:
                   mphraseId = phraseId;
                   if (adjustable == 0) /* default tasbihs cannot be edited or deleted */ {
                       Toast.makeText(getActivity(),
                               R.string.only_your_phrases_group_delete, Toast.LENGTH_SHORT).show();
                   } else {
                       delAlert.show();
                   }
                   break;
            }

        }
        // true is returned for every item, including ids not in the switch, so the selection is
        // treated as handled here.
        return true;
    }
    
}
