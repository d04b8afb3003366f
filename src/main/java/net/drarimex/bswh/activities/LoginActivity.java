/*
 * Runs the login screen. It restores encrypted values from private shared preferences, optionally
 * puts a biometric or fingerprint check in front of an automatic re-login with the saved token,
 * and checks an entered email with the server before moving to a password screen or to single
 * sign-on in a web view. Once a login call succeeds, createLoginCallback starts a chain of
 * requests: languages, then translations, service definition, service times and the dynamic menu.
 * Each request starts from the previous callback and stores its result in preferences or
 * App.instance. navigateAfterLogin ends the chain by opening the language and location selector or
 * the main screen. Failures show a toast and dismiss the shared loading dialog, but failed
 * translation, service time and menu calls still let the chain go on.
 */
package net.drarimex.bswh.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.hbb20.CountryCodePicker;

import common.ui.ToastHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import net.drarimex.bswh.App;
import net.drarimex.bswh.R;
import net.drarimex.bswh.activities.baseactivities.BaseActivity;
import net.drarimex.bswh.model.CallbackLanguages;
import net.drarimex.bswh.model.CallbackServiceTimes;
import net.drarimex.bswh.model.CallbackTranslations;
import net.drarimex.bswh.model.LangMap;
import net.drarimex.bswh.model.Language;
import net.drarimex.bswh.model.Login;
import net.drarimex.bswh.model.LoginTable;
import net.drarimex.bswh.model.MenuTable;
import net.drarimex.bswh.model.SSO;
import net.drarimex.bswh.model.SSOTable;
import net.drarimex.bswh.model.ServiceTime;
import net.drarimex.bswh.model.ServicesTable;
import net.drarimex.bswh.model.Text;
import net.drarimex.bswh.model.ValidatePhoneEmail;
import net.drarimex.bswh.rest.ApiService;
import net.drarimex.bswh.rest.RestClient;
import net.drarimex.bswh.utils.FingerprintHandler;
import net.drarimex.bswh.utils.NetworkState;
import net.drarimex.bswh.utils.Utils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Single login activity whose fields are shared by the instance callbacks and by the static
 * helpers loadDynaMenu and navigateAfterLogin, which reach token, selectMenu, prefs and
 * loadingDialog through the activity they are passed.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used only by isBiometricAvailable, which refuses biometrics when the device has no secure
     * lock screen.
     */
    public KeyguardManager keyguardManager;
    public FingerprintManager fingerprintManager;
    /**
     * On Android P and later a new signal is made for each BiometricPrompt shown; its cancel
     * listener does nothing.
     */
    public CancellationSignal cancellationSignal;
    public Button loginButton;
    public EditText emailEditText;
    public EditText phoneEditText;
    public LinearLayout loginEmailLayout;
    public RelativeLayout loginPhoneLayout;
    public CountryCodePicker countryCodePicker;
    /**
     * Decrypted saved session token, read once in onCreate; its emptiness decides whether a saved
     * login is tried, and loadDynaMenu later overwrites it with the token stored by the login
     * callback.
     */
    public String token;
    /**
     * Token and email returned by the single sign-on web view in onActivityResult, then used for
     * the phone update and the SSO login call.
     */
    public String ssoToken;
    /**
     * Menu selector from the login response, kept on the instance so the static loadDynaMenu can
     * send it with the menu request.
     */
    public String selectMenu;
    public String ssoEmail;
    public Activity activity;
    public Context context;
    public TextView privacyText;
    public SwitchCompat biometricSwitch;
    public ImageView biometricIcon;
    /**
     * Mirrors the "fingerprint" preference; the switch listener updates both, and the value only
     * changes the start-up flow the next time onCreate runs.
     */
    public boolean biometricEnabled;
    /**
     * The key store, key generator and cipher are set up only on the pre-P fingerprint path in
     * startBiometricAuth.
     */
    public KeyStore keyStore;
    public SharedPreferences prefs;
    public KeyGenerator keyGenerator;
    public Cipher cipher;
    /**
     * Shown only when the activity was started with a "timeout" extra; its text view shows that
     * extra.
     */
    public Dialog timeoutDialog;
    public TextView timerText;
    public TextView cancelFpDialogText;
    public static final int INITIAL_STATE_CODE = 0;
    /**
     * In-layout overlay and dimmed backdrop that stand in for a fingerprint dialog on devices
     * older than P.
     */
    public LinearLayout fingerprintDialogContent;
    public View shadowFpDialogView;
    /**
     * Snapshot of NetworkState.instance.connected, read again in each failure handler so the toast
     * tells a server error apart from poor connectivity.
     */
    public boolean networkConnected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        activity = this;
        this.context = getApplicationContext();
        keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        prefs = getSharedPreferences("BSWH", MODE_PRIVATE);
        emailEditText = findViewById(R.id.email_et);
        phoneEditText = findViewById(R.id.phone_et);
        loginButton = findViewById(R.id.btn_login);
        countryCodePicker = findViewById(R.id.ccp);
        loginEmailLayout = findViewById(R.id.ll_login_email);
        loginPhoneLayout = findViewById(R.id.rl_login_phone);
        privacyText = findViewById(R.id.tv_privacy);
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        biometricSwitch = findViewById(R.id.sw_biometric);
        biometricIcon = findViewById(R.id.iv_biometric);
        // A missing "fingerprint" preference counts as biometrics off, so the switch starts
        // unchecked.
        biometricEnabled = prefs.getBoolean("fingerprint", false);
        biometricSwitch.setChecked(biometricEnabled);
        cancelFpDialogText = findViewById(R.id.tv_cancel_fp_dialog);
        fingerprintDialogContent = findViewById(R.id.dialog_fingerprint_content);
        shadowFpDialogView = findViewById(R.id.shadow_fp_dialog_view);
        phoneEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The Next action on the email field moves focus to the phone field and consumes the
        // event; other actions fall through to default handling.
        emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    phoneEditText.requestFocus(phoneEditText.getText().length());
                    return true;
                }
                return false;
            }
        });
        // Done on the phone field hides the keyboard when something has focus and submits, the
        // same path as the login button.
        phoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (getCurrentFocus() != null) {
                        Utils.hideKeyboard(context, textView);
                    }
                    submitEmail();
                    return true;
                }
                return false;
            }
        });
        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                // Choosing another country replaces the phone field's text with the phone_number
                // string resource.
                phoneEditText.setText(getResources().getString(R.string.phone_number));

            }
        });
        // Read before the start-up decision below, which uses it to choose between a biometric
        // prompt and a plain saved-login check.
        token = Utils.decrypt(prefs.getString("token", ""));
        phoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        emailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        loginButton.setOnClickListener(this);
        loginEmailLayout.setOnClickListener(this);
        loginPhoneLayout.setOnClickListener(this);
        // Cancel only hides the overlay and its backdrop.
        cancelFpDialogText.setOnClickListener(v -> {
            fingerprintDialogContent.setVisibility(View.GONE);
            shadowFpDialogView.setVisibility(View.GONE);
        });
        biometricIcon.setOnClickListener(v -> startBiometricAuth());
        // Persisted at once with apply(); the new state is not acted on until the next start.
        biometricSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            biometricEnabled = isChecked;
            prefs.edit().putBoolean("fingerprint", isChecked).apply();
        });

        // osName, osVersion and appVersion are filled with the platform label, OS release and app
        // version, and are sent as trailing arguments of the validation and login calls.
        App.instance.osName = "ANDROID";
        // Build.VERSION.RELEASE is the user-visible OS version string, for example "13".
        App.instance.osVersion = Build.VERSION.RELEASE;
        PackageManager manager = getPackageManager();
        PackageInfo info;
        try {
            // If the package cannot be found, appVersion becomes an empty string and is still sent
            // with later requests.
            info = manager.getPackageInfo(
                    this.getPackageName(), 0);
            App.instance.appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            App.instance.appVersion = "";
        }
        // Country of the first configured locale, used only when no country code was saved by an
        // earlier submitEmail.
        String localeCountry = getResources().getConfiguration().getLocales().get(0).getCountry();
        String savedCountryCode = Utils.decrypt(prefs.getString("countryCode", ""));
        String savedEmail = Utils.decrypt(prefs.getString("email", ""));
        emailEditText.setText(savedEmail);
        // A null or empty saved code falls back to the locale country; otherwise the picker
        // restores the country from the last submit.
        if (savedCountryCode == null || savedCountryCode.isEmpty())
            countryCodePicker.setCountryForNameCode(localeCountry);
        else
            countryCodePicker.setCountryForNameCode(savedCountryCode);
        // Four outcomes: enabled and available with a token starts the prompt, and its success
        // runs checkSavedLogin. Enabled and available without a token runs checkSavedLogin
        // directly. Enabled but unavailable hides the biometric row and icon and tries no saved
        // login. Disabled runs checkSavedLogin.
        if (biometricEnabled) {
            if (App.instance.biometricAvailable) {
                if (biometricEnabled && token != null && !token.isEmpty()) {
                    startBiometricAuth();
                } else {
                    checkSavedLogin();
                }
            } else {
                findViewById(R.id.rl_biometric).setVisibility(View.GONE);
                biometricIcon.setVisibility(View.GONE);
            }
        } else
            checkSavedLogin();
        // A "timeout" extra opens a dialog that shows the extra's text and can only be closed with
        // its button, since back presses and outside touches are turned off.
        if (getIntent().hasExtra("timeout")) {
            timeoutDialog = new Dialog(this);
            timeoutDialog.setContentView(R.layout.custom_alert_dialog);
            timerText = timeoutDialog.findViewById(R.id.customDialogTimer);
            timerText.setText(getIntent().getStringExtra("timeout"));
            Button dismissButton = timeoutDialog.findViewById(R.id.btnClose);
            dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeoutDialog.dismiss();
                }
            });
            timeoutDialog.setCancelable(false);
            timeoutDialog.setCanceledOnTouchOutside(false);
            timeoutDialog.show();
        }
    }

    /**
     * Asks the user to authenticate before the saved session is reused. On P and later it uses
     * BiometricPrompt, and success shows a toast and calls checkSavedLogin. Earlier versions
     * create a user-authenticated AES/CBC/PKCS7 key in AndroidKeyStore, wrap an encrypting cipher
     * in a CryptoObject and let FingerprintHandler receive the fingerprint result. Both branches
     * first require isBiometricAvailable, which shows its own toast when it refuses.
     */
    public final void startBiometricAuth() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (isBiometricAvailable()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                    BiometricPrompt biometricPrompt = new BiometricPrompt.Builder(this)
                            .setTitle("Biometric Authentication")
                            .setSubtitle("Authentication is required to continue")
                            .setDescription("This app uses biometric authentication to protect your data.")
                            .setNegativeButton("Cancel", getMainExecutor(), (dialog, which) -> {
                            })
                            .build();
                    // Passed to authenticate so the prompt can be cancelled through it.
                    cancellationSignal = new CancellationSignal();
                    cancellationSignal.setOnCancelListener(() -> {
                    });
                    // Only success is acted on. Error, failure and help events go to the default
                    // handler, so a failed or dismissed prompt leaves the user on the login form.
                    biometricPrompt.authenticate(cancellationSignal, getMainExecutor(), Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? new BiometricPrompt.AuthenticationCallback() {

                        @Override
                        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                            Toast.makeText(context, "Authentication Success", Toast.LENGTH_SHORT).show();
                            // The prompt only unlocks the flow; the login itself is the token
                            // check in checkSavedLogin.
                            checkSavedLogin();
                            super.onAuthenticationSucceeded(result);
                        }

                        @Override
                        public void onAuthenticationError(int errorCode, final CharSequence errString) {
                            super.onAuthenticationError(errorCode, errString);
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            super.onAuthenticationFailed();
                        }

                        @Override
                        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                            super.onAuthenticationHelp(helpCode, helpString);
                        }
                    } : null);
                }
            }
        } else {
            if (isBiometricAvailable()) {
                try {
                    keyStore = KeyStore.getInstance("AndroidKeyStore");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // A missing AES generator or keystore provider is rethrown unchecked.
                    keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
                    throw new RuntimeException("Failed to get KeyGenerator instance", e);
                }

                try {
                    keyStore.load(null);
                    // The key may be used to encrypt and decrypt with CBC and PKCS7 padding, and
                    // only after user authentication; the alias must match the one read back
                    // below.
                    keyGenerator.init(new
                            KeyGenParameterSpec.Builder("contact_BSWH_key",
                            KeyProperties.PURPOSE_ENCRYPT |
                                    KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setUserAuthenticationRequired(true)
                            .setEncryptionPaddings(
                                    KeyProperties.ENCRYPTION_PADDING_PKCS7)
                            .build());
                    keyGenerator.generateKey();
                } catch (NoSuchAlgorithmException |
                        InvalidAlgorithmParameterException
                        | CertificateException | IOException exc) {
                    throw new RuntimeException(exc);
                }


                try {
                    // The transformation string is built from the same constants as the key spec,
                    // giving "AES/CBC/PKCS7Padding", so the cipher can be initialised with that
                    // key.
                    cipher = Cipher.getInstance(
                            KeyProperties.KEY_ALGORITHM_AES + "/"
                                    + KeyProperties.BLOCK_MODE_CBC + "/"
                                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
                } catch (NoSuchAlgorithmException |
                        NoSuchPaddingException e) {
                    throw new RuntimeException("Failed to get Cipher", e);
                }

                // keyOK is false only when the key was permanently invalidated; the fingerprint
                // prompt and overlay are then skipped and no message is shown. Other key store or
                // cipher errors are rethrown unchecked.
                boolean keyOK;
                try {
                    keyStore.load(null);
                    SecretKey key = (SecretKey) keyStore.getKey("contact_BSWH_key",
                            null);
                    cipher.init(Cipher.ENCRYPT_MODE, key);
                    keyOK = true;
                } catch (KeyPermanentlyInvalidatedException e) {
                    keyOK = false;
                } catch (KeyStoreException
                        | CertificateException | UnrecoverableKeyException
                        | IOException
                        | NoSuchAlgorithmException
                        | InvalidKeyException e) {
                    throw new RuntimeException("Failed to init Cipher", e);
                }
                if (keyOK) {
                    FingerprintManager.CryptoObject
                            cryptoObject = new FingerprintManager.CryptoObject(cipher);
                    // FingerprintHandler gets its own cancellation signal and is the callback for
                    // the fingerprint result.
                    FingerprintHandler helper = new FingerprintHandler(context, LoginActivity.this);
                    helper.cancellationSignal = new CancellationSignal();
                    // The fingerprint sensor only listens when USE_FINGERPRINT is granted; the
                    // overlay below is made visible in either case.
                    if (ContextCompat.checkSelfPermission(helper.context, android.Manifest.permission.USE_FINGERPRINT)
                            == PackageManager.PERMISSION_GRANTED) {
                        fingerprintManager.authenticate(cryptoObject, helper.cancellationSignal, 0, helper, null);
                    }
                    // Focus is cleared from both inputs so the keyboard does not stay over the
                    // fingerprint overlay.
                    emailEditText.clearFocus();
                    phoneEditText.clearFocus();
                    fingerprintDialogContent.setVisibility(View.VISIBLE);
                    shadowFpDialogView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Either ends an old session or logs in again with the saved token. A missing "timeDesc" reads
     * as 0, so it counts as expired. Example: timeDesc 1,000,000 and now 1,600,000 gives 600,000
     * ms, under the limit, so the token is reused. Now 1,900,000 gives 900,000, which logs out.
     */
    public void checkSavedLogin() {
        long timeDesc = prefs.getLong("timeDesc", 0);
        long currentTime = System.currentTimeMillis();
        // A session older than 15 minutes is logged out and the stored data cleared
        if ((currentTime - timeDesc) >= 900000L) {
            RestClient restClient = new RestClient();
            String emailEnc = prefs.getString("email", "");
            String email = Utils.decrypt(emailEnc);
            String tokenEnc = prefs.getString("token", "");
            String token = Utils.decrypt(tokenEnc);
            // Logout uses the token and email just read from preferences, not the token field. All
            // preferences are cleared whether the call succeeds or fails, including the biometric
            // flag and saved country code.
            restClient.getApiService().logout("logOut", token, email).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    prefs.edit().clear().apply();
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    prefs.edit().clear().apply();
                }
            });
        } else {
            // Uses the token field read in onCreate; with no token nothing is sent and the form
            // stays for manual entry.
            if (token != null && !token.isEmpty()) {
                String emailEnc = prefs.getString("email", "");
                String email = Utils.decrypt(emailEnc);
                String phoneEnc = prefs.getString("phoneNumber", "");
                String phone = Utils.decrypt(phoneEnc);
                loadingDialog.show();
                RestClient restClient = new RestClient();
                // CheckLogin gets the saved email, an empty string as its second value, the token
                // and the app and device globals; createLoginCallback handles the response.
                restClient.getApiService().checkLoginWithToken("CheckLogin", email, "", token,
                        App.instance.appVersion, App.instance.osName, App.instance.osVersion, App.instance.appName)
                        .enqueue(createLoginCallback());
            }
        }
    }


    /**
     * Checks the email with the server and routes the user. Status "OK" without an SSO code opens
     * the password screen. Status "SSO" with a code looks up the SSO entry and opens the web view
     * for a result. Any other answer shows the wrong-credentials toast. The loading dialog is
     * dismissed on each exit, except when the password screen opens and this activity finishes.
     */
    public void submitEmail() {
        String email = emailEditText.getText().toString();
        // A saved phone number is sent with the check; when none is stored, "1" is sent instead.
        String phone = Utils.decrypt(prefs.getString("phoneNumber", ""));
        if (phone.isEmpty()) phone = "1";
        // The chosen country is saved before the email is checked, so it persists even when
        // validation stops below.
        prefs.edit()
                .putString("countryCode", Utils.encrypt(countryCodePicker.getSelectedCountryNameCode())).apply();
        if (email.isEmpty()) {
            ToastHelper.showText(context, "Please enter your email address");
            return;
        } else if (email.trim().matches(".*@.*\\..*")) {
            loadingDialog.show();
            RestClient restClient = new RestClient();
            networkConnected = NetworkState.instance.connected;
            // Offline state is checked before any request is made, so no call is queued without a
            // connection.
            if (networkConnected) {
                restClient.getApiService().validePhoneEmail("ValidatePhoneEmail", email, phone, App.instance.appVersion, App.instance.osName, App.instance.osVersion).enqueue(new Callback<ValidatePhoneEmail>() {
                    @Override
                    public void onFailure(Call<ValidatePhoneEmail> call, Throwable t) {
                        t.getMessage();
                        networkConnected = NetworkState.instance.connected;
                        if (networkConnected) ToastHelper.showResource(context, R.string.error);
                        else ToastHelper.showResource(context, R.string.error_poor_connectivity);
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onResponse(Call<ValidatePhoneEmail> call, Response<ValidatePhoneEmail> response) {
                        if (response.isSuccessful()) {
                            ValidatePhoneEmail validatePhoneEmail = response.body();
                            // OK with no SSO code means a password login, and the email is handed
                            // to PasswordActivity. This activity finishes, so back does not return
                            // to it.
                            if (validatePhoneEmail.getStatus() != null && validatePhoneEmail.getStatus().contentEquals("OK") &&
                                    validatePhoneEmail.getSsoCode() == null) {
                                Intent intent = new Intent(activity, PasswordActivity.class);
                                intent.putExtra("email", email);
                                startActivity(intent);
                                finish();
                            } else if (validatePhoneEmail.getStatus() != null && validatePhoneEmail.getStatus().contentEquals("SSO") &&
                                    validatePhoneEmail.getSsoCode() != null) {
                                String ssoCode = validatePhoneEmail.getSsoCode();
                                Callback<SSOTable> callbackSSO = new Callback<SSOTable>() {
                                    @Override
                                    public void onFailure(Call<SSOTable> call, Throwable t) {
                                        networkConnected = NetworkState.instance.connected;
                                        if (networkConnected) ToastHelper.showResource(context, R.string.error);
                                        else ToastHelper.showResource(context, R.string.error_poor_connectivity);
                                        loadingDialog.dismiss();
                                    }

                                    @Override
                                    public void onResponse(Call<SSOTable> call, Response<SSOTable> response) {
                                        if (response.isSuccessful()) {
                                            SSOTable ssoTable = response.body();
                                            // Only the first SSO row is used. An empty or missing
                                            // table just dismisses the dialog with no message.
                                            if (ssoTable != null && ssoTable.getTable() != null && !ssoTable.getTable().isEmpty() && ssoTable.getTable().get(0) != null) {
                                                loadingDialog.dismiss();
                                                SSO singleSignOn = ssoTable.getTable().get(0);
                                                // The three SSO values are appended to the query
                                                // string as returned, without URL encoding.
                                                String redirectLink = "https://sso-host.example/sso/SAMLAuthRequestInit.aspx?ssoCode="
                                                        + singleSignOn.getSSOCode() +
                                                        "&remoteEndPointUrl=" + singleSignOn.getRemoteEndPointUrl() +
                                                        "&localCallBackUrl=" + singleSignOn.getLocalCallBackUrl();
                                                Intent intent = new Intent(activity, WebViewActivity.class);
                                                intent.putExtra("link", redirectLink);
                                                intent.putExtra("title", "Single Sign On authentication");
                                                // Started for a result; onActivityResult acts when
                                                // the web view returns result code 1.
                                                activity.startActivityForResult(intent, 1);
                                            } else {
                                                loadingDialog.dismiss();
                                            }
                                        } else {
                                            networkConnected = NetworkState.instance.connected;
                                            if (networkConnected) ToastHelper.showResource(context, R.string.error);
                                            else ToastHelper.showResource(context, R.string.error_poor_connectivity);
                                            loadingDialog.dismiss();
                                        }

                                    }
                                };
                                new RestClient().getApiService().checkSSO("CheckSSOCode", ssoCode).enqueue(callbackSSO);


                            } else {
                                ToastHelper.showResource(context, R.string.login_wrong_credentials);
                                loadingDialog.dismiss();
                            }
                        } else {
                            networkConnected = NetworkState.instance.connected;
                            if (networkConnected) ToastHelper.showResource(context, R.string.error);
                            else ToastHelper.showResource(context, R.string.error_poor_connectivity);
                            loadingDialog.dismiss();
                        }

                    }
                });
            } else {
                ToastHelper.showResource(context, R.string.error_poor_connectivity);
                loadingDialog.dismiss();
            }
        } else {
            ToastHelper.showText(context, "Wrong email");
        }
    }

    /**
     * Focuses the field, puts the caret after the existing text and forces the soft keyboard open;
     * used when the row around a field is tapped.
     */
    public final void focusAndShowKeyboard(EditText editText) {
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        InputMethodManager imm =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            Bundle ssoBundle = data.getExtras();
            ssoEmail = ssoBundle.getString("email");
            ssoToken = ssoBundle.getString("token2");
            loadingDialog.show();
            String phone = Utils.decrypt(prefs.getString("phoneNumber", ""));
            // A "+" is added when missing: "15551234567" is sent as "+15551234567".
            if (!phone.contains("+")) phone = "+" + phone;
            RestClient restClient = new RestClient();
            restClient.getApiService().updatePhone("UpdateUserPhone", ssoToken, phone).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.getMessage();
                    loadingDialog.dismiss();
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        StringBuilder sb = new StringBuilder();
                        // The body is read line by line and joined without separators, then
                        // trimmed before it is compared with "1".
                        BufferedReader reader = new BufferedReader(new InputStreamReader(response.body().source().inputStream()));
                        String line;
                        try {
                            while ((line = reader.readLine()) != null) {
                                sb.append(line);
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        String updateResult = sb.toString().trim();
                        if (updateResult.contentEquals("1")) {
                            RestClient restClient = new RestClient();
                            // The login response follows the same callback chain as a token login.
                            restClient.getApiService().checkLoginSSO("CheckLogin", ssoEmail, "", ssoToken,
                                    App.instance.appVersion, App.instance.osName, App.instance.osVersion).enqueue(createLoginCallback());
                        } else {
                            // Any body other than "1" counts as a failed phone update.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    ToastHelper.showText(LoginActivity.this, "An error occurred please try again later");
                                }
                            });

                            loadingDialog.dismiss();
                        }
                    } else {
                        ToastHelper.showResource(context, R.string.error);
                        loadingDialog.dismiss();
                    }

                }
            });

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                Utils.hideKeyboard(context, v);
                submitEmail();
                break;
            case R.id.ll_login_email:
                focusAndShowKeyboard(emailEditText);
                break;
            case R.id.rl_login_phone:
                focusAndShowKeyboard(phoneEditText);
                break;
        }
    }

    /**
     * Runs the checks in order and stops at the first that fails, showing a toast for it. The
     * checks are: a secure keyguard; USE_BIOMETRIC on P and later; USE_FINGERPRINT before P; at
     * least one enrolled fingerprint before P. Enrolment is not checked here on P and later. The
     * result is never null.
     */
    public Boolean isBiometricAvailable() {
        Boolean ret = true;
        if (!keyguardManager.isKeyguardSecure()) {
            Toast.makeText(this, R.string.lock_disabled, Toast.LENGTH_SHORT).show();
            ret = false;
        } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && (ContextCompat.checkSelfPermission(this, android.Manifest.permission.USE_BIOMETRIC)
                != PackageManager.PERMISSION_GRANTED))) {
            Toast.makeText(this, R.string.fingerprint_disabled, Toast.LENGTH_SHORT).show();
            ret = false;
        } else if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.P && (ContextCompat.checkSelfPermission(this, android.Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED))) {
            Toast.makeText(this, R.string.fingerprint_disabled, Toast.LENGTH_LONG).show();
            ret = false;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && !fingerprintManager.hasEnrolledFingerprints()) {
            Toast.makeText(this, R.string.register_one_finger, Toast.LENGTH_LONG).show();
            ret = false;
        }

        return ret;
    }


    /**
     * Builds the response handler shared by checkSavedLogin and onActivityResult. On success it
     * stores the user's fields encrypted, settles the language and location flags, fills the app
     * globals and requests the language list. That starts the chain of translations, service
     * definition, service times, dynamic menu and navigation. The return type is a raw Callback so
     * it fits both call types.
     */
    public final Callback createLoginCallback() {
        return new Callback<LoginTable>() {
            @Override
            public void onFailure(Call<LoginTable> call, Throwable t) {
                t.getMessage();
                networkConnected = NetworkState.instance.connected;
                if (networkConnected) ToastHelper.showResource(context, R.string.error);
                else ToastHelper.showResource(context, R.string.error_poor_connectivity);
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(Call<LoginTable> call, Response<LoginTable> response) {
                if (response.isSuccessful()) {
                    LoginTable loginBody = response.body();
                    // A missing body or table, or an empty one, counts as a failed login. Storing
                    // null under "token" removes it, and commit() writes it before the toast so a
                    // restart does not retry the same token.
                    if (loginBody == null || loginBody.getTable() == null || loginBody.getTable().isEmpty() || loginBody.getTable().get(0) == null) {
                        prefs.edit().putString("token", null).commit();
                        ToastHelper.showResource(context, R.string.error);
                        loadingDialog.dismiss();
                        return;
                    }
                    Login login = loginBody.getTable().get(0);
                    SharedPreferences.Editor appPref = prefs.edit();
                    Random r = new Random();
                    int num = r.nextInt(100);
                    String sName = login.getEmail() + "-" + num;
                    appPref.putString("email", Utils.encrypt(login.getEmail()));
                    appPref.putString("gms_user", Utils.encrypt(sName));
                    appPref.putString("firstName", Utils.encrypt(login.getFirstName()));
                    appPref.putString("lastName", Utils.encrypt(login.getLastName()));
                    appPref.putString("quickswitch", Utils.encrypt(login.getBool_quickSwitch()));
                    appPref.putString("url_genesys", Utils.encrypt(login.getUrlGenesys()));
                    appPref.putString("token", Utils.encrypt(login.getToken()));
                    // The token is stored twice, under "token" and "token_copy".
                    appPref.putString("token_copy", Utils.encrypt(login.getToken()));
                    appPref.putString("select_menu", Utils.encrypt(login.getSelect_Menu()));
                    appPref.putString("survey", Utils.encrypt(login.getSurvey()));
                    appPref.putString("report", Utils.encrypt(login.getReport()));
                    // The language and location picker is needed when the server sends no
                    // location, "DEFAULT" in any case, or no language. Otherwise a stored location
                    // is kept, and the server's location is only written when none is stored yet.
                    if (login.getLocation() == null || login.getLocation().isEmpty() || login.getLocation().equalsIgnoreCase("DEFAULT") || login.getLang() == null || login.getLang().isEmpty()) {
                        appPref.putBoolean("selectLangLoc", true);
                    } else {
                        String locEnc = prefs.getString("location", "");
                        String loc = Utils.decrypt(locEnc);
                        if (loc.isEmpty())
                            appPref.putString("location", Utils.encrypt(login.getLocation()));
                        appPref.putBoolean("selectLangLoc", false);
                    }
                    // This fresh token, not the token field, authorises the languages and
                    // translations requests.
                    String token = login.getToken();
                    selectMenu = login.getSelect_Menu();
                    // Committed now so that reads of "lang" and "location" below see the values
                    // just written.
                    appPref.commit();
                    String encLang = prefs.getString("lang", "");
                    String language = Utils.decrypt(encLang);
                    // A stored language takes priority over the one from the server; the server's
                    // value is used and saved only when none is stored.
                    if (language.contentEquals("")) {
                        language = login.getLang();
                        appPref.putString("lang", Utils.encrypt(language)).commit();
                    }
                    // The device and app globals are set again here, because this callback also
                    // runs after the SSO flow.
                    App.instance.languageCode = language;
                    App.instance.osName = "ANDROID";
                    App.instance.osVersion = Build.VERSION.RELEASE;
                    PackageManager manager = getPackageManager();
                    PackageInfo info;
                    try {
                        info = manager.getPackageInfo(
                                getPackageName(), 0);
                        App.instance.appVersion = info.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        App.instance.appVersion = "";
                    }

                    // After this languageCode is never empty, so requestedLang is always a non-empty
                    // code.
                    if (App.instance.languageCode == null || App.instance.languageCode.length() <= 0) {
                        App.instance.languageCode = "EN";
                    }

                    appPref.commit();
                    String requestedLang = App.instance.languageCode != null && !"".equals(App.instance.languageCode)
                            ? App.instance.languageCode : "EN";
                    ApiService service = new RestClient().getApiService();
                    try {
                        // The stored location is URL-encoded as UTF-8 before being sent with the
                        // language list request.
                        String location = URLEncoder.encode(Utils.decrypt(prefs.getString("location", "")), "UTF-8");
                        service.getLanguages("GetLanguages", token, App.instance.appName, location).enqueue(new Callback<CallbackLanguages>() {
                            @Override
                            public void onFailure(Call<CallbackLanguages> call, Throwable t) {
                                t.getMessage();
                                networkConnected = NetworkState.instance.connected;
                                if (networkConnected) ToastHelper.showResource(context, R.string.error);
                                else ToastHelper.showResource(context, R.string.error_poor_connectivity);
                                loadingDialog.dismiss();
                            }

                            @Override
                            public void onResponse(Call<CallbackLanguages> call, Response<CallbackLanguages> response) {
                                // A non-successful response ends the chain with an error toast;
                                // only a successful one moves on to translations.
                                if (response.isSuccessful()) {
                                    CallbackLanguages body = response.body();
                                    Call<CallbackTranslations> translations;
                                    SharedPreferences.Editor appPreferences;
                                    if (body != null && body.getTable() != null) {
                                        // Each language row becomes a LangMap, and the list is
                                        // stored as encrypted JSON under "languages".
                                        final ArrayList<LangMap> langList = new ArrayList<>();
                                        for (Language l : body.getTable()) {
                                            langList.add(new LangMap(l.getIsoone(), l.getName_International(), l.getGMS_Code()));
                                        }

                                        Gson gson = new Gson();
                                        String json = gson.toJson(langList);
                                        SharedPreferences.Editor appPref = prefs.edit();
                                        appPref.putString("languages", Utils.encrypt(json));
                                        appPref.commit();
                                        // useEnglish ends true when an "EN" row is listed and no row's
                                        // code contains the requested language, and then a fresh
                                        // EN language replaces the pick. A table without an EN row
                                        // keeps the first row. Example: rows FR, EN, ES with "ES"
                                        // or "FR" requested gives that row; with "DE" it gives EN.
                                        boolean useEnglish = false, matched = false;
                                        Language defaultLang = new Language("EN", "en");
                                        // Before the scan, the default is the first row, or a
                                        // fresh EN language when the table is empty.
                                        if (body.getTable().size() > 0) {
                                            defaultLang = body.getTable().get(0);
                                        }
                                        for (Language candidate : body.getTable()) {
                                            if (candidate.getGMS_Code().equals("EN") && !matched) useEnglish = true;
                                            // The match uses containment on the upper-cased
                                            // request, and later matches replace earlier ones: a
                                            // request of "pt" matches a code "PT-BR".
                                            if (candidate.getGMS_Code().contains(requestedLang.toUpperCase())) {
                                                useEnglish = false;
                                                defaultLang = candidate;
                                                matched = true;
                                            }
                                        }
                                        if (useEnglish) defaultLang = new Language("EN", "en");
                                        // The chosen code replaces any stored language, and its
                                        // isoone value decides which translations are fetched.
                                        prefs.edit().putString("lang", Utils.encrypt(defaultLang.getGMS_Code())).commit();

                                        appPreferences = prefs.edit();
                                        translations = service.getTranslations("GetTranslations", token, defaultLang.getIsoone());
                                    } else {
                                        prefs.edit().putString("lang", Utils.encrypt("EN")).commit();
                                        appPreferences = prefs.edit();
                                        translations = service.getTranslations("GetTranslations", token, "EN");
                                    }
                                    // Translation failures never stop the flow: failed calls and
                                    // unsuccessful responses go straight to loadServiceDefinition
                                    // without writing texts.
                                    translations.enqueue(new Callback<CallbackTranslations>() {
                                        @Override
                                        public void onFailure(Call<CallbackTranslations> call, Throwable t) {
                                            loadServiceDefinition(App.instance.appName);
                                        }

                                        @Override
                                        public void onResponse(Call<CallbackTranslations> call, Response<CallbackTranslations> response) {
                                            if (response.isSuccessful()) {
                                                CallbackTranslations translationsBody = response.body();
                                                if (translationsBody.getRequestedLang().getTable() != null) {
                                                    // Requested-language texts are URL-decoded and
                                                    // stored unencrypted under their reference names; an
                                                    // entry that fails to decode is skipped.
                                                    for (Text text : translationsBody.getRequestedLang().getTable()) {
                                                        try {
                                                            String s = URLDecoder.decode(text.getRefValue(), "UTF-8");
                                                            appPreferences.putString(text.getRefName(), s);
                                                        } catch (Exception e) {
                                                            e.getMessage();
                                                        }
                                                    }
                                                }
                                                if (translationsBody.getEN() == null || translationsBody.getEN().getTable() == null) {
                                                    appPreferences.commit();
                                                    loadServiceDefinition(App.instance.appName);
                                                    return;
                                                }
                                                // English texts go under the same names with an
                                                // "EN:" prefix, so both languages can be stored side
                                                // by side.
                                                for (Text text : translationsBody.getEN().getTable()) {
                                                    try {
                                                        String s = URLDecoder.decode(text.getRefValue(), "UTF-8");
                                                        appPreferences.putString("EN:" + text.getRefName(), s);
                                                    } catch (Exception e) {
                                                        e.getMessage();
                                                    }
                                                }
                                                appPreferences.commit();
                                            }
                                            loadServiceDefinition(App.instance.appName);
                                        }
                                    });
                                } else {
                                    networkConnected = NetworkState.instance.connected;
                                    if (networkConnected) ToastHelper.showResource(context, R.string.error);
                                    else ToastHelper.showResource(context, R.string.error_poor_connectivity);
                                    loadingDialog.dismiss();
                                }
                            }
                        });
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    networkConnected = NetworkState.instance.connected;
                    if (networkConnected) ToastHelper.showResource(context, R.string.error);
                    else ToastHelper.showResource(context, R.string.error_poor_connectivity);
                    loadingDialog.dismiss();
                }
            }
        };
    }

    /**
     * Fetches the service definition for the app with the stored location and token. The result is
     * kept in App.instance.servicesTable even when null or empty. A non-empty table continues to
     * loadServiceTimes. An empty one ends the chain with a toast naming the app and leaves the
     * user on the login screen.
     */
    public void loadServiceDefinition(String appName) {
        RestClient restClient = new RestClient();
        restClient.getApiService().getServiceDefinitionFallback("GetServiceDefinitionFallback", appName, Utils.decrypt(prefs.getString("location", "")),
                Utils.decrypt(prefs.getString("token", ""))).enqueue(new Callback<ServicesTable>() {
            @Override
            public void onFailure(Call<ServicesTable> call, Throwable t) {
                t.getMessage();
                networkConnected = NetworkState.instance.connected;
                if (networkConnected) ToastHelper.showResource(context, R.string.error);
                else ToastHelper.showResource(context, R.string.error_poor_connectivity);
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(Call<ServicesTable> call, Response<ServicesTable> response) {
                if (response.isSuccessful()) {

                    ServicesTable servicesTable = response.body();
                    App.instance.servicesTable = servicesTable;
                    if (servicesTable != null && servicesTable.getTable() != null && servicesTable.getTable().size() > 0) {
                        loadServiceTimes(appName);
                    } else {
                        loadingDialog.dismiss();
                        ToastHelper.showText(context, "SERVICE DEFINITION is not yet configured for the company " + appName + ", please contact your administrator");
                    }
                } else {
                    networkConnected = NetworkState.instance.connected;
                    if (networkConnected) ToastHelper.showResource(context, R.string.error);
                    else ToastHelper.showResource(context, R.string.error_poor_connectivity);
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Fetches service times and rebuilds App.instance.serviceTimes keyed by URL-decoded location,
     * then calls loadDynaMenu whether the request failed or not. An unsuccessful response leaves
     * the previous map in place.
     */
    private void loadServiceTimes(String appName) {
        Callback callback = new Callback<CallbackServiceTimes>() {
            @Override
            public void onFailure(Call<CallbackServiceTimes> call, Throwable t) {
                loadDynaMenu(LoginActivity.this);
            }

            @Override
            public void onResponse(Call<CallbackServiceTimes> call, Response<CallbackServiceTimes> response) {
                if (response.isSuccessful()) {
                    final CallbackServiceTimes serviceTimes = response.body();
                    App.instance.serviceTimes = new ArrayMap<>();
                    int i = 0;
                    // The counter i counts the rows placed in the map. A location that cannot be
                    // decoded is stored under an empty key, and a repeated location keeps only its
                    // last row.
                    if (serviceTimes.getTable() != null) {
                        for (final ServiceTime st : serviceTimes.getTable()) {
                            String location;
                            try {
                                location = URLDecoder.decode(st.getLocation(), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                location = "";
                            }
                            // Only the first row may set the stored location, and only when none
                            // is stored yet.
                            if (i == 0) {
                                String encLoc = prefs.getString("location", "");
                                String loc = Utils.decrypt(encLoc);
                                if (loc.contentEquals(""))
                                    prefs.edit().putString("location", Utils.encrypt(location)).commit();

                            }
                            i++;
                            App.instance.serviceTimes.put(location, st);
                        }
                    }
                    // With no rows at all, "default" is stored as the location even if one
                    // existed, and a placeholder entry is added so the map is never empty.
                    if (i == 0) {
                        prefs.edit().putString("location", Utils.encrypt("default")).commit();
                        App.instance.serviceTimes.put("default", new ServiceTime(1, 0, "default"));
                    }

                }
                loadDynaMenu(LoginActivity.this);


            }
        };


        RestClient restClient = new RestClient();
        restClient.getApiService().getServiceTimes("GetServiceTimes", Utils.decrypt(prefs.getString("token", "")), appName).enqueue(callback);


    }

    /**
     * Static, so it reaches state through the activity passed in. It reloads the token, location
     * and language from preferences, sends them with selectMenu and the app name, and keeps the
     * returned tabs in App.instance.homeTabs. Navigation happens after success, after an
     * unsuccessful response and after a failure alike.
     */
    public static void loadDynaMenu(LoginActivity activity) {
        Callback callback = new Callback<MenuTable>() {
            @Override
            public void onFailure(Call<MenuTable> call, Throwable t) {
                navigateAfterLogin(activity);
            }

            @Override
            public void onResponse(Call<MenuTable> call, Response<MenuTable> response) {
                if (response.isSuccessful()) {
                    final MenuTable menuTable = response.body();
                    App.instance.homeTabs = menuTable.getTable();
                }
                navigateAfterLogin(activity);

            }
        };

        RestClient restClient = new RestClient();
        String appName = App.instance.appName;
        String locEnc = activity.prefs.getString("location", "");
        String loc = Utils.decrypt(locEnc);
        String langEnc = activity.prefs.getString("lang", "");
        String lang = Utils.decrypt(langEnc);
        String tokEnc = activity.prefs.getString("token", "");
        // The stored token is written back to the activity's token field before being sent.
        activity.token = Utils.decrypt(tokEnc);
        restClient.getApiService().getDynaMenuDefinition("GetDynaMenuDefinition", activity.selectMenu, activity.token, appName, loc, lang).enqueue(callback);

    }

    /**
     * Ends the login chain: it dismisses the loading dialog and opens the language and location
     * picker when the login callback set "selectLangLoc", otherwise the main screen. It then
     * finishes this activity so back does not return to the login form.
     */
    public static void navigateAfterLogin(LoginActivity activity) {
        activity.loadingDialog.dismiss();
        Intent intent = null;
        boolean selectLangLoc = activity.prefs.getBoolean("selectLangLoc", false);
        if (selectLangLoc) {
            intent = new Intent(activity, SelectLangLocActivity.class);
        } else {
            intent = new Intent(activity, MainActivity.class);
        }
        activity.startActivity(intent);
        activity.finish();
    }


}
