/*
 * Starts the app the way a home screen would, by taking the launcher activity from the manifest,
 * and follows it to the room list backed by the stub server. It waits until a RoomListFragment
 * shows rooms, then reads each tab title and binds every room row to print its name, price and
 * status. The assertions check the first tab title, that there is more than one tab, that 20 rows
 * have a name, and the shape of the first row.
 */
package cn.galtadex.cupid.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.galtadex.cupid.android.common.control.GaltadexRecyclerView;
import cn.galtadex.cupid.android.module.live.activity.LiveRoomListActivity;
import cn.galtadex.cupid.android.module.live.fragment.RoomListFragment;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher would, against the stand-in server, and prints what the room list
 * shows. It is also the README's example of starting the app in its host.
 */
public class AppStartTest extends StandInTest {

    @Test
    public void launcherOpensTheRoomListWithTheServersRooms() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Gives null if the manifest declares no MAIN/LAUNCHER activity, which the next assertion
        // reports.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);
        // asSubclass fails with ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcherClass =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity launcher = Robolectric.buildActivity(launcherClass, launch).setup().get();

        Intent next = waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                // The launcher's own shadow yields the activity it starts next, which is expected
                // to be the room list.
                return shadowOf(launcher).getNextStartedActivity();
            }
        });
        assertEquals(LiveRoomListActivity.class.getName(), next.getComponent().getClassName());
        final LiveRoomListActivity roomList = Robolectric.buildActivity(LiveRoomListActivity.class, next).setup().get();

        final RecyclerView rooms = waitFor(new Callable<RecyclerView>() {
            @Override
            public RecyclerView call() {
                // The fragments come from the room list's pager; the wait ends at the first room
                // list that has a view and at least one loaded item.
                for (Fragment fragment : roomList.getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof RoomListFragment && fragment.getView() != null) {
                        GaltadexRecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
                        if (list.getAdapter() != null && list.getAdapter().getItems().size() > 0) {
                            // The wrapper's inner RecyclerView is returned, because its adapter is
                            // what gets bound below.
                            return list.getRecyclerView();
                        }
                    }
                }
                return null;
            }
        });

        SmartTabLayout tabs = roomList.findViewById(R.id.viewpagertab);
        List<String> tabTitles = new ArrayList<>();
        // The tab count is taken from the pager's adapter, and each tab view is read as a
        // TextView.
        for (int i = 0; i < roomList.<android.support.v4.view.ViewPager>findViewById(R.id.vp_container).getAdapter().getCount(); i++) {
            tabTitles.add(((TextView) tabs.getTabAt(i)).getText().toString());
        }
        System.out.println("tabs: " + String.join(" | ", tabTitles));

        List<String> shown = new ArrayList<>();
        RecyclerView.Adapter adapter = rooms.getAdapter();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // Each row is created and bound directly from the adapter, so rows that are not laid
            // out on screen are read too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rooms, adapter.getItemViewType(position));
            adapter.bindViewHolder(holder, position);
            TextView name = holder.itemView.findViewById(R.id.tv_product_name);
            // Rows without a product name view are left out of the count and the output.
            if (name != null) {
                TextView price = holder.itemView.findViewById(R.id.tv_unit_coin);
                TextView status = holder.itemView.findViewById(R.id.tv_status);
                shown.add(name.getText() + " | " + price.getText() + " | " + status.getText());
            }
        }
        for (String line : shown) {
            System.out.println("room: " + line);
        }

        assertEquals("全部", tabTitles.get(0));
        assertTrue(tabTitles.size() > 1);
        assertEquals(20, shown.size());
        // A row such as "name | 20币/次 | status" passes; the middle part must be digits followed by
        // 币/次.
        assertTrue(shown.get(0).matches(".+ \\| \\d+币/次 \\| .+"));
    }
}
