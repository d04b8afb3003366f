/*
 * Shows a push notification's title in the action bar's custom label and its text in the content
 * view, both read from the intent extras.
 */
package net.drarimex.bswh.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import net.drarimex.bswh.R;
import net.drarimex.bswh.activities.baseactivities.ActionBarActivity;

public class NotificationFlashActivity extends ActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_flash);

        // Extras must be present; MainActivity fills the content and title keys for FLASH
        // notifications.
        Bundle pushNotificationData = getIntent().getExtras();
        String flashContent = pushNotificationData.getString("content");
        String flashTitle = pushNotificationData.getString("title");
        ActionBar actionBar = getSupportActionBar();
        // Requires the action bar to have a custom view containing labelTopBar.
        TextView actionBarTextView =
            (TextView)actionBar.getCustomView().findViewById(R.id.labelTopBar);
        actionBarTextView.setText(flashTitle);
        TextView contentTextView = findViewById(R.id.scrollview_content);
        contentTextView.setText(flashContent);
    }
}
