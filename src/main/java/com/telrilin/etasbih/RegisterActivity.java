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
 * Tab Fragment Register for Backup and Restore (a fragment despite its name)
 *
 */

public class RegisterActivity extends eTasbihFragment {

    private static final String TAG = RegisterActivity.class.getSimpleName();
    private Button btnRegister;
    private Button btnLinkToLogin;
    private EditText inputName;
    private EditText inputEmail;
    private EditText inputPassword;
    private ProgressDialog pDialog;
    private SessionManager session;

    public RegisterActivity() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View mainView = inflater.inflate(R.layout.etasbih_register_layout, container, false);

        inputName = (EditText) mainView.findViewById(R.id.name);
        inputEmail = (EditText) mainView.findViewById(R.id.email);
        inputPassword = (EditText) mainView.findViewById(R.id.password);
        btnRegister = (Button) mainView.findViewById(R.id.btnRegister);
        btnLinkToLogin = (Button) mainView.findViewById(R.id.btnLinkToLoginScreen);

        // Progress dialog
        pDialog = new ProgressDialog(inflater.getContext());
        pDialog.setCancelable(false);

        // Session manager
        session = new SessionManager(getActivity().getBaseContext());

        btnRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String name = inputName.getText().toString().trim();
                String email = inputEmail.getText().toString().trim();
                String password = inputPassword.getText().toString();

                // Check for empty data in the form
                if (!name.isEmpty() && !email.isEmpty() && !password.isEmpty()) {
                    registerUser(name, email, password);
                } else {
                    Toast.makeText(getActivity().getBaseContext(),
                            R.string.register_enter_details, Toast.LENGTH_LONG).show();
                }
            }
        });

        btnLinkToLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Showing the login screen
                eTasbih parentActivity = (eTasbih) getActivity();
                parentActivity.selectItem(eTasbih.CMD_BACKUP_LOGIN);
            }
        });

        return mainView;
    }

    /**
     * Posts to the same URL as backup and restore. The server tells requests apart by the "tag"
     * parameter.
     */
    private void registerUser(final String name, final String email, final String password) {
        // Tag for the request queue
        String tag_string_req = "req_register";

        pDialog.setMessage("Registering ...");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                eTasbih.URL_REGISTER, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Register Response: " + response.toString());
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
                Log.e(TAG, "Registration Error: " + error.getMessage());
                Toast.makeText(getActivity().getBaseContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the server
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "register");
                params.put("name", name);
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
