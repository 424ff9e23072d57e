/*
 * Checks sign-in and account removal against the chat server that ChatTestBase signs in to. The
 * results are read from MelodyService's static jids, AccountManager, the MelodyProvider table and
 * UserCredit. Authenticator calls go to a newly bound AuthenticationService binder, and its
 * answers land in the answers list through the response stub. setUp grants ACCOUNT_MANAGER before
 * any test touches accounts.
 */
package com.selrivex.android.kmal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;

import com.go3chat.R;
import com.selrivex.android.dbsqlitfor.MelodyProvider;
import com.selrivex.data.account.UserCredit;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class AccountsTest extends ChatTestBase {
    private Application app;
    private String type;
    /**
     * Only onResult fills this list, in the order the answers arrive; removalAllowed takes the
     * last entry, and the add-account test reads entry 0.
     */
    private final List<Bundle> answers = new ArrayList<>();
    /** Takes the authenticator's answers, as the account manager does. */
    private final IAccountAuthenticatorResponse.Stub response = new IAccountAuthenticatorResponse.Stub() {
        @Override
        public void onResult(Bundle value) {
            answers.add(value);
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            // An error from the authenticator fails the test at once instead of being collected.
            throw new AssertionError(errorMessage);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        type = app.getString(R.string.account_type);
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
    }

    private IAccountAuthenticator bind(String action) {
        // Each call sets up a new service instance; a null binder gives null, which the
        // add-account test expects for an unknown action.
        IBinder binder = Robolectric.setupService(AuthenticationService.class).onBind(new Intent(action));
        return binder == null ? null : IAccountAuthenticator.Stub.asInterface(binder);
    }

    private List<String> rows(String jid) {
        List<String> ids = new ArrayList<>();
        // Collects the _id of every row whose jid matches, in the order the query returns them;
        // try-with-resources closes the cursor.
        try (Cursor c = app.getContentResolver().query(MelodyProvider.CONTENT_URI, null, "jid = ?", new String[]{jid}, null)) {
            while (c.moveToNext())
                ids.add(c.getString(c.getColumnIndex("_id")));
        }
        return ids;
    }

    private boolean removalAllowed(String jid) throws Exception {
        bind(AccountManager.ACTION_AUTHENTICATOR_INTENT).getAccountRemovalAllowed(response, new Account(jid, type));
        // This assumes the call has already answered through onResult; with no answer, remove(-1)
        // on the empty list throws.
        return answers.remove(answers.size() - 1).getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
    }

    @Test
    public void signInFromLauncherAddsAccountAndOpensPointsScreen() throws Exception {
        // A sign-in started from the launcher involves no authenticator response; only the jids,
        // the connection, one account, one row and the next screen are checked.
        rxsem signIn = signIn("tester");

        assertEquals("tester@localhost", MelodyService.userJid);
        assertEquals("tester@localhost", MelodyService.activeJid);
        assertNotNull(MelodyService.getInstance().getConnection("tester@localhost").getUser());
        assertEquals(1, AccountManager.get(app).getAccountsByType(type).length);
        assertEquals("tester@localhost", AccountManager.get(app).getAccountsByType(type)[0].name);
        assertEquals(1, rows("tester@localhost").size());
        assertEquals(service.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInRefusesEmptyFieldsAndWrongPassword() throws Exception {
        rxsem signIn = Robolectric.buildActivity(rxsem.class).setup().get();
        typeAndSignIn(signIn, "tester", "");
        assertEquals(app.getString(R.string.Enternameandpassword), ShadowToast.getTextOfLatestToast());
        assertTrue(MelodyService.getInstance().hasNoConnections());

        typeAndSignIn(signIn, "tester", "wrong");
        // The wrong password fails on the login thread, so the test waits for the toast instead of
        // reading it at once.
        waitFor(() -> app.getString(R.string.Tryagainlater).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(MelodyService.getInstance().hasNoConnections());
        assertEquals(0, AccountManager.get(app).getAccountsByType(type).length);
        // Both failures leave the screen open, which is why the same activity is used for the
        // second attempt.
        assertFalse(signIn.isFinishing());
    }

    @Test
    public void authenticatorAddsAccountThroughSignInScreen() throws Exception {
        assertNull(bind("some.other.action"));
        bind(AccountManager.ACTION_AUTHENTICATOR_INTENT).addAccount(response, type, null, null, new Bundle());
        // Removing the intent leaves entry 0 free, so after sign-in it holds the account name and
        // type that the screen sends back through the same response.
        Intent intent = answers.remove(0).getParcelable(AccountManager.KEY_INTENT);
        assertEquals(rxsem.class.getName(), intent.getComponent().getClassName());

        rxsem signIn = Robolectric.buildActivity(rxsem.class, intent).setup().get();
        typeAndSignIn(signIn, "tester", "secret");
        // isFinishing turns true only after addAccount has run on the main thread, by which time
        // the result is set.
        waitFor(signIn::isFinishing);
        assertEquals("tester@localhost", answers.get(0).getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals(type, answers.get(0).getString(AccountManager.KEY_ACCOUNT_TYPE));
    }

    @Test
    public void removingTheOnlyAccountResetsTheSession() throws Exception {
        signIn("tester");
        // Credits that aren't zero make the reset to "0" visible.
        UserCredit.credits = "500";
        // The connection is kept before removal, because the service forgets it.
        XMPPConnection connection = MelodyService.getInstance().getConnection("tester@localhost");
        assertTrue(removalAllowed("tester@localhost"));
        assertFalse(connection.isConnected());
        assertTrue(rows("tester@localhost").isEmpty());
        assertTrue(MelodyService.getInstance().hasNoConnections());
        assertNull(MelodyService.userJid);
        assertNull(MelodyService.activeJid);
        assertEquals("0", UserCredit.credits);
    }

    @Test
    public void removingOneOfTwoAccountsKeepsTheOtherAndOnlyTheFirstRow() throws Exception {
        // tester's row comes first, then tester2's; the row inserted by hand gives tester2 a
        // second row, so before is, for example, [2, 3].
        signIn("tester");
        signIn("tester2");
        ContentValues values = new ContentValues();
        values.put("jid", "tester2@localhost");
        app.getContentResolver().insert(MelodyProvider.CONTENT_URI, values);
        List<String> before = rows("tester2@localhost");

        assertTrue(removalAllowed("tester2@localhost"));
        // Only the first tester2 row is deleted: with ids [2, 3], subList(1, 2) is [3], and that
        // is what remains.
        assertEquals(before.subList(1, 2), rows("tester2@localhost"));
        assertFalse(MelodyService.getInstance().hasConnection("tester2@localhost"));
        // After the tester2 sign-in both jids pointed to tester2; the removal moves them to the
        // remaining account.
        assertEquals("tester@localhost", MelodyService.userJid);
        assertEquals("tester@localhost", MelodyService.activeJid);
    }
}
