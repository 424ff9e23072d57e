/*
 * Runs the sign-in screen. signIn checks the two fields on the main thread, logs in through
 * MelodyService on a new thread, and hands success or failure back to the main thread with
 * runOnUiThread. On success, addAccount adds the Android account with its password, inserts the
 * jid's row into MelodyProvider, sets the authenticator result and starts the points screen. The
 * result must be set before finish, because AccountAuthenticatorActivity sends it back to its
 * caller when the activity finishes.
 */
package com.selrivex.android.kmal;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.go3chat.R;
import com.selrivex.android.dbsqlitfor.MelodyProvider;

import org.jivesoftware.smack.XMPPException;

/**
 * Sign in: logs in to the chat server, adds the Android account and its provider row, answers the
 * authenticator's response (if the intent carries one) and opens the points screen.
 */
public class rxsem extends AccountAuthenticatorActivity {

    private EditText nameText;
    private EditText passwordText;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.rxsem);
        nameText = (EditText) findViewById(R.id.name);
        passwordText = (EditText) findViewById(R.id.password);
    }

    public void signIn(View v) {
        // Only the name is trimmed, so " tester " signs in as tester; spaces in the password
        // count, so a password made only of spaces passes the empty check.
        final String name = nameText.getText().toString().trim();
        final String password = passwordText.getText().toString();
        if (name.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, getString(R.string.Enternameandpassword), Toast.LENGTH_LONG).show();
            return;
        }
        // MelodyService.login blocks on the network, so it runs on this thread, and the views are
        // touched again only inside runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String jid = MelodyService.getInstance().login(rxsem.this, name, password);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addAccount(jid, password);
                        }
                    });
                } catch (XMPPException e) {
                    // Only XMPPException is caught. A failed connect or login shows the retry
                    // toast and leaves the screen open, and login has already closed a connection
                    // whose login failed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(rxsem.this, getString(R.string.Tryagainlater), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    private void addAccount(String jid, String password) {
        // The account is named by the full jid, such as tester@localhost, not by the name that was
        // typed.
        Account account = new Account(jid, getString(R.string.account_type));
        AccountManager.get(this).addAccountExplicitly(account, password, null);

        ContentValues values = new ContentValues();
        values.put("jid", jid);
        // Each sign-in inserts a new row, even when the jid already has one.
        getContentResolver().insert(MelodyProvider.CONTENT_URI, values);

        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        setAccountAuthenticatorResult(result);

        // Starting the next screen comes before finish(), and finish() closes sign-in and sends
        // the result set above.
        startActivity(new Intent(this, service.class));
        finish();
    }
}
