/*
 * Shows the user's coupons as three swipeable pages (may use, used, invalid) under a tab strip,
 * opening on the page named by the "index" extra. onCreate reads the index and then initPager
 * builds the page list, the pager adapter and the indicator. onNewIntent rereads the index and
 * switches page on a running instance. setCurrentItem keeps mIndex and the pager in step, and the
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
import com.umeng.analytics.MobclickAgent;
import com.welvinor.module_base.activity.BaseBackSwipeActivity;
import com.welvinor.module_common.view.MyViewPager;
import com.welvinor.module_shop.R;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import app.common.ui.IndicatorFactory;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import shop.coupon.InvalidCouponFragment;
import shop.coupon.UnusedCouponFragment;
import shop.coupon.UsedCouponFragment;

import base.BaseFragment;

import app.util.StatusBarUtils;

@Route(path = "/shop/my/coupon/activity", name = "我的优惠卷")
public class MyCouponActivity extends BaseBackSwipeActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_activity_my_coupon);

		// Must run before initPager, because initPager opens the pager on mIndex.
		loadIndex(getIntent().getExtras());

		mInstance = this;

		initTopBarForLeftIcon(getString(R.string.shop_title_my_coupon), 0);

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
		loadIndex(intent.getExtras());
		// If the new intent has no "index" value, mIndex is unchanged and the pager stays on the
		// same page.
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
	 * Values above the last page fall back to the first page: with three pages, index 5 passes the
	 * test 5 > 2 and becomes 0, while 2 is kept. Reads mFragments.size(), so it can only be called
	 * after initPager has filled the list.
	 */
	public void setCurrentItem(int index){
		mIndex = index;
		if(mIndex > mFragments.size() - 1){
			mIndex = 0;
		}
		if(mViewPager != null){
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
		}catch (Exception e){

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

		// Each page is taken from findRestored when it returns one and is created only otherwise.
		// The add order below fixes tab positions 0, 1 and 2, which mIndex refers to.
		mMayUseFragment = findRestored(UnusedCouponFragment.class);
		if (mMayUseFragment == null) mMayUseFragment = new UnusedCouponFragment();
		mUsedFragment = findRestored(UsedCouponFragment.class);
		if (mUsedFragment == null) mUsedFragment = new UsedCouponFragment();
		mInvalidFragment = findRestored(InvalidCouponFragment.class);
		if (mInvalidFragment == null) mInvalidFragment = new InvalidCouponFragment();

		mFragments.add(mMayUseFragment);
		mFragments.add(mUsedFragment);
		mFragments.add(mInvalidFragment);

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
		// A limit of 2 with three pages keeps every page alive, whichever one is shown.
		mViewPager.setOffscreenPageLimit(2);
		setCurrentItem(mIndex);

		mTitles = new ArrayList<>();
		mTitles.add(getString(R.string.shop_my_coupon_2_may_use));
		mTitles.add(getString(R.string.shop_my_coupon_2_used));
		mTitles.add(getString(R.string.shop_my_coupon_2_invalid));

		mMagicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
		CommonNavigator commonNavigator = new CommonNavigator(this);
		// Adjust mode spreads the three titles evenly across the strip's width.
		commonNavigator.setAdjustMode(true);
		commonNavigator.setAdapter(new CommonNavigatorAdapter() {
			@Override
			public int getCount() {
				return mTitles == null ? 0 : mTitles.size();
			}

			@Override
			public IPagerTitleView getTitleView(Context context, final int index) {
				SimplePagerTitleView simplePagerTitleView = (SimplePagerTitleView) IndicatorFactory.createTitleView(MyCouponActivity.this);
				simplePagerTitleView.setText(mTitles.get(index));
				// The tab position is captured as a final index. A click moves the pager, and the
				// binding at the end carries that change back to the indicator.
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
				return IndicatorFactory.createIndicator(MyCouponActivity.this);
			}
		});
		mMagicIndicator.setNavigator(commonNavigator);
		// The starting page was set before ViewPagerHelper.bind attached its listener, so it is
		// pushed to the indicator by hand here.
		mMagicIndicator.onPageSelected(mIndex);
		ViewPagerHelper.bind(mMagicIndicator, mViewPager);
	}

	public Fragment getVisibleFragment(){
		// Valid only after initPager has set up the pager and the page list.
		return mFragments.get(mViewPager.getCurrentItem());
	}

	public BaseFragment mMayUseFragment;
	public BaseFragment mUsedFragment;
	public BaseFragment mInvalidFragment;

	/**
	 * Set in onCreate and cleared in onDestroy, so outside code sees a non-null value only while
	 * this screen is alive.
	 */
	public static MyCouponActivity mInstance;
}
