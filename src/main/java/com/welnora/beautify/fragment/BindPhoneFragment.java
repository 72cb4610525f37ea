/*
 * Drives a phone-number screen that either logs a user in or binds a phone to the current account,
 * chosen by an integer argument. The user types a number and requests an SMS code. One failure
 * code opens an image-code dialog instead, and a 60-second countdown locks the request button once
 * the server accepts. When SMS permission is held, a content observer scans recent inbox messages
 * and fills the code field through a handler. Text watchers enable the request and submit buttons
 * only for a valid number and a code of at least six characters. Submitting runs a bind or login
 * task whose listeners re-enable the submit button and move on to the next screen.
 */
package com.welnora.beautify.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gridsum.tracker.GridsumWebDissector;
import com.mirovio.lib.RuntimeContext;
import com.mirovio.lib.task.TaskException;
import com.mirovio.lib.task.TaskListener;
import com.mirovio.lib.util.Checker;
import com.mirovio.lib.util.InputMethodUtil;
import com.mirovio.lib.util.IntentUtil;
import com.mirovio.lib.view.AsyncImageView;
import com.welnora.beautify.R;
import com.welnora.beautify.activity.BaseActivity;
import com.welnora.beautify.activity.LoginActivity;
import com.welnora.beautify.activity.MainActivity;
import com.welnora.beautify.model.PopFrameInfo;
import com.welnora.beautify.model.UserInfo;
import com.welnora.beautify.permission.PermissionsActivity;
import com.welnora.beautify.permission.PermissionsChecker;
import com.welnora.beautify.request.BindPhoneTask;
import com.welnora.beautify.request.GetImgCodeUrlTask;
import com.welnora.beautify.request.GetSmsTask;
import com.welnora.beautify.request.LoginTask;
import com.welnora.beautify.utils.FrozenUtil;
import com.welnora.beautify.view.CustomDialog;
import com.welnora.beautify.view.TwoButtonDialog;
import com.welnora.beautify.websocket.WebsocketHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * 登录(登录中有一个"手机号登录"的入口)
 */
public class BindPhoneFragment extends RoboFragment implements View.OnClickListener, View.OnFocusChangeListener{
    /**
     * Used as the page name passed to the analytics start and end calls in onResume and onPause.
     */
    public static String TAG = "BindPhoneFragment";
    public Activity mActivity;
    /**
     * Argument key read in onViewCreated. Its value is expected to be TYPE_PHONE_LOGIN or
     * TYPE_PHONE_BIND; with any other value the title keeps its layout text, and submit disables
     * its button and sends nothing.
     */
    public static String BIND_PHONE_TYPE = "bind_phone_type";
    public static int TYPE_PHONE_LOGIN = 1001;
    public static int TYPE_PHONE_BIND = 1002;
    @InjectView(R.id.et_login_phone)
    private EditText mPhoneEt;
    @InjectView(R.id.et_login_pwd)
    private EditText mPwdEt;
    @InjectView(R.id.btn_login_phone)
    private Button mBtnLoginPhoneView;
    @InjectView(R.id.tv_header_left_entry)
    private TextView mTitleLeftEntry;
    @InjectView(R.id.tv_header_right_entry)
    private TextView mTitleRightEntry;
    @InjectView(R.id.tv_header_title)
    private TextView mTitleTv;
    @InjectView(R.id.bt_clear_account)
    private Button mClearPhoneView;
    @InjectView(R.id.bt_clear_pwd)
    private Button mClearVerifiView;
    @InjectView(R.id.btn_login_pwd)
    private Button mGetPwdBtn;
    @InjectView(R.id.phone_bind_tips)
    private TextView mPhoneBindTipsView;
    @InjectView(R.id.root_ll)
    private View mRootView;
    /**
     * Mode copied from the arguments and compared against both type constants in initTitle and in
     * the submit branch of onClick.
     */
    private int mCurType;
    /**
     * Created once per view and started only after the server confirms an SMS was sent; cancelled
     * in onDestroy.
     */
    private TimeCount mMsmTimeCount;
    /**
     * Set true by every countdown tick and false on finish. TextChange reads it so that typing
     * does not re-enable the request button while the countdown runs.
     */
    private boolean IsTick = false;
    /**
     * The what value of messages that carry an extracted code to smsHandler.
     */
    public static int MSG_SMS = 1;
    /**
     * SMS content URI, both observed for changes and queried by getSmsFromPhone.
     */
    private Uri SMS_INBOX = Uri.parse("content://sms/");
    private PermissionsChecker mPermissionsChecker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mActivity is already set here because onAttach runs before onCreate. The observer is
        // registered only when no SMS permission is missing; otherwise smsObserver stays null and
        // onDestroyView skips unregistering.
        mPermissionsChecker = new PermissionsChecker(mActivity);
        if(!mPermissionsChecker.lacksPermissions(PermissionsActivity.SMS_PERMISSIONS)) {
            // Passing true for descendants means a change under any sub-URI of the SMS provider
            // triggers onChange.
            smsObserver = new SmsObserver(getActivity(), smsHandler);
            getActivity().getContentResolver().registerContentObserver(SMS_INBOX, true, smsObserver);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frament_bind_phone,container,false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseActivity)mActivity).tintManager.setStatusBarTintResource(R.color.black);
        // The fragment must be created with an arguments bundle; a missing bundle makes
        // getArguments return null and this call throw.
        mCurType = getArguments().getInt(BIND_PHONE_TYPE);
        initTitle();
        // 60000 ms total with a 1000 ms interval gives roughly sixty onTick calls before onFinish.
        mMsmTimeCount = new TimeCount(60000, 1000);
        mClearPhoneView.setOnClickListener(this);
        mClearVerifiView.setOnClickListener(this);
        mGetPwdBtn.setOnClickListener(this);
        // Both the request and submit buttons start disabled; only TextChange or the timer
        // callbacks enable them later.
        mGetPwdBtn.setEnabled(false);
        mPhoneEt.setOnFocusChangeListener(this);
        mPwdEt.setOnFocusChangeListener(this);
        mPhoneEt.addTextChangedListener(new TextChange());
        mPwdEt.addTextChangedListener(new TextChange());
        mBtnLoginPhoneView.setOnClickListener(this);
        mPhoneEt.requestFocus();
        InputMethodUtil.showInput(mActivity);
        mBtnLoginPhoneView.setEnabled(false);


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the keyboard using the request button's window, before the view is gone.
        InputMethodUtil.hiddenInput(getActivity(), mGetPwdBtn);
        if(smsObserver!=null) {
            getActivity().getContentResolver().unregisterContentObserver(smsObserver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMsmTimeCount != null) {
            mMsmTimeCount.cancel();
        }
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

    /**
     * isTicking takes priority over isObtaining: starting the timer hands the button's label and
     * state to TimeCount. Otherwise the label is set to the obtaining text or the default text.
     * Both non-ticking branches leave the button disabled, so callers that want it usable enable
     * it afterwards.
     */
    private void setVerifiStatus(boolean isObtaining, boolean isTicking) {
        if (isTicking) {
            mMsmTimeCount.start();
        } else {
            if (isObtaining) {
                mGetPwdBtn.setEnabled(false);
                mGetPwdBtn.setText("获取中");
            } else {
                mGetPwdBtn.setEnabled(false);
                mGetPwdBtn.setText("获取动态密码");
            }
        }

    }

    private void initTitle() {
        if (TYPE_PHONE_BIND == mCurType) {
            mTitleTv.setText(R.string.setting_bind_phone);
            mBtnLoginPhoneView.setText("确定");
        } else if (TYPE_PHONE_LOGIN == mCurType) {
            mTitleTv.setText(R.string.login_label_login_phone);
            mBtnLoginPhoneView.setText(R.string.login_label_login);
        }
        // Both header entries route to onClick; only the left one has a case there, which goes
        // back.
        mTitleLeftEntry.setOnClickListener(this);
        mTitleRightEntry.setOnClickListener(this);
    }

    private void setChangePhoneTips() {
        mPhoneBindTipsView.setVisibility(View.VISIBLE);
        if (RuntimeContext.getSharedPreferences().getInt("login_type",
                0) != LoginFragment.LOGIN_PHONE) {
            if (RuntimeContext.getSharedPreferences().getInt("login_type", 0) == LoginFragment.LOGIN_WECHAT)
                mPhoneBindTipsView.setText("绑定后可通过短信验证码在任意设备上登录");
        }
    }

    /**
     * Clearing the phone also clears the code, so the watcher disables both buttons.
     */
    private void clearPhone() {
        mPhoneEt.setText("");
        mPwdEt.setText("");
    }

    private void clearVerifi() {
        mPwdEt.setText("");
    }

    /**
     * A clear button is shown only while its field has focus and holds text; losing focus always
     * hides it.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.et_login_phone:
                if (hasFocus) {
                    mClearPhoneView
                            .setVisibility(mPhoneEt.getText().toString()
                                    .length() <= 0 ? View.GONE : View.VISIBLE);
                } else {
                    mClearPhoneView.setVisibility(View.GONE);
                }
                break;
            case R.id.et_login_pwd:
                if (hasFocus) {
                    mClearVerifiView
                            .setVisibility(mPwdEt.getText().toString().length() <= 0 ? View.GONE
                                    : View.VISIBLE);
                } else {
                    mClearVerifiView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

    }

    // 获取验证码
    private void clickVerification() {
        // The request is sent whatever the number's format. A response code of 0 starts the
        // countdown, and any other code is handed to FrozenUtil.isPopDialog to show a popup.
        String phone = mPhoneEt.getText().toString();
        GetSmsTask getSmsTask = new GetSmsTask(phone, 0);
        getSmsTask.addFinishedListener(new TaskListener.TaskFinishedListener<PopFrameInfo>() {
            @Override
            public void onTaskFinished(PopFrameInfo respone) {
                if (respone != null) {
                    if (respone.code == 0) {
                        setVerifiStatus(false, true);
                    } else {
                        FrozenUtil.isPopDialog(respone,mActivity);
                    }
                }
            }
        });
        getSmsTask.addFailedListener(new TaskListener.TaskFailedListener() {
            @Override
            public void onTaskFailed(Object source, TaskException ex) {
                // Error code -122 opens the image-code dialog. In every failure the label resets
                // and the button is re-enabled so the user can retry.
                if(ex.getErrorCode() == -122){
                    ShowSMSImgDialog();
                }
                setVerifiStatus(false, false);
                mGetPwdBtn.setEnabled(true);

            }

        });
        getSmsTask.doRequest(this);
        // The obtaining label is shown only for a non-empty number that passes isPhoneNumber; the
        // request itself has already been sent either way.
        if (!phone.equals("") && InputMethodUtil.isPhoneNumber(phone)) {
            setVerifiStatus(true, false);
        }
    }

    private SmsObserver smsObserver;
    /**
     * Writing the code into the field fires TextChange, which re-validates and may enable the
     * submit button.
     */
    public Handler smsHandler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==MSG_SMS){
                mPwdEt.setText(msg.obj.toString());
                mTitleRightEntry.setEnabled(true);
            }
        }
    };

    /**
     * Builds a dialog where the user types an image code, then resends the SMS request with it.
     * Success dismisses the dialog. Failure resets the request button and loads a new image while
     * the dialog stays open.
     */
    private void ShowSMSImgDialog() {

        final CustomDialog dialog = new CustomDialog(mActivity,
                R.style.customDialog);
        View layout = LayoutInflater.from(mActivity).inflate(
                R.layout.customdialog_sms_img, null);
        final EditText inputEt = (EditText) layout.findViewById(R.id.et_dialog);
        final AsyncImageView ivSMS = (AsyncImageView) layout.findViewById(R.id.iv_img);
        Button okBtn = (Button) layout.findViewById(R.id.btn_dialog_commit);
        Button cancleBtn = (Button) layout.findViewById(R.id.btn_dialog_cancel);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = inputEt.getText().toString();
                // Empty input only shows a toast; nothing is sent and the dialog stays.
                if (Checker.isEmpty(code)) {
                    Toast.makeText(getActivity(), "输入不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    String phone = mPhoneEt.getText().toString();
                    GetSmsTask getSmsTask = new GetSmsTask(phone, code, 0);
                    getSmsTask.addFinishedListener(new TaskListener.TaskFinishedListener<PopFrameInfo>() {
                        @Override
                        public void onTaskFinished(PopFrameInfo response) {
                            dialog.dismiss();
                            if (response != null) {
                                if (response.code == 0) {
                                    // Same handling as the plain request: code 0 starts the
                                    // countdown, other codes go to the popup helper.
                                    setVerifiStatus(false, true);
                                } else {
                                    FrozenUtil.isPopDialog(response,mActivity);
                                    }
                            }
                        }
                    });
                    getSmsTask.addFailedListener(new TaskListener.TaskFailedListener() {
                        @Override
                        public void onTaskFailed(Object source, TaskException ex) {
                            setVerifiStatus(false, false);
                            mGetPwdBtn.setEnabled(true);
                            getSMSVertifyUrl(ivSMS);

                        }

                    });
                    getSmsTask.doRequest(this);
                }
            }
        });

        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ivSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSMSVertifyUrl(ivSMS);
            }
        });

        dialog.setContentView(layout);
        dialog.setCancelable(true);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
        // The image is fetched after the dialog is shown; tapping the image fetches a new one.
        getSMSVertifyUrl(ivSMS);

    }


    /**
     * The task's string result is passed to AsyncImageView.setImage. Failures are ignored, so the
     * view keeps whatever image it had.
     */
    private void getSMSVertifyUrl(final AsyncImageView ivSMS) {
        final GetImgCodeUrlTask getImgCodeUrlTask = new GetImgCodeUrlTask() ;
        getImgCodeUrlTask.addFinishedListener(new TaskListener.TaskFinishedListener<String>(){
            @Override
            public void onTaskFinished(String result) {
                ivSMS.setImage(result);
            }

        });
        getImgCodeUrlTask.addFailedListener(new TaskListener.TaskFailedListener() {
            @Override
            public void onTaskFailed(Object source, TaskException ex) {

            }
        });
        getImgCodeUrlTask.doRequest(this);

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_header_left_entry:
                getActivity().onBackPressed();
                break;
            case R.id.bt_clear_account:
                clearPhone();
                break;
            case R.id.bt_clear_pwd:
                clearVerifi();
                break;
            case R.id.btn_login_pwd:
                // Focus moves to the code field right after the request is sent, ready for manual
                // entry or the observer's fill.
                clickVerification();
                mPwdEt.requestFocus();
                break;
            case R.id.btn_login_phone: {
                String phonestring = mPhoneEt.getText().toString();
                String vertifistring = mPwdEt.getText().toString();
                // The phone is checked before the code. Either return leaves the submit button
                // enabled, since it is disabled only after both pass.
                if (Checker.isEmpty(phonestring)) {
                    Toast.makeText(mActivity, "请输入手机号码",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (Checker.isEmpty(vertifistring)) {
                    Toast.makeText(mActivity, "请输入验证码",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Disabled so a second tap cannot send again while a task is in flight; every
                // listener below re-enables it.
                mBtnLoginPhoneView.setEnabled(false);
                if (TYPE_PHONE_BIND == mCurType) {
                    bindPhoneTaskRequest(0,mPhoneEt.getText().toString(), mPwdEt.getText()
                            .toString()
                    );
                } else if (TYPE_PHONE_LOGIN == mCurType) {
                    LoginTask task = new LoginTask(
                            mPhoneEt.getText().toString(), mPwdEt.getText()
                            .toString(), LoginTask.LOGIN_TASK_PHONE, null);
                    task.addFinishedListener(new TaskListener.TaskFinishedListener<UserInfo>() {
                        @Override
                        public void onTaskFinished(UserInfo respone) {
                            // The phone login type is stored before the response is examined, so
                            // even a null response records it.
                            RuntimeContext.getSharedPreferences().edit()
                                    .putInt("login_type", LoginFragment.LOGIN_PHONE)
                                    .commit();
                            mBtnLoginPhoneView.setEnabled(true);
                            // Continues when the response is null or no popup was shown. Trace for
                            // null: an empty property list is sent, check_update is not "1", and
                            // the flow navigates to profile_edit.
                            if (respone == null || !FrozenUtil.isPopDialog(respone.pop_frame,mActivity)) {
                                ArrayList<Pair<String, String>> customProperties = new ArrayList<>();
                                if (respone != null) {
                                    customProperties.add(new Pair<String, String>("login", respone.getUserid() + ""));
                                }
                                GridsumWebDissector.getInstance().setCustomProperty(customProperties);
                                mTitleRightEntry.setEnabled(true);
                                // A check_update of "1" connects the websocket on a new thread,
                                // off the UI thread, then opens the main screen and finishes this
                                // activity.
                                if (respone != null && "1".equals(respone.check_update)) {
                                    /* 连socket */
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (WebsocketHelper.getInstance() != null) {
                                                WebsocketHelper.getInstance().connect();
                                            }
                                        }
                                    }).start();

                                    Intent intent = new Intent(mActivity, MainActivity.class);
                                    IntentUtil.startActivityWrapper(mActivity, intent);
                                    mActivity.finish();
                                } else {
                                    ((LoginActivity) getActivity()).mNavigator.navigateTo("profile_edit");
                                }
                            }
                        }
                    });
                    task.addFailedListener(new TaskListener.TaskFailedListener() {
                        @Override
                        public void onTaskFailed(Object source, TaskException ex) {
                            mBtnLoginPhoneView.setEnabled(true);

                        }
                    });
                    task.doRequest(this);
                }
            }
            break;

            default:
                break;
        }
    }

    /**
     * A first attempt uses type 0. Error -107 opens a confirmation whose confirm button resends
     * with type 1 and the current field contents. Success stores the phone in the cached user
     * info, shows a toast and goes back.
     */
    private void bindPhoneTaskRequest(int type,String phone,String code){
        BindPhoneTask bindPhoneTask = new BindPhoneTask(type,phone, code);
        bindPhoneTask.addFinishedListener(new TaskListener.TaskFinishedListener<Void>() {
            @Override
            public void onTaskFinished(Void result) {
                mBtnLoginPhoneView.setEnabled(true);
                // The phone is read from the field when the task finishes, not taken from the
                // value that was sent.
                UserInfo.getMyUserInfo().phone = mPhoneEt.getText().toString();
                Toast.makeText(getActivity(),
                        "绑定成功", Toast.LENGTH_SHORT).show();
                getActivity().onBackPressed();
            }
        });
        bindPhoneTask.addFailedListener(new TaskListener.TaskFailedListener() {
            @Override
            public void onTaskFailed(Object source, TaskException ex) {
                if(ex!=null&&ex.getErrorCode()==-107){
                    showConfirmDialog();
                }
                mBtnLoginPhoneView.setEnabled(true);
            }
        });
        bindPhoneTask.doRequest(this);
    }

    private void showConfirmDialog(){
        TwoButtonDialog.showDialog(mActivity,"", "该手机号已被其它账号绑定，\n如果绑定将会与原先账号解绑，\n确定操作吗？", "取消", "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog; no request is sent.
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        bindPhoneTaskRequest(1, mPhoneEt.getText().toString(), mPwdEt.getText().toString());
                        dialog.dismiss();
                    }
                });

    }

    /**
     * 获取验证码
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) { // 构造CountDownTimer对象
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() { // 在倒计时完成时被调用
            // Restores the default label and enables the button whether or not the number is still
            // valid.
            IsTick = false;
            mGetPwdBtn.setText("获取动态密码");
            mGetPwdBtn.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) { // 在倒计时过程中进行的操作
            mGetPwdBtn.setEnabled(false);
            // Whole seconds remaining, truncated: 45200 ms shows 45.
            mGetPwdBtn.setText(millisUntilFinished / 1000 + "秒后重新获取");
            IsTick = true;
        }

    }

    class TextChange implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // One shared check runs on every edit to either field, so both buttons always reflect
            // both fields.
            boolean phoneValid = InputMethodUtil.isPhoneNumber(mPhoneEt
                    .getText().toString());
            boolean codeValid;
            // Six or more characters count as a code: "12345" keeps submit disabled, "123456"
            // enables it if the number is valid.
            if (mPwdEt.getText().toString().length() >= 6) {
                codeValid = true;
            } else {
                codeValid = false;
            }

            // A valid number enables the request button only when no countdown is running; an
            // invalid number disables it even mid-countdown, and the next tick disables it again
            // anyway.
            if (phoneValid) {
                if (!IsTick)
                    mGetPwdBtn.setEnabled(true);
            } else {
                mGetPwdBtn.setEnabled(false);
            }
            if (phoneValid && codeValid) {
                mBtnLoginPhoneView.setEnabled(true);
            } else {
                mBtnLoginPhoneView.setEnabled(false);
            }
            // Only the clear button of the focused field is updated, matching onFocusChange's
            // rule.
            if (getActivity().getCurrentFocus() == mPhoneEt) {
                mClearPhoneView.setVisibility(mPhoneEt
                        .getText().toString().length() > 0 ? View.VISIBLE : View.GONE);
            }
            if (getActivity().getCurrentFocus() == mPwdEt) {
                mClearVerifiView.setVisibility(mPwdEt.getText()
                        .toString().length() <= 0 ? View.GONE : View.VISIBLE);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }
    /**
     * Queries inbox rows whose body starts with a fixed prefix and whose date falls in the last
     * ten minutes, newest first. For a current time of 1,000,000,000 ms the cutoff is 999,400,000
     * ms.
     */
    public void getSmsFromPhone() {
        ContentResolver cr = getActivity().getContentResolver();
        String[] projection = new String[] {"body" };
        String where = " body like '【水晶互动】MiuAPP验证码%' AND date >  "
                + (System.currentTimeMillis() - 10 * 60 * 1000);
        Cursor cur = cr.query(SMS_INBOX, projection, where, null, "date desc");
        String res="",body="";
        // A null cursor returns early, so there is nothing to close.
        if (null == cur)
            return;
        if (cur.moveToFirst()) {
            body = cur
                    .getString(cur.getColumnIndex("body"));
            // A body of at least 22 characters yields the six characters at indices 16 to 21. This
            // matches the six-character minimum TextChange requires to enable submit.
            if(!Checker.isEmpty(body)&&body.length()>=22) {
                res=body.substring(16, 22);
            }
            if(!Checker.isEmpty(res)) {
                // The code is delivered through smsHandler, whose handleMessage fills the field
                // and fires TextChange.
                Message message = new Message();
                message.what = MSG_SMS;
                message.obj = res;
                smsHandler.sendMessage(message);
            }

        }
        // Closes the cursor whether or not a row matched.
        cur.close();
    }

    /**
     * Observer constructed with smsHandler, so change notifications are dispatched through that
     * handler. Every change under the SMS URI reruns the inbox query, so repeated notifications
     * can write the same code again.
     */
    class SmsObserver extends ContentObserver {

        public SmsObserver(Handler handler) {
            super(handler);
        }

        public SmsObserver(Activity activity, Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            getSmsFromPhone();

        }
    }

}
