/*
 * Startup screen that shows the app version over a full-screen startup image with a light status
 * bar, and, once navigateAfterDelay is called, waits one second and opens either the guide or the
 * chat screen. The model and presenter come from the base class factory methods, which pair
 * MainModelImpl with MainPresenterImpl.
 */
package ai.chat.app.controller.activity;

import android.view.View;

import ai.chat.app.controller.activity.chat.ChatActivity;
import ai.chat.app.controller.activity.guide.GuideActivity;
import ai.chat.app.controller.base.AbsMVPFrameActivity;
import ai.chat.sky.R;
import ai.chat.widget.BaseTextView;

import app.device.AppInfo;
import app.util.PrefsProvider;

import main.MainModel;
import main.MainModelImpl;
import main.MainPresenter;
import main.MainPresenterImpl;
import main.MainView;

import tasks.DelayTask;

public final class MainActivity extends AbsMVPFrameActivity<MainPresenter, MainModel> implements MainView {

    @Override
    protected void initViews() {
        // The version label is looked up in the layout that initData sets, so initData must have
        // run first or findViewById finds nothing here.
        setTransparentStatusBar(false);
        ((BaseTextView) findViewById(R.id.act_main_version)).setText(AppInfo.getVersionName());
    }

    @Override
    protected void initData() {
        setContentView(R.layout.act_main_layout);
        findViewById(R.id.rootView).setBackgroundResource(R.mipmap.ai_public_img_startup);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    protected MainModel createModel() {
        return new MainModelImpl();
    }

    @Override
    protected MainPresenter createPresenter() {
        return new MainPresenterImpl();
    }

    @Override
    public void navigateAfterDelay() {
        // Opens the guide on first start, otherwise the chat screen
        new DelayTask(0, (owner, code, args) -> {
            if (!PrefsProvider.getAppPrefs().isAppGuideShown()) {
                launchActivity(GuideActivity.class);
            } else {
                launchActivity(ChatActivity.class);
            }
            // Finishing removes the startup screen, so Back from the next screen does not return
            // to it.
            finish();
        }).start(1000L);
    }
}
