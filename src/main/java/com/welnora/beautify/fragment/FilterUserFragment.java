/*
 * Lets the user choose which sex to be matched with and whether cards favour fate or nearby
 * people, then saves the choice. onViewCreated inflates two option rows into item_content_layout,
 * binding their text views to fields, and then fetches the current settings with GetSettingsTask,
 * whose result fills match_sex_flag and match_mode and recolours the options. Each option click
 * only updates one of those two fields and recolours through initFilterStyle. Nothing is sent
 * until the save entry calls filterUserAction, which sends SetMatchSexTask, asks
 * RefreshCardSlideUtils to refresh the card list and then goes back; onBackPressed finishes the
 * host activity with RESULT_OK.
 */
package com.welnora.beautify.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirovio.lib.task.TaskListener;
import com.mirovio.skeleton.controller.FragmentKeyPressedListener;
import com.welnora.beautify.R;
import com.welnora.beautify.model.GetSettingInfo;
import com.welnora.beautify.request.GetSettingsTask;
import com.welnora.beautify.request.SetMatchSexTask;
import com.welnora.beautify.utils.RefreshCardSlideUtils;
import com.umeng.analytics.MobclickAgent;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class FilterUserFragment extends RoboFragment implements View.OnClickListener,
		FragmentKeyPressedListener {

	@InjectView(R.id.tv_header_title)
	private TextView mTitleTv;
	@InjectView(R.id.tv_header_right_entry)
	private TextView right_entry_txt;
	private TextView filter_all;
	private TextView filter_man;
	private TextView filter_woman;
	private TextView fate_txt;
	private TextView filter_location;
	public Activity mActivity;

	private View viewRoot;
	/**
	 * Set by the sex row: 0 from the all option, 1 from the woman option, 2 from the man option;
	 * any other value leaves the sex options uncoloured.
	 */
	private int match_sex_flag;//用户筛选的性别     (0 全部 1女 2男)
	/**
	 * 0 is the fate option; initFilterStyle treats any other value as nearby.
	 */
	private int match_mode;//模式  (0缘分模式 1附近模式)
    private String TAG = "FilterUserFragment";

	@InjectView(R.id.fitler_item_content)
	private LinearLayout item_content_layout;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewRoot = inflater.inflate(R.layout.fragment_filter_user, container, false);
		return viewRoot;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initView runs first because it assigns the option text views that initFilterStyle
		// colours once the settings arrive.
		initView();
		initData();
	}


	private void initData() {
		mTitleTv.setText("用户筛选");
		right_entry_txt.setText("保存");
		right_entry_txt.setEnabled(true);
		getFilterSetting();//获取配置
	}

	private void initView() {
		viewRoot.findViewById(R.id.tv_header_left_entry_cancel).setVisibility(
				View.GONE);
		viewRoot.findViewById(R.id.tv_header_left_entry).setVisibility(
				View.VISIBLE);

		viewRoot.findViewById(R.id.tv_header_left_entry).setOnClickListener(
				this);
		right_entry_txt.setOnClickListener(this);
		// The position row is added before the sex row, so it appears first in
		// item_content_layout.
		initFitlerContentLayout();
	}

	private void initFitlerContentLayout() {
		
		addPositonFilterLayout(LayoutInflater.from(mActivity).inflate(
				R.layout.user_fiter_item, null));
		addSexFilterLayout(LayoutInflater.from(mActivity).inflate(
				R.layout.user_fiter_item, null));
	}


	/*****
	 * 获取账号筛选设置
	 */
	private void getFilterSetting() {
		GetSettingsTask getSettingsTask = new GetSettingsTask();
		getSettingsTask
				.addFinishedListener(new TaskListener.TaskFinishedListener<GetSettingInfo>() {
					@Override
					public void onTaskFinished(GetSettingInfo settingInfo) {
						// A null result keeps both fields at 0 and leaves the options uncoloured
						// until the user taps one.
						if (settingInfo != null) {
							match_sex_flag = settingInfo.match_sex;
							match_mode = settingInfo.match_mode;
							initFilterStyle();
						}
					}
				});
		getSettingsTask.doRequest(this);
	}

	/*****
	 * 初始化筛选样式
	 */
	private void initFilterStyle() {
		// The first argument to setFilterTxtStyleColor is the selected option; for example,
		// match_sex_flag 1 highlights filter_woman and greys filter_all and filter_man.
		if (match_sex_flag == 0) {
			setFilterTxtStyleColor(filter_all,filter_man,filter_woman);
		} else if(match_sex_flag == 1){
			setFilterTxtStyleColor(filter_woman,filter_all,filter_man);
		}else if(match_sex_flag==2){
			setFilterTxtStyleColor(filter_man,filter_all,filter_woman);
		}
		if(match_mode==0){
			setFilterTxtStyleColor(fate_txt,filter_location,null);
		}else{
			setFilterTxtStyleColor(filter_location,fate_txt,null);
		}
	}

	/**
	 * Colours default_txt as selected and the others as unselected; filter_two_txt may be null for
	 * the two-option position row, but the first two must not be.
	 */
	private void setFilterTxtStyleColor(TextView default_txt,
			TextView filter_one_txt, TextView filter_two_txt) {
		default_txt.setTextColor(mActivity.getResources().getColor(
				R.color.setting_profile_filter_selected));
		filter_one_txt.setTextColor(mActivity.getResources().getColor(
				R.color.text_high_dark_gray));
		if (filter_two_txt != null)
			filter_two_txt.setTextColor(mActivity.getResources().getColor(
					R.color.text_high_dark_gray));
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves every key, including back, to default handling.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_header_left_entry:
			mActivity.onBackPressed();
			break;
		case R.id.tv_header_right_entry:
			// The save request is sent and the refresh fired before going back, without waiting
			// for the request to finish.
			filterUserAction();
			mActivity.onBackPressed();
			break;
		}
	}

	/*****
	 * 筛选操作
	 */
	private void filterUserAction() {
		 // Negative sex values are sent as 0.
		 new SetMatchSexTask(match_sex_flag > -1  ? match_sex_flag : 0,match_mode).doRequest(this);//筛选性别
		RefreshCardSlideUtils.getInstace().callbackListener();//刷新获取用户列表
	}

	@Override
	public boolean onBackPressed() {
		 mActivity.setResult(Activity.RESULT_OK);
		 mActivity.finish();
		return true;
	}
	
	 /**
	 * 添加定位筛选条目
	 */
	private void addPositonFilterLayout(View positon_filter_view) {
		((TextView)positon_filter_view.findViewById(R.id.filter_item_name)).setText("优先显示");
		filter_location = (TextView)positon_filter_view.findViewById(R.id.fitler_item_one);
		fate_txt = (TextView)positon_filter_view.findViewById(R.id.fitler_item_default);
		fate_txt.setText("看缘分");
		filter_location.setText("看附近");
		fate_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				match_mode = 0;
				initFilterStyle();
			}
		});
		filter_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				match_mode = 1;
				initFilterStyle();
			}
		});
		// The position row has only two choices, so its third option view is hidden.
		positon_filter_view.findViewById(R.id.fitler_item_two).setVisibility(View.GONE);
		item_content_layout.addView(positon_filter_view);
	}
	

	
	/*****
	 *添加性别筛选条目
	 */
	private void addSexFilterLayout(View sex_filter_view) {
		((TextView)sex_filter_view.findViewById(R.id.filter_item_name)).setText("显示性别");
		// The sex row hides its divider line.
		sex_filter_view.findViewById(R.id.fitler_item_divide_line).setVisibility(View.GONE);
		filter_all = (TextView)sex_filter_view.findViewById(R.id.fitler_item_default);
		filter_man = (TextView)sex_filter_view.findViewById(R.id.fitler_item_one);
		filter_woman =(TextView)sex_filter_view.findViewById(R.id.fitler_item_two);
		filter_all.setText("全部");
		filter_man.setText("男");
		filter_woman.setText("女");
		filter_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				match_sex_flag = 0;
				initFilterStyle();
			}
		});
		filter_man.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				match_sex_flag = 2;
				initFilterStyle();
			}
		});
		filter_woman.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				match_sex_flag = 1;
				initFilterStyle();
			}
		});
		item_content_layout.addView(sex_filter_view);
	}

	@Override
	public void onResume() {
		super.onResume();
	    MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);

	}

	@Override
	public void onDetach() {
		super.onDetach();
		if(viewRoot != null){
			viewRoot.removeCallbacks(null);
		}
	}
	
	
	private class poponDismissListener implements
			PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
		}
	}
}
