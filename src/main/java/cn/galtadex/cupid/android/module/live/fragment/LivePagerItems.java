/*
 * Ordered list of pager items for LivePagerAdapter, with a builder that adds items in call order.
 */
package cn.galtadex.cupid.android.module.live.fragment;

import android.content.Context;

import com.ogaclejapan.smarttablayout.utils.PagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

public class LivePagerItems extends PagerItems<FragmentPagerItem> {

    public LivePagerItems(Context context) {
        super(context);
    }

    public static Builder builder(Context context){
        return new Builder(context);
    }


    public static class Builder{
        private final LivePagerItems items;
        public Builder(Context context) {
            items = new LivePagerItems(context);
        }

        public Builder add(FragmentPagerItem item) {
            items.add(item);
            return this;
        }

        /**
         * build returns the builder's own instance, so items added through the builder afterwards
         * also appear in the list already built.
         */
        public LivePagerItems build() {
            return items;
        }
    }
}
