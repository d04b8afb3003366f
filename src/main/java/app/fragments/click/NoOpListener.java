/*
 * A tab configuration strategy that leaves every tab unchanged; it holds no state, so one shared
 * instance is enough.
 */
package app.fragments.click;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public final class NoOpListener implements TabLayoutMediator.TabConfigurationStrategy {
   public static final NoOpListener INSTANCE = new NoOpListener();

   @Override
   public void onConfigureTab(TabLayout.Tab tab, int position) {
   }
}
