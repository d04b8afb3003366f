/*
 * Base activity that creates a LoadingDialog in onCreate and, after each resume, sets the
 * background of the buttonOk view when the current layout has one.
 */
package net.drarimex.bswh.activities.baseactivities;

import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import net.drarimex.bswh.R;
import net.drarimex.bswh.ui.LoadingDialog;
import net.drarimex.bswh.utils.Utils;

public class ActionBarActivity extends AppCompatActivity {

    public LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadingDialog = new LoadingDialog(this);
        getSharedPreferences("BSWH", MODE_PRIVATE);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();

        Button button = findViewById(R.id.buttonOk);
        // Layouts without buttonOk return null here, so subclasses may leave it out.
        if (button != null) {
            button.setBackground(Utils.getDrawable(R.drawable.border_layout_ok_button));
        }
    }
}
