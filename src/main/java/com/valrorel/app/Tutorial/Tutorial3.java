/*
 * Final tutorial screen: back closes only this screen, while the forward button opens Activity1
 * and then finishes every earlier onboarding screen still reachable through a static fa handle.
 * Each close is done without a transition animation.
 */
package com.valrorel.app.Tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.valrorel.app.Login.LoginActivity;
import com.valrorel.app.Login.SignUpActivity;
import com.valrorel.app.NoChat.Activity1;
import com.valrorel.app.R;
import com.valrorel.app.SplashActivity;

public class Tutorial3 extends AppCompatActivity {

    Button tutorial_btn;
    ImageView tutorial_btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_3);

        tutorial_btn = findViewById(R.id.tutorial_btn);
        tutorial_btn_back = findViewById(R.id.tutorial_btn_back);

        tutorial_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tutorial3.this.finish();
                Tutorial3.this.overridePendingTransition(0,0);
            }
        });

        tutorial_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(Tutorial3.this, Activity1.class);
                Tutorial3.this.startActivity(myIntent);

                // A handle may be null when its screen was never opened or has cleared it, as
                // Tutorial2 does on destroy, so each is checked first; the checks are independent,
                // so all five run rather than stopping at the first match.
                if(SplashActivity.fa != null) {
                SplashActivity.fa.finish();
                } if(LoginActivity.fa != null) {
                LoginActivity.fa.finish();
                } if(SignUpActivity.fa != null) {
                SignUpActivity.fa.finish();
                } if(Tutorial1.fa != null) {
                    Tutorial1.fa.finish();
                } if(Tutorial2.fa != null) {
                    Tutorial2.fa.finish();
                }

                // Tutorial3 keeps no static handle of its own, so it closes itself here after the
                // others.
                Tutorial3.this.finish();
                Tutorial3.this.overridePendingTransition(0,0);


            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back leaves only this screen, returning to Tutorial2 if it is still open.
        Tutorial3.this.finish();
        Tutorial3.this.overridePendingTransition(0,0);
    }
}
