/*
 * Lets the user buy a message colour. Each button maps to a fixed label, and that label is checked
 * against UserCredit.credits. Rainbow needs at least 200000 credits; the others pass at zero or
 * more. On success, a chat message with body "changecolor" or "changecolorrainbow" goes to
 * ChatConstants.DEFAULT_JID over the active connection. The label is then saved in the
 * "msgcolornew" preference with a date one month ahead. If credit is too low, a dialog offers to
 * open service with request code 11.
 */
package com.selrivex.android.kmal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.go3chat.R;
import com.selrivex.data.account.UserCredit;
import chat.ChatConstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

public class GoogleAdscolor extends AppCompatActivity {

    private Button goldenButton, pinkButton;
    private Button blackButton, starButton, greyButton;
    private Button deepPurpleButton, blueButton, greenButton, purpleButton, amberButton, darkRedButton;
    private Button rainbowButton;

    private MelodyService melodyService;

    /**
     * Set by buyClick before a credit check and read back when the preference is written.
     */
    private String selectedColor;


    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    ///change user color
    private void sendColorChange() {
        Date result_tim = new Date();

        int addmonths = 1;   // monts we add
        // The year and month come from the deprecated Date getters and are rebuilt at midnight.
        // Month overflow rolls forward: month 11 plus 1 becomes month 0 of the next year. Day 31
        // in a 30-day month rolls to day 1 of the following month.
        Date result_da = new Date(result_tim.getYear(), result_tim.getMonth() + addmonths, result_tim.getDate());
        String myFormatdayv = "MM:dd:yyyy";
        // Locale.US keeps ASCII digits. The result looks like two-digit month, day and four-digit
        // year joined by colons.
        SimpleDateFormat sdfv = new SimpleDateFormat(myFormatdayv, Locale.US);
        String datofreender = sdfv.format(result_da);

        // With no connection for MelodyService.activeJid nothing is sent, and no toast or
        // preference follows.
        XMPPConnection connection = melodyService.getConnection(MelodyService.activeJid);
        Message packet = new Message(ChatConstants.DEFAULT_JID, Message.Type.chat);
        if (connection != null) {
            packet.setBody("changecolor");
            // getUser() null means not logged in. The user is told to retry and the preference is
            // left unchanged.
            if (connection == null || connection.getUser() == null) {
                //not to connected
                showToast(getString(R.string.Tryagainlater));
            } else {
                connection.sendPacket(packet);
                showToast(getString(R.string.Colorchangedsuccessfully));
                // Stored only after sendPacket returns, e.g. "Golden/" followed by the formatted
                // date.
                melodyService.setPreference("msgcolornew", (Object) (selectedColor + "/" + datofreender));
            }

        }
    }

    /**
     * Same flow as sendColorChange, but with the rainbow message body. The stored label is
     * whatever buyClick set, here "rainbow".
     */
    private void sendRainbowColorChange() {
        Date result_tim = new Date();

        int addmonths = 1;   // monts we add
        Date result_da = new Date(result_tim.getYear(), result_tim.getMonth() + addmonths, result_tim.getDate());
        String myFormatdayv = "MM:dd:yyyy";
        SimpleDateFormat sdfv = new SimpleDateFormat(myFormatdayv, Locale.US);
        String datofreender = sdfv.format(result_da);

        XMPPConnection connection = melodyService.getConnection(MelodyService.activeJid);
        Message packet = new Message(ChatConstants.DEFAULT_JID, Message.Type.chat);
        if (connection != null) {
            packet.setBody("changecolorrainbow");
            if (connection == null || connection.getUser() == null) {
                //not to connected
                showToast(getString(R.string.Tryagainlater));
            } else {
                connection.sendPacket(packet);
                showToast(getString(R.string.Colorchangedsuccessfully));
                melodyService.setPreference("msgcolornew", (Object) (selectedColor + "/" + datofreender));
            }

        }
    }
/**
 * Buttons are matched by reference, not by id or text.
 */
public void buyClick(View v){


    // Rainbow takes its own path because its credit threshold differs.
    if(v==rainbowButton) {
        selectedColor = "rainbow";
        checkCreditForRainbowColorChange();
    }else {

        // The stored labels are fixed strings picked by button identity. A view that matches no
        // button keeps the previous selectedColor.
        if (v == greyButton) {
            selectedColor = "GREY";
        }
        if (v == deepPurpleButton) {
            selectedColor = "Deep_purple";
        }
        if (v == blueButton) {
            selectedColor = "BLUE";
        }
        if (v == greenButton) {
            selectedColor = "GREEN";
        }
        if (v == purpleButton) {
            selectedColor = "PURPLE";
        }
        if (v == pinkButton) {
            selectedColor = "Pink";
        }
        if (v == goldenButton) {
            selectedColor = "Golden";
        }
        if (v == darkRedButton) {
            selectedColor = "Dark_Red";
        }
        if (v == amberButton) {
            selectedColor = "Amber";
        }
        if (v == starButton) {
            selectedColor = "Star";
        }
        if (v == blackButton) {
            selectedColor = "Black";
        }
        // Runs even when no button matched, so the previous selectedColor is checked and stored.
        checkCreditForColorChange();
    }
}
    private void checkCreditForColorChange() {
        // credits is a String. Integer.valueOf throws NumberFormatException if it is not a plain
        // integer.
        if (Integer.valueOf(UserCredit.credits) >= 0)
            sendColorChange();
        else {

            // Each builder call replaces the same-role button set before it, so the
            // listener-bearing buttons below are the ones shown.
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_send_cancel_dnd)
                    .setTitle(getString(R.string.Lowcredit))
                    .setMessage(getString(R.string.reditpointsPleasebuypointstocontinue))

                    .setPositiveButton(getString(R.string.Buypoints), null)
                    .setNegativeButton(getString(R.string.cancel_a), null)

                    .setPositiveButton(getString(R.string.Buypoints), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens service under request code 11.
                            startActivityForResult(new Intent(GoogleAdscolor.this, service.class), 11);
                        }
                    })

                    .setNegativeButton(getString(R.string.cancel_a), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })

                    .show();


        }
    }
    private void checkCreditForRainbowColorChange() {
        // Rainbow needs 200000 credits or more; anything less shows the low-credit dialog.
        if (Integer.valueOf(UserCredit.credits) >= 200000)
            sendRainbowColorChange();

        else {

            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_send_cancel_dnd)
                    .setTitle(getString(R.string.Lowcredit))
                    .setMessage(getString(R.string.reditpointsPleasebuypointstocontinue))

                    .setPositiveButton(getString(R.string.Buypoints), null)
                    .setNegativeButton(getString(R.string.cancel_a), null)

                    .setPositiveButton(getString(R.string.Buypoints), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Same purchase route and request code 11 as the plain colour dialog.
                            startActivityForResult(new Intent(GoogleAdscolor.this, service.class), 11);
                        }
                    })

                    .setNegativeButton(getString(R.string.cancel_a), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })

                    .show();


        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched before the layout so both send methods can use it.
        melodyService = MelodyService.getInstance();
        setContentView(R.layout.activity_creditsz);

        // View ids do not follow the field names. The label stored comes from the field, so the
        // view color_id_red saves "GREY" and color_id_star saves "Dark_Red".
        greyButton = (Button) findViewById(R.id.color_id_red);
        rainbowButton = (Button) findViewById(R.id.color_id_rainbow);
        deepPurpleButton = (Button) findViewById(R.id.color_id_blue);
        blueButton = (Button) findViewById(R.id.color_id_green);
        greenButton = (Button) findViewById(R.id.color_id_orang);
        purpleButton = (Button) findViewById(R.id.color_id_gray);
        pinkButton = (Button) findViewById(R.id.color_id_zhr);
        darkRedButton = (Button) findViewById(R.id.color_id_star);
        amberButton = (Button) findViewById(R.id.color_id_x);
        starButton = (Button) findViewById(R.id.color_id_n);
        blackButton = (Button) findViewById(R.id.color_id_b);
        goldenButton = (Button) findViewById(R.id.color_id_wrdy);


    }

}
