/*
 * Shows one product as a list: a header row with the product name, then one square image row per
 * picture URL. Callers push data through showProduct; the first call builds the header and
 * adapter, and later calls only swap the adapter's image list. The lifecycle hooks are empty, so
 * nothing loads on its own, and listView must already be injected before showProduct runs.
 */
package cn.galtadex.cupid.android.module.live.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.CommonHelper;
import cn.galtadex.cupid.android.common.base.BaseFragment;
import cn.galtadex.cupid.android.common.inject.ViewInject;
import cn.galtadex.cupid.android.utils.ImageLoader;
import cn.galtadex.cupid.android.utils.ViewUtils;

import java.util.List;

public class ProductDetailFragment extends BaseFragment {

    @ViewInject(R.id.lv_container_1)
    public ListView listView;
    private String productName;
    private List<String> productImages;
    private ImageAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_productdetail;
    }

    @Override
    protected void onResumeRefresh() {

    }

    @Override
    protected void onCreateData() {

    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {

    }

    public void showProduct(String name, List<String> images) {
        productName = name;
        productImages = images;
        // The adapter doubles as the first-call marker: null means the header and list have never
        // been set up.
        if (adapter == null) {
            adapter = new ImageAdapter(getHostContext(), images);
            if (nameText == null) {
                View view = LayoutInflater.from(getHostContext()).inflate(R.layout.view_header_productdetail, null);
                nameText = view.findViewById(R.id.tv_product_name);
                // The header is added before setAdapter so the ListView wraps the adapter together
                // with its header.
                listView.addHeaderView(view);
            }
            nameText.setText(name);
            listView.setAdapter(adapter);
        } else {
            adapter.setImages(images);
            adapter.notifyDataSetChanged();
        }
    }

    private TextView nameText;

    @Override
    public void onClick(View v) {

    }

    /**
     * Recycles rows through an ImageHolder kept in each row's tag, so findViewById runs only when
     * a row is first inflated.
     */
    private class ImageAdapter extends BaseAdapter {

        private List<String> images;
        private Context context;

        public ImageAdapter(Context context, List<String> images) {
            this.images = images;
            this.context = context;
        }

        public void setImages(List<String> images) {
            this.images = images;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as empty, leaving only the header visible.
            return images != null ? images.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ImageHolder holder;
            if (convertView == null) {
                holder = new ImageHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_product_image, parent, false);
                holder.imageView = convertView.findViewById(R.id.iv_image);
                convertView.setTag(holder);
            } else {
                holder = (ImageHolder)convertView.getTag();
            }
            // 图片为正方形，边长为屏幕宽度减去边距
            holder.imageView.getLayoutParams().height = (int) (CommonHelper.getScreenSize(getActivity())[0] - ViewUtils.dp2px(45.0F));
            holder.imageView.getLayoutParams().width = holder.imageView.getLayoutParams().height;
            ImageLoader.load(holder.imageView, images.get(position), R.drawable.placeholder_room);
            return convertView;
        }


        public class ImageHolder {
            public ImageView imageView;
        }
    }


}
