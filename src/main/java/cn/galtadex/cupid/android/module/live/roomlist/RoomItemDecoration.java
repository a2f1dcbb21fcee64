/*
 * Sets each cell's margins in the two-column room grid, reading the adapter's item count and
 * banner state on every call so offsets follow the list as it is now. Outer edges get spacing,
 * inner edges get half of it, and innerGap is taken off both.
 */
package cn.galtadex.cupid.android.module.live.roomlist;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.galtadex.cupid.android.utils.ViewUtils;

/**
 * 房间列表格子间距
 */
public class RoomItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private LiveRoomAdapter adapter;
    private int innerGap;

    public RoomItemDecoration(int spacing, LiveRoomAdapter adapter) {
        this.spacing = spacing;
        this.adapter = adapter;
        innerGap = ViewUtils.dp2px(3);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = adapter.getItems().size();
        // With the banner shown, the banner takes position 0 and every room shifts down by one.
        int offset = adapter.isBannerShown() ? 1 : 0;
        //列表外部为spacing，内部为spacing/2
        int column = adapter.isBannerShown() ? (position - 1) % 2 : position % 2;
        // For example, with spacing 30 and innerGap 9: top is 21, the left column gets left 21 and
        // right 6, and the right column gets left 6 and right 21.
        outRect.top = spacing - innerGap;

        if (column == 1) {
            outRect.left = spacing / 2 - innerGap;
            outRect.right = spacing - innerGap;
        } else if (column == 0) {
            outRect.left = spacing - innerGap;
            outRect.right = spacing / 2 - innerGap;
        }

        if (position == 0 && adapter.isBannerShown()) {//banner item
            outRect.top = 0;
            outRect.left = spacing;
            outRect.right = spacing;
        } else if (position == count + offset) {
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
        } else if ((position == 0 || position == 1) && !adapter.isBannerShown()) {//first line decoration
            outRect.top = 0;
        }
    }

}
