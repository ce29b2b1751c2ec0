/*
 * Shows three device-check pages (camera, loudspeaker, microphone) in a pager that cannot be
 * swiped, with a tab indicator above it, and opens on the page given by the "index" extra.
 * onCreate reads the index, builds the pager and tabs, then fills resultList. onNewIntent reads
 * the index again and switches page through setCurrentItem, which sends out-of-range values back
 * to page 0. Volume keys change the voice-call volume and notify the loudspeaker page, and granted
 * permissions are passed on to every page that exists. The static mInstance refers to the live
 * activity between onCreate and onDestroy.
 */
package com.welvinor.module_class_room.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.umeng.analytics.MobclickAgent;
import com.welvinor.module_base.activity.BaseActivity;
import com.welvinor.module_class_room.R;
import com.welvinor.module_common.view.MyViewPager;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import devicedetection.CameraDetectionFragment;
import app.devicedetection2.LoudspeakerDetectionFragment;
import app.devicedetection2.MicrophoneDetectionFragment;

import app.common.ui.IndicatorFactory;

import app.util.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

import base.BaseFragment;

import net.lucode.hackware.magicindicator.ViewPagerHelper;

/**
 * 设备检测
 */
@Route(path = "/room/device/detection/activity", name = "设备检测")
public class DeviceDetectionActivity extends BaseActivity {

    /**
     * The page to start on, 0 (camera) unless something supplies it. loadIndex overwrites it and
     * setCurrentItem may reset it.
     */
    @Autowired(name = "index", desc = "下标")
    public int mIndex;

    /**
     * Set in onCreate and cleared at the start of onDestroy, so it is null before creation and
     * after destruction.
     */
    public static DeviceDetectionActivity mInstance;
    public MyViewPager viewPager;
    public List<Fragment> fragments;
    public FragmentPagerAdapter pagerAdapter;

    public MagicIndicator mMagicIndicator;
    public List<String> titles;

    /**
     * These are kept as fields as well as in fragments, so that onKeyDown and onPermissionGranted
     * can reach each page directly. onKeyDown casts the loudspeaker page to
     * LoudspeakerDetectionFragment to reach its handler.
     */
    public BaseFragment cameraFragment, loudspeakerFragment, microphoneFragment;

    /**
     * Holds three false entries after onCreate, and onDestroy sets it to null.
     */
    public List<Boolean> resultList = new ArrayList<>();

    public AudioManager audioManager;


    /**
     * Must run after setContentView, because it looks up the pager and indicator views. It must
     * also run after mIndex is loaded, because it selects that page.
     */
    private void initPager() {
        viewPager = (MyViewPager) findViewById(R.id.vp);

        fragments = new ArrayList<>();
        cameraFragment = findRestored(CameraDetectionFragment.class);
        // A new fragment is created only when findRestored returns null for that class.
        if (cameraFragment == null) cameraFragment = new CameraDetectionFragment();
        loudspeakerFragment = findRestored(LoudspeakerDetectionFragment.class);
        if (loudspeakerFragment == null) loudspeakerFragment = new LoudspeakerDetectionFragment();
        microphoneFragment = findRestored(MicrophoneDetectionFragment.class);
        if (microphoneFragment == null) microphoneFragment = new MicrophoneDetectionFragment();

        // The order of these calls fixes the page positions: 0 is camera, 1 is loudspeaker and 2
        // is microphone. The titles list and getVisibleFragment depend on the same order.
        fragments.add(cameraFragment);
        fragments.add(loudspeakerFragment);
        fragments.add(microphoneFragment);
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
        // With three pages, a limit of 2 keeps every page attached whichever one is shown, so a
        // page is not torn down when the user moves away from it.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setScrollable(false); //禁止滑动
        // Only fragments and viewPager are needed here, and both are set above. This call may
        // change mIndex, for example from 3 to 0, before the indicator uses it.
        setCurrentItem(mIndex);

        titles = new ArrayList<>();
        titles.add(getString(R.string.cr_device_detection_2_camera));
        titles.add(getString(R.string.cr_device_detection_2_loudspeaker));
        titles.add(getString(R.string.cr_device_detection_2_microphone));

        mMagicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the three tabs evenly across the indicator's width.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                SimplePagerTitleView titleView = (SimplePagerTitleView) IndicatorFactory.createTitleView(DeviceDetectionActivity.this);
                titleView.setText(titles.get(index));
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {

                return IndicatorFactory.createIndicator(DeviceDetectionActivity.this);
            }
        });
        mMagicIndicator.setNavigator(commonNavigator);
        // The starting tab is highlighted before bind because bind only passes on page changes
        // that happen later.
        mMagicIndicator.onPageSelected(mIndex);
        ViewPagerHelper.bind(mMagicIndicator, viewPager);
    }

    private void initResultList(){
        resultList.add(false);
        resultList.add(false);
        resultList.add(false);
    }


    /**
     * Returns the fragment at the pager's current position. It is only valid after initPager has
     * filled fragments.
     */
    public Fragment getVisibleFragment() {
        return fragments.get(viewPager.getCurrentItem());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cr_activity_device_detection);
        // Read before initPager so that the first setCurrentItem uses the index from the
        // extras.
        loadIndex(getIntent().getExtras());
        mInstance = this;
        initTopBarForLeftIcon(getString(R.string.cr_title_device_detection), 0);
        StatusBarUtils.tintStatusBar(this);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        initPager();
        initResultList();
    }


    @Override
    public void onDestroy() {
        // The static is cleared before super.onDestroy, so it no longer refers to this activity
        // while the activity is being torn down.
        mInstance = null;
        super.onDestroy();
        resultList = null;
        if (audioManager!=null){
            audioManager = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // If the new intent has no extras, loadIndex keeps the current mIndex and the same page is
        // selected again.
        loadIndex(intent.getExtras());
        setCurrentItem(mIndex);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // KEYCODE_VOLUME_UP and KEYCODE_VOLUME_DOWN both change the
        // voice-call stream with no flags, so no system volume panel appears. They then post
        // message 1 or 2 to the loudspeaker page's handler. Returning true consumes the key even
        // when the try block throws.
        switch (keyCode) {
            default:
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_VOLUME_UP:
                try {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, 0);
                    ((LoudspeakerDetectionFragment) loudspeakerFragment).handler.sendEmptyMessage(1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                try {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, 0);
                    ((LoudspeakerDetectionFragment) loudspeakerFragment).handler.sendEmptyMessage(2);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;

        }
    }

    /**
     * Any index above the last page becomes 0: with three pages, 2 stays 2 but 5 becomes 0. The
     * clamped value is stored even before the pager exists, and the pager is only moved once it
     * does.
     */
    public void setCurrentItem(int index) {
        mIndex = index;
        if (mIndex > fragments.size() - 1) {
            mIndex = 0;
        }
        if (viewPager != null) {
            viewPager.setCurrentItem(mIndex);
        }
    }

    private void loadIndex(Bundle bundle) {
        // getExtras returns null when the intent carries no extras, and the exception that follows
        // is swallowed, leaving mIndex unchanged. If the bundle has no "index" key, mIndex also
        // keeps its value.
        try {
            mIndex = bundle.getInt("index", mIndex);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with MobclickAgent.onResume in onResume so that the analytics session covers the
        // time this activity is in the foreground.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPermissionGranted(@NonNull String[] permission) {
        super.onPermissionGranted(permission);
        // Each page gets the grant only if it exists. The null checks cover a grant that arrives
        // before initPager has created the pages.
        if (cameraFragment != null) cameraFragment.onPermissionGranted(permission);
        if (loudspeakerFragment!=null) loudspeakerFragment.onPermissionGranted(permission);
        if (microphoneFragment!=null) microphoneFragment.onPermissionGranted(permission);
    }
}
