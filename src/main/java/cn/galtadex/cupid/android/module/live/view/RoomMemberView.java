/*
 * Shows a row of member avatars, at most three columns wide, together with the member count.
 * setDynamicData sizes the grid to the number of pictures and passes the picture URLs to an inner
 * adapter. That adapter inflates one avatar item per URL, keeps its image view in a holder set as
 * the view's tag, and loads the URL into it when the view is bound.
 */
package cn.galtadex.cupid.android.module.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.control.SingleTypeAdapter;
import cn.galtadex.cupid.android.common.inject.ViewInject;
import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.module.live.data.DynamicInfo;
import cn.galtadex.cupid.android.utils.ImageLoader;
import cn.galtadex.cupid.android.utils.ViewUtils;

import com.makeramen.roundedimageview.RoundedImageView;

@ViewInject(value = R.layout.view_room_member)
public class RoomMemberView extends LinearLayout{

    @ViewInject(value = R.id.gv_members)
    private GridView memberGrid;

    @ViewInject(value = R.id.tv_member_count)
    private TextView memberCountText;

    /**
     * Created as a field initializer, which runs before the constructor body, so it is ready when
     * the constructor sets it on the grid.
     */
    private MemberAdapter adapter = new MemberAdapter();

    private DynamicInfo memberData;

    public RoomMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Injection fills memberGrid and memberCountText from view_room_member, so it must run
        // before the grid is used.
        ViewInjector.inject(this, this, true);

        memberGrid.setAdapter(adapter);
    }

    public void setDynamicData(DynamicInfo data) {
        // Null data or a null picture list leaves the view and its visibility unchanged.
        if (data != null && data.picUrls != null) {
            setVisibility(View.VISIBLE);

            memberData = data;
            int maxColumn = 3;
            // Columns are capped at three at 35 dp each: 5 URLs give 3 columns and a width of 105
            // dp, 2 URLs give 70 dp, and an empty list gives 0 columns and a width of 0.
            int count = data.picUrls.size() > maxColumn ? maxColumn : data.picUrls.size();
            int width = (count * 35);

            memberGrid.setNumColumns(count);
            ViewUtils.setWidth(memberGrid, ViewUtils.dp2px(width));
            // The adapter gets the whole list, not just the first three, so extra URLs go into
            // more rows of the fixed-width grid.
            adapter.setData(data.picUrls);
            memberCountText.setText(String.format("%d人", data.memberCount));
        }
    }

    /**
     * Set as the item view's tag in createView so that bindView can reach the avatar without
     * looking it up again.
     */
    private static class MemberHolder{
        RoundedImageView avatar;
    }

    private class MemberAdapter extends SingleTypeAdapter<String>  {

        @Override
        protected View createView(String item) {
            // With a null parent, the layout params on the root of the item XML are not applied.
            View view = LayoutInflater.from(RoomMemberView.this.getContext()).inflate(R.layout.item_live_room_member, null);
            MemberHolder holder = new MemberHolder();
            holder.avatar = view.findViewById(R.id.head_view);
            view.setTag(holder);
            return view;
        }

        @Override
        protected void bindView(View view, String item) {
            MemberHolder holder = (MemberHolder) view.getTag();
            ImageLoader.load(holder.avatar, item, R.drawable.placeholder_user);
        }
    }
}
