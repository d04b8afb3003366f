/*
 * On startup, this Application subclass publishes itself as a static singleton, registers an icon
 * module, and listens for connectivity changes. It also loads a secret key from a key-store helper
 * and records whether the device reports any biometric hardware. The other public fields hold
 * app-wide state that onCreate does not set. The Firebase messaging service stores the latest push
 * notification here.
 */
package net.drarimex.bswh;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.multidex.MultiDexApplication;

import androidx.collection.ArrayMap;

import com.joanzapata.iconify.Iconify;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.List;

import javax.crypto.SecretKey;

import net.drarimex.bswh.model.HomeTab;
import net.drarimex.bswh.model.ServiceTime;
import net.drarimex.bswh.model.ServicesTable;
import net.drarimex.bswh.notification.PushNotification;
import net.drarimex.bswh.ui.MyFAModule;
import net.drarimex.bswh.utils.KeyStoreKeyGenerator;
import net.drarimex.bswh.utils.NetworkState;

public class App extends MultiDexApplication {
    public static App instance;
    public SecretKey secretKey;
    public boolean biometricAvailable;
    public List<HomeTab> homeTabs;
    public ArrayMap<String, ServiceTime> serviceTimes;
    public ServicesTable servicesTable;
    public PushNotification pushNotification;
    public String languageCode;
    public String appName = "BSWH";
    public String osName;
    public String osVersion;
    public String appVersion;

    @Override
    public void onCreate() {
        super.onCreate();
        // This is assigned first so that the key generator below, and any later reader of
        // App.instance, sees this object.
        App.instance = this;

        // init
        Iconify.with(new MyFAModule());

        // network state
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest networkRequest = new NetworkRequest.Builder()
                .build();
        // NetworkState receives connectivity callbacks for as long as the process lives, because
        // nothing here unregisters it.
        connectivityManager.registerNetworkCallback(networkRequest, new NetworkState());

        // generate secretKey
        try {
            KeyStoreKeyGenerator keyStoreKeyGenerator = new KeyStoreKeyGenerator(App.instance, instance.getPackageName());
            // If key loading throws, the exception is only printed and secretKey stays null, so
            // readers must handle a null key.
            secretKey = keyStoreKeyGenerator.getSecretKey();
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }

        // biometric support
        biometricAvailable = false;
        PackageManager packageManager = this.getPackageManager();
        // Fingerprint is checked on every API level. The iris and face feature flags exist only
        // from API 29 (Q), so they are added behind the version check.
        biometricAvailable = packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            biometricAvailable = (biometricAvailable || packageManager.hasSystemFeature(PackageManager.FEATURE_IRIS)
                    || packageManager.hasSystemFeature(PackageManager.FEATURE_FACE)
            );
        }
    }

    public static void finalizeApp() {
        // Throwable is caught because Object.finalize is declared to throw it.
        try {
            instance.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
