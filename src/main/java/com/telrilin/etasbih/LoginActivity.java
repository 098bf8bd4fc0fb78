package com.telrilin.etasbih;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
 * Tab Fragment Login for Backup and Restore (a fragment despite its name)
 *
 */

public class LoginActivity extends eTasbihFragment {

    private static final String TAG = LoginActivity.class.getSimpleName();
    private Button btnLogin;
    private Button btnLinkToRegister;
    private EditText inputEmail;
    private EditText inputPassword;
    private ProgressDialog pDialog;
    private SessionManager session;

    public LoginActivity() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View mainView = inflater.inflate(R.layout.etasbih_login_layout, container, false);

        inputEmail = (EditText) mainView.findViewById(R.id.email);
        inputPassword = (EditText) mainView.findViewById(R.id.password);
        btnLogin = (Button) mainView.findViewById(R.id.btnLogin);
        btnLinkToRegister = (Button) mainView.findViewById(R.id.btnLinkToRegisterScreen);

        // Progress dialog
        pDialog = new ProgressDialog(inflater.getContext());
        pDialog.setCancelable(false);

        // Session manager
        session = new SessionManager(getActivity().getBaseContext());

        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String email = inputEmail.getText().toString().trim();
                String password = inputPassword.getText().toString();

                // Check for empty data in the form
                if (!email.isEmpty() && !password.isEmpty()) {
                    checkLogin(email, password);
                } else {
                    Toast.makeText(getActivity().getBaseContext(),
                            R.string.login_enter_credentials, Toast.LENGTH_LONG).show();
                }
            }
        });

        btnLinkToRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Showing the register screen
                eTasbih parentActivity = (eTasbih) getActivity();
                parentActivity.selectItem(eTasbih.CMD_BACKUP_REGISTER);
            }
        });

        return mainView;
    }

    /**
     * Posts to the same URL as backup and restore. The server tells requests apart by the "tag"
     * parameter.
     */
    private void checkLogin(final String email, final String password) {
        // Tag for the request queue
        String tag_string_req = "req_login";

        pDialog.setMessage("Logging in ...");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                eTasbih.URL_REGISTER, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Login Response: " + response.toString());
                hideDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        String uid = jObj.getString("uid");
                        JSONObject user = jObj.getJSONObject("user");
                        String name = user.getString("name");
                        String email = user.getString("email");
                        String created_at = user.getString("created_at");

                        // getUserDetails reads the first row only, so the old user goes first
                        eTasbihDbAdapter mHelper = getHelper();
                        mHelper.deleteUsers();
                        mHelper.addUser(name, email, uid, created_at);

                        session.setLogin(true);

                        // Showing the backup screen
                        eTasbih parentActivity = (eTasbih) getActivity();
                        parentActivity.selectItem(eTasbih.CMD_BACKUP);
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
                Log.e(TAG, "Login Error: " + error.getMessage());
                Toast.makeText(getActivity().getBaseContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the server
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "login");
                params.put("email", email);
                params.put("password", password);

                params.put("version", "" + eTasbih.APP_CURRENT_VERSION);

                return params;
            }

        };

        // Adding request to request queue
        eTasbih.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
