/*
 * First screen of a three-step flow shown when no chat exists. On creation it sets the stored
 * Symvoulos id to "0" and clears any saved first message, and its button opens Activity2 with a
 * shared-element transition. The static fa reference lets Activity3 finish this screen later.
 */
package com.valrorel.app.NoChat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrorel.app.Preferences.SharedPrefs;
import com.valrorel.app.Preferences.UserSharedPrefs;
import com.valrorel.app.R;

public class Activity1  extends AppCompatActivity {
    ImageView image;
    LinearLayout start_chat_button;
    /**
     * Static handle to the live instance, assigned in onCreate and read by Activity3.goToChat to
     * finish this screen.
     */
    public static Activity fa;
    FrameLayout no_chat_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nochat1);

        fa = this;

        // Deleting and then storing "0" leaves the id set to "0" rather than absent; clearing the
        // first message keeps text from an earlier attempt from carrying over.
        UserSharedPrefs.deleteSymvoulosId(getApplicationContext());
        UserSharedPrefs.storeSymvoulosIdToPrefs("0",getApplicationContext());
        SharedPrefs.deleteFirstMessage(getApplicationContext());

        no_chat_layout = findViewById(R.id.no_chat_layout);

        image = findViewById(R.id.image);
        start_chat_button = findViewById(R.id.start_chat_button);

        start_chat_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity1.this, Activity2.class);
                // These transition names must match views in the target layout for the image and
                // button to animate across.
                Pair<View, String> p1 = Pair.create(image, "image");
                Pair<View, String> p2 = Pair.create(start_chat_button, "start_chat_button");
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(Activity1.this, p1, p2);
                startActivity(intent, options.toBundle());
                // Passing 0,0 suppresses the default window animation, so only the shared-element
                // transition plays.
                overridePendingTransition(0,0);
            }
        });
    }
}
