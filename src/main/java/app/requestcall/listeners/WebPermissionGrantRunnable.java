package app.requestcall.listeners;

import android.webkit.PermissionRequest;

/**
 * Runnable für die Webview-Erlaubnis.
 */
public final class WebPermissionGrantRunnable implements Runnable {

    /**
     * @see PermissionRequest
     */
    private final PermissionRequest request;

    /**
     * Konstruktor inklusive @see PermissionRequest
     *
     * @param request @see PermissionRequest
     */
    public WebPermissionGrantRunnable(PermissionRequest request) {
        this.request = request;
    }

    /**
     * Muss alle angefragten Ressourcen für die Webview erlauben.
     */
    @Override
    public void run() {
        request.grant(request.getResources());
    }
}
