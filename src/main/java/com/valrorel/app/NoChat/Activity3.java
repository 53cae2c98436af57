/*
 * Final step: after 4000 ms (4 s) or a tap on the button, whichever comes first, it closes itself
 * and the Activity1 and Activity2 instances reachable through their static fa fields, then opens
 * ChatActivity. The static handler and runnable tie the timer to both the tap and onDestroy.
 */
package com.valrorel.app.NoChat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.valrorel.app.Chat.ChatActivity;
import com.valrorel.app.R;

public class Activity3  extends AppCompatActivity {
    LinearLayout start_chat_button;
    /**
     * Static so the pending runnable can be removed when the button is tapped or the screen is
     * destroyed.
     */
    static Handler handler;
    static Runnable rn;
    /**
     * Delay before automatic navigation, in milliseconds.
     */
    protected static int time = 4000;
    public static Activity fa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nochat3);

        fa = this;

        start_chat_button = findViewById(R.id.start_chat_button);

        handler = new Handler();
        rn = new Runnable() {
            @Override
            public void run() {
                goToChat();
            }
        };

        handler.postDelayed(rn, time);

        start_chat_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pending runnable is removed after navigating so the timer can't call
                // goToChat a second time.
                goToChat();
                if(handler!=null && rn!=null) {
                    handler.removeCallbacks(rn);
                }
            }
        });
    }

    public void goToChat() {
        // Finishing the earlier screens leaves none of the no-chat flow beneath ChatActivity on
        // the back stack.
        this.finish();

        if(Activity1.fa!=null) {
            Activity1.fa.finish();
        }
        if(Activity2.fa!=null) {
            Activity2.fa.finish();
        }

        Intent intent = new Intent(Activity3.this, ChatActivity.class);
        startActivity(intent);
        overridePendingTransition(0,0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer if the screen is closed before 4 s elapse.
        handler.removeCallbacks(rn);
    }

}
