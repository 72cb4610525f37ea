/*
 * Login screen that offers phone login, WeChat login, a user-agreement link and, in test builds, a
 * switch between test and production servers. onAttach stores the host activity, and each handler
 * casts it as needed: to BaseActivity for the status-bar tint, and to LoginActivity, whose
 * navigator opens the bind page in phone-login mode. WeChat login goes through LoginHelpUtil
 * behind a two-second tap throttle. The server choice is kept as the "env_test" flag in shared
 * preferences.
 */
package com.welnora.beautify.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mirovio.lib.RuntimeContext;
import com.mirovio.lib.util.IntentUtil;
import com.welnora.beautify.App;
import com.welnora.beautify.Constants;
import com.welnora.beautify.Event.NoDoubleClickListener;
import com.welnora.beautify.R;
import com.welnora.beautify.ServerInfo;
import com.welnora.beautify.activity.BaseActivity;
import com.welnora.beautify.activity.LoginActivity;
import com.welnora.beautify.activity.WebViewActivity;
import com.welnora.beautify.utils.FrozenUtil;
import com.welnora.beautify.utils.LoginHelpUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Objects;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class LoginFragment extends RoboFragment implements View.OnClickListener {

    public final String TAG = "LoginFragment";
    /**
     * Set in onAttach, which runs before onCreate, so it holds the host activity for the rest of
     * the lifecycle.
     */
    public Activity mActivity;

    @InjectView(R.id.btn_login_phone)
    private Button mLoginPhoneBtn;
    @InjectView(R.id.btn_login_weixin)
    private Button mLoginWeixinBtn;
    @InjectView(R.id.protocol)
    private View mProtocolView;
    @InjectView(R.id.btn_change_env)
    private Button mBtnChangEnv;

    public static int LOGIN_WECHAT = 1;
    public static int LOGIN_PHONE = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mActivity != null && ((BaseActivity)mActivity).tintManager != null) {
            ((BaseActivity)mActivity).tintManager.setStatusBarTintResource(R.color.yellow_normal);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frament_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The super call lets RoboGuice fill the injected views, so it must come before the
        // listener setup below; the cast assumes the host is a BaseActivity.
        super.onViewCreated(view, savedInstanceState);
        ((BaseActivity) mActivity).tintManager.setStatusBarTintResource(R.color.yellow_normal);
        mLoginPhoneBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void singleClick(View v) {
                App.report("b_ph_001", null);
                Bundle bundle = new Bundle();
                // Tells the shared bind page to run as phone login; navigateTo only works when the
                // host is a LoginActivity.
                bundle.putInt(BindPhoneFragment.BIND_PHONE_TYPE, BindPhoneFragment.TYPE_PHONE_LOGIN);
                ((LoginActivity) mActivity).mNavigator.navigateTo("bind", bundle);
            }
        });

        mLoginWeixinBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void singleClick(View v) {
                App.report("b_wx_001", null);
                gotoWXLogin(mActivity);
            }
        });

        mProtocolView.setOnClickListener(this);
        mBtnChangEnv.setOnClickListener(this);

        // The label follows the stored flag and defaults to production when the flag was never
        // set.
        if (RuntimeContext.getSharedPreferences().getBoolean("env_test", false)) {
            mBtnChangEnv.setText("当前是测试环境，点击连接正式环境");
        } else {
            mBtnChangEnv.setText("当前是正式环境，点击连接测试环境");
        }

        // The switch is shown only in test builds, but the flag it toggles is read regardless of
        // visibility.
        mBtnChangEnv.setVisibility(ServerInfo.isTestModel ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.protocol:
                Intent intent = new Intent(mActivity, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", Constants.PROTOCAL_URL);
                bundle.putBoolean("needtitle", true);
                bundle.putString("title","用户协议");
                bundle.putBoolean("needUserInfo", false);
                intent.putExtras(bundle);
                IntentUtil.startActivityWrapper(mActivity, intent);
                break;
            case R.id.btn_change_env:
                // 更新环境配置
                RuntimeContext.getSharedPreferences().edit().putBoolean("env_test", !RuntimeContext.getSharedPreferences().getBoolean("env_test", false)).commit();

                // The flag was just flipped and committed synchronously, so this re-read already
                // sees the new value.
                if (RuntimeContext.getSharedPreferences().getBoolean("env_test", false)) {
                    mBtnChangEnv.setText("当前是测试环境，点击链接正式环境");
                } else {
                    mBtnChangEnv.setText("当前是正式环境，点击链接测试环境");
                }
                break;
        }
    }

    /**
     * Starts at zero, so the first tap always passes the two-second check.
     */
    private long clickTime;// 记录上次点击的时间


    private void gotoWXLogin(Activity context) {
        /**
         * 启动微信登录
         */
        if (System.currentTimeMillis() - clickTime < 2000) {
            // A tap within 2000 ms of the previous one is dropped but still restarts the window:
            // taps at 0, 1500 and 3000 ms start login only once, and the next login needs a tap at
            // 5000 ms or later.
            clickTime = System.currentTimeMillis();
        } else {
            clickTime = System.currentTimeMillis();
            // requireNonNull throws at once if the helper singleton is unavailable; the listener
            // is an inner class of that instance, hence the instance-qualified new.
            LoginHelpUtil.LoginListener loginListener = Objects.requireNonNull(LoginHelpUtil.getInstance()).new LoginListener() {
                @Override
                public void onUserLogin(int errorCode, String errorDesc) {

                }
            };
            LoginHelpUtil.getInstance().gotoWXLogin(context, loginListener);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same TAG so analytics can time this page.
        MobclickAgent.onPageStart(TAG);
        // Re-shows the frozen dialog on every resume for as long as FrozenUtil still holds frozen
        // info.
        if (FrozenUtil.frozenInfo != null) {
            FrozenUtil.showFrozenDialog(FrozenUtil.frozenInfo, getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
