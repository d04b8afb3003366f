/*
 * Shows a splash layout and, on each resume, checks the device for root access before letting the
 * user in. A rooted device gets an alert whose Ok button is handled by SplashDialogFinishListener.
 * Otherwise LoginActivity starts after 1.5 seconds and the splash finishes. onPause clears the
 * pending start, so leaving early cancels it and the next resume runs the check again.
 */
package net.drarimex.bswh.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.requestcall.listeners.SplashDialogFinishListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import net.drarimex.bswh.R;

public class SplashScreenActivity extends AppCompatActivity {
    public Activity activity;
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onResume() {
        super.onResume();
        // The device counts as rooted on a test-keys build, with a known su binary on disk, or when "which su" finds one
        String buildTags = Build.TAGS;
        boolean isRooted = buildTags != null && buildTags.contains("test-keys");
        if (!isRooted) {
            String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
                    "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su",
                    "/data/local/su", "/su/bin/su"};
            for (String path : paths) {
                if (new File(path).exists()) {
                    isRooted = true;
                    break;
                }
            }
        }
        // This runs only if the first two checks found nothing. Any line of output from which
        // counts as rooted, and any error while launching or reading counts as not rooted.
        if (!isRooted) {
            Process process = null;
            try {
                process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                isRooted = reader.readLine() != null;
            } catch (Throwable throwable) {
                isRooted = false;
            } finally {
                // The child process is destroyed whether or not reading succeeded.
                if (process != null) {
                    process.destroy();
                }
            }
        }
        if (isRooted){
            AlertDialog.Builder rootAlertBuilder = new AlertDialog.Builder(this);
            rootAlertBuilder.setTitle("Root permissions");
            rootAlertBuilder.setMessage("You are not allowed to use this application in a rooted device");
            // Since the dialog is not cancelable, it can only be left through its Ok button.
            rootAlertBuilder.setCancelable(false);
            SplashDialogFinishListener finishListener = new SplashDialogFinishListener(this);
            rootAlertBuilder.setPositiveButton("Ok", finishListener);
            rootAlertBuilder.create().show();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // activity is set in onCreate, which runs before onResume, so it is non-null
                    // here.
                    Intent mainIntent = new Intent(activity, LoginActivity.class);
                    startActivity(mainIntent);
                    finish();
                }
            }, 1500L);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume posts the start of sign-in again
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        activity = this;
        getApplicationContext();
    }
}
