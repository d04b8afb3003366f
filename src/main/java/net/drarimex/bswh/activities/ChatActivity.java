/*
 * Lets the user pick a chat subject with an agent. It reads its labels as localized strings
 * through the "BSWH" preferences. Its spinner is filled from the "CHAT" subjects of
 * App.instance.servicesTable, and the user is sent to login when that table is null. The toolbar
 * back and cancel buttons use their own listeners, and back press reopens MainActivity and
 * finishes this screen.
 */
package net.drarimex.bswh.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import app.requestcall.listeners.ChatActivityBackButtonListener;
import app.requestcall.listeners.ChatActivityBackListener;

import java.util.ArrayList;
import java.util.List;

import net.drarimex.bswh.App;
import net.drarimex.bswh.R;
import net.drarimex.bswh.activities.baseactivities.CheckTokenActivity;
import net.drarimex.bswh.model.ServiceDefinition;
import net.drarimex.bswh.model.ServicesTable;
import net.drarimex.bswh.ui.NoDefaultSpinner;
import net.drarimex.bswh.utils.Utils;

public class ChatActivity extends CheckTokenActivity {
    public NoDefaultSpinner subjectSpinner;
    public TextView toolbarTitle;
    public TextView aboutText;
    /**
     * Empty until the services table is found; then it holds only the CHAT subjects, and
     * subjectNames is derived from it.
     */
    public List<ServiceDefinition> services = new ArrayList<>();
    public Button okButton;
    public Button cancelButton;
    public SharedPreferences prefs;
    public List<String> subjectNames;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        prefs = getSharedPreferences("BSWH", Context.MODE_PRIVATE);
        subjectSpinner = findViewById(R.id.chat_spinner);
        okButton = findViewById(R.id.btn_chat_ok);
        cancelButton = findViewById(R.id.btn_chat_cancel);
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(Utils.getLocalizedString("Chatwithanagent", prefs));
        aboutText = findViewById(R.id.tv_chat_about);
        aboutText.setText(Utils.getLocalizedString("Iwanttochatabout", prefs));
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        findViewById(R.id.toolbar_back).setOnClickListener(new ChatActivityBackListener(this));
        cancelButton.setOnClickListener(new ChatActivityBackButtonListener(this));
        // The services table is read from the application object at creation time, so its contents
        // when this screen opens decide the subjects offered.
        if (App.instance.servicesTable != null) {
            services = App.instance.servicesTable.getSubjects("CHAT");
            subjectNames = ServicesTable.toSubjectsTxt(services, "CHAT");
            ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(this, R.layout.spinner_item, subjectNames);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
            subjectSpinner.setAdapter(spinnerArrayAdapter);
            subjectSpinner.setPrompt(Utils.getLocalizedString("Chooseasubject", prefs));
            // A single subject is preselected; with zero or several, nothing is selected here.
            if (subjectNames.size() == 1) {
                subjectSpinner.setSelection(0);
            }
            // These button labels are set only when the table exists; on the login path they keep
            // the layout's text.
            okButton.setText(Utils.getLocalizedString("Ok", prefs));
            cancelButton.setText(Utils.getLocalizedString("Cancel", prefs));
        } else {
            Utils.redirectToLogin(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Opens MainActivity directly and finishes, so pressing back never returns to an earlier
        // screen on the stack.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }


}
