/*
 * Shows a purchase screen whose content slides up from below over a dimmed backdrop, lists the
 * products from a RechargeEntity in a three-column grid, and hands a tapped product to the
 * presenter for purchase. initData builds the views and starts the entry animation. The presenter
 * reports back through the view callbacks: products, an error state, pay errors and the pay
 * result. Every exit, whether from a backdrop tap or the back button, goes through exitActivity,
 * which plays the reverse animation and then finishes.
 */
package ai.chat.app.controller.activity.chat.recharge;

import ai.chat.app.controller.base.BaseCheckVersionActivity;
import ai.chat.sky.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.clicks.ThrottledClickListener;

import mvp.RechargeModel;
import mvp.RechargeModelImpl;
import mvp.RechargePresenter;
import mvp.RechargePresenterImpl;
import mvp.RechargeView;

import adapter.RechargeAdapter;

import java.util.ArrayList;
import java.util.Objects;

public final class RechargeActivity extends BaseCheckVersionActivity<RechargePresenter, RechargeModel> implements RechargeView {
  private RecyclerView recyclerView;
  private RechargeAdapter adapter;
  private View failView;
  private View rootView;
  private View blankView;
  private View moreEmptyView;
  private View loadMoreView;

  /**
   * One listener serves the backdrop, the retry view and, through the adapter, each product cell,
   * so it dispatches on the id of the clicked view.
   */
  private final ThrottledClickListener clickListener = new ThrottledClickListener() {
    @Override
    public void onSingleClick(final View view) {
      if (view == null) {
        return;
      }
      final int id = view.getId();
      switch (id) {
        case R.id.li_blank:
          exitActivity();
          break;
        // Product cells carry their RechargeProduct as the view tag; a cell with any other tag is
        // ignored.
        case R.id.recharge_root:
          final Object tag = view.getTag();
          if (tag instanceof RechargeProduct) {
            if (adapter == null) {
              return;
            }
            // The purchase needs both the vendor picked in the adapter and the full vendor list,
            // so it is skipped while the adapter or presenter is missing.
            final String platform = adapter.getSelectedVendor();
            final String[] vendors = adapter.getVendors();
            RechargePresenter presenter = RechargeActivity.this.presenter;
            if (presenter == null) {
              return;
            }
            presenter.purchase((RechargeProduct) tag, platform, vendors);
          }
          break;
        case R.id.empty_fail:
          onRetryClick();
          break;
      }
    }

    private void onRetryClick() {
      final RechargePresenter presenter = RechargeActivity.this.presenter;
      if (presenter != null) {
        presenter.retry();
      }
    }
  };

  @Override
  protected RechargeModel createModel() {
    return new RechargeModelImpl();
  }

  @Override
  protected RechargePresenter createPresenter() {
    return new RechargePresenterImpl();
  }

  /**
   * Left empty because all view setup happens in initData.
   */
  @Override
  protected void initViews() {

  }

  @Override
  protected void initData() {
    // Must come before the findViewById calls below, which would otherwise all return null.
    setContentView(R.layout.act_recharge_layout);
    setTransparentStatusBar(true);

    blankView = findViewById(R.id.li_blank);
    if (blankView != null) {
      blankView.setOnClickListener(clickListener);
    }
    rootView = findViewById(R.id.root_view);

    // The screen opens in its loading state, with the load indicator shown and the empty hint
    // hidden until showProducts decides.
    moreEmptyView = findViewById(R.id.empty_more);
    loadMoreView = findViewById(R.id.load_more);
    if (moreEmptyView != null) {
      moreEmptyView.setVisibility(View.GONE);
    }
    if (loadMoreView != null) {
      loadMoreView.setVisibility(View.VISIBLE);
    }

    recyclerView = findViewById(R.id.recharge_recycler);
    adapter = new RechargeAdapter(clickListener);
    failView = findViewById(R.id.empty_fail);
    if (failView != null) {
      failView.setOnClickListener(clickListener);
      failView.setVisibility(View.GONE);
    }
    if (recyclerView != null) {
      recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
      recyclerView.setAdapter(adapter);
    }
    startEnterAnimation();
  }

  /**
   * The animation is posted so that it runs after layout; before that root.getHeight() is 0 and
   * the content would not slide. The backdrop fades from 0 to 0.3 alpha over 250 ms, then the
   * content slides up by its own height over 400 ms, 650 ms in total.
   */
  private void startEnterAnimation() {
    final View root = rootView;
    final View bv = blankView;
    if (root == null || bv == null) {
      return;
    }
    bv.post(() -> {
      final int color = ContextCompat.getColor(bv.getContext(), R.color.black);
      final ObjectAnimator bav = ObjectAnimator.ofFloat(bv, "alpha", 0f, 0.3f);
      final ObjectAnimator sav = ObjectAnimator.ofFloat(root, "translationY", root.getHeight(), 0);
      bav.setDuration(250);
      sav.setDuration(400);
      final AnimatorSet set = new AnimatorSet();
      set.play(bav).before(sav);
      set.setInterpolator(new AccelerateInterpolator());
      set.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(final Animator animation) {
          // The black background and the root's visibility are applied only when the animation
          // starts, so neither shows before the fade begins.
          bv.setBackgroundColor(color);
          root.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(final Animator animation) {
          animation.removeListener(this);
        }
      });
      set.start();
    });

  }

  /**
   * On success the result is RESULT_OK with the platform attached under "platform_pay". On failure
   * the screen closes without setting a new result. Both paths wait 300 ms before finishing.
   */
  @Override
  public void onPayResult(final String platform, final boolean success, final String msg) {
    if (success) {
      final Intent succResult = new Intent();
      succResult.putExtra("platform_pay", platform);
      finishWithResultDelayed(Activity.RESULT_OK, succResult, 300);
    } else {
      finishDelayed(300);
    }
  }

  @Override
  public void showProducts(final RechargeEntity products) {
    // The result is set to RESULT_OK as soon as products arrive, so a later plain finish still
    // reports it.
    setResult(Activity.RESULT_OK);
    if (loadMoreView != null) {
      loadMoreView.setVisibility(View.GONE);
    }
    if (blankView == null) {
      exitActivity();
      return;
    }
    if (failView != null) {
      failView.setVisibility(View.GONE);
    }
    final ArrayList<RechargeProduct> productList = products.getProducts();
    // A null or empty list shows the empty hint and leaves the adapter's current data in place.
    if (productList == null || productList.size() == 0) {
      if (moreEmptyView != null) {
        moreEmptyView.setVisibility(View.VISIBLE);
      }
      return;
    }
    if (moreEmptyView != null) {
      moreEmptyView.setVisibility(View.GONE);
    }
    if (adapter != null) {
      adapter.setData(products);
    }
  }

  /**
   * Set once and never cleared, so repeated back presses or backdrop taps start only one exit
   * animation.
   */
  private boolean exiting;

  /**
   * The backdrop fades from 0.3 to 0 while the content slides down by its height, both over 350
   * ms, and finish() runs only when that animation ends.
   */
  public final void exitActivity() {
    if (isFinishing() || exiting) {
      return;
    }
    exiting = true;
    final Runnable runnable = () -> {
      final View root = rootView;
      if (root != null) {
        final ObjectAnimator bav = ObjectAnimator.ofFloat(blankView, "alpha", 0.3f, 0);
        bav.setDuration(350);
        final ObjectAnimator sav = ObjectAnimator.ofFloat(rootView, "translationY", 0, root.getHeight() * 1.0f);
        sav.setDuration(350);
        final AnimatorSet set = new AnimatorSet();
        set.play(bav).with(sav);
        set.setInterpolator(new AccelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(final Animator animation) {
            super.onAnimationEnd(animation);
            root.setVisibility(View.GONE);
            animation.removeListener(this);
            RechargeActivity.this.finish();
          }
        });
        set.start();
      }
    };
    // The animation must start on the main thread: it runs at once when the caller is already
    // there and is posted with runOnUiThread otherwise.
    final Looper myLooper = Looper.myLooper();
    if (Objects.equals(myLooper, Looper.getMainLooper()) && myLooper != null) {
      runnable.run();
    } else {
      runOnUiThread(runnable);
    }
  }

  @Override
  public void showErrorState() {
    if (failView != null) {
      failView.setVisibility(View.VISIBLE);
    }
    if (moreEmptyView != null) {
      moreEmptyView.setVisibility(View.GONE);
    }
    if (loadMoreView != null) {
      loadMoreView.setVisibility(View.GONE);
    }
  }

  /**
   * A code other than the five listed shows no toast.
   */
  @Override
  public void showPayError(final int code) {
    // Maps pay error codes to their messages
    switch (code) {
      case 8:
        showToast(R.string.google_pay_error_connection_text);
        break;
      case 14:
        showToast(R.string.google_pay_error);
        break;
      case 15:
        showToast(R.string.google_pay_error_no_subs_text);
        break;
      case 16:
        showToast(R.string.google_pay_error_unavailable_text);
        break;
      case 105:
        showToast(R.string.google_pay_store_feature_not_supported_text);
        break;
    }
  }

  /**
   * A back press runs the exit animation instead of finishing straight away.
   */
  @Override
  public synchronized void onBackPressed() {
    exitActivity();
  }
}
