/*
 * Serves a fixed list of fragments to a ViewPager by index, so the pager shows one page per list
 * entry.
 */
package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The guide's pages, one fragment each, in list order.
 */
public final class GuidePagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> pages;

    public GuidePagerAdapter(List<Fragment> pages, FragmentManager manager) {
        // With this behavior the pages that are not on screen are held at STARTED, so only the
        // visible page reaches onResume.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
