/*
 * Drives the page screens under Robolectric after a full sign-in against the test server: the
 * email, ticket status, chat and web page activities, plus the email tile in the home tab. Each
 * test builds a screen and reads what its WebView loaded. It calls the screen's WebChromeClient,
 * WebViewClient or download listener directly, then answers the resulting chooser or permission
 * request through shadows. The helpers at the end form a chain: chooser opens the file input,
 * resets FileProvider and grants permissions; upload and denied build on it; grant and answer feed
 * permission results back the way the platform does.
 */
package net.drarimex.bswh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Map;

import androidx.core.content.FileProvider;

import net.drarimex.bswh.activities.ChatActivity;
import net.drarimex.bswh.activities.EmailActivity;
import net.drarimex.bswh.activities.MainActivity;
import net.drarimex.bswh.activities.ViewAllActivity;
import net.drarimex.bswh.activities.WebViewActivity;
import net.drarimex.bswh.fragments.WebViewFragment;
import net.drarimex.bswh.utils.ImagePicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;

/** The page screens: email support with upload, ticket status, chat subjects and the web page screen. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    /**
     * The signed-in address; screens are expected to put it into the URLs they load and into the
     * SSO result.
     */
    private static final String JANE = "jane.doe@service.example";

    /**
     * Restarted for every test by signIn, so requests recorded by an earlier test never leak into
     * a later one.
     */
    private StubServer server;
    /**
     * Read from the GetLanguages request that sign-in sends, so it is only valid after
     * TestHost.signIn has returned.
     */
    private String token;

    /** Signs Jane in through the password screen, as the app does, up to the main screen. */
    @Before
    public void signIn() throws Exception {
        server = TestHost.start();
        assertEquals(MainActivity.class.getName(), TestHost.signIn(JANE, "Welcome1").getComponent().getClassName());
        // The screens must reuse this sign-in token in the URLs they build, which is why it is
        // captured here.
        token = server.lastRequest("GetLanguages").get("token");
    }

    @After
    public void stop() {
        // Runs after every test, including failed ones, so the next signIn starts a fresh server.
        TestHost.stop();
    }

    @Test
    public void emailPageLoadsForUserAndHandsPickedPhotoToUpload() throws Exception {
        EmailActivity email = Robolectric.buildActivity(EmailActivity.class).setup().get();
        // The shadow records the last loadUrl argument; the query must carry user, token and
        // organization in exactly this order and spelling.
        String url = shadowOf(email.webView).getLastLoadedUrl();
        assertTrue(url, url.contains("userMail=" + JANE + "&token=" + token + "&organization=BSWH"));
        // upload asserts a file URI came back; this also checks the file the page was handed
        // actually holds the photo bytes.
        assertTrue(new File(upload(email, email.webView).getPath()).length() > 0);
    }

    @Test
    public void emailUploadDeniedShowsMessageAndCancelledChoiceAnswersNull() throws Exception {
        EmailActivity email = Robolectric.buildActivity(EmailActivity.class).setup().get();
        assertNull(denied(email, email.webView));
        // Pre-filled with a non-null value so assertNull below proves the callback ran with null,
        // not that it never ran.
        Uri[][] answer = {{Uri.EMPTY}};
        // A cancelled chooser with no data must still answer the page, or the web file input would
        // stay pending.
        shadowOf(email).receiveResult(chooser(email, email.webView, value -> answer[0] = value), Activity.RESULT_CANCELED, null);
        assertNull(answer[0]);
    }

    @Test
    public void emailPageHandsCameraPhotoToUpload() throws Exception {
        EmailActivity email = Robolectric.buildActivity(EmailActivity.class).setup().get();
        Uri[][] answer = new Uri[1][];
        Intent chooser = chooser(email, email.webView, value -> answer[0] = value);
        // No data intent comes back in the camera case, so the screen must read the photo from
        // ImagePicker.photoFile; it is written before the result is delivered.
        try (FileOutputStream out = new FileOutputStream(ImagePicker.photoFile)) {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(email).receiveResult(chooser, Activity.RESULT_OK, null);
        // A non-empty file shows the camera branch was taken and the JPEG written above reached
        // the page.
        assertTrue(new File(answer[0][0].getPath()).length() > 0);
    }

    @Test
    public void ticketPageLoadsForUserAndIsLogged() throws Exception {
        ViewAllActivity tickets = Robolectric.buildActivity(ViewAllActivity.class).setup().get();
        assertEquals("Status", ((TextView) tickets.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("https://portal.example/servicenow/views/client/listTickets.html?user=" + JANE + "&token=" + token,
                shadowOf(tickets.webView).getLastLoadedUrl());
        // The log call is asynchronous, so this polls until an AddLogActions request arrives whose
        // param7 names the screen.
        assertTrue(TestHost.idleUntil(() -> server.lastRequest("AddLogActions") != null
                && "Ticket Status".equals(server.lastRequest("AddLogActions").get("param7"))));
        // Two history entries make canGoBack true, so the toolbar back button must go back in the
        // page instead of closing the screen.
        shadowOf(tickets.webView).pushEntryToHistory("https://portal.example/a");
        shadowOf(tickets.webView).pushEntryToHistory("https://portal.example/b");
        tickets.findViewById(R.id.toolbar_back).performClick();
        assertEquals(1, shadowOf(tickets.webView).getGoBackInvocations());
    }

    @Test
    public void chatScreenListsChatSubjectsAndOkDoesNothing() {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        Spinner spinner = chat.findViewById(R.id.chat_spinner);
        // Exactly one subject is expected for this user; a count of 1 guards against duplicate
        // entries.
        assertEquals(1, spinner.getAdapter().getCount());
        assertEquals("Chat support", spinner.getAdapter().getItem(0));
        assertEquals("Chat with an agent", ((TextView) chat.findViewById(R.id.toolbar_title)).getText().toString());
        chat.findViewById(R.id.btn_chat_ok).performClick();
        // OK must neither start a screen nor finish, unlike cancel below, which returns to the
        // main screen.
        assertNull(shadowOf(chat).getNextStartedActivity());
        assertFalse(chat.isFinishing());
        chat.findViewById(R.id.btn_chat_cancel).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        assertTrue(chat.isFinishing());
    }

    @Test
    public void webPageScreenShowsTitleRawHtmlAndGoesBack() {
        // raw set to "1" makes link the page's HTML itself rather than an address to load.
        WebViewActivity page = page(new Intent().putExtra("toolbar", true).putExtra("toolbar_title", "News")
                .putExtra("raw", "1").putExtra("link", "<p>Hello</p>"));
        assertEquals("News", ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
        // Raw content goes through loadData, not loadUrl, so the shadow's load data holds the HTML
        // and its MIME type.
        ShadowWebView.LoadData data = shadowOf(page.webView).getLastLoadData();
        assertEquals("<p>Hello</p>", data.data);
        assertEquals("text/html; charset=utf-8", data.mimeType);
        shadowOf(page.webView).pushEntryToHistory("https://www.service.example/a");
        shadowOf(page.webView).pushEntryToHistory("https://www.service.example/b");
        page.findViewById(R.id.toolbar_back).performClick();
        // First back press with history behind the page: one goBack and the screen stays open.
        assertEquals(1, shadowOf(page.webView).getGoBackInvocations());
        assertFalse(page.isFinishing());
        // The test expects no history left after the first goBack, so this press closes the
        // screen.
        page.findViewById(R.id.toolbar_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void webPageOpensPdfDownloadsOtherFilesAndUploadsPhoto() throws Exception {
        WebViewActivity page = page(new Intent().putExtra("link", "https://www.service.example/docs"));
        // The upper-case ".PDF" ending and the application/pdf type must still be recognised and
        // handed to a viewer through ACTION_VIEW, not downloaded.
        shadowOf(page.webView).getDownloadListener().onDownloadStart("https://www.service.example/Guide.PDF", "", "", "application/pdf", 1);
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("https://www.service.example/Guide.PDF", view.getDataString());
        // An empty MIME type and a query string: this file goes to DownloadManager instead, and
        // only after the storage permission is granted.
        shadowOf(page.webView).getDownloadListener().onDownloadStart("https://www.service.example/files/report.xlsx?v=2", "", "", "", 1);
        // The download request is queued only once this grant arrives, which is why getRequest(0)
        // is read afterwards.
        grant(page);
        DownloadManager manager = page.getSystemService(DownloadManager.class);
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals("https://www.service.example/files/report.xlsx?v=2", shadowOf(request).getUri().toString());
        // The title is the last path segment with the query "?v=2" dropped.
        assertEquals("report.xlsx", shadowOf(request).getTitle().toString());
        upload(page, page.webView);
        // denied reuses the same page after a successful upload, so the chooser can be opened a
        // second time.
        assertNull(denied(page, page.webView));
    }

    @Test
    public void webPageGrantsCameraOnlyToTheSiteItOpened() {
        WebViewActivity page = page(new Intent().putExtra("link", "https://www.service.example/chat"));
        // The camera is granted to the origin of the link the screen opened and refused to any
        // other origin.
        assertEquals("granted", permissionAnswer(page, "https://www.service.example/"));
        assertEquals("denied", permissionAnswer(page, "https://other.example/"));
    }

    @Test
    public void webPageAnswersSsoOnlyFromTheReturnPageAndLoadsOthersOverHttps() {
        WebViewActivity page = page(new Intent().putExtra("link", "https://www.service.example/sso/SAMLAuthRequest.aspx"));
        // Cookies set on the site origin are what the screen reads back when the return page is
        // reached.
        CookieManager.getInstance().setCookie("https://www.service.example", "email=" + JANE);
        CookieManager.getInstance().setCookie("https://www.service.example", "token2=T2");
        // Neither URL is the return page: the first only mentions Auth.aspx in its query, the
        // second is on another host. Each must stay open and be loaded over https.
        for (String url : new String[] {"http://www.service.example/sso/SAMLAuthRequest.aspx?next=/Auth.aspx", "https://api.service.example/Auth.aspx"}) {
            shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, request(url));
            assertFalse(url, page.isFinishing());
            // For the https URL the replace changes nothing, so it must load unchanged.
            assertEquals(url.replace("http:", "https:"), shadowOf(page.webView).getLastLoadedUrl());
        }
        // A value ending in "==" checks the cookie is split only at its first "=", so
        // "token2=T2==" yields "T2==".
        CookieManager.getInstance().setCookie("https://www.service.example", "token2=T2==");
        shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, request("https://www.service.example/Auth.aspx"));
        // Auth.aspx on the site's own host is the return page: the screen finishes with the cookie
        // values as result extras.
        assertTrue(page.isFinishing());
        assertEquals(JANE, shadowOf(page).getResultIntent().getStringExtra("email"));
        assertEquals("T2==", shadowOf(page).getResultIntent().getStringExtra("token2"));
    }

    @Test
    public void emailTileInHomeTabUploadsPhotoAndDownloadsFiles() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home tiles appear only after an asynchronous load, so the tap is retried until the
        // text is on screen.
        assertTrue(TestHost.idleUntil(() -> tap(main.getWindow().getDecorView(), "Send an email")));
        // Tapping the tile swaps in the fragment asynchronously; polling waits until home_content
        // holds a WebViewFragment.
        assertTrue(TestHost.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.home_content) instanceof WebViewFragment));
        WebViewFragment page = (WebViewFragment) main.getSupportFragmentManager().findFragmentById(R.id.home_content);
        upload(main, page.webView);
        assertNull(denied(main, page.webView));
        shadowOf(page.webView).getDownloadListener().onDownloadStart("https://www.service.example/files/form.docx", "", "", "", 1);
        // The fragment's download asks the host activity for permission, so the grant goes to the
        // main screen.
        grant(main);
        assertEquals("https://www.service.example/files/form.docx", shadowOf(shadowOf(main.getSystemService(DownloadManager.class)).getRequest(0)).getUri().toString());
    }

    /** Taps the view that handles clicks around the text; false while the text is not shown. */
    private static boolean tap(View view, String text) {
        // Depth-first search; the first TextView whose text matches exactly wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            while (!view.hasOnClickListeners()) view = (View) view.getParent();
            return view.performClick();
        }
        // The instanceof test sits in the loop condition, so a leaf view that does not match skips
        // the loop and returns false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tap(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static WebViewActivity page(Intent intent) {
        // buildActivity uses the intent as given, so it needs an explicit component pointing at
        // WebViewActivity.
        intent.setClass(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /** Opens the page's file input and grants the permissions; returns the chooser the page started. */
    private static Intent chooser(Activity activity, WebView view, ValueCallback<Uri[]> callback) throws Exception {
        // true means the page keeps the callback and must answer it later.
        assertTrue(shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, null));
        Field cache = FileProvider.class.getDeclaredField("sCache"); // a process's cache, kept by the test JVM across tests
        // Clearing the cache makes FileProvider rebuild its path mapping for this test's
        // application instead of reusing one from an earlier test.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // The chooser is started only once the requested permissions are granted.
        grant(activity);
        // Read for-result so receiveResult can later route the answer back to the same request.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser;
    }

    /** Picks a photo in the page's chooser; returns the file the page is handed. */
    private static Uri upload(Activity activity, WebView view) throws Exception {
        Uri[][] answer = new Uri[1][];
        Intent chooser = chooser(activity, view, value -> answer[0] = value);
        // A PNG in the cache directory is returned as the picked file, which exercises the gallery
        // branch.
        File photo = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Whatever the page is handed must be a file URI; callers then read its path directly.
        assertEquals("file", answer[0][0].getScheme());
        return answer[0][0];
    }

    /** Opens the page's file input and the user denies the permissions; returns what the page is handed. */
    private static Uri[] denied(Activity activity, WebView view) {
        // Pre-filled, as in the cancel test, so a null return proves the page was answered with
        // null.
        Uri[][] answer = {{Uri.EMPTY}};
        assertTrue(shadowOf(view).getWebChromeClient().onShowFileChooser(view, value -> answer[0] = value, null));
        // PERMISSION_DENIED is -1, one entry per requested permission; two are passed, so two
        // permissions are expected.
        answer(activity, -1, -1);
        assertEquals("Permissions are needed to upload files", ShadowToast.getTextOfLatestToast());
        return answer[0];
    }

    /** A page asks for the camera from the origin; returns the screen's answer. */
    private static String permissionAnswer(WebViewActivity page, String origin) {
        // Stays "none" if the screen neither grants nor denies synchronously.
        String[] answer = {"none"};
        shadowOf(page.webView).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse(origin); }
            // Only the video capture resource is requested, so the answer concerns the camera
            // alone.
            @Override public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE}; }
            @Override public void grant(String[] resources) { answer[0] = "granted"; }
            @Override public void deny() { answer[0] = "denied"; }
        });
        return answer[0];
    }

    /** The user grants what the activity asked for last. */
    private static void grant(Activity activity) {
        // A fresh int array is all zeros, which is PERMISSION_GRANTED for every permission asked.
        answer(activity, new int[shadowOf(activity).getLastRequestedPermission().requestedPermissions.length]);
    }

    /** Answers what the activity asked for last as a device does, which lets it ask again. */
    private static void answer(Activity activity, int... results) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Packs names and results under the platform's request-permissions extras, the form the
        // activity's dispatch method unpacks.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Calling Activity.dispatchRequestPermissionsResult, rather than
        // onRequestPermissionsResult, also clears the activity's pending-request state, so a later
        // request is not dropped.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, asked.requestCode), ReflectionHelpers.ClassParameter.from(Intent.class, data));
    }

    private static WebResourceRequest request(String url) {
        // Every method on the proxy returns the parsed URL, so getUrl yields it.
        return (WebResourceRequest) Proxy.newProxyInstance(PagesTest.class.getClassLoader(), new Class<?>[] {WebResourceRequest.class}, (p, m, a) -> Uri.parse(url));
    }
}
