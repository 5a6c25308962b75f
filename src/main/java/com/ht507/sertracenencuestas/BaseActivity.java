/*
 * Lets subclasses show and hide one progress dialog. The dialog is created on the first show and
 * then reused. Hiding it before any show, or hiding it twice, does nothing.
 */
package com.ht507.sertracenencuestas;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Superclass of the app's screens: a progress dialog shown while the app waits, for example
 * during sign-in.
 */
public class BaseActivity extends Activity {

    private ProgressDialog mProgressDialog;

    public void showProgressDialog() {
        // The dialog is built only once, with this activity as its context, so every later show
        // reuses the same indeterminate dialog.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("Cargando...");
            mProgressDialog.setIndeterminate(true);
        }
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
