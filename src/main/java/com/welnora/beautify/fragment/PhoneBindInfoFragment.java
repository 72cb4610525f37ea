/*
 * Settings page that shows whether the current user has a phone number bound and lets them bind or
 * change it. After the view is created, listeners are attached, and the texts, button style and
 * icon are chosen from UserInfo.getMyUserInfo().phone. That number counts as bound only when it
 * parses to a non-zero long. The bind button opens the shared bind page in phone-bind mode through
 * the SettingActivity navigator, and the header's left entry acts as Back.
 */
package com.welnora.beautify.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnora.beautify.R;
import com.welnora.beautify.activity.SettingActivity;
import com.welnora.beautify.model.UserInfo;
import com.umeng.analytics.MobclickAgent;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 *	
 *	@desc 手机绑定信息展示页面
 */
public class PhoneBindInfoFragment extends RoboFragment implements View.OnClickListener{
    public final String TAG = "PhoneBindInfoFragment";

    @InjectView(R.id.tv_header_title)
    private TextView mTitleTv;
    @InjectView(R.id.phone_info_icon)
    private ImageView phone_info_icon;
    @InjectView(R.id.phone_info_tips_h1)
    private TextView tipe_h1;
    @InjectView(R.id.phone_info_tips_h2)
    private TextView tipe_h2;
    @InjectView(R.id.phone_info_bind_btn)
    private Button bind_btn;

    private View viewRoot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so initView can reach the header's left entry, which has no injected field.
        viewRoot = inflater.inflate(R.layout.fragment_phone_bind_info, container, false);
        return viewRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The super call fills the injected views, so initView and initData must follow it.
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        bind_btn.setOnClickListener(this);
        viewRoot.findViewById(R.id.tv_header_left_entry).setOnClickListener(this);
    }

    private void initData() {
        mTitleTv.setText(R.string.setting_bind_phone);
        // The number is masked only when bound, which also means getFilterNo always receives a
        // non-null numeric string.
        boolean isBound = checkIsPhoneBinded(UserInfo.getMyUserInfo().phone);
        tipe_h1.setText(isBound ? "已绑定 " + getFilterNo(UserInfo.getMyUserInfo().phone) : "你还未绑定手机号");
        tipe_h2.setText(isBound ? "可以使用手机号登录账号" : "为了你的账号安全，请先绑定");
        bind_btn.setBackgroundResource(isBound ? R.drawable.phone_info_bind_bg : R.drawable.button_normal);
        bind_btn.setText(isBound ? "更换绑定" : "马上绑定");
        phone_info_icon.setImageResource(isBound ? R.drawable.phone_info_binded_icon : R.drawable.ic_login_phone_press);
        // Full opacity when bound, dimmed to 110 of 255 otherwise.
        phone_info_icon.setAlpha(isBound ? 255 : 110);
    }

    private boolean checkIsPhoneBinded(String phoneNo) {
        try {
            // Null, empty or non-numeric values throw and fall through to false; a value of zero
            // parses but also counts as unbound.
            long lPhone = Long.valueOf(phoneNo);
            if (lPhone != 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private String getFilterNo(String perStr) {
        // Keeps the first three characters and everything from index 7 on, so "13812345678"
        // becomes "138****5678"; anything under 11 characters yields an empty string, leaving only
        // the bound prefix.
        if (perStr.length() < 11) {
            return "";
        } else {
            return perStr.substring(0, 3) + "****" + perStr.substring(7);
        }
    }

    private void turnToPhoneBindPage() {
        Bundle bundle = new Bundle();
        // Same bind page as login, but in bind mode; the cast requires the host to be a
        // SettingActivity.
        bundle.putInt(BindPhoneFragment.BIND_PHONE_TYPE, BindPhoneFragment.TYPE_PHONE_BIND);
        ((SettingActivity) getActivity()).mNavigator.navigateTo("bind", bundle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phone_info_bind_btn:
                turnToPhoneBindPage();
                break;
            case R.id.tv_header_left_entry:
                // Delegates to the activity so the header's back entry behaves like the system
                // Back key.
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause to time this page in analytics.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
