package com.telrilin.etasbih;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Tab Fragment Register for Backup and Restore (a fragment despite its name): the login form with
 * a name field
 *
 */

public class RegisterActivity extends LoginActivity {

    public RegisterActivity() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, R.layout.etasbih_register_layout, R.id.btnRegister,
                R.id.btnLinkToLoginScreen, eTasbih.CMD_BACKUP_LOGIN);
    }
}
