/*
 * Onboarding screen: a pager of three guide pages, with one button that advances a page and one
 * that goes straight to login. initData sets the layout, and initViews then finds the pager and
 * buttons and installs the adapter, so initViews depends on initData having run first. nextPage
 * advances or, on the last page, asks the presenter to go to login. gotoChat opens the chat screen
 * and closes this one.
 */
package ai.chat.app.controller.activity.guide;

import ai.chat.app.controller.activity.chat.ChatActivity;
import ai.chat.app.controller.base.BaseCheckVersionActivity;
import ai.chat.sky.R;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.clicks.ThrottledClickListener;

import guide.GuideContract;
import guide.GuideNavigator;
import guide.GuidePresenter;
import guide.GuideView;
import guide.GuideViewImpl;
import guide.GuidePresenterImpl;

import adapter.GuidePagerAdapter;

import fragment.FirstGuideFragment;
import fragment.SecondGuideFragment;
import fragment.ThirdGuideFragment;

import java.util.ArrayList;
import java.util.List;

public final class GuideActivity extends BaseCheckVersionActivity<GuideView, GuidePresenter> implements GuideContract, GuideNavigator {

    private ViewPager pager;

    @Override
    public void nextPage() {
        ViewPager viewPager = this.pager;
        if (viewPager != null) {
            // Advances while the current index is below the last page. Otherwise it asks the
            // presenter to go to login.
            int pageCount = viewPager.getAdapter().getCount();
            int position = viewPager.getCurrentItem();
            // With three pages, positions 0 and 1 advance and position 2 leads to login.
            if (position < pageCount - 1) {
                viewPager.setCurrentItem(position + 1);
            } else {
                GuideView guideView = presenter;
                if (guideView != null) {
                    guideView.gotoLogin();
                }
            }
        }
    }

    @Override
    protected void initViews() {
        pager = findViewById(R.id.viewPage);
        findViewById(R.id.act_sign_next_register).setOnClickListener(clickListener);
        findViewById(R.id.act_sign_in_register).setOnClickListener(clickListener);
        // Page order follows list order: first, second, then third guide fragment.
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new FirstGuideFragment());
        fragmentList.add(new SecondGuideFragment());
        fragmentList.add(new ThirdGuideFragment());

        ViewPager viewPager = pager;
        if (viewPager != null) {
            FragmentManager manager = getSupportFragmentManager();
            viewPager.setAdapter(new GuidePagerAdapter(fragmentList, manager));
        }
    }

    @Override
    protected void initData() {
        setContentView(R.layout.act_guide_layout);
        setTransparentStatusBar(true);
    }

    private final ThrottledClickListener clickListener = new ThrottledClickListener() {
        @Override
        public void onSingleClick(View view) {
            Integer id = view != null ? view.getId() : null;
            // id is boxed, so a null view leaves it null and neither branch runs. The next button
            // only increments the page, without the end-of-guide check that nextPage makes; on the
            // last page ViewPager clamps the index, so the pager stays where it is.
            if (id != null && id == R.id.act_sign_next_register) {
                ViewPager viewPager = pager;
                if (viewPager != null) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            } else if (id != null && id == R.id.act_sign_in_register) {
                GuideView guideView = presenter;
                if (guideView != null) {
                    guideView.gotoLogin();
                }
            }
        }
    };

    @Override
    protected GuidePresenter createModel() {
        return new GuidePresenterImpl();
    }

    @Override
    protected GuideView createPresenter() {
        return new GuideViewImpl();
    }

    @Override
    public void gotoChat() {
        launchActivity(ChatActivity.class);
        // Finishing after the launch removes the guide from the back stack, so pressing back on
        // the chat screen does not return here.
        finish();
    }
}
