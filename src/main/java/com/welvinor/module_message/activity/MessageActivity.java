/*
 * Hosts a single MessageFragment in fragment_container under tag "0". After recreation it reuses
 * the fragment restored by the FragmentManager instead of adding a duplicate. Activity results and
 * key events are forwarded to that fragment, and the back key is swallowed while no fragment
 * exists. The static mInstance is set in onCreate and cleared in onDestroy.
 */
package com.welvinor.module_message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.umeng.analytics.MobclickAgent;
import com.welvinor.module_base.activity.BaseBackSwipeActivity;
import com.welvinor.module_message.R;

import app.message.MessageFragment;

import java.util.List;

@Route(name = "消息", path = "/msg/activity")
public class MessageActivity extends BaseBackSwipeActivity {

    /**
     * Null until restoreFragment finds the restored fragment or showMessageFragment creates one.
     */
    public MessageFragment messageFragment;
    public static MessageActivity mInstance;
    public FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        setContentView(R.layout.msg_activity_message);
        restoreFragment(savedInstanceState);//恢复保存的fragment
        showMessageFragment();

    }

    /**
     * Tag "0" is looked up only on recreation. A fresh launch leaves the field null, so
     * showMessageFragment adds a new fragment.
     */
    private void restoreFragment(Bundle savedInstanceState) {
        fragmentManager = getSupportFragmentManager();
        if (savedInstanceState != null) {
            messageFragment = (MessageFragment) fragmentManager.findFragmentByTag("0");
        }
    }

    /**
     * Hides any existing fragment first, then either adds a new one or shows the restored one, all
     * in one transaction.
     */
    private void showMessageFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // 先隐藏所有页面
        hideFragment(transaction);

        //message fragment
        if (messageFragment == null) {
            messageFragment = new MessageFragment();
            transaction.add(R.id.fragment_container, messageFragment, "0");
        } else {
            transaction.show(messageFragment);
        }

        // Does not throw if state was already saved, but the change may then be lost.
        transaction.commitAllowingStateLoss();
    }

    private void hideFragment(FragmentTransaction transaction) {
        if (messageFragment != null) {
            transaction.hide(messageFragment);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores a reference to the fragment in the saved state under key "0".
        if (messageFragment != null)
            getSupportFragmentManager().putFragment(outState, "0", messageFragment);
    }

    /**
     * Returns the first non-null visible fragment in the manager's list, or null when none is
     * visible.
     */
    public Fragment getVisibleFragment() {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment f : fragments) {
            if (f != null && f.isVisible())
                return f;
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the fragment, whatever the request code.
        if (messageFragment != null)
            messageFragment.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onDestroy() {
        mInstance = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment handles keys first, and a true result consumes the key. Without a fragment,
        // only back is swallowed; other keys go to super.
        if (messageFragment != null) {
            if (messageFragment.handleKeyDown(keyCode, event)) {
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 消息页未创建时拦截返回键
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page here, paired with the start calls in onResume.
        MobclickAgent.onPageEnd(MessageActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(MessageActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }
}
