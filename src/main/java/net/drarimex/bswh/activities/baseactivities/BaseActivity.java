/*
 * Adds nothing to ActionBarActivity; onCreate only forwards to it.
 */
package net.drarimex.bswh.activities.baseactivities;

import android.os.Bundle;

public class BaseActivity extends ActionBarActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
