/*
 * Builds one ImageView at run time for each drawable in IMAGES and adds it to the nawrs_list
 * layout, so the views appear in the order of IMAGES. Each view's click listener writes the view's
 * name to the default shared preferences and finishes, which leaves the choice for whatever screen
 * later reads that preference.
 */
package com.selrivex.android.room.nawrsimage;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.go3chat.R;

/** Shows the background images; a tap stores the chosen one as pref "nawrsimage" and closes. */
public class showimageactivete extends Activity {

    /**
     * The order matters: position i must hold the drawable named nawrs(i+1), because onCreate
     * builds the stored name from the index, not from the resource.
     */
    private static final int[] IMAGES = {
            R.drawable.nawrs1, R.drawable.nawrs2, R.drawable.nawrs3, R.drawable.nawrs4, R.drawable.nawrs5,
            R.drawable.nawrs6, R.drawable.nawrs7, R.drawable.nawrs8, R.drawable.nawrs9, R.drawable.nawrs10,
            R.drawable.nawrs11, R.drawable.nawrs12, R.drawable.nawrs13, R.drawable.nawrs14, R.drawable.nawrs15,
            R.drawable.nawrs16, R.drawable.nawrs17, R.drawable.nawrs18, R.drawable.nawrs19, R.drawable.nawrs20,
            R.drawable.nawrs21, R.drawable.nawrs22, R.drawable.nawrs23, R.drawable.nawrs24, R.drawable.nawrs25};

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_showimage);
        LinearLayout list = (LinearLayout) findViewById(R.id.nawrs_list);
        // n counts from 1 so the names match the drawables; for example, n = 3 shows IMAGES[2],
        // which is nawrs3, and stores "nawrs3".
        for (int n = 1; n <= IMAGES.length; n++) {
            final String name = "nawrs" + n;
            ImageView image = new ImageView(this);
            image.setImageResource(IMAGES[n - 1]);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // apply() writes to disk in the background but updates the in-memory
                    // preferences at once, so a screen that reads the key after this finish sees
                    // the new name.
                    PreferenceManager.getDefaultSharedPreferences(showimageactivete.this).edit()
                            .putString("nawrsimage", name).apply();
                    finish();
                }
            });
            list.addView(image);
        }
    }
}
