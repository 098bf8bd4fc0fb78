/*
 * Handles the account form for backup and restore. Whether the inflated layout has a name field
 * decides the mode: null means login, otherwise register. A valid form is posted through Volley,
 * and the JSON reply is handled on the main thread. On success the stored user row is replaced,
 * the persistent login flag is set and the parent activity switches to the backup screen; on
 * failure the server's message is toasted. The link button swaps between the two forms through the
 * parent activity's selectItem.
 */
package com.telrilin.etasbih;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab Fragment Login for Backup and Restore (a fragment despite its name); RegisterActivity
 * shows the same form with a name field
 *
 */

public class LoginActivity extends eTasbihFragment {

    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Stays null when the layout has no R.id.name view, and onClick and sendUser both use that
     * null to choose login over register.
     */
    private EditText inputName;
    private EditText inputEmail;
    private EditText inputPassword;
    private ProgressDialog pDialog;
    private SessionManager session;

    /**
     * The framework re-creates fragments through a public no-argument constructor.
     */
    public LoginActivity() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Login layout, whose link opens the register form; RegisterActivity passes the matching
        // ids in the other direction.
        return createView(inflater, container, R.layout.etasbih_login_layout, R.id.btnLogin,
                R.id.btnLinkToRegisterScreen, eTasbih.CMD_BACKUP_REGISTER);
    }

    /**
     * Builds the form. A layout with a name field registers, one without it logs in; the link
     * button shows the other screen.
     */
    protected View createView(LayoutInflater inflater, ViewGroup container, int layoutId,
                              int buttonId, int linkId, final int linkTo) {

        View mainView = inflater.inflate(layoutId, container, false);

        inputName = (EditText) mainView.findViewById(R.id.name);
        inputEmail = (EditText) mainView.findViewById(R.id.email);
        inputPassword = (EditText) mainView.findViewById(R.id.password);

        // Progress dialog
        pDialog = new ProgressDialog(inflater.getContext());
        // Not cancelable, so only hideDialog, called from the response or error listener, closes
        // it while a request is running.
        pDialog.setCancelable(false);

        // Session manager
        session = new SessionManager(getActivity().getBaseContext());

        mainView.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Name and email are trimmed, but the password is sent exactly as typed, spaces
                // included.
                String name = (inputName == null) ? null : inputName.getText().toString().trim();
                String email = inputEmail.getText().toString().trim();
                String password = inputPassword.getText().toString();

                // Check for empty data in the form
                if (!email.isEmpty() && !password.isEmpty() && (name == null || !name.isEmpty())) {
                    sendUser(name, email, password);
                } else {
                    Toast.makeText(getActivity().getBaseContext(), (name == null) ?
                            R.string.login_enter_credentials : R.string.register_enter_details, Toast.LENGTH_LONG).show();
                }
            }
        });

        mainView.findViewById(linkId).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The cast means this fragment only works inside an eTasbih activity.
                eTasbih parentActivity = (eTasbih) getActivity();
                parentActivity.selectItem(linkTo);
            }
        });

        return mainView;
    }

    /**
     * Posts to the same URL as backup and restore. The server tells requests apart by the "tag"
     * parameter: "register" with a name, else "login".
     */
    private void sendUser(final String name, final String email, final String password) {
        // The same tag is sent as a POST parameter and also names the queued request, as
        // "req_login" or "req_register".
        final String tag = (name == null) ? "login" : "register";

        pDialog.setMessage((name == null) ? "Logging in ..." : "Registering ...");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                eTasbih.URL_REGISTER, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response.toString());
                // The dialog is hidden before parsing, so a malformed reply still closes it.
                hideDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    // A missing "error" key throws JSONException; the catch below only prints it,
                    // and the screen stays as it was.
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        String uid = jObj.getString("uid");
                        JSONObject user = jObj.getJSONObject("user");

                        // getUserDetails reads the first row only, so the old user goes first
                        eTasbihDbAdapter mHelper = getHelper();
                        mHelper.deleteUsers();
                        // The uid is read from the top level of the reply, while name, email and
                        // created_at come from the nested "user" object.
                        mHelper.addUser(user.getString("name"), user.getString("email"), uid, user.getString("created_at"));

                        // Stored in SharedPreferences, so after a restart the backup entry can go
                        // straight to the backup screen.
                        session.setLogin(true);

                        // Showing the backup screen
                        eTasbih parentActivity = (eTasbih) getActivity();
                        parentActivity.selectItem(eTasbih.CMD_BACKUP);
                    } else {
                        // The server's message is shown as it stands, and the form stays open for
                        // another try.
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
                // When getMessage() is null, String.valueOf in the toast shows the text "null".
                Log.e(TAG, "Error: " + error.getMessage());
                // a timeout or an error status has no message
                Toast.makeText(getActivity().getBaseContext(),
                        String.valueOf(error.getMessage()), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the server
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", tag);
                // Only a register request carries a name.
                if (name != null)
                    params.put("name", name);
                params.put("email", email);
                params.put("password", password);

                // Concatenating with "" sends the version number as a string parameter.
                params.put("version", "" + eTasbih.APP_CURRENT_VERSION);

                return params;
            }

        };

        // Adding request to request queue
        eTasbih.getInstance().addToRequestQueue(strReq, "req_" + tag);
    }

    /**
     * Both helpers check isShowing first, so repeated calls are harmless.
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
