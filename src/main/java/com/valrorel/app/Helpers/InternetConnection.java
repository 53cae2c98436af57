/*
 * Decides whether the device can reach the internet and, when it can't, offers a dialog that must
 * be answered. hasActiveInternetConnection first checks that some active network exists, then
 * makes a synchronous HTTP request and returns true only on status 200. showNoInternetDialog lets
 * the user open wireless settings, or retry, which dismisses the dialog and calls
 * SplashActivity.start().
 */
package com.valrorel.app.Helpers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valrorel.app.R;
import com.valrorel.app.SplashActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class InternetConnection {
    static String LOG_TAG = "INTERNET_CONNECTION";

    /**
     * Holds the application context of the most recent hasActiveInternetConnection call, so no
     * activity is kept.
     */
    static Context context;

    /**
     * Blocks the calling thread for the length of the request. Every IOException and the
     * no-network case return false.
     */
    public static boolean hasActiveInternetConnection(Context con) {

        context = con.getApplicationContext();

        if (isNetworkAvailable(context)) {
            // Allows the blocking check below on the calling thread
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            try {
                HttpURLConnection urlc = (HttpURLConnection) (new URL("http://www.google.com").openConnection());
                urlc.setRequestProperty("User-Agent", "Test");
                urlc.setRequestProperty("Connection", "close");
                // Only the connection phase is limited to 1500 ms.
                urlc.setConnectTimeout(1500);
                urlc.connect();
                try {
                    // Any status other than 200 returns false, and the finally block disconnects
                    // even on this early return.
                    return (urlc.getResponseCode() == 200);
                } finally {
                    urlc.disconnect();
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "Error checking internet connection", e);
            }
        } else {
            Log.d(LOG_TAG, "No network available!");
        }
        return false;
    }

    private static boolean isNetworkAvailable(Context cont) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) cont.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // Any active network counts as available here; whether it is connected is left to the HTTP
        // check.
        return activeNetworkInfo != null;
    }

    public static void showNoInternetDialog(final Context context) {

        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        dialog.setCancelable(true);

        TextView dialogTitle = dialog.findViewById(R.id.dialogTitle);
        TextView dialogText = dialog.findViewById(R.id.dialogText);
        TextView dialogYes = dialog.findViewById(R.id.dialogYes);
        TextView dialogCancel = dialog.findViewById(R.id.dialogCancel);

        dialogTitle.setText(R.string.noInternetLabel);
        dialogText.setText(R.string.noInternet);
        dialogYes.setText(R.string.noInternetConnection_yes);
        // The cancel button is relabelled as a retry action, and its handler below restarts the
        // splash flow.
        dialogCancel.setText("Προσπαθηστε ξανα");

        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                SplashActivity.start();
            }
        });
        dialogYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent dialogIntent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                // Settings opens on top of the dialog, which is still showing when the user comes
                // back.
                context.startActivity(dialogIntent);
            }
        });

        // Overrides the earlier setCancelable(true). Back presses and outside taps can't dismiss
        // the dialog, so the user must pick one of the two buttons.
        dialog.setCancelable(false);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.show();
    }

}
