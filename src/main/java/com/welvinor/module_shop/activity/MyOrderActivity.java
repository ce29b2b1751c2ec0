/*
 * Shows the user's orders as four swipeable pages (all, unpaid, unshipped, unreceived) under a tab
 * strip, with a header icon that opens the coupon screen. onCreate reads the "index" extra, builds
 * the header and then calls initPager to create the pages, the adapter and the indicator.
 * onNewIntent rereads the index and switches page. EventBus order events arrive on the main thread
 * and become message codes sent to every page's handler, so all four lists act together. The
 * static mInstance exposes the activity while it is alive.
 */
package com.welvinor.module_shop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.umeng.analytics.MobclickAgent;
import com.welvinor.module_base.activity.BaseActivity;
import com.welvinor.module_base.activity.BaseBackSwipeActivity;
import com.welvinor.module_base.view.HeaderLayout;
import com.welvinor.module_common.view.MyViewPager;
import com.welvinor.module_shop.R;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import app.common.ui.IndicatorFactory;
import app.util.ClickUtils;
import app.util.IconFont;
import app.util.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import shop.model.OrderEventType;

import shop.coupon.AllOrderFragment;
import shop.coupon.MyOrderUnshippedFragment;
import shop.coupon.UnPayOrderFragment;
import shop.coupon.UnReceiveOrderFragment;

import base.BaseFragment;

@Route(path = "/shop/my/order/activity", name = "我的订单")
public class MyOrderActivity extends BaseBackSwipeActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_activity_my_order);

		// Must run before initPager, because initPager opens the pager on mIndex.
		loadIndex(getIntent().getExtras());

		mInstance = this;

		initTopBarForBothTxt(getString(R.string.shop_title_my_order), new BaseActivity.BackClickListener(), R.string.icon_coupon,
				IconFont.getTypeface(), new HeaderLayout.OnRightIconClickListener() {
					@Override
					public void onRightIconClick() {
						// When isFastClick reports true, the repeated tap is dropped, so a quick
						// double tap opens only one coupon screen.
						if (ClickUtils.isFastClick()) {
							return;
						}
                            // This is the path MyCouponActivity is routed under. No "index" extra
                            // is set, so that screen keeps mIndex at its field default of 0, the
                            // may-use page.
                            ARouter.getInstance()
									.build("/shop/my/coupon/activity")
									.navigation(MyOrderActivity.this);
					}
				});

		StatusBarUtils.setStatusBar(this);

		initPager();
	}

	@Override
	public void onDestroy() {
		mInstance = null;
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// If the new intent has no "index" value, mIndex is unchanged and the pager stays where it
		// is.
		loadIndex(intent.getExtras());
		setCurrentItem(mIndex);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Autowired(name = "index", desc = "下标")
	public int mIndex;

	/**
	 * Values above the last page fall back to the first page: with four pages, index 4 passes the
	 * test 4 > 3 and becomes 0, while 3 is kept. Reads mFragments.size(), so it can only be called
	 * after initPager.
	 */
	public void setCurrentItem(int index) {
		mIndex = index;
		if (mIndex > mFragments.size() - 1) {
			mIndex = 0;
		}
		if (mViewPager != null) {
			mViewPager.setCurrentItem(mIndex);
		}
	}

	/**
	 * getInt falls back to the current mIndex when the key is absent; a null extras bundle throws
	 * inside the try, and mIndex then keeps its earlier value.
	 */
	private void loadIndex(Bundle extras) {
		try {
			mIndex = extras.getInt("index", mIndex);
		} catch (Exception e) {

		}
	}

	public MagicIndicator mMagicIndicator;
	public MyViewPager mViewPager;
	public List<String> mTitles;
	public List<Fragment> mFragments;
	public FragmentPagerAdapter mPagerAdapter;

	/**
	 * 初始化页面与标题指示器
	 */
	private void initPager() {
		mViewPager = (MyViewPager) findViewById(R.id.vp);
		mFragments = new ArrayList<>();

		// Pages restored by the fragment manager are reused so the fields point to attached instances.
		mAllFragment = findRestored(AllOrderFragment.class);
		if (mAllFragment == null) mAllFragment = new AllOrderFragment();
		mUnpaidFragment = findRestored(UnPayOrderFragment.class);
		if (mUnpaidFragment == null) mUnpaidFragment = new UnPayOrderFragment();
		mUnshippedFragment = findRestored(MyOrderUnshippedFragment.class);
		if (mUnshippedFragment == null) mUnshippedFragment = new MyOrderUnshippedFragment();
		mUnreceivedFragment = findRestored(UnReceiveOrderFragment.class);
		if (mUnreceivedFragment == null) mUnreceivedFragment = new UnReceiveOrderFragment();

		// The add order fixes tab positions 0 all, 1 unpaid, 2 unshipped and 3 unreceived, which
		// match the titles added below and the values mIndex takes.
		mFragments.add(mAllFragment);
		mFragments.add(mUnpaidFragment);
		mFragments.add(mUnshippedFragment);
		mFragments.add(mUnreceivedFragment);

		// The adapter serves pages straight from mFragments, so the list must be complete before
		// setAdapter.
		mPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}
		};

		mViewPager.setAdapter(mPagerAdapter);
		// A limit of 3 with four pages keeps every page alive whichever one is shown, so lists
		// that are off screen still exist when order events arrive.
		mViewPager.setOffscreenPageLimit(3);
		setCurrentItem(mIndex);

		mTitles = new ArrayList<>();
		mTitles.add(getString(R.string.shop_my_order_2_all));
		mTitles.add(getString(R.string.shop_my_order_2_un_pay));
		mTitles.add(getString(R.string.shop_my_order_2_un_shipments));
		mTitles.add(getString(R.string.shop_my_order_2_un_receive_cargo));

		mMagicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
		CommonNavigator commonNavigator = new CommonNavigator(this);
		// Adjust mode spreads the four titles evenly across the strip's width.
		commonNavigator.setAdjustMode(true);
		commonNavigator.setAdapter(new CommonNavigatorAdapter() {
			@Override
			public int getCount() {
				return mTitles == null ? 0 : mTitles.size();
			}

			@Override
			public IPagerTitleView getTitleView(Context context, final int index) {
				SimplePagerTitleView simplePagerTitleView = (SimplePagerTitleView) IndicatorFactory.createTitleView(MyOrderActivity.this);
				simplePagerTitleView.setText(mTitles.get(index));
				// A click moves the pager to the captured position, and the binding at the end
				// carries the change back to the indicator.
				simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mViewPager.setCurrentItem(index);
					}
				});
				return simplePagerTitleView;
			}

			@Override
			public IPagerIndicator getIndicator(Context context) {
				return IndicatorFactory.createIndicator(MyOrderActivity.this);
			}
		});
		mMagicIndicator.setNavigator(commonNavigator);
		// The starting page was set before ViewPagerHelper.bind attached its listener, so it is
		// pushed to the indicator by hand here.
		mMagicIndicator.onPageSelected(mIndex);
		ViewPagerHelper.bind(mMagicIndicator, mViewPager);
	}

	public Fragment getVisibleFragment() {
		// Valid only after initPager has set up the pager and the page list.
		return mFragments.get(mViewPager.getCurrentItem());
	}

	public BaseFragment mAllFragment;
	public BaseFragment mUnshippedFragment;
	public BaseFragment mUnreceivedFragment;
	public BaseFragment mUnpaidFragment;

	/**
	 * Set in onCreate and cleared in onDestroy, so outside code sees a non-null value only while
	 * this screen is alive.
	 */
	public static MyOrderActivity mInstance;

	@Override
	public boolean isEventBusEnabled() {
		// Answers true to the base class's EventBus switch; handleOrderEvent below is the
		// subscriber that receives OrderEventType posts.
		return true;
	}

	/**
	 * 消息 1：刷新列表；4：更新空视图
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleOrderEvent(OrderEventType orderEvent) {
		// Event values other than the two handled cases match no branch and are ignored.
		switch (orderEvent) {
			case LIST_UPDATE_EMPTY_ALL:
				// The fragment fields stay null until initPager runs, so each one is checked
				// first.
				if (mAllFragment != null) {
					((AllOrderFragment) mAllFragment).handler.sendEmptyMessage(4);
				}
				if (mUnpaidFragment != null) {
					((UnPayOrderFragment) mUnpaidFragment).handler.sendEmptyMessage(4);
				}
				if (mUnshippedFragment != null) {
					((MyOrderUnshippedFragment) mUnshippedFragment).handler.sendEmptyMessage(4);
				}
				if (mUnreceivedFragment != null) {
					((UnReceiveOrderFragment) mUnreceivedFragment).handler.sendEmptyMessage(4);
				}
				break;
			// Same fan-out to all four pages as above, but with message code 1. Each cast assumes
			// the field holds the page class that initPager stored in it.
			case LIST_REFRESH_ALL:
				if (mAllFragment != null) {
					((AllOrderFragment) mAllFragment).handler.sendEmptyMessage(1);
				}
				if (mUnpaidFragment != null) {
					((UnPayOrderFragment) mUnpaidFragment).handler.sendEmptyMessage(1);
				}
				if (mUnshippedFragment != null) {
					((MyOrderUnshippedFragment) mUnshippedFragment).handler.sendEmptyMessage(1);
				}
				if (mUnreceivedFragment != null) {
					((UnReceiveOrderFragment) mUnreceivedFragment).handler.sendEmptyMessage(1);
				}
				break;
		}
	}
}
