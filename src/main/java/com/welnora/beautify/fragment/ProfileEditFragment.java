/*
 * Shows the signed-in user's profile for editing and sends the changes to the server. onCreate
 * copies the nickname, birthday and tags from the stored UserInfo into working fields and into two
 * static holders, CHANGE_NICK and TagSelectFragment.MY_TAG_LIST. The views, the sex and birthday
 * pops, and save all read and write those copies. One PopupWindow is reused for both pops, with a
 * mask view shown while it is up. save runs UpdateUserInfoTask and writes the copies back into
 * UserInfo only on success, while back compares them with UserInfo to decide whether to ask before
 * leaving.
 */
package com.welnora.beautify.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mirovio.lib.RuntimeContext;
import com.mirovio.lib.task.TaskException;
import com.mirovio.lib.task.TaskListener;
import com.mirovio.lib.util.Checker;
import com.mirovio.lib.util.InputMethodUtil;
import com.mirovio.lib.view.date.WheelDatePicker;
import com.mirovio.skeleton.controller.FragmentKeyPressedListener;
import com.mirovio.skeleton.util.GsonUtil;
import com.welnora.beautify.App;
import com.welnora.beautify.R;
import com.welnora.beautify.activity.ProfileActivity;
import com.welnora.beautify.model.UserInfo;
import com.welnora.beautify.request.UpdateUserInfoTask;
import com.welnora.beautify.view.TwoButtonDialog;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;

import org.joda.time.DateTime;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class ProfileEditFragment extends RoboFragment implements View.OnClickListener, FragmentKeyPressedListener {
	
	/**
	 * Page name passed to MobclickAgent in onResume and onPause, so the start and end events of
	 * this screen pair up.
	 */
	public final String TAG = "ProfileEditFragment";
	
	/**
	 * Set in onAttach, before onViewCreated builds the pops with it. onClick casts it to
	 * ProfileActivity to reach the navigator, so hosting this fragment in any other activity
	 * throws ClassCastException on a nickname or tag tap.
	 */
	public Activity mActivity;

	@InjectView(R.id.rl_setting_profile_main)
	private View mMainView;
	
	@InjectView(R.id.iv_mask)
	private ImageView mMask;
	
	// header
	@InjectView(R.id.tv_header_left_entry)
	private TextView mTitleLeftEntry;
	
	@InjectView(R.id.tv_header_left_entry_cancel)
	private TextView mTitleLeftTextView;

	@InjectView(R.id.tv_header_title)
	private TextView mTitleTv;

	@InjectView(R.id.tv_header_right_entry)
	private TextView mTitleRightEntry;

	// 昵称
	@InjectView(R.id.et_setting_profile_nick)
	private EmojiconTextView mEtNick;
	/**
	 * The nickname that save sends and initView shows. It is static, so it lives outside this
	 * instance; onCreate reseeds it from the stored profile each time.
	 */
	public static String CHANGE_NICK;
	@InjectView(R.id.rl_nick)
	private View mNickRl;

	// 米乐ID
	@InjectView(R.id.tv_setting_profile_miu_id)
	private TextView mMiuIDTv;

	// 性别
	@InjectView(R.id.tv_setting_profile_add_sex)
	private TextView mSexTv;
	@InjectView(R.id.rl_profile_sex)
	private View mSexRl;

	// 生日
	@InjectView(R.id.tv_setting_profile_add_bir)
	private TextView mBirTv;
	@InjectView(R.id.rl_profile_bir)
	private View mBirRl;
	/**
	 * Working birthday as dash-separated year, month and day, for example "1995-1-1" with no zero
	 * padding when it comes from the wheel. Null means no birthday, and it reaches UserInfo only
	 * when save succeeds.
	 */
	private String mBirthdayString;
	
	// 标签
	@InjectView(R.id.tv_setting_profile_add_tag)
	private TextView mTagTv;
	@InjectView(R.id.rl_profile_tag)
	private View mTagRl;

	/**
	 * Lets onViewCreated disable save only on the first view creation of this instance; later view
	 * creations skip that step.
	 */
	private boolean firstIn = true;

	/**
	 * Single pop shared by the sex and birthday choosers; each show method swaps in its own
	 * content view before showing it.
	 */
	private PopupWindow mSetPopView;

	private UserInfo mUserInfo;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUserInfo = UserInfo.getMyUserInfo();
		CHANGE_NICK = mUserInfo.getNickname();
		mBirthdayString = mUserInfo.getBirthday();
		// A fresh list that receives a copy of the stored tags, so tag edits don't touch
		// UserInfo.tags1 until save succeeds and assigns this list to it.
		TagSelectFragment.MY_TAG_LIST = new ArrayList<String>();
		if(UserInfo.getMyUserInfo().tags1 != null)
			TagSelectFragment.MY_TAG_LIST.addAll(UserInfo.getMyUserInfo().tags1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frament_edit_profile, container, false);
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initTitle();
		initPopView();
		initView();
		// No pop is open yet, so the dimming mask starts hidden; the show methods turn it on and
		// the dismiss listener turns it off.
		this.mMask.setVisibility(View.GONE);
		
		// 首次进入时保存按钮不可用，直到有修改
		if (firstIn) {
			firstIn = false;
			mTitleRightEntry.setEnabled(false);
		}

		// Only the count of chosen tags is shown, for example 3 tags gives the label with 3 in it;
		// an empty list shows the prompt text instead.
		if(TagSelectFragment.MY_TAG_LIST.size()==0){
			mTagTv.setText("添加标签，展示个性的你");
		}else{
			mTagTv.setText("你选择了"+TagSelectFragment.MY_TAG_LIST.size()+"个标签");
		}

	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		InputMethodUtil.hiddenInput(mActivity, mTitleTv);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// tv_cancel and tv_commit live in the birthday pop, whose buttons showBirPop wires to this
		// listener; the sex pop uses its own listeners.
		case R.id.tv_cancel:
			mSetPopView.dismiss();
			break;
		case R.id.tv_commit:
			// Enables save even when the confirmed date equals the old one.
			mTitleRightEntry.setEnabled(true);
			// mDateTime is the date the wheel opened at, or the wheel's last turn since. A birthday
			// of another shape leaves the birthday label unchanged.
			mBirthdayString = mDateTime;
			updateBirTv();
			mSetPopView.dismiss();
			break;
		case R.id.rl_nick:
			((ProfileActivity) mActivity).mNavigator.navigateTo("profile_nick_edit");
			break;
		case R.id.rl_profile_sex:
		case R.id.tv_setting_profile_add_sex:
			showSexSelectPop();
			break;
		case R.id.rl_profile_bir:
		case R.id.tv_setting_profile_add_bir:
			showBirPop();
			break;
		case R.id.rl_profile_tag:
			((ProfileActivity) mActivity).mNavigator.navigateTo("profile_edit_label_add");
			break;
		case R.id.tv_header_left_entry_cancel:
			back();
			break;
		case R.id.tv_header_right_entry:
			save();
			break;
		default:
			break;
		}

	}
	
	private void save(){
		// Disabled at once so a second tap can't send another request while this one is pending;
		// the failure listener turns it back on.
		mTitleRightEntry.setEnabled(false);
		
		mUserInfo.birthday = mBirthdayString;
		int sex;
		// Any label other than the female one, including an empty label, is sent as MALE.
		if(mSexTv.getText().toString().equals("女")){
			sex = UserInfo.FEMALE;
		}else{
			sex = UserInfo.MALE;
		}
		
		final int updateSex = sex;
		
		// Tags are sent as a JSON string of the working list. UserInfo is changed only in the
		// success listener, so a failed request leaves the stored profile as it was, apart from
		// the birthday field assigned just above.
		new UpdateUserInfoTask(CHANGE_NICK, sex, mBirthdayString, GsonUtil.toJson(TagSelectFragment.MY_TAG_LIST)).addFinishedListener(new TaskListener.TaskFinishedListener<Void>() {
			@Override
			public void onTaskFinished(Void result) {
				Toast.makeText(((App) RuntimeContext.getApplication()).getCurActivity(), "修改资料成功", Toast.LENGTH_SHORT).show();
				UserInfo.getMyUserInfo().nickname = CHANGE_NICK;
				UserInfo.getMyUserInfo().birthday = mBirthdayString;
				UserInfo.getMyUserInfo().tags1 = TagSelectFragment.MY_TAG_LIST;
				// UserInfo keeps sex as a string, so the int is compared through its string form.
				// Any change sets sexlock to 1, and initView then hides the arrow and drops the
				// click handlers on the sex row.
				if(!(""+updateSex).equals(UserInfo.getMyUserInfo().sex)){
					UserInfo.getMyUserInfo().sex = updateSex+"";
					UserInfo.getMyUserInfo().sexlock = 1;
				}
				if(mBirthdayString!=null){
					String[] bir = mBirthdayString.split("-");
					// Age and sign are derived only for a three-part birthday; a non-numeric part
					// makes Integer.parseInt throw NumberFormatException.
					if(bir.length==3){
						UserInfo.getMyUserInfo().age = getAge(Integer.parseInt(bir[0]),
								Integer.parseInt(bir[1]), Integer.parseInt(bir[2]))+"";
						UserInfo.getMyUserInfo().constellation = getAstro(Integer.parseInt(bir[1]), Integer.parseInt(bir[2]));
					}
				}
				mActivity.finish();
			}
		}).addFailedListener(new TaskListener.TaskFailedListener() {
			@Override
			public void onTaskFailed(Object param, TaskException exception) {
				// Re-enables save so the user can retry; the working copies are kept.
				mTitleRightEntry.setEnabled(true);
			}
		}).doRequest(ProfileEditFragment.this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initTitle() {
		mTitleTv.setText("编辑资料");
		mTitleRightEntry.setText(R.string.label_save);
		mTitleLeftTextView.setOnClickListener(this);
		mTitleRightEntry.setOnClickListener(this);
		mTitleLeftTextView.setVisibility(View.VISIBLE);
		mTitleLeftEntry.setVisibility(View.GONE);
	}

	private void initView() {
		// A sex that is neither FEMALE nor MALE leaves the label as the layout sets it.
		if (mUserInfo.getSex() == UserInfo.FEMALE) {
			mSexTv.setText("女");
		} else if (mUserInfo.getSex() == UserInfo.MALE) {
			mSexTv.setText("男");
		}
		mMainView.findViewById(R.id.img_setting_profile_sex_arrow).setVisibility(
				mUserInfo.sexlock == 0 ? View.VISIBLE : View.GONE);
		
		updateBirTv();
		
		mEtNick.setText(CHANGE_NICK);
		mMiuIDTv.setText(mUserInfo.userid);

		mBirRl.setOnClickListener(this);
		mBirTv.setOnClickListener(this);
		mNickRl.setOnClickListener(this);
		mTagRl.setOnClickListener(this);

		// 性别锁定后不可再修改
		mSexTv.setOnClickListener(mUserInfo.sexlock == 0 ? this : null);
		mSexRl.setOnClickListener(mUserInfo.sexlock == 0 ? this: null);
	}
	
	/**
	 * Builds the label as the age, the year suffix, a space and the sign. For "1995-1-1"
	 * getAstro(1, 1) finds 1 < arr[0] = 20, so it uses index 0. A birthday without exactly three
	 * parts leaves the label unchanged.
	 */
	private void updateBirTv(){
		if(mBirthdayString != null){
			String[] bir = mBirthdayString.split("-");
			if(bir.length==3){
				mBirTv.setText((getAge(Integer.parseInt(bir[0]),
						Integer.parseInt(bir[1]), Integer.parseInt(bir[2]))+"岁") + " " + getAstro(Integer.parseInt(bir[1]), Integer.parseInt(bir[2])));
			}
		}
	}

	public void initPopView() {
		mSetPopView = new PopupWindow(mActivity);
		mSetPopView.setBackgroundDrawable(new BitmapDrawable());
		mSetPopView.setFocusable(true);
		mSetPopView.setTouchable(true);
		mSetPopView.setOutsideTouchable(false);
		mSetPopView.setOnDismissListener(new poponDismissListener());
		mSetPopView.setWidth(WindowManager.LayoutParams.FILL_PARENT);
		mSetPopView.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		mSetPopView.setAnimationStyle(R.style.bottomStyle);
	}

	/**
	 * Runs on every dismissal, whether from a button or from the pop itself, so the mask is never
	 * left showing.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			mMask.setVisibility(View.GONE);
		}
	}

	public void showSexSelectPop() {
		// Mask first, then the pop content; the boy and girl buttons set the label and enable save
		// without touching UserInfo.
		this.mMask.setVisibility(View.VISIBLE);
		InputMethodUtil.hiddenInput(mActivity, mTitleTv);
		View mainView = LayoutInflater.from(mActivity).inflate(R.layout.alert_setsex_menu_layout, null);
		mainView.findViewById(R.id.setting_profile_sex_notice).setVisibility(View.VISIBLE);
		Button btnBoy = (Button) mainView.findViewById(R.id.btn_setting_profile_sex_boy);
		btnBoy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSetPopView.dismiss();
				mSexTv.setText("男");
				mTitleRightEntry.setEnabled(true);
			}
		});
		Button btnGril = (Button) mainView.findViewById(R.id.btn_setting_profile_sex_girl);
		btnGril.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSetPopView.dismiss();
				mSexTv.setText("女");
				mTitleRightEntry.setEnabled(true);
			}
		});
		Button btnCancle = (Button) mainView.findViewById(R.id.btn_cancel);
		btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSetPopView.dismiss();
			}
		});
		mSetPopView.setContentView(mainView);
        mSetPopView.showAtLocation(mMainView, Gravity.BOTTOM, 0, 0);
        mSetPopView.update();
	}

	/**
	 * Date the birthday pop currently points at, in the same year-month-day form as
	 * mBirthdayString; tv_commit copies it over.
	 */
	private String mDateTime;

	public void showBirPop() {
		this.mMask.setVisibility(View.VISIBLE);
		InputMethodUtil.hiddenInput(mActivity, mTitleTv);
		View mainView = LayoutInflater.from(mActivity).inflate(R.layout.alert_bir_layout, null);
		WheelDatePicker birWheelDatePicker = (WheelDatePicker) mainView.findViewById(R.id.wd_bir);
		final TextView cancelBtn = (TextView) mainView.findViewById(R.id.tv_cancel);
		final TextView doneBtn = (TextView) mainView.findViewById(R.id.tv_commit);
		final TextView ageTv = (TextView) mainView.findViewById(R.id.tv_pop_age);
		final TextView xzTv = (TextView) mainView.findViewById(R.id.tv_pop_xingzuo);
		cancelBtn.setOnClickListener(this);
		doneBtn.setOnClickListener(this);

		// Each wheel turn rebuilds mDateTime from Joda's 1-based month and refreshes the age and
		// sign preview in the pop.
		birWheelDatePicker.setOnTimeChangedListener(new WheelDatePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(WheelDatePicker view, DateTime time) {
				mDateTime = time.getYear() + "-" + time.getMonthOfYear() + "-" + time.getDayOfMonth();
				ageTv.setText(getAge(time.getYear(), time.getMonthOfYear(), time.getDayOfMonth()) + "");
				xzTv.setText(getAstro(time.getMonthOfYear(), time.getDayOfMonth()));
			}
		});
		// The wheel ends at the current moment, so no future date can be picked.
		birWheelDatePicker.setEndTime(new DateTime());
		// With no birthday, the wheel and mDateTime both start at 1995-1-1, so committing without
		// turning still stores that date.
		if (Checker.isEmpty(mBirthdayString)) {
			DateTime dt = new DateTime(1995, 1, 1, 0, 0);
			birWheelDatePicker.setCurrentTimeWithOutCallBack(dt);
			mDateTime = dt.getYear() + "-" + dt.getMonthOfYear() + "-" + dt.getDayOfMonth();
		} else if(mBirthdayString != null){
			mDateTime = mBirthdayString;
			String[] bir = mBirthdayString.split("-");
			if(bir.length==3){
				DateTime dt = new DateTime(Integer.parseInt(bir[0]), Integer.parseInt(bir[1]), Integer.parseInt(bir[2]), 0, 0);
				birWheelDatePicker.setCurrentTimeWithOutCallBack(dt);
			}
		}
		
		mSetPopView.setContentView(mainView);
        mSetPopView.showAtLocation(mMainView, Gravity.BOTTOM, 0, 0);
        mSetPopView.update();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves every key to normal handling.
		return false;
	}

	@Override
	public boolean onBackPressed() {
		// Returns true so the host treats back as handled and relies on back() to finish or ask.
		back();
		return true;
	}
	
	private void back(){
		boolean tagChange = false;
		// If either list is null, tags count as unchanged. With equal sizes, a change is found
		// only when some chosen tag is missing from the stored list.
		if(TagSelectFragment.MY_TAG_LIST != null && UserInfo.getMyUserInfo().tags1!=null){
			if(TagSelectFragment.MY_TAG_LIST.size()==UserInfo.getMyUserInfo().tags1.size()){
				for(String tag : TagSelectFragment.MY_TAG_LIST){
					if(!UserInfo.getMyUserInfo().tags1.contains(tag)){
						tagChange = true;
						break;
					}
				}
			}else{
				tagChange = true;
			}
		}
		
		// Leaves at once only when tags, nickname, sex and birthday all match UserInfo, and a null
		// working birthday counts as a match. Otherwise a two-button dialog asks, and only its
		// confirm button finishes the activity.
		if(!tagChange && mEtNick.getText().toString().equals(UserInfo.getMyUserInfo().nickname)
				&& UserInfo.getMyUserInfo().getSex()==UserInfo.getSex(mSexTv.getText().toString())
				&& (mBirthdayString == null || mBirthdayString.equals(UserInfo.getMyUserInfo().getBirthday()))){
			mActivity.finish();
		}else{
			TwoButtonDialog.showDialog(mActivity, "是否放弃本次修改", "取消", "确定",
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mActivity.finish();
				}
			});
		}
	}
	
    /**
     * Calendar.getInstance uses the device clock and default time zone, and Calendar.MONTH is
     * 0-based, hence the + 1.
     */
    public static int getAge(int yearBirth, int monthBirth, int dayOfMonthBirth) {
        Calendar cal = Calendar.getInstance();
        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH) + 1;
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
        int age = yearNow - yearBirth;
        // The year difference drops by one until this year's birthday is reached. For a birth in
        // month 6 and a current month of 3, 29 years later, 29 becomes 28. In the birth month it
        // drops only while today's day is below the birth day.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;
                }
            } else {
                age--;
            }
        }
        // A future date would give a negative age, so it is clamped to 0.
        if(age<0){
        	age = 0;
        }
        return age;
    }

    /**
     * Month must be 1 to 12, or arr[month - 1] or astro[index] is out of bounds.
     */
    private String getAstro(int month, int day) {
        String[] astro = new String[] { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座",
                "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };
        // Entry i is the first day of the later sign in month i + 1. astro has 13 entries, with
        // the same sign at index 0 and 12, so month 12 on day 22 or later gives index 12 (day 25:
        // 25 >= arr[11] = 22).
        int[] arr = new int[] { 20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22 };// 两个星座分割日
        int index = month;
        // Before the split day the date belongs to the sign that began in the previous month, so
        // the index steps back one; in month 1 before day 20 it steps to 0.
        if (day < arr[month - 1]) {
            index = index - 1;
        }
        return astro[index];
    }

    @Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so each visible stretch of this screen is counted as
		// one page view.
		MobclickAgent.onPageStart(TAG);
	}
    
    @Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

}
