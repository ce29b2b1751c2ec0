/*
 * Shows a two-page "my courses" screen: an underway page and a finished page in a ViewPager, with
 * a MagicIndicator title bar bound to the pager. The starting page comes from the "index" extra,
 * which is read in onCreate and again in onNewIntent. setCurrentItem clamps that index before it
 * switches pages. A static mInstance points to the live activity between onCreate and onDestroy,
 * so other code can reach it.
 */
package com.welvinor.module_course.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import base.BaseFragment;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.umeng.analytics.MobclickAgent;
import com.welvinor.module_base.activity.BaseBackSwipeActivity;
import com.welvinor.module_common.view.MyViewPager;
import com.welvinor.module_course.R;

import app.common.ui.IndicatorFactory;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import java.util.ArrayList;
import java.util.List;

import course.lesson2.MyCourseAlreadyFragment;
import course.lesson2.MyCourseUnderwayFragment;

import net.lucode.hackware.magicindicator.MagicIndicator;

import app.util.StatusBarUtils;

@Route(path = "/course/my/activity", name = "我的课程")
public class MyCourseActivity extends BaseBackSwipeActivity{

    /**
     * Set in onCreate and reset to null in onDestroy, so null means there is no live instance.
     */
    public static MyCourseActivity mInstance = null;

    public MyViewPager viewPager;

    /**
     * Page order is fixed: position 0 is the underway page and 1 is the finished page; titles
     * follows the same order.
     */
    public List<Fragment> fragments;

    public List<String> titles;

    public BaseFragment underwayFragment;

    public BaseFragment finishedFragment;

    public FragmentPagerAdapter pagerAdapter;

    public MagicIndicator mMagicIndicator; //顶部指示器

    //下标
    @Autowired(name = "index", desc = "下标")
    public int mIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_activity_my_course);
        // Read before initPager so the first page shown uses the passed index; a missing
        // extra keeps the current value.
        readIndexFromBundle(getIntent().getExtras());
        mInstance = this;
        initTopBarForLeftIcon(getString(R.string.course_title_my_course), 0);
        StatusBarUtils.tintStatusBar(this);
        initPager();
    }

    @Override
    public void onDestroy() {
        mInstance = null;
        super.onDestroy();
    }

    private void initPager(){
        viewPager = (MyViewPager) findViewById(R.id.vp);

        fragments = new ArrayList<>();
        // Reuses whatever fragment findRestored returns and creates a new one only when it returns
        // null, so the list holds one fragment object per page.
        underwayFragment = findRestored(MyCourseUnderwayFragment.class);
        if (underwayFragment == null) underwayFragment = new MyCourseUnderwayFragment();
        finishedFragment = findRestored(MyCourseAlreadyFragment.class);
        if (finishedFragment == null) finishedFragment = new MyCourseAlreadyFragment();
        fragments.add(underwayFragment);
        fragments.add(finishedFragment);

        //ViewPager装配器
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // With two pages, a limit of 1 keeps the neighbour of the current page alive, so neither
        // fragment is torn down when the user swipes.
        viewPager.setOffscreenPageLimit(1); //缓存页数

        //设置初始显示
        setCurrentItem(mIndex);

        // Titles are added in the same order as the fragments, so title i labels page i.
        titles = new ArrayList<>();
        titles.add(getString(R.string.course_my_course_2_underway_study));
        titles.add(getString(R.string.course_my_course_2_already_study));

        //magic_indicator
        mMagicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator commonNavigator = new net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The navigator builds one title view per entry here; it reports 0 while titles is
                // null.
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView titleView = (SimplePagerTitleView) IndicatorFactory.createTitleView(MyCourseActivity.this);
                titleView.setText(titles.get(index));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking a title switches the pager, and the bind below then moves the
                        // indicator to match.
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                return IndicatorFactory.createIndicator(MyCourseActivity.this);
            }
        });
        mMagicIndicator.setNavigator(commonNavigator);
        // Puts the indicator on the starting page before the bind, because the bind only relays
        // later pager events.
        mMagicIndicator.onPageSelected(mIndex);
        net.lucode.hackware.magicindicator.ViewPagerHelper.bind(mMagicIndicator, viewPager);

    }

    public Fragment getVisibleFragment(){
        // Looks up the list at the pager's current position, so it only works after initPager has
        // filled fragments and viewPager.
        return fragments.get(viewPager.getCurrentItem());
    }

    /**
     * 设置ViewPager下标
     */
    public void setCurrentItem(int index) {
        mIndex = index;
        // Any index past the last page resets to the first: with two fragments, 2 becomes 0 while
        // 1 stays 1.
        if (mIndex > fragments.size() - 1) {
            mIndex = 0;
        }
        // Before initPager, only mIndex is stored and no page is switched.
        if (viewPager != null)
            viewPager.setCurrentItem(mIndex);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses the running instance: the new Intent's index replaces mIndex and the pager jumps
        // there. Without an "index" extra, the current page is kept.
        readIndexFromBundle(intent.getExtras());
        setCurrentItem(mIndex);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports to Umeng analytics and is paired with the onPause call below, so the tracked
        // span matches the time the screen is in the foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void readIndexFromBundle(Bundle bundle) {
        try {
            // A null bundle throws here and the catch leaves mIndex unchanged; a bundle without
            // "index" returns the current value.
            mIndex = bundle.getInt("index", mIndex);
        } catch (Exception ignored) {
        }
    }

}
