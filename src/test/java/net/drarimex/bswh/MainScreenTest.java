package net.drarimex.bswh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.drarimex.bswh.activities.MainActivity;
import net.drarimex.bswh.activities.PasswordActivity;
import net.drarimex.bswh.fragments.ContactFragment;
import net.drarimex.bswh.ui.customviews.ContactCardView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final String JANE = "jane.doe@service.example";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.start();
    }

    @After
    public void tearDown() {
        TestHost.stop();
    }

    @Test
    public void explore() throws Exception {
        MainActivity main = start(signIn(JANE, "Welcome1"), MainActivity.class);
        ContactFragment contact = (ContactFragment) main.currentFragment;
        assertTrue(TestHost.idleUntil(() -> contact.historyList.getAdapter() != null));
        List<View> cards = new ArrayList<>();
        collect(main.getWindow().getDecorView(), cards);
        for (View v : cards) System.out.println("CARD " + texts(v) + " bell=" + ((ContactCardView) v).bell.getVisibility());
        System.out.println("tabs " + contact.tabLayout.getTabCount() + " hist " + contact.historyList.getAdapter().getItemCount()
                + " " + contact.historyList.getChildCount());
        System.out.println("log " + server.lastRequest("AddLogActions"));
    }

    private Intent signIn(String email, String password) throws Exception {
        PasswordActivity screen = Robolectric.buildActivity(PasswordActivity.class, new Intent().putExtra("email", email)).setup().get();
        screen.passwordField.setText(password);
        screen.findViewById(R.id.buttonOk).performClick();
        assertTrue(TestHost.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null));
        return shadowOf(screen).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void collect(View view, List<View> cards) {
        if (view instanceof ContactCardView) cards.add(view);
        else if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), cards);
    }

    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) b.append(texts(((ViewGroup) view).getChildAt(i)));
        return b.toString();
    }
}
