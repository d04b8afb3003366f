package net.drarimex.bswh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import net.drarimex.bswh.activities.ChatActivity;
import net.drarimex.bswh.activities.EmailActivity;
import net.drarimex.bswh.activities.MainActivity;
import net.drarimex.bswh.activities.PasswordActivity;
import net.drarimex.bswh.activities.ViewAllActivity;
import net.drarimex.bswh.activities.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import server.StubServer;

/** The page screens: email support with upload, ticket status, chat subjects and the web page screen. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    private static final String JANE = "jane.doe@service.example";
    private static final int[] GRANTED = {0, 0};

    private StubServer server;
    private String token;

    /** Signs Jane in through the password screen, as the app does, up to the main screen. */
    @Before
    public void signIn() throws Exception {
        server = TestHost.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasswordActivity.class).putExtra("email", JANE);
        PasswordActivity password = Robolectric.buildActivity(PasswordActivity.class, intent).setup().get();
        ((EditText) password.findViewById(R.id.password)).setText("Welcome1");
        password.findViewById(R.id.buttonOk).performClick();
        assertTrue(TestHost.idleUntil(password::isFinishing));
        token = server.lastRequest("GetLanguages").get("token");
    }

    @After
    public void stop() {
        TestHost.stop();
    }

    @Test
    public void emailPageLoadsForUserAndHandsPickedPhotoToUpload() throws Exception {
        EmailActivity email = Robolectric.buildActivity(EmailActivity.class).setup().get();
        String url = shadowOf(email.webView).getLastLoadedUrl();
        assertTrue(url, url.contains("userMail=" + JANE + "&token=" + token + "&organization=BSWH"));
        Uri[][] answer = upload(email, email.webView, 1);
        assertEquals("file", answer[0][0].getScheme());
        assertTrue(new File(answer[0][0].getPath()).length() > 0);
    }

    @Test
    public void ticketPageLoadsForUserAndIsLogged() throws Exception {
        ViewAllActivity tickets = Robolectric.buildActivity(ViewAllActivity.class).setup().get();
        assertEquals("Status", ((TextView) tickets.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("https://portal.example/servicenow/views/client/listTickets.html?user=" + JANE + "&token=" + token,
                shadowOf(tickets.webView).getLastLoadedUrl());
        assertTrue(TestHost.idleUntil(() -> server.lastRequest("AddLogActions") != null
                && "Ticket Status".equals(server.lastRequest("AddLogActions").get("param7"))));
        shadowOf(tickets.webView).pushEntryToHistory("https://portal.example/a");
        shadowOf(tickets.webView).pushEntryToHistory("https://portal.example/b");
        tickets.findViewById(R.id.toolbar_back).performClick();
        assertEquals(1, shadowOf(tickets.webView).getGoBackInvocations());
    }

    @Test
    public void chatScreenListsChatSubjectsAndOkDoesNothing() {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        Spinner spinner = chat.findViewById(R.id.chat_spinner);
        assertEquals(1, spinner.getAdapter().getCount());
        assertEquals("Chat support", spinner.getAdapter().getItem(0));
        assertEquals("Chat with an agent", ((TextView) chat.findViewById(R.id.toolbar_title)).getText().toString());
        chat.findViewById(R.id.btn_chat_ok).performClick();
        assertNull(shadowOf(chat).getNextStartedActivity());
        assertFalse(chat.isFinishing());
        chat.findViewById(R.id.btn_chat_cancel).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        assertTrue(chat.isFinishing());
    }

    @Test
    public void webPageScreenShowsTitleRawHtmlAndGoesBack() {
        WebViewActivity page = page(new Intent().putExtra("toolbar", true).putExtra("toolbar_title", "News")
                .putExtra("raw", "1").putExtra("link", "<p>Hello</p>"));
        assertEquals("News", ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
        ShadowWebView.LoadData data = shadowOf(page.webView).getLastLoadData();
        assertEquals("<p>Hello</p>", data.data);
        assertEquals("text/html; charset=utf-8", data.mimeType);
        shadowOf(page.webView).pushEntryToHistory("https://www.service.example/a");
        shadowOf(page.webView).pushEntryToHistory("https://www.service.example/b");
        page.findViewById(R.id.toolbar_back).performClick();
        assertEquals(1, shadowOf(page.webView).getGoBackInvocations());
        assertFalse(page.isFinishing());
    }

    @Test
    public void webPageOpensPdfAndDownloadsOtherFiles() {
        WebViewActivity page = page(new Intent().putExtra("link", "https://www.service.example/docs"));
        shadowOf(page.webView).getDownloadListener().onDownloadStart("https://www.service.example/Guide.PDF", "", "", "application/pdf", 1);
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("https://www.service.example/Guide.PDF", view.getDataString());
        shadowOf(page.webView).getDownloadListener().onDownloadStart("https://www.service.example/files/report.xlsx?v=2", "", "", "", 1);
        assertNull(shadowOf(page).getNextStartedActivity());
        page.onRequestPermissionsResult(102, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, GRANTED);
        DownloadManager manager = page.getSystemService(DownloadManager.class);
        DownloadManager.Request request = shadowOf(manager).getRequest(1);
        assertEquals("https://www.service.example/files/report.xlsx?v=2", shadowOf(request).getUri().toString());
        assertEquals("report.xlsx", shadowOf(request).getTitle().toString());
    }

    @Test
    public void webPageHandsPickedPhotoToUpload() throws Exception {
        WebViewActivity page = page(new Intent().putExtra("link", "https://www.service.example/form"));
        Uri[][] answer = upload(page, page.webView, 103);
        assertEquals("file", answer[0][0].getScheme());
    }

    @Test
    public void webPageAnswersOnlyTheSsoReturnWithEmailAndToken() {
        WebViewActivity page = page(new Intent().putExtra("link", "https://www.service.example/sso/SAMLAuthRequest.aspx"));
        WebView view = page.webView;
        CookieManager.getInstance().setCookie("https://www.service.example", "email=" + JANE);
        CookieManager.getInstance().setCookie("https://www.service.example", "token2=T2");
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request("http://www.service.example/sso/SAMLAuthRequest.aspx?next=/Auth.aspx"));
        assertFalse(page.isFinishing());
        assertEquals("https://www.service.example/sso/SAMLAuthRequest.aspx?next=/Auth.aspx", shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request("https://www.service.example/Auth.aspx"));
        assertTrue(page.isFinishing());
        assertEquals(1, shadowOf(page).getResultCode());
        assertEquals(JANE, shadowOf(page).getResultIntent().getStringExtra("email"));
        assertEquals("T2", shadowOf(page).getResultIntent().getStringExtra("token2"));
    }

    private static WebViewActivity page(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /** Opens the page's file input, grants the permissions, picks a photo in the chooser; returns the page's answer. */
    private static Uri[][] upload(Activity activity, WebView view, int permissionCode) throws Exception {
        Uri[][] answer = new Uri[1][];
        assertTrue(shadowOf(view).getWebChromeClient().onShowFileChooser(view, value -> answer[0] = value, null));
        activity.onRequestPermissionsResult(permissionCode, new String[] {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"}, GRANTED);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File photo = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertNotNull(answer[0]);
        return answer;
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }
}
