/*
 * Shows the first tutorial page and opens Tutorial2 from its button with no transition animation.
 * Its static handle lets a later page close it.
 */
package com.valrorel.app.Tutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.valrorel.app.R;

/**
 * First tutorial page, opened after sign-up.
 */
public class Tutorial1 extends AppCompatActivity {

    /**
     * Static handle that lets Tutorial3 finish this screen when the tutorial ends.
     */
    public static Activity fa;
    Button tutorial_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_1);

        fa = this;

        tutorial_btn = findViewById(R.id.tutorial_btn);
        tutorial_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tutorial1.this.startActivity(new Intent(Tutorial1.this, Tutorial2.class));
                // Zero resources turn off the enter and exit animations, so the pages switch
                // instantly.
                Tutorial1.this.overridePendingTransition(0,0);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes this page with the same instant, animation-free transition as the forward
        // button.
        Tutorial1.this.finish();
        Tutorial1.this.overridePendingTransition(0,0);
    }
}
