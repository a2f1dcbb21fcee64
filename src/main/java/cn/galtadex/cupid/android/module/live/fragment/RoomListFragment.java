/*
 * Shows live rooms in a two-column grid: the default list when the arguments carry "data",
 * otherwise the rooms of one special stage. The grid, its LiveRoomAdapter and the listeners are
 * built the first time the fragment becomes visible, and each later showing schedules a refresh
 * after 500 ms unless a load is running. The refreshed first page of the default list is handed to
 * LiveRoomListActivity through interceptLoad, and an empty first page of a stage makes the
 * activity fetch its room list again. Image loads are paused while the grid scrolls.
 */
package cn.galtadex.cupid.android.module.live.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.galtadex.cupid.android.App;
import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.inject.ViewInject;
import cn.galtadex.cupid.android.common.control.GaltadexRecyclerView;
import cn.galtadex.cupid.android.common.control.ListAdapter;
import cn.galtadex.cupid.android.common.base.BaseFragment;
import cn.galtadex.cupid.android.module.live.activity.LiveRoomListActivity;
import cn.galtadex.cupid.android.module.live.data.LivePageData;
import cn.galtadex.cupid.android.module.live.data.SpecialStage;
import cn.galtadex.cupid.android.module.live.roomlist.LiveRoomAdapter;
import cn.galtadex.cupid.android.module.live.roomlist.RoomItemDecoration;
import cn.galtadex.cupid.android.utils.DelayHandler;
import cn.galtadex.cupid.android.utils.LogUtils;
import cn.galtadex.cupid.android.utils.ViewUtils;

import com.squareup.picasso.Picasso;

public class RoomListFragment extends BaseFragment {

    @ViewInject(value = R.id.recycler_view)
    private GaltadexRecyclerView recyclerView;
    private LiveRoomAdapter adapter;
    private LivePageData roomData;
    /**
     * "0" for the default list, otherwise the special stage's id; several checks below branch on
     * it.
     */
    private String type;
    private SpecialStage specialStage;
    /**
     * Tag passed to the adapter and used to pause and resume Picasso requests during scrolling.
     */
    private Object requestTag = new Object();
    private DelayHandler handler = new DelayHandler();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_liveroom_list;
    }

    @Override
    protected void onStartShowing() {
        // Nothing happens here before onVisibilityChanged has built the adapter.
        if (adapter != null && isAdded()) {
            if (adapter.getBannerView() != null) {
                adapter.getBannerView().start();
            }
            if (!adapter.isLoading()) {
                handler.removeCallbacks(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The delayed task starts the refresh view on a first load and otherwise
                        // calls adapter.refresh(false); setRoomData turns first load off once it
                        // applies data.
                        if (adapter.isFirstLoad()) {
                            recyclerView.startRefresh();
                        } else {
                            adapter.refresh(false);
                        }
                    }
                }, 500);
            }
        }
    }

    @Override
    protected void onStopShowing() {

        if (adapter != null && isAdded()) {
            if (adapter.getBannerView() != null) {
                adapter.getBannerView().stop();
            }
        }
        handler.removeCallbacks(null);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // The grid is set up once per view: shown again, it keeps its adapter and listeners.
        if (visible && recyclerView.getAdapter() == null) {
            // A "data" argument means the default list and its preloaded page; otherwise
            // "specialStage" must be present, or reading specialStage.id throws.
            if (getArguments().containsKey("data")) {
                roomData = (LivePageData) getArguments().getSerializable("data");
                type = "0";
            } else {
                specialStage = (SpecialStage) getArguments().getSerializable("specialStage");
                type = specialStage.id;
            }

            recyclerView.setCallback(new GaltadexRecyclerView.RefreshCallback() {
                @Override
                public boolean onRefresh() {
                    handler.removeCallbacks(null);
                    return true;
                }
            });
            recyclerView.getRecyclerView().setLayoutManager(new GridLayoutManager(getContext(), 2));
            adapter = new LiveRoomAdapter(this, recyclerView, requestTag, type);
            adapter.setLoadListener(new LiveRoomAdapter.RoomLoadListener() {
                @Override
                public void onEmpty(int page) {
                    // Only stages react to an empty first page; the host activity must be a
                    // LiveRoomListActivity.
                    if (page == 1 && !type.equals("0")) {
                        ((LiveRoomListActivity) getActivity()).fetchRoomList();
                    }
                }

                @Override
                public boolean interceptLoad(int page, LivePageData data, boolean isRefresh) {
                    // true is returned only for a refreshed first page of the default list, and
                    // that data goes to the activity.
                    if (isRefresh && page == 1 && type.equals("0")) {
                        ((LiveRoomListActivity) getActivity()).onRoomListLoaded(data);
                        return true;
                    } else {
                        return false;
                    }
                }

            });
            adapter.setRecyclerStateListener(new ListAdapter.RecyclerStateListener() {
                @Override
                public void onStart() {
                    // Each start of a list load reloads the banner, if the adapter has one.
                    if (adapter.getBannerView() != null) {
                        adapter.getBannerView().reload();
                    }
                }

                @Override
                public void onComplete(boolean isEmpty) {

                }
            });
            recyclerView.getRecyclerView().addItemDecoration(new RoomItemDecoration(ViewUtils.dp2px(15), adapter));

            recyclerView.setAdapter(adapter);
            recyclerView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Picasso requests tagged with requestTag are paused while the grid moves and
                    // resumed once it comes to rest.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        Picasso.with(App.getInstance().getApplicationContext()).resumeTag(requestTag);
                    } else {
                        Picasso.with(App.getInstance().getApplicationContext()).pauseTag(requestTag);
                    }
                }
            });

            // For the default list this shows the preloaded page at once; for a stage roomData is
            // null, so nothing is applied.
            setRoomData(roomData);

        }
    }

    /**
     * Needs onVisibilityChanged(true) first, since it sets adapter and type. Only type "0" applies
     * the data, as page 1 with size 20. Marking first load done makes onStartShowing refresh
     * instead of starting the refresh view.
     */
    public void setRoomData(LivePageData data) {
        roomData = data;
        if (roomData != null && type.equals("0")) {
            adapter.applyPageData(1, 20, roomData);
            adapter.setFirstLoad(false);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(null);
        LogUtils.log("fragment-onDestroyView-" + (specialStage != null ? specialStage.name : "全部"));
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            // Cancels any room load still running before the fragment is destroyed.
            adapter.cancelLoad();
        }
        super.onDestroy();
        LogUtils.log("fragment-onDestroy-" + (specialStage != null ? specialStage.name : "全部"));
    }
}
