/*
 * Exposes an account authenticator to the Android account manager through a bound service. onBind
 * hands out the authenticator's binder, which is created once and kept in a static field shared by
 * every instance of this service. Adding an account returns an intent that opens rxsem. Removing
 * an account deletes that account's row in MelodyProvider and closes its live MelodyService
 * connection. It then either resets the session or refreshes the service for the remaining current
 * account.
 */
package com.selrivex.android.kmal;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;

import com.selrivex.android.dbsqlitfor.MelodyProvider;
import com.selrivex.common.ServiceUtil;

public class AuthenticationService extends Service {
    /**
     * Static, so the first context passed to the constructor stays in use for the life of the
     * process.
     */
    private static AccountAuthenticatorImpl authenticator = null;

    /**
     * Lazily builds the authenticator on first bind. Later binds, even from a new service
     * instance, reuse it.
     */
    private AccountAuthenticatorImpl getAuthenticator() {
        if (authenticator == null)
            authenticator = new AccountAuthenticatorImpl(this);

        return authenticator;
    }

    @Override
    public IBinder onBind(Intent intent) {

        IBinder ret = null;
        // Any other action binds to null, so that client receives no interface.
        if (intent.getAction().equals(android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT))
            ret = getAuthenticator().getIBinder();
        return ret;
    }

    private static class AccountAuthenticatorImpl extends AbstractAccountAuthenticator {
        private Context context;

        public AccountAuthenticatorImpl(Context context) {
            super(context);
            this.context = context;
        }
        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] features, Bundle options) {

            // No account is created here. The returned KEY_INTENT makes the account manager launch
            // rxsem, and the response travels with it so that screen can report the outcome.
            Intent i = new Intent(context, rxsem.class);
            i.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);

            Bundle ret = new Bundle();
            ret.putParcelable(AccountManager.KEY_INTENT, i);

            return ret;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            return null;
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            return null;
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            return null;
        }

        @Override
        public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) throws NetworkErrorException {

            // The account name doubles as the jid, which keys both the provider row and the live
            // connection.
            String user_jid = account.name;

            // Removal is always allowed: KEY_BOOLEAN_RESULT is forced true before any cleanup
            // runs, and whatever the cleanup finds does not change it.
            Bundle result = super.getAccountRemovalAllowed(response, account);
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);


            Cursor cursor = context.getContentResolver().query(MelodyProvider.CONTENT_URI, null, "jid = ?", new String[]{user_jid}, null);
            if (cursor != null)
            {
                // Only the first matching row's _id is deleted. With no match the cursor is just
                // closed. A null cursor skips the provider step entirely.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String rowId = cursor.getString(cursor.getColumnIndex("_id"));
                    // Closed before the delete, so the cursor is not left open across the second
                    // resolver call.
                    cursor.close();
                    context.getContentResolver().delete(MelodyProvider.CONTENT_URI, "_id = ?", new String[]{rowId});
                } else {
                    cursor.close();
                }
            }

            MelodyService melodyService = MelodyService.getInstance();
            // With no live connection for this jid, no session or service change happens.
            if (melodyService.hasConnection(user_jid))
            {
                melodyService.removeConnection(user_jid);
                // Removing the last connection resets the whole session. Otherwise the service is
                // updated for whichever account is current.
                if (melodyService.hasNoConnections())
                {
                    ServiceUtil.resetSession();
                }
                else
                    ServiceUtil.updateService(melodyService, melodyService.getCurrentAccount());
            }

            return result;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            return null;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            return null;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            return null;
        }




    }
}
