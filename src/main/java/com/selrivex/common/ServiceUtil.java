package com.selrivex.common;

import com.selrivex.android.kmal.MelodyService;
import com.selrivex.data.account.UserCredit;

public class ServiceUtil {

    /** Ends the session: no user, no active jid, no credits. */
    public static void resetSession() {
        MelodyService.userJid = null;
        MelodyService.activeJid = null;
        UserCredit.credits = "0";
    }

    /** Makes jid the service's user and active jid. */
    public static void updateService(MelodyService melodyService, String jid) {
        MelodyService.userJid = jid;
        MelodyService.activeJid = jid;
    }
}
