/*
 * Feeds a ViewPager with fragments described by LivePagerItems: getItem builds each page's
 * fragment from its item, getPageTitle gives its title, and getItemId gives its stable id.
 * Returning POSITION_NONE from getItemPosition makes the pager drop and rebuild pages on every
 * notifyDataSetChanged. reloadPages removes chosen page fragments from the FragmentManager in one
 * transaction, so the next instantiateItem for those positions creates new ones through getItem.
 */
package cn.galtadex.cupid.android.module.live.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.SparseArrayCompat;
import android.view.ViewGroup;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps pages by position through weak references and stores each page's fragment tag, taken in
 * instantiateItem. This lets reloadPages find a page again after its reference is cleared.
 */
public class LivePagerAdapter extends FragmentPagerAdapter {

    private final LivePagerItems items;
    private FragmentManager fragmentManager;
    private final SparseArrayCompat<WeakReference<Fragment>> fragmentRefs;
    private Map<Integer,String> fragmentTags;

    public LivePagerAdapter(FragmentManager fm, LivePagerItems items) {
        super(fm);
        fragmentManager = fm;
        this.items = items;
        // Both maps are keyed by page position and only sized here; they fill as pages are
        // instantiated.
        this.fragmentRefs = new SparseArrayCompat<>(items.size());
        this.fragmentTags = new HashMap<>(items.size());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int position) {
        return getPagerItem(position).instantiate(items.getContext(), position);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public long getItemId(int position) {
        // Every item must be a LivePagerItem, or this cast throws. FragmentPagerAdapter builds
        // each fragment's tag from this id, so a page keeps its fragment only while its id stays
        // the same.
        return ((LivePagerItem) items.get(position)).getId();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super either reattaches the fragment found under the tag made from getItemId or creates
        // one through getItem.
        final Object item = super.instantiateItem(container, position);

        if (item instanceof Fragment) {
            final Fragment fragment = (Fragment) item;
            fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            fragmentTags.put(position,fragment.getTag());
        }

        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the weak reference is dropped. The stored tag stays, so a later reload can still
        // find the page.
        fragmentRefs.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getPagerItem(position).getTitle();
    }

    public Fragment getFragment(int position) {
        final WeakReference<Fragment> ref = fragmentRefs.get(position);
        return (ref != null) ? ref.get() : null;
    }

    protected FragmentPagerItem getPagerItem(int position) {
        return items.get(position);
    }

    public void reloadPages(List<Integer> positions) {

        if(positions == null){
            List<Integer> list = new ArrayList<>();
            int count = getCount();
            // With no positions given, every page but the first is reloaded; with 4 pages that
            // means positions 1, 2 and 3.
            for (int i = 1; i < count; i++) {
                list.add(i);
            }
            positions = list;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        int size = positions.size();
        for (int i = 0;i<size;i++) {
            int position = positions.get(i);
            Fragment fragment = getFragment(position);
            // Falls back to a lookup by the stored tag when the weak reference has been cleared
            // or was never set.
            if (fragment == null && fragmentTags.containsKey(position)) {
                fragment = fragmentManager.findFragmentByTag(fragmentTags.get(position));
            }
            if(fragment != null){
                transaction.remove(fragment);
            }
        }
        try {
            // commitAllowingStateLoss permits the commit after state is saved, and
            // executePendingTransactions applies the removals before returning. Any exception from
            // either call is swallowed.
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }catch (Exception e){
            return;
        }
    }
}
