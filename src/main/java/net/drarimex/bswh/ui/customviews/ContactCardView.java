package net.drarimex.bswh.ui.customviews;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.joanzapata.iconify.Iconify;

import net.drarimex.bswh.R;

/**
 * One contact tile: its Iconify icon ("{fa-xxx}") above its label, and a bell in the top corner
 * that marks an upcoming request. Icons are set with Iconify.compute on plain TextViews, since
 * IconTextView needs the support library.
 */
public class ContactCardView extends CardView {

    public final TextView bell;

    public ContactCardView(Context context, String label, String icon) {
        super(context);
        int color = context.getResources().getColor(R.color.colorPrimary, null);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(16, 32, 16, 32);

        TextView iconView = new TextView(context);
        iconView.setText(Iconify.compute(context, icon));
        iconView.setTextSize(36);
        iconView.setTextColor(color);
        content.addView(iconView);

        TextView labelView = new TextView(context);
        labelView.setText(label);
        labelView.setGravity(Gravity.CENTER);
        content.addView(labelView);
        addView(content);

        bell = new TextView(context);
        bell.setText(Iconify.compute(context, "{fa-bell}"));
        bell.setTextColor(color);
        bell.setPadding(16, 8, 16, 8);
        addView(bell, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void setBellVisibility(int visibility) {
        bell.setVisibility(visibility);
    }
}
