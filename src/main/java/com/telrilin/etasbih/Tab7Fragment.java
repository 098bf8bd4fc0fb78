/*
 * Backs up the signed-in user's tasbih tables to a server and restores them from it. The Backup
 * button joins the text that getTableData returns for each table in BACKUP_TABLES, encodes it as
 * Base64 and has sendBackup post it with its SHA-1 hex. The Restore button has receiveBackup fetch
 * the data, hash and creation date into mData and mHash, then open a confirmation panel. Only the
 * Yes button checks the hash, decodes the text and rewrites the tables. Both requests go on the
 * shared Volley queue, and the non-cancelable progress dialog is shown before each one and hidden
 * in its callbacks.
 */
package com.telrilin.etasbih;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab Fragment Backup and Restore Data
 *
 */

public class  Tab7Fragment  extends eTasbihFragment {


    /**
     * Uppercase hex digits indexed by a 4-bit value; bytesToHex takes two of them for each byte.
     */
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Tables that are backed up, in the order their text is joined. They are also the only tables
     * a restore will truncate or fill, and isBackupTable checks names against this list.
     */
    private static final String[] BACKUP_TABLES = { "tasbih_table_phrases",
            "tasbih_table_group",
            "tasbih_table_group_phrases",
            "tasbih_table_history",
            "tasbih_table_group_history",
            "tasbih_table_history_daily"};
    private static final String TAG = RegisterActivity.class.getSimpleName();
    private Button btnLogout;
    private Button btnBackup;
    private Button btnRestore;
    private Button btnYes;
    private Button btnNo;
    private TextView txtName;
    private TextView txtEmail;
    private TextView questionView;
    private AlertDialog.Builder delAlert;
    /**
     * One dialog is shared by the backup request, the restore request and the local restore work.
     */
    private ProgressDialog pDialog;
    private SessionManager session;
    private eTasbihDbAdapter mHelper;
    private SimpleCursorAdapter dataAdapter;
    private String bTheme = null;
    private Menu menu;
    private View mainView;
    private View confirmView;
    private long mGroupId = 0;
    private ListView listView = null;
    private TextView textView = null;
    private TextView textViewCount = null;
    private boolean bEnglishPhrases = false;
    private boolean mChanged = false;
    private long mPhraseGroupId = 0;
    private boolean mIsLowVersion = false;
    private Typeface mFace = null;

    public Tab7Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // The cast requires the host activity to be eTasbih.
        bTheme =((eTasbih) getActivity()).getCurrentTheme();

        if (bTheme.equalsIgnoreCase("BLUE_THEME")) {
        } else if (bTheme.equalsIgnoreCase("GREEN_THEME")) {
        } else if (bTheme.equalsIgnoreCase("WOOD_THEME")) {
        } else if (bTheme.equalsIgnoreCase("PINK_THEME")) {
        }

        // getHelper returns the adapter set on the base class, so setHelper must have run before
        // the view is created; every handler below uses this field.
        mHelper = getHelper();

        mainView = inflater.inflate(R.layout.activity_main, container, false);

        // The Yes and No buttons sit inside this panel. receiveBackup makes it visible when a
        // response carries a hash, and both buttons hide it again.
        confirmView = mainView.findViewById(R.id.restore_confirm_panel);

        questionView = (TextView) mainView.findViewById(R.id.txt_question);

        txtName = (TextView) mainView.findViewById(R.id.name);
        txtEmail = (TextView) mainView.findViewById(R.id.email);
        btnLogout = (Button) mainView.findViewById(R.id.btnLogout);

        btnBackup = (Button) mainView.findViewById(R.id.btnBackup);
        btnRestore = (Button) mainView.findViewById(R.id.btnRestore);

        btnYes = (Button) confirmView.findViewById(R.id.btn_restore_yes);
        btnNo = (Button) confirmView.findViewById(R.id.btn_restore_no);


        // Progress dialog
        pDialog = new ProgressDialog(inflater.getContext());
        // Not cancelable, so only hideDialog closes it, and each request callback has to call it.
        pDialog.setCancelable(false);

        // Session manager
        session = new SessionManager(getActivity().getBaseContext());

        // Check if user is already logged in or not
        if (!session.isLoggedIn()) {
            // logoutUser clears the login flag and the stored users, then switches to the login
            // screen; this method still goes on to build and return the view.
            logoutUser();
        }

        // Fetching user details from the database
        HashMap<String, String> user = mHelper.getUserDetails();

        // Displaying the user details on the screen
        String name = user.get("name");
        String email = user.get("email");

        txtName.setText(name);
        txtEmail.setText(email);

        btnLogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                logoutUser();
            }
        });


        btnBackup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Fetching user details from the database
                HashMap<String, String> user = mHelper.getUserDetails();

                // Hidden while the tables are read. sendBackup only queues the request, so the
                // button comes back before the server answers, while the progress dialog stays up.
                btnBackup.setVisibility(View.GONE);

                String email = user.get("email");

                String[] tableList = BACKUP_TABLES;


                String ddata = "";
                String ret = "";

                // The restore parser expects this joined text to hold, for each table, a header
                // line, then a column line, then row lines.
                for (int i = 0; i < tableList.length; i++) {
                    ret = mHelper.getTableData(tableList[i]);
                    ddata = ddata + ret;
                }

                byte[] data = null;
                try {
                    // Java guarantees UTF-8 support, so data is not left null here.
                    data = ddata.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Flag 0 is Base64.DEFAULT, which wraps the output with line breaks. The hash sent
                // with it is taken over this exact string, breaks included.
                String base64 = Base64.encodeToString(data, 0);

                // Asynchronous: the POST is queued and the call returns at once.
                sendBackup(email, base64);

                btnBackup.setVisibility(View.VISIBLE);
            }
        });

        btnRestore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Fetching user details from the database
                HashMap<String, String> user = mHelper.getUserDetails();

                String email = user.get("email");

                // Only fetches the backup; no table is touched until the user confirms with Yes.
                receiveBackup(email);
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The panel and the Restore button are hidden while this runs; Restore is shown
                // again at the end whichever branch is taken.
                confirmView.setVisibility(View.GONE);
                btnRestore.setVisibility(View.GONE);

                // mData stays null until a restore response succeeds. Without it, or when the hash
                // differs, nothing is written and only the Restore button returns.
                if (mData != null) {
                    String fileHash = sha1Hash (mData);

                    // sha1Hash gives uppercase hex, so the case-insensitive compare also accepts a
                    // lowercase hash from the server.
                    if (fileHash.compareToIgnoreCase(mHash) == 0) {
                        pDialog.setMessage("Restoring Data ...");
                        showDialog();

                        byte[] data = null;
                        try {
                            data = mData.getBytes("UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        byte[] newdata = Base64.decode(data, 0);

                        String text = null;

                        try {
                            text = new String(newdata, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        // The text is read line by line. A header whose split on '----' gives
                        // exactly three parts, with '<<<<' first, names the table. The next line
                        // gives '#'-separated column names, and further lines are '#'-separated
                        // rows for that table.
                        String[] lines = text.split("\n");
                        String ss;
                        String[] records = null;
                        String[] columns = null;

                        boolean step_one = false;

                        String tableName = null;

                        for (int i = 0; i < lines.length; i++) {

                            ss = lines[i];
                            records = ss.split("----");
                            // String.split drops trailing empty strings, so a line ending in
                            // '----' yields only two parts and is treated as a row, not a header.
                            if ((records.length == 3) && (records[0].compareToIgnoreCase("<<<<") == 0)) {

                                tableName = records[1];

                                // A name outside BACKUP_TABLES is dropped. Nothing is truncated,
                                // the following column line is still consumed, and its rows fail
                                // the isBackupTable check below and are skipped.
                                if (!isBackupTable(tableName)) {
                                    tableName = null;
                                }

                                if ((tableName != null) && (!tableName.isEmpty())) {
                                    // Each listed table is emptied when its header is reached, so
                                    // its rows replace the old ones instead of adding to them; a
                                    // table with no header in the backup keeps its current rows.
                                    mHelper.truncateTable(tableName);
                                }
                                step_one = true;
                            } else {
                                records = ss.split("#");

                                if (step_one){
                                    // First line after a table header holds the column names
                                    step_one = false;
                                    columns = records;
                                } else if (isBackupTable(tableName)) {

                                    // isBackupTable(null) is false, so rows before the first
                                    // header, or under a rejected name, are skipped. columns
                                    // always holds the latest column line.
                                    mHelper.addTableData(tableName, columns, records);
                                }
                            }
                        }

                        // All the work above ran synchronously in this click, so the dialog can be
                        // hidden here.
                        hideDialog();

                        // getActivity is null once the fragment is detached; the host's
                        // clearTasbih and clearTasbihGroup are called only while it is attached.
                        FragmentActivity myContext = getActivity();
                        if (myContext != null) {
                            eTasbih parentActivity = (eTasbih) myContext;
                            parentActivity.clearTasbih();
                            parentActivity.clearTasbihGroup();
                        }

                        Toast.makeText(getActivity().getBaseContext(), R.string.restored_successfully,
                                Toast.LENGTH_LONG).show();
                    }
                }
                btnRestore.setVisibility(View.VISIBLE);
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only hides the panel. mData and mHash keep the fetched backup, and pressing
                // Restore fetches it again.
                confirmView.setVisibility(View.GONE);
            }
        });

        return mainView;
    }

    /**
     * Exact, case-sensitive match against BACKUP_TABLES. null never matches, because equals on a
     * non-null String returns false for null.
     */
    private static boolean isBackupTable(String name) {
        for (String table : BACKUP_TABLES) {
            if (table.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the SHA-1 of the UTF-8 bytes as 40 uppercase hex characters (20 digest bytes, two
     * digits each), or null if either exception is caught.
     */
    String sha1Hash( String toHash ) {

        String hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance( "SHA-1" );
            byte[] bytes = toHash.getBytes("UTF-8");
            digest.update(bytes, 0, bytes.length);
            bytes = digest.digest();

            hash = bytesToHex(bytes);

        } catch( NoSuchAlgorithmException e ) {
            e.printStackTrace();
        } catch( UnsupportedEncodingException e  ){
            e.printStackTrace();
        }
        return hash;
    }

    /**
     * Each byte becomes two characters, high nibble first. Masking with 0xFF undoes sign
     * extension: the byte 0xAF is -81 as a Java byte and 175 after the mask, which gives
     * hexArray[10] = 'A' and hexArray[15] = 'F'.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Logging out the user. Sets the login flag to false, clears the stored
     * user data and shows the login screen.
     * */
    private void logoutUser() {
        eTasbihDbAdapter mHelper = getHelper();

        session.setLogin(false);
        mHelper.deleteUsers();

        // Showing the login screen
        eTasbih parentActivity = (eTasbih) getActivity();
        parentActivity.selectItem(eTasbih.CMD_BACKUP_LOGIN);
    }

    /**
     * Posts the Base64 text and its SHA-1 for the given email. On success it shows the server's
     * created_at date in a toast; when the server reports an error it shows error_msg.
     */
    private void sendBackup(final String email, final String data) {
        // Tag for the request queue
        String tag_string_req = "req_send_backup";

        pDialog.setMessage("Creating Backup ...");
        showDialog();

        // Backup and restore both post to eTasbih.URL_REGISTER; the 'tag' parameter tells them
        // apart.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                eTasbih.URL_REGISTER, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "BackUp Store Response: " + response.toString());
                // Hidden before parsing, so a malformed response still closes the dialog.
                hideDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean and getString throw JSONException for a missing key, and the
                    // catch below only logs it.
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        String created_at = jObj.getString("created_at");

                        // Show Created date
                        Toast.makeText(getActivity().getBaseContext(),
                                String.format(getString(R.string.backup_created_successfully), created_at), Toast.LENGTH_LONG).show();

                    } else {
                        String errorMsg = jObj
                                .getString("error_msg");
                        Toast.makeText(getActivity().getBaseContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // getActivity() is null once the fragment is detached. The catch swallows that,
                // and hideDialog is then not reached. A timeout or an error status has no message.
                try {
                    Log.e(TAG, "Login Error: " + error.getMessage());
                    Toast.makeText(getActivity().getBaseContext(),
                            String.valueOf(error.getMessage()), Toast.LENGTH_LONG).show();
                    hideDialog();
                }
                catch (NullPointerException ex ) {
                }
            }
        }) {

            // Volley calls this when it builds the form-encoded POST body. The hash covers exactly
            // the data string sent, and the Yes handler compares it with the hash a restore
            // returns.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the server
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "backup");
                params.put("email", email);
                params.put("data", data);
                params.put("hash", sha1Hash(data));

                params.put("version", "" + eTasbih.APP_CURRENT_VERSION);

                return params;
            }

        };

        // Adding request to request queue
        eTasbih.getInstance().addToRequestQueue(strReq, tag_string_req);

    }

    /**
     * The fetched backup text and its hash, kept between the restore response and the Yes click;
     * each later successful response overwrites them.
     */
    private String mData = null;
    private String mHash = null;

    /**
     * Asks the server for this email's backup. On success it stores the data and hash and, when
     * the hash is non-empty, opens the confirmation panel with the backup date.
     */
    private void receiveBackup(final String email) {
        // Tag for the request queue
        String tag_string_req = "req_receive_backup";

        pDialog.setMessage("Receiving Backup Data ...");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                eTasbih.URL_REGISTER, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Restore Response: " + response.toString());
                hideDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        String created_at = jObj.getString("created_at");
                        mData = jObj.getString("data");
                        mHash = jObj.getString("hash");

                        // An empty hash keeps the panel closed, so Yes can't be reached for this
                        // response, though mData has already been replaced.
                        if ((mHash != null) && (!mHash.isEmpty())) {

                            confirmView.setVisibility(View.VISIBLE);

                            questionView.setText(String.format(getString(R.string.restore_confirmation), created_at));
                        }
                    } else {
                        String errorMsg = jObj
                                .getString("error_msg");
                        Toast.makeText(getActivity().getBaseContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // As for a backup: once the fragment is detached, the catch swallows the
                // NullPointerException and hideDialog is not reached.
                try {
                    Log.e(TAG, "Login Error: " + error.getMessage());
                    Toast.makeText(getActivity().getBaseContext(),
                            String.valueOf(error.getMessage()), Toast.LENGTH_LONG).show();
                    hideDialog();
                }
                catch (NullPointerException ex ) {
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the server
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "restore");
                params.put("email", email);

                params.put("version", "" + eTasbih.APP_CURRENT_VERSION);

                return params;
            }

        };

        // Adding request to request queue
        eTasbih.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Both this method and hideDialog check isShowing, so a second show, or a second dismiss, in a
     * row does nothing.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
