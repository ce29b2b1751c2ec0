/*
 * Shows the signed-in user's avatar, nickname, intro and gender in the profile tab, or a login
 * header when nobody is signed in, and sends taps to other screens through ARouter paths. Once the
 * activity is created, the views are bound and updateUserInfo fills them from SessionManager.
 * Later refreshes arrive as ProfileUpdateType events and logout as a LoginAction event, both
 * delivered on the main thread. Each profile view keeps the last value it showed in its tag, so a
 * refresh rewrites only the views whose value changed. The static instance field points at the
 * live fragment between onActivityCreated and onDestroy.
 */
package app.user.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.welvinor.module_common.route.service.interfaces.HandlerMessageService;
import com.welvinor.module_common.route.service.interfaces.UserInfoService;
import com.welvinor.module_common.view.AlwaysMarqueeTextView;
import com.welvinor.module_common.view.RoundImageView;
import com.welvinor.module_user.R;

import base.BaseFragment;
import app.common.ui.DefaultDisplayOptions;
import app.common.ui.SessionManager;
import app.common.url.WebUrls;
import app.types.LoginAction;
import app.types.ProfileUpdateType;
import types.Gender;
import app.util.ClickUtils;
import app.util.ScreenUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered under this ARouter path so that other modules can reach the fragment by path without
 * a class reference.
 */
@Route(path = "/user/my/fragment", name = "我的")
public class MyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The same name goes to both MobclickAgent.onPageStart and onPageEnd, so each visit's start
     * and end pair up.
     */
    public static final String PAGE_NAME = "Main_My";
    public View rootView;

    /**
     * Null before onActivityCreated and again after onDestroy, so any reader must check for null.
     */
    public static MyFragment instance = null;

    public ImageView headerBgView;
    public TextView msgIcon;
    public RoundImageView avatarView;

    public LinearLayout headerLayout;
    public TextView genderView;
    public TextView nicknameView;
    public AlwaysMarqueeTextView introView;

    public LinearLayout loginHeaderLayout;
    public Button loginButton;

    public LinearLayout toolbarLayout;
    public TextView collectView;
    public TextView courseView;
    public LinearLayout collectLayout;
    public LinearLayout courseLayout;
    public LinearLayout babyLayout;
    public LinearLayout orderLayout;
    public LinearLayout courseRecordLayout;
    public LinearLayout settingLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied. The view is
        // kept in rootView because the later view lookups and the status-bar padding read from it.
        rootView = inflater.inflate(R.layout.user_fragment_my, null);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Clearing the static reference first stops a destroyed fragment from being reached
        // through instance.
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        instance = this;

        initRootView(rootView);

        // Pads the status-bar placeholder by the status-bar height so the header content starts
        // below the system bar.
        rootView.findViewById(R.id.v_status_bar_fragment_my).setPadding(0, ScreenUtils.getStatusBarHeight(getActivity()), 0, 0);

        // bindViews must run before updateUserInfo, which reads every view field that bindViews
        // assigns.
        bindViews();

        updateUserInfo(ProfileUpdateType.UPDATE_INFO);
    }

    private void bindViews() {

        headerBgView = rootView.findViewById(R.id.iv_header_bg);

        msgIcon = rootView.findViewById(R.id.icon_my_msg);
        msgIcon.setOnClickListener(this);

        avatarView = rootView.findViewById(R.id.iv_avatar);
        avatarView.setOnClickListener(this);

        headerLayout = rootView.findViewById(R.id.ll_my_header);
        headerLayout.setOnClickListener(this);

        genderView = rootView.findViewById(R.id.icon_my_gender);
        // Gives the gender tag an Integer starting value so that the (Integer) cast in
        // updateUserInfo works on the first refresh.
        genderView.setTag(9999);
        nicknameView = rootView.findViewById(R.id.my_tv_nickname);
        introView = rootView.findViewById(R.id.my_tv_intro);

        loginHeaderLayout = rootView.findViewById(R.id.ll_my_header_login);
        loginButton = rootView.findViewById(R.id.btn_my_login);
        loginButton.setOnClickListener(this);

        toolbarLayout = rootView.findViewById(R.id.ll_my_toolbar);

        collectView = rootView.findViewById(R.id.tv_collect);
        collectView.setOnClickListener(this);
        courseView = rootView.findViewById(R.id.tv_course);
        courseView.setOnClickListener(this);

        collectLayout = rootView.findViewById(R.id.ll_my_collect);
        collectLayout.setOnClickListener(this);

        courseLayout = rootView.findViewById(R.id.ll_my_course);
        courseLayout.setOnClickListener(this);

        babyLayout = rootView.findViewById(R.id.ll_my_baby);
        babyLayout.setOnClickListener(this);

        orderLayout = rootView.findViewById(R.id.ll_my_order);
        orderLayout.setOnClickListener(this);

        courseRecordLayout = rootView.findViewById(R.id.ll_subscribe_course_record);
        courseRecordLayout.setOnClickListener(this);

        settingLayout = rootView.findViewById(R.id.ll_setting);
        settingLayout.setOnClickListener(this);
    }

    /**
     * For UPDATE_INFO, it either asks the user-info service to fetch the user when SessionManager
     * has no logged-in user, or copies the avatar, nickname, intro and gender into the header and
     * shows the header in place of the login header. UPDATE_AVATAR only reloads the avatar, and
     * any other value does nothing.
     */
    private void updateUserInfo(ProfileUpdateType profileUpdateType) {

        switch (profileUpdateType) {
            case UPDATE_INFO: {

                if (!SessionManager.getInstance().isLoggedInWithUser()) {
                    // When no service is found under this path, the fetch is skipped and the views
                    // keep their current state.
                    UserInfoService userInfoService = (UserInfoService) ARouter.getInstance().build("/user/info/service").navigation(getActivity());
                    if (userInfoService != null) {
                        userInfoService.getUserInfo(getActivity());
                    }
                } else {
                    // avatar
                    loadAvatar(SessionManager.getInstance().getUserInfo().getAvatar());

                    // nickname
                    try {
                        String nickname = SessionManager.getInstance().getUserInfo().getNickname();
                        // The tag holds the last nickname shown. With tag "Amy", a second refresh
                        // with "Amy" leaves the view alone, while "Bob" rewrites both text and
                        // tag. A null nickname or missing user info throws and lands in the catch,
                        // which blanks the view.
                        if (!nickname.equals(nicknameView.getTag())) {
                            nicknameView.setText(nickname);
                            nicknameView.setTag(nickname);
                        }
                    } catch (Exception e) {
                        nicknameView.setText("");
                        nicknameView.setTag("");
                    }

                    // intro
                    try {
                        // A null anywhere along the user, profile, data or intro chain lands in
                        // the catch, which blanks the intro text and its tag.
                        String intro = SessionManager.getInstance().getUserInfo().getProfile().getData().getIntro();
                        if (!intro.equals(introView.getTag())) {
                            introView.setText(intro);
                            introView.setTag(intro);
                        }
                    } catch (Exception e) {
                        introView.setText("");
                        introView.setTag("");
                    }

                    // gender
                    try {
                        Gender profileGender = Gender.fromCode(SessionManager.getInstance().getUserInfo().getProfile().getData().getGender());

                        // The view is rewritten only when the profile's code differs from this
                        // stored code. For example, a tag holding BOY's code with a BOY profile
                        // skips the switch entirely.
                        int originGender = (Integer) genderView.getTag();

                        if (profileGender.getCode() != originGender) {
                            // Each case sets the icon text and its oval background, then stores
                            // the code in the tag for the next comparison.
                            switch (profileGender) {
                                case UNKNOWN: {
                                    genderView.setText(getString(R.string.icon_gender_unknown));
                                    genderView.setTag(Gender.UNKNOWN.getCode());
                                    genderView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.user_shape_gender_unknown_icon_oval_bg));
                                }
                                break;
                                case BOY: {
                                    genderView.setText(getString(R.string.icon_gender_boy));
                                    genderView.setTag(Gender.BOY.getCode());
                                    genderView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.user_shape_gender_boy_icon_oval_bg));
                                }
                                break;
                                case GIRL: {
                                    genderView.setText(getString(R.string.icon_gender_girl));
                                    genderView.setTag(Gender.GIRL.getCode());
                                    genderView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.user_shape_gender_girl_icon_oval_bg));
                                }
                                break;
                            }
                        }

                    } catch (Exception e) {
                        // Any failure while reading the profile or the tag falls back to the
                        // unknown-gender icon and stores UNKNOWN's code.
                        genderView.setText(getString(R.string.icon_gender_unknown));
                        genderView.setTag(Gender.UNKNOWN.getCode());
                        genderView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.user_shape_gender_unknown_icon_oval_bg));
                    }


                    // The header swap happens only in the logged-in branch, so a logged-out
                    // refresh leaves the login header as it was.
                    headerLayout.setVisibility(View.VISIBLE);
                    loginHeaderLayout.setVisibility(View.GONE);
                }
            }
            break;
            case UPDATE_AVATAR: {
                // Reloads only the avatar and does not check login state first.
                loadAvatar(SessionManager.getInstance().getUserInfo().getAvatar());
            }
            break;
            default:
                break;
        }

    }

    /**
     * The raw avatar value is compared with and stored in the tag, not the resized URL, so a later
     * call with the same value skips the load.
     */
    private void loadAvatar(String avatar) {
        try {
            if (!avatar.equals(avatarView.getTag())) {
                String avatarUrl = avatar;
                if (URLUtil.isNetworkUrl(avatarUrl)) {
                    // For http or https values, a resize style query is appended: a network path p
                    // becomes p followed by ?x-oss-process=style/w_240. Other values, such as
                    // local paths, pass through unchanged.
                    avatarUrl = avatarUrl + "?x-oss-process=style/w_240";
                }
                ImageLoader.getInstance().displayImage(avatarUrl, avatarView, DefaultDisplayOptions.defaultUserAvatarOptions());
                avatarView.setTag(avatar);
            }
        } catch (Exception e) {
             // A null avatar throws at equals. Clearing the tag makes the next non-null avatar
             // load.
             avatarView.setTag("");
        }
    }

    /**
     * Hides the profile header and shows the login header. Nickname, intro and gender keep their
     * text and tags, so on the next login they are rewritten only if their values differ.
     */
    private void showLoggedOut() {
        try {
            ImageLoader.getInstance().displayImage("null", avatarView, DefaultDisplayOptions.defaultUserAvatarOptions());
            // The empty tag forces the next loadAvatar call to display the avatar again, even if
            // it matches the one shown before logout.
            avatarView.setTag("");
        } catch (Exception e) {

        }

        // login header
        headerLayout.setVisibility(View.GONE);
        loginHeaderLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Ends the analytics page started in onFragmentVisible, so each visible period is recorded as
     * one visit.
     */
    @Override
    public void onFragmentInvisible() {
        super.onFragmentInvisible();
        MobclickAgent.onPageEnd(PAGE_NAME);
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        MobclickAgent.onPageStart(PAGE_NAME);
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to the service at the main-activity path with message 1 and is
        // reported as consumed even when no service is found. Only an exception returns false,
        // which lets the key fall through to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                HandlerMessageService handlerMessageService = (HandlerMessageService) ARouter.getInstance().build("/main/activity/service").navigation(getActivity());
                if (handlerMessageService != null) {
                    handlerMessageService.sendMessage(1);
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        return false;
    }

    @Override
    public boolean useEventBus() {
        // The two @Subscribe handlers below depend on this returning true.
        return true;
    }

    /**
     * Runs on the main thread because showLoggedOut touches views. Every LoginAction other than
     * LOGOUT is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAuthEvent(LoginAction loginAction) {
        switch (loginAction) {
            case LOGOUT:
                showLoggedOut();
                break;
            default:
                break;
        }
    }

    /**
     * Also receives the UPDATE_INFO event that this fragment's own login button posts, and applies
     * it through updateUserInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserInfoEvent(ProfileUpdateType profileUpdateType) {
        updateUserInfo(profileUpdateType);
    }

    @Override
    public void onClick(View v) {
        // Drops taps that ClickUtils judges too close to the previous one, so a quick double tap
        // opens only one screen.
        if (ClickUtils.isFastClick()) {
            return;
        }

        // Routes by view id. The collect pair, the course pair, and the avatar and header pair
        // each share one destination.
        if (v.getId() == R.id.ll_setting) {

            ARouter.getInstance().build("/main/setting/activity")
                    .navigation(getActivity());

        } else if (v.getId() == R.id.icon_my_msg) {

            ARouter.getInstance().build("/msg/activity")
                    .navigation(getActivity());

        } else if (v.getId() == R.id.ll_my_baby) {

            ARouter.getInstance().build("/user/my/baby/activity")
                    .navigation(getActivity());

        } else if (v.getId() == R.id.ll_my_collect || v.getId() == R.id.tv_collect) {

            // Opens the shared web screen on the collect page with the progress bar off,
            // pull-to-refresh on and the login flag set.
            ARouter.getInstance().build("/common/web/activity")
                    .withString("url", WebUrls.collectUrl)
                    .withString("title", getString(R.string.user_title_my_collect))
                    .withBoolean("isProgressBar", false)
                    .withBoolean("isEnableRefresh", true)
                    .withBoolean("isLogin", true)
                    .navigation(getActivity());

        } else if (v.getId() == R.id.ll_my_course || v.getId() == R.id.tv_course) {

            ARouter.getInstance().build("/course/my/activity")
                    .navigation(getActivity());

        } else if (v.getId() == R.id.ll_my_order) {

            ARouter.getInstance().build("/shop/my/order/activity")
                    .navigation(getActivity());

        } else if (v.getId() == R.id.ll_subscribe_course_record) {

            ARouter.getInstance().build("/course/lesson/history/activity")
                    .navigation(getActivity());

        } else if (v.getId() == R.id.iv_avatar || v.getId() == R.id.ll_my_header) {

            ARouter.getInstance().build("/user/my/profile/activity")
                    .navigation(getActivity());

        } else if (v.getId() == R.id.btn_my_login) {

            // When no user is logged in, asks the user-info service to fetch the user with both
            // flags true. Otherwise it posts UPDATE_INFO, which reaches handleUserInfoEvent and
            // refreshes the header.
            if (!SessionManager.getInstance().isLoggedInWithUser()) {
                UserInfoService userInfoService = (UserInfoService) ARouter.getInstance().build("/user/info/service").navigation(getActivity());
                if (userInfoService != null) {
                    userInfoService.getUserInfoWithFlags(getActivity(), true, true);
                }
            } else {
                EventBus.getDefault().post(ProfileUpdateType.UPDATE_INFO);
            }

        }
    }

}
