/*
 * Shows the user's point balance and lets them spend points or pick one of three point packs,
 * using the XMPP connection that MelodyService holds for MelodyService.userJid. Spending checks
 * UserCredit.credits and then sends a chat message to ChatConstants.SERVICE_JID with body
 * "settmyz" and the amount as its subject. The pack dialog passes ids kmal1z to kmal3z to
 * billingHelper and disables purchaseCreditsButton; the c_2.c_3 callbacks and the back key enable
 * it again. Each resume applies the background image and name color saved in shared preferences
 * and sends an "nkats" message. The static creditsText lets refreshCreditsText update the balance
 * from outside this screen.
 */
package com.selrivex.android.kmal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import chat.ChatConstants;
import c.d.a.a.a.c_2;
import c.d.a.a.a.h;
import c.d.a.a.a.i;

import com.go3chat.R;
import com.hanks.htextview.rainbow.RainbowTextView;
import com.selrivex.android.room.nawrsimage.showimageactivete;
import com.selrivex.data.account.UserCredit;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.Version;

public class service extends AppCompatActivity
implements c_2.c_3 {

    private MelodyService melodyService;
    private Button purchaseCreditsButton;
    private Button colorChangeButton;
    /**
     * Static so that refreshCreditsText can reach the balance view without an activity instance;
     * onDestroy clears it.
     */
    public static TextView creditsText;
    /**
     * Static and set again in every onCreate; read by onCreate and onResume.
     */
    private static SharedPreferences preferences;
    public TextView colorIdText;
    private Button button100kPoints;
    private Button button70kPoints;
    private Button button50kPoints;
    private Button button30kPoints;
    private Button imageChangeButton;
    private ImageView backgroundImage;
    private RainbowTextView rainbowText;
    public TextView messageText;
    /**
     * Loaded once in onCreate and shared by all three pack images in the purchase dialog.
     */
    Animation zoomAnimation;




    /**
     * Sends the spend request only when the connection exists and has a user. The message body is
     * "settmyz" and the subject is the amount as text, so 70000 gives subject "70000". The toast
     * is the amount followed by the success string. A connection with no user shows the try-again
     * toast. A null connection shows nothing at all.
     */
    private void sendPurchase(int points){

        String buyMessage= points + getString(R.string.Excellencehasbeensuccessfullybooked);
        String notConnectedMessage= getString(R.string.Tryagainlater);

        String purchaseText = "settmyz";

        XMPPConnection connection=melodyService.getConnection(MelodyService.userJid);

        Message message=new Message(ChatConstants.SERVICE_JID, Message.Type.chat);

        if(connection != null){

            message.setBody(purchaseText);
            message.setSubject(""+points);

            if(connection != null && connection.getUser() != null){

                connection.sendPacket(message);
                showToast(buyMessage);

            }
            else{

                showToast(notConnectedMessage);
            }
        }

    }
    private void showToast(String msg){

        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

    }
    /**
     * Compares the cached balance with the cost before anything is sent. For example, a balance of
     * 60000 and a cost of 70000 gives 60000 < 70000, so the low-credit dialog opens and no message
     * is sent.
     */
    private void purchaseWithCredits(int points){

        String buyTitle=getString(R.string.Lowcredit);
        String notEnoughCreditsMessage1=getString(R.string.reditpointsPleasebuypointstocontinue);
        String notEnoughCreditsMessage2=getString(R.string.Buypoints);
        String notEnoughCreditsMessage3=getString(R.string.cancel_a);

        int currentCredits=Integer.valueOf(UserCredit.credits);

        if(currentCredits >= points){

            sendPurchase(points);

        }
        else{

            // Each button is set twice; the later listener replaces the earlier one. Both
            // listeners have empty bodies, so either button only closes the dialog.
            new AlertDialog.Builder(this).setIcon(R.drawable.ic_send_cancel_dnd).setTitle(buyTitle)
                    .setMessage(notEnoughCreditsMessage1)
                    .setPositiveButton(notEnoughCreditsMessage2, null)
                    .setNegativeButton(notEnoughCreditsMessage3, null)
                    .setPositiveButton(notEnoughCreditsMessage2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                    }
                    })
                    .setNegativeButton(notEnoughCreditsMessage3, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                }
           }).show();
        }
    }
    /**
     * Sends a bare "nkats" body to the service JID under the same connection and user checks as
     * sendPurchase. onResume sends it each time the screen returns, and a(String, i) sends it
     * after the second and third packs.
     */
    private void sendNkatsMessage(){

        String creditsRequest= "nkats";

        XMPPConnection connection=melodyService.getConnection(MelodyService.userJid);

        Message message=new Message(ChatConstants.SERVICE_JID, Message.Type.chat);

        if(connection != null){

            message.setBody(creditsRequest);

            if(connection != null && connection.getUser() != null){

                connection.sendPacket(message);
            }
        }

    }

    /**
     * Does nothing while no instance of this screen has set creditsText, or after onDestroy has
     * cleared it.
     */
    public static void refreshCreditsText(){
        if(creditsText!=null){

            creditsText.setText(UserCredit.credits+" Points");
        }
    }
    /**
     * Tells the buttons apart by reference equality with the stored fields. The ifs are
     * independent, but a view equals at most one field, so at most one branch runs.
     */
    public void buyClick(View target){

        if(target == purchaseCreditsButton){



            // Stays disabled until h, c, either a callback, the back key or a no-connection click
            // enables it again, so repeated taps cannot open a second dialog meanwhile.
            purchaseCreditsButton.setEnabled(false);

            // Read once when the dialog is built; the three click handlers test this captured
            // value, not the connection at the time of the click.
            final XMPPConnection connection = melodyService.getConnection(MelodyService.userJid);

            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.points_product_list_item, null);
            dialogBuilder.setView(dialogView);
            Button button1 =(Button) dialogView.findViewById(R.id.button1);
            Button button2 =(Button) dialogView.findViewById(R.id.button2);
            Button button3 =(Button) dialogView.findViewById(R.id.button3);
            TextView textView1 =(TextView) dialogView.findViewById(R.id.points_product_details_1);
            TextView textView2 =(TextView) dialogView.findViewById(R.id.points_product_details_2);
            TextView textView3 =(TextView) dialogView.findViewById(R.id.points_product_details_3);
            ImageView imageView1 =(ImageView) dialogView.findViewById(R.id.imageiteme1);
            ImageView imageView2 =(ImageView) dialogView.findViewById(R.id.imageiteme2);
            ImageView imageView3 =(ImageView) dialogView.findViewById(R.id.imageiteme3);
            final AlertDialog dialog = dialogBuilder.create();
            // The dialog exists after create(), so its window can take the enter and exit
            // animation style before show().
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
            // The three products stay null until h has run. Until then the detail texts keep
            // whatever the layout gives them.
            if(product1 != null)
                textView1.setText("3000 points / "+product1.p);
            if(product2 != null)
                textView2.setText("6000 points / "+product2.p);
            if(product3 != null)
                textView3.setText("10000 points / "+product3.p);

            // One Animation instance drives all three images, so they animate together.
            imageView1.setAnimation(zoomAnimation);
            imageView2.setAnimation(zoomAnimation);
            imageView3.setAnimation(zoomAnimation);


            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showToast("اذا لم تستلم النقاط بعد الشراء قم بضغط على شراء مرة اخرى لترى النقاط");
                    // With a connection the product id goes to both forms of billingHelper.a.
                    // Without one, the main button is enabled again, because no callback will
                    // follow.
                    if(connection != null) {
                        billingHelper.a("kmal1z");
                        billingHelper.a(service.this,"kmal1z");
                    }
                    else{
                        showToast(getString(R.string.Youmustbeconnectedtothepplicationtopurchasepoints));
                        purchaseCreditsButton.setEnabled(true);
                    }

                        dialog.cancel();
                }
            });
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showToast("اذا لم تستلم النقاط بعد الشراء قم بضغط على شراء مرة اخرى لترى النقاط");
                    if(connection != null) {
                        billingHelper.a("kmal2z");
                        billingHelper.a(service.this,"kmal2z");
                    }
                    else{
                        showToast(getString(R.string.Youmustbeconnectedtothepplicationtopurchasepoints));
                        purchaseCreditsButton.setEnabled(true);
                    }

                    dialog.cancel();
                }
            });
            button3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showToast("اذا لم تستلم النقاط بعد الشراء قم بضغط على شراء المنتج مرة اخرى لترى النقاط");
                    if(connection != null) {
                        billingHelper.a("kmal3z");
                        billingHelper.a(service.this,"kmal3z");
                    }
                    else{
                        showToast(getString(R.string.Youmustbeconnectedtothepplicationtopurchasepoints));
                        purchaseCreditsButton.setEnabled(true);
                    }

                    dialog.cancel();
                }
            });
            dialog.show();
        }
        if(target == imageChangeButton){

            // Both this screen and the color screen use request code 11. Their results still pass
            // through billingHelper first in onActivityResult.
            startActivityForResult(new Intent(this, showimageactivete.class), 11);

        }

        if(target == colorChangeButton){

            startActivityForResult(new Intent(this, GoogleAdscolor.class), 11);

        }
        if(target == removeAdsButton){

            billingHelper.a("remove_ad_migchat");
            billingHelper.a(this,"remove_ad_migchat");

        }


        // Fixed spend bundles. Each passes its point cost to purchaseWithCredits, which checks the
        // balance before sending.
        if(target == button100kPoints){

            purchaseWithCredits(100000);
        }

        if(target == button70kPoints){

            purchaseWithCredits(70000);
        }

        if(target == button50kPoints){

            purchaseWithCredits(50000);
        }

        if(target == button30kPoints){

            purchaseWithCredits(30000);
        }

    }

    private Button removeAdsButton;
    c_2 billingHelper;
    h product1;
    h product2;
    h product3;
    @Override
    public void onCreate(Bundle icicle){

        super.onCreate(icicle);
        PackageManager manager = this.getPackageManager();
        // Close the screen when the expected package is not installed
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent. finish()
            // does not end onCreate, so the layout and billing setup below still run in that case.
            PackageInfo info = manager.getPackageInfo("com.selrivex", PackageManager.GET_ACTIVITIES);

        } catch (PackageManager.NameNotFoundException e) {
            finish();
        }
        melodyService=MelodyService.getInstance();

        preferences=PreferenceManager.getDefaultSharedPreferences(this);

        setContentView(R.layout.activity_credits);

        purchaseCreditsButton =(Button)findViewById(R.id.purchase_credits_button);
        colorChangeButton =(Button)findViewById(R.id.color_id_change_button);
        imageChangeButton =(Button)findViewById(R.id.image_id_change_button);
        button100kPoints =(Button)findViewById(R.id.mlky);
        button70kPoints =(Button)findViewById(R.id.zhby);
        button50kPoints =(Button)findViewById(R.id.krstaly);
        button30kPoints =(Button)findViewById(R.id.fdy);
        creditsText=(TextView)findViewById(R.id.credits_value_tv);
        messageText=(TextView)findViewById(R.id.message);
        colorIdText=(TextView)findViewById(R.id.color_id_image);

        // The part before the first "@" is the default name. For example, "user@host" gives
        // "user", and a JID with no "@" is used whole.
        String jid = MelodyService.userJid;
        String[] jidParts =jid.split("\\@");
        // Both name views show the saved "some_key" value, or the JID's local part when none is
        // saved. onResume decides which of the two is visible.
        colorIdText.setText(preferences.getString("some_key", jidParts[0]));
        backgroundImage =(ImageView)findViewById(R.id.image_id_image);
        rainbowText =(RainbowTextView)findViewById(R.id.color_id_rainbow);
        rainbowText.setText(preferences.getString("some_key", jidParts[0]));
        creditsText.setText(UserCredit.credits+" Points");

        String base64EncodedPublicKey = "YOUR_LICENSE_KEY";
        String merchantId = "YOUR_MERCHANT_ID";



        // This activity is passed as the c_2.c_3 listener, so h, c and both a methods below are
        // called back through billingHelper.
        billingHelper = new c_2(this, base64EncodedPublicKey, merchantId, this);
        billingHelper.c();

        // Count of sent messages kept under this preference key; 0 when nothing is stored.
        int sentMessages=preferences.getInt("svd_posqzsd",0);

        messageText.setText(getString(R.string.Numberofmessagesyouhavesent)+sentMessages);
        zoomAnimation= AnimationUtils.loadAnimation(this,R.anim.zoominx);


    }
    /**
     * Callback from billingHelper. It enables the main button and stores the results of b for the
     * three pack ids. buyClick reads their p fields to label the next dialog.
     */
    @Override
    public void h(){
        purchaseCreditsButton.setEnabled(true);
        h prod1 = billingHelper.b("kmal1z");
        h prod2 = billingHelper.b("kmal2z");
        h prod3 = billingHelper.b("kmal3z");
        product1=prod1;
        product2=prod2;
        product3=prod3;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, including request code 11 from the image and color screens, is offered to
        // billingHelper before the superclass sees it.
        if(!billingHelper.a(requestCode, resultCode, data)){
            // The billing helper did not consume this result
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onDestroy(){
        // Only clears creditsText if it still holds this activity's view. A newer instance that
        // already set its own view is left alone.
        if (billingHelper != null) billingHelper.f();
        if (creditsText == findViewById(R.id.credits_value_tv)) creditsText = null;
        super.onDestroy();

    }

    @Override
    public void c(){
        purchaseCreditsButton.setEnabled(true);
    }
    @Override
    public void a(int error, Throwable e){
        purchaseCreditsButton.setEnabled(true);
    }
    @Override
    public void a( String sku,  i purchase){
        if(sku.contains("kmal1z")){
            purchaseCreditsButton.setEnabled(true);
            // Builds a Version IQ of type GET whose packet id is the current millisecond count
            // plus "nkatsaddnew", for example "12345nkatsaddnew". A collector filtered on that id
            // is opened on the user's connection.
            Version iq = new Version();
            iq.setPacketID(System.currentTimeMillis() + "nkatsaddnew");
            iq.setType(IQ.Type.GET);
            iq.setTo("nkatsaddnew");
            XMPPConnection user = melodyService.getConnection(MelodyService.userJid);
            PacketIDFilter packetFilter = new PacketIDFilter(iq.getPacketID());
            user.createPacketCollector(packetFilter);
            // The first pack sends the presence and returns, so it skips the final
            // sendNkatsMessage. The other two packs call their MelodyService handler and fall
            // through to it.
            sendPresence();
            return;

        }
        else if(sku.contains("kmal2z")){
            purchaseCreditsButton.setEnabled(true);
            Version iq = new Version();
            iq.setPacketID(System.currentTimeMillis() + "nkatsaddnew");
            iq.setType(IQ.Type.GET);
            iq.setTo("nkatsaddnew");
            XMPPConnection user = melodyService.getConnection(MelodyService.userJid);
            PacketIDFilter packetFilter = new PacketIDFilter(iq.getPacketID());
            user.createPacketCollector(packetFilter);
            melodyService.handleSecondPackPurchase();

        }
        else if(sku.contains("kmal3z")){
            purchaseCreditsButton.setEnabled(true);
            Version iq = new Version();
            iq.setPacketID(System.currentTimeMillis() + "nkatsaddnew");
            iq.setType(IQ.Type.GET);
            iq.setTo("nkatsaddnew");
            XMPPConnection user = melodyService.getConnection(MelodyService.userJid);
            PacketIDFilter packetFilter = new PacketIDFilter(iq.getPacketID());
            user.createPacketCollector(packetFilter);
            melodyService.handleThirdPackPurchase();

        }
        else return;
        sendNkatsMessage();

    }

    @Override
    public void onBackPressed(){
        // Leaving by the back key also enables the main button, in case a dialog or purchase left
        // it disabled.
        purchaseCreditsButton.setEnabled(true);
        super.onBackPressed();

    }


    /**
     * Sends an available presence with status "dnd" to the service JID. It carries an extension
     * with element "x" in namespace "awayzz". It is sent only when the connection exists and has a
     * user.
     */
    public void sendPresence(){

        XMPPConnection connection= melodyService.getConnection(MelodyService.userJid);
        if(connection != null) {

            if (connection.getUser() != null) {
                Presence presence = new Presence(Presence.Type.available);
                presence.setMode(Presence.Mode.available);
                presence.setStatus("dnd");
                presence.setTo(ChatConstants.SERVICE_JID);
                String newXmlns="awayzz";
                presence.addExtension(new DefaultPacketExtension("x", newXmlns));
                connection.sendPacket(presence);
            }

        }

    }


    @Override
    public void onResume(){
        super.onResume();




        // The default "@" matches no name, so with nothing saved, or with an unknown value, the
        // launcher icon becomes the background.
        String resource = preferences.getString("nawrsimage", "@");
        if (resource.equals("nawrs1")) {
            backgroundImage.setBackgroundResource(R.drawable.nawrs1);
        } else if (resource.equals("nawrs2")) {
            backgroundImage.setBackgroundResource(R.drawable.nawrs2);
        } else if (resource.equals("nawrs3")) {
            backgroundImage.setBackgroundResource(R.drawable.nawrs3);
        } else if (resource.equals("nawrs4")) {
            backgroundImage.setBackgroundResource(R.drawable.nawrs4);
        } else if (resource.equals("nawrs5")) {
            backgroundImage.setBackgroundResource(R.drawable.nawrs5);
        } else if (resource.equals("nawrs6")) {
            backgroundImage.setBackgroundResource(R.drawable.nawrs6);
        } else if (resource.equals("nawrs7")) {
            backgroundImage.setBackgroundResource(R.drawable.nawrs7);
        } else if (resource.equals("nawrs8")) {
            backgroundImage.setBackgroundResource(R.drawable.nawrs8);
        } else if (resource.equals("nawrs9")) {
            backgroundImage.setBackgroundResource(R.drawable.nawrs9);
        } else if (resource.equals("nawrs10")) {
            backgroundImage.setBackgroundResource(R.drawable.nawrs10);
        } else if (resource.equals("nawrs11")) {
            backgroundImage.setBackgroundResource(R.drawable.nawrs11);
        } else if (resource.equals("nawrs12")) {
            backgroundImage.setBackgroundResource(R.drawable.nawrs12);
        } else if (resource.equals("nawrs13")) {
            backgroundImage.setBackgroundResource(R.drawable.nawrs13);
        } else if (resource.equals("nawrs14")) {
            backgroundImage.setBackgroundResource(R.drawable.nawrs14);
        } else if (resource.equals("nawrs15")) {
            backgroundImage.setBackgroundResource(R.drawable.nawrs15);
        } else if (resource.equals("nawrs16")) {
            backgroundImage.setBackgroundResource(R.drawable.nawrs16);
        } else if (resource.equals("nawrs17")) {
            backgroundImage.setBackgroundResource(R.drawable.nawrs17);
        } else if (resource.equals("nawrs18")) {
            backgroundImage.setBackgroundResource(R.drawable.nawrs18);
        } else if (resource.equals("nawrs19")) {
            backgroundImage.setBackgroundResource(R.drawable.nawrs19);
        } else if (resource.equals("nawrs20")) {
            backgroundImage.setBackgroundResource(R.drawable.nawrs20);
        } else if (resource.equals("nawrs21")) {
            backgroundImage.setBackgroundResource(R.drawable.nawrs21);
        } else if (resource.equals("nawrs22")) {
            backgroundImage.setBackgroundResource(R.drawable.nawrs22);
        } else if (resource.equals("nawrs23")) {
            backgroundImage.setBackgroundResource(R.drawable.nawrs23);
        } else if (resource.equals("nawrs24")) {
            backgroundImage.setBackgroundResource(R.drawable.nawrs24);
        }else if (resource.equals("nawrs25")) {
            backgroundImage.setBackgroundResource(R.drawable.nawrs25);
        } else {
            backgroundImage.setBackgroundResource(R.mipmap.ic_launcher);
        }
        // Asks the service again on each resume, so this runs both on first show and on every
        // return from another screen.
        sendNkatsMessage();
        // Resets both views before the preference is read, so a change away from "rainbow" makes
        // the plain text view visible again.
        rainbowText.setVisibility(View.GONE);
        colorIdText.setVisibility(View.VISIBLE);
        String resource1 = preferences.getString("msgcolornew", "@");

        // Any value containing "@", including the default, skips the colors and gives the name
        // view a black background instead.
        if(!resource1.contains("@")){
            // Matched by case-sensitive substring in this order, and the first match wins. A value
            // that matches none leaves the text color as it was.
            if(resource1.contains("GREY")){

                colorIdText.setTextColor(0xFFC7C7C7);

            }
            else if(resource1.contains("Deep_purple")){

                colorIdText.setTextColor(0xFF7E1691);

            }
            else if(resource1.contains("BLUE")){

                colorIdText.setTextColor(0xFF0099CC);

            }
            else if(resource1.contains("GREEN")){

                colorIdText.setTextColor(0xFF4CAF50);

            }
            else if(resource1.contains("PURPLE")){

                colorIdText.setTextColor(0xFF9933CC);

            }
            else if(resource1.contains("Pink")){

                colorIdText.setTextColor(0xFFE91E63);

            }

            else if(resource1.contains("Golden")){

                colorIdText.setTextColor(0xFFFF8800);

            }

            else if(resource1.contains("Dark_Red")){

                colorIdText.setTextColor(0xFFAF1414);

            }

            else if(resource1.contains("Amber")){

                colorIdText.setTextColor(0xFFDA5C2E);

            }

            else if(resource1.contains("Black")){

                colorIdText.setTextColor(0xFF0F0F0F);

            }
            else if(resource1.contains("Star")){

                colorIdText.setTextColor(0xFF009688);

            }
            else if(resource1.contains("rainbow")) {
                // Rainbow swaps the views instead of setting a color: the animated text shows and
                // the plain text hides.
                rainbowText.setVisibility(View.VISIBLE);
                colorIdText.setVisibility(View.GONE);

            }


        }else{

            colorIdText.setBackgroundResource(R.color.black);

        }




    }
}
