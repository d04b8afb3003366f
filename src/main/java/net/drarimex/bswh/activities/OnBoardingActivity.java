/*
 * Shows a three-page introduction, one page at a time, with an image, a localized title and
 * description, three step markers and Skip, Back and Next controls. currentPage holds the state:
 * clicks on the markers or Next, and back presses past page 1, change it and call showPage.
 * showPage draws that page or, for any value outside 1 to 3, opens MainActivity and finishes. The
 * onboarding flag is written to preferences as soon as the screen is created, before any page is
 * seen.
 */
package net.drarimex.bswh.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import net.drarimex.bswh.R;
import net.drarimex.bswh.utils.Utils;

public class OnBoardingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Opened on the "BSWH" file that PasswordActivity also uses; every localized label on this
     * screen is looked up through it.
     */
    public SharedPreferences preferences;

    /**
     * Step markers for pages 1 to 3; they also act as buttons that jump to their page.
     */
    public FrameLayout page1Layout;
    public FrameLayout page2Layout;
    public FrameLayout page3Layout;

    public ImageView onboardingImage;
    public TextView titleText;
    public TextView descriptionText;
    public TextView backText;
    public TextView skipText;
    public Button nextButton;
    /**
     * Starts at 1 and is changed only by clicks and back presses; Next on page 3 pushes it to 4.
     */
    public int currentPage = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);

        preferences = getSharedPreferences("BSWH", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Written before any page is shown, so leaving early through back or Skip still leaves the
        // flag set.
        editor.putBoolean("onboarding", true);
        editor.commit();

        onboardingImage = findViewById(R.id.iv_onboarding);
        page1Layout = findViewById(R.id.iv_onboarding_1);
        page2Layout = findViewById(R.id.iv_onboarding_2);
        page3Layout = findViewById(R.id.iv_onboarding_3);
        skipText = findViewById(R.id.tv_onboarding_skip);
        // Labels are localized once here; only the title and description change from page to page.
        skipText.setText(Utils.getLocalizedString("Skip", preferences));
        titleText = findViewById(R.id.tv_onboarding_title);
        descriptionText = findViewById(R.id.tv_onboarding_description);
        backText = findViewById(R.id.tv_onboarding_back);
        backText.setText(Utils.getLocalizedString("Back", preferences));
        nextButton = findViewById(R.id.btn_onboarding_next);
        nextButton.setText(Utils.getLocalizedString("Next", preferences));

        page1Layout.setOnClickListener(this);
        page2Layout.setOnClickListener(this);
        page3Layout.setOnClickListener(this);
        skipText.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        backText.setOnClickListener(this);

        showPage();
    }

    @Override
    public void onBackPressed() {
        // On page 1 back closes the screen without opening MainActivity; elsewhere it steps back
        // one page, for example from 3 to 2.
        if(currentPage == 1){
            finish();
        }else{
            currentPage--;
            showPage();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_onboarding_1:
                currentPage = 1;
                showPage();
                break;
            case R.id.iv_onboarding_2:
                currentPage = 2;
                showPage();
                break;
            case R.id.iv_onboarding_3:
                currentPage = 3;
                showPage();
                break;
            case R.id.btn_onboarding_next:
                // From page 3, Next gives 4 and showPage's default branch opens MainActivity.
                currentPage++;
                showPage();
                break;
            case R.id.tv_onboarding_skip:
                // Skip goes to MainActivity whatever the current page is.
                startActivity(new Intent(OnBoardingActivity.this, MainActivity.class));
                finish();
                break;
            case R.id.tv_onboarding_back:
                // The Back text reuses onBackPressed; it is hidden on page 1, so in practice it
                // only steps back.
                onBackPressed();
                break;
        }
    }

    /**
     * All three markers are reset to gray first, then at most one is highlighted, the first true
     * flag winning.
     */
    public final void highlightStep(boolean step1, boolean step2, boolean step3){
        page1Layout.setBackground(Utils.getDrawable(R.drawable.border_layout_onboarding_gray));
        page2Layout.setBackground(Utils.getDrawable(R.drawable.border_layout_onboarding_gray));
        page3Layout.setBackground(Utils.getDrawable(R.drawable.border_layout_onboarding_gray));

        if(step1){
            page1Layout.setBackground(Utils.getDrawable(R.drawable.border_layout_login_button));
        }else if (step2){
            page2Layout.setBackground(Utils.getDrawable(R.drawable.border_layout_login_button));
        }else if (step3){
            page3Layout.setBackground(Utils.getDrawable(R.drawable.border_layout_login_button));
        }
    }

    public final void showPage(){
        switch (currentPage){
            case 1:
                onboardingImage.setImageDrawable(Utils.getDrawable(R.drawable.onboarding1));
                // Page 1 passes true for both step1 and step2, but only marker 1 lights because
                // the checks are chained with else if.
                highlightStep(true, true, false);
                titleText.setText(Utils.getLocalizedString("Contactchannels", preferences));
                descriptionText.setText(Utils.getLocalizedString("Contactchannelsdescription", preferences));
                backText.setVisibility(View.INVISIBLE);
                break;
            case 2:
                onboardingImage.setImageDrawable(Utils.getDrawable(R.drawable.onboarding2));
                highlightStep(false, true, false);
                titleText.setText(Utils.getLocalizedString("Ticketstatus", preferences));
                descriptionText.setText(Utils.getLocalizedString("Ticketstatusdescription", preferences));
                backText.setVisibility(View.VISIBLE);
                break;
            case 3:
                onboardingImage.setImageDrawable(Utils.getDrawable(R.drawable.onboarding3));
                highlightStep(false, false, true);
                titleText.setText(Utils.getLocalizedString("Notifications", preferences));
                descriptionText.setText(Utils.getLocalizedString("Notificationsdescription", preferences));
                backText.setVisibility(View.VISIBLE);
                break;
            default:
                // past the last page: leave onboarding
                startActivity(new Intent(OnBoardingActivity.this, MainActivity.class));
                finish();
                break;

        }
    }
}
