/*
 * Adds a fixed long id to the library's FragmentPagerItem; LivePagerAdapter returns this id from
 * getItemId.
 */
package cn.galtadex.cupid.android.module.live.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

public class LivePagerItem extends FragmentPagerItem {
    private long id;

    protected LivePagerItem(CharSequence title, float width, String className, Bundle args,long id) {
        super(title, width, className, args);
        this.id = id;
    }

    /**
     * Uses width 1.0f. ofWithWidth keeps only the fragment class's name, not the class itself.
     */
    public static LivePagerItem of(CharSequence title, Class<? extends Fragment> clazz, Bundle args,long id) {
        return ofWithWidth(title, 1.0f, clazz, args,id);
    }

    public static LivePagerItem ofWithWidth(CharSequence title, float width,
                                        Class<? extends Fragment> clazz, Bundle args,long id) {
        return new LivePagerItem(title, width, clazz.getName(), args,id);
    }

    public long getId() {
        return id;
    }
}
