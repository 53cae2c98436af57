/*
 * Second tutorial screen: its forward button opens Tutorial3, while its back button or the system
 * back key closes it, all with transitions turned off. It publishes itself through the static fa
 * handle on creation so that Tutorial3 can close it when the tutorial is completed.
 */
package com.valrorel.app.Tutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.valrorel.app.R;

public class Tutorial2 extends AppCompatActivity {

    /**
     * Static handle that lets Tutorial3 finish this screen when the tutorial ends; cleared when
     * this screen is destroyed.
     */
    public static Activity fa;
    Button tutorial_btn;
    ImageView tutorial_btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_2);

        // Set on every creation, so a recreated screen replaces any stale handle.
        fa = this;

        tutorial_btn = findViewById(R.id.tutorial_btn);
        tutorial_btn_back = findViewById(R.id.tutorial_btn_back);

        tutorial_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(Tutorial2.this, Tutorial3.class);
                Tutorial2.this.startActivity(myIntent);
                // Passing 0,0 disables the enter and exit animations; this screen stays open
                // underneath Tutorial3.
                Tutorial2.this.overridePendingTransition(0,0);


            }
        });

        tutorial_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tutorial2.this.finish();
                Tutorial2.this.overridePendingTransition(0,0);
            }
        });
    }

    @Override
    public void onBackPressed() {
        Tutorial2.this.finish();
        Tutorial2.this.overridePendingTransition(0,0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the handle only if it still points here, so destroying an older instance does not
        // wipe the handle of a newer one.
        if (fa == this) {
            fa = null;
        }
    }
}
