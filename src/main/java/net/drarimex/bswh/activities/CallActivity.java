/*
 * Lets the user pick a voice subject and confirm a call to an agent. On creation it fills its
 * labels with localized strings read through the "BSWH" preferences. It wires OK to
 * CallDialClickListener, and the toolbar back and cancel buttons to their own listeners. It fills
 * the spinner from the "VOICE" subjects of App.instance.servicesTable, or sends the user to login
 * when that table is null. Back press reopens MainActivity and closes this screen, and onResume
 * closes a loading dialog left showing.
 */
package net.drarimex.bswh.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import app.requestcall.listeners.CallActivityBackButtonListener;
import app.requestcall.listeners.CallActivityBackListener;
import app.requestcall.listeners.CallDialClickListener;

import java.util.ArrayList;
import java.util.List;

import net.drarimex.bswh.App;
import net.drarimex.bswh.R;
import net.drarimex.bswh.activities.baseactivities.CheckTokenActivity;
import net.drarimex.bswh.model.ServiceDefinition;
import net.drarimex.bswh.model.ServicesTable;
import net.drarimex.bswh.ui.NoDefaultSpinner;
import net.drarimex.bswh.utils.Utils;

public class CallActivity extends CheckTokenActivity {

    public static final int DEFAULT_ZERO = 0;
    public NoDefaultSpinner subjectSpinner;
    /**
     * Starts as an empty list and is replaced by the VOICE subjects only when the services table
     * exists; subjectNames stays null in the other case.
     */
    public List<ServiceDefinition> services = new ArrayList<>();
    public Button okButton;
    public Button cancelButton;
    public TextView callTitle;
    public TextView titleView;
    public TextView toolbarTitle;
    public SharedPreferences prefs;
    public List<String> subjectNames;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        prefs = getSharedPreferences("BSWH", Context.MODE_PRIVATE);
        subjectSpinner = findViewById(R.id.call_spinner);
        okButton = findViewById(R.id.btn_call_ok);
        cancelButton = findViewById(R.id.btn_call_cancel);
        callTitle = findViewById(R.id.call_title);
        titleView = findViewById(R.id.tv_title);
        titleView.setText(Utils.getLocalizedString("Iwanttotalkabout", prefs));
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(Utils.getLocalizedString("Callanagent", prefs));
        okButton.setOnClickListener(new CallDialClickListener(this));
        findViewById(R.id.toolbar_back).setOnClickListener(new CallActivityBackListener(this));
        cancelButton.setOnClickListener(new CallActivityBackButtonListener(this));
        if (App.instance.servicesTable != null) {
            services = App.instance.servicesTable.getSubjects("VOICE");
            // The spinner shows these names, built from the same services list.
            subjectNames = ServicesTable.toSubjectsTxt(services, "VOICE");
            ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(this, R.layout.spinner_item, subjectNames);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
            subjectSpinner.setAdapter(spinnerArrayAdapter);
            subjectSpinner.setPrompt(Utils.getLocalizedString("Chooseasubject", prefs));
            // Exactly one subject is preselected so the user can confirm at once; with zero or
            // several subjects no selection is set here.
            if (subjectNames.size() == 1) {
                subjectSpinner.setSelection(0);
            }
            callTitle.setText(Utils.getLocalizedString("Iwanttotalkabout", prefs));
            okButton.setText(Utils.getLocalizedString("Ok", prefs));
            cancelButton.setText(Utils.getLocalizedString("Cancel", prefs));
        } else {
            // The screen's labels and spinner are left unfilled on this path.
            Utils.redirectToLogin(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Starts MainActivity explicitly instead of relying on the back stack, then finishes so
        // this screen is not kept behind it.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // loadingDialog comes from the base activity; a dialog still showing when the user
        // returns, for example from the dialer, is closed here.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
