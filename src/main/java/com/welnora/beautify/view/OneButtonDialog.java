/*
 * Builds a dialog with one bottom button, an optional top bar and title, and a message that can be
 * swapped for a list. The constructor inflates the layout in initUI and installs a default button
 * action that dismisses the dialog. Setters then change text, listeners, visibility and images,
 * and the static showDialog helpers chain these setters before calling show(). Most setters ignore
 * null so the layout's defaults stay.
 */
package com.welnora.beautify.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirovio.lib.util.Checker;
import com.welnora.beautify.R;
import com.welnora.beautify.activity.BaseActivity;

public class OneButtonDialog extends BaseDialog {
	public static final String TAG = "OneButtonDialog";
	private TextView mTitle;
	private TextView mContent;
	private TextView mBottomBtn;
	private TextView mBottomTipTv;
	private TextView mContentTipTv;
	private View mTopLL;
	private View mContentLayout;
	private ListView mListView;

	/**
	 * Field initializers run after the superclass constructor and before initUI, so this is still
	 * null when initUI checks it, and the dismiss default is installed every time.
	 */
	private DialogInterface.OnClickListener mBottomBtnListener = null;
	private Context mContext;

	public OneButtonDialog(Context context) {
		super(context, R.style.customDialog);
		mContext = context;
		initUI();
	}

	/**
	 * 设置title
	 * 
	 * @param titleStr
	 */
	public void setTitle(String titleStr) {
		// A null title leaves the title view as the layout set it; only a real string makes it
		// visible.
		if (titleStr != null) {
			mTitle.setText(titleStr);
			mTitle.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置Top title
	 * 
	 * @param visible
	 */
	public void setTop(boolean visible) {
		if (visible) {
			mTopLL.setVisibility(View.VISIBLE);
		} else {
			mTopLL.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置内容
	 * 
	 * @param contentStr
	 */
	public void setContent(String contentStr) {
		if (contentStr != null) {
			mContent.setText(contentStr);
		}
	}

	/**
	 * 设置确认按钮文本
	 * 
	 * @param bottomStr
	 */
	public void setBottomBtnStr(String bottomStr) {
		if (bottomStr != null) {
			mBottomBtn.setText(bottomStr);
		}
	}

	/**
	 * 设置确认按钮监听
	 * 
	 * @param bListener
	 */
	public void setBottomBtnListener(DialogInterface.OnClickListener bListener) {
		if (bListener != null) {
			mBottomBtnListener = bListener;
			mBottomBtn.setTag(bListener);
			// This replaces the default dismiss action, so a custom listener must dismiss the
			// dialog itself if it should close.
			mBottomBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The listener travels through the view tag, and it is always called with
					// which equal to 0.
					DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) v
							.getTag();
					listener.onClick(OneButtonDialog.this, 0);
				}
			});
		}
	}


	/**
	 * 设置CommitButton背景
	 *
	 */
	public void setCommitButtonBg(int resid) {
		mBottomBtn.setBackgroundResource(resid);
	}

	/**
	 * 设置文案布局
	 *
	 * @param gravity
	 */
	public void setContentGravity(int gravity) {
		mContent.setGravity(gravity);
	}
	
	private void initUI() {
		View dlgView = LayoutInflater.from(mContext).inflate(
				R.layout.customdialog_single_btn_dialog, null);

		mTopLL = dlgView.findViewById(R.id.top_ll);
		mTitle = (TextView) dlgView.findViewById(R.id.tv_dialog_title);
		mContent = (TextView) dlgView.findViewById(R.id.tv_dialog_message);
		mBottomBtn = (TextView) dlgView.findViewById(R.id.btn_dialog_single);
		mBottomBtn.setVisibility(View.VISIBLE);

		mContentLayout = dlgView.findViewById(R.id.one_btn_layout);
		mListView = (ListView) dlgView
				.findViewById(R.id.single_btn_dialog_lv);
		mBottomTipTv = (TextView) dlgView
				.findViewById(R.id.btn_dialog_bottom_tip_tv);
		mContentTipTv = (TextView) dlgView
				.findViewById(R.id.btn_dialog_content_tip_tv);

		if (mBottomBtnListener == null) {
			setBottomBtnListener(new OnClickListener() {
				@Override
				public void onClick(DialogInterface dlg, int which) {
					dlg.dismiss();
				}
			});
		}

		// Runs after every view is looked up and wired, so later findViewById calls on the dialog
		// can find the same views.
		setContentView(dlgView);
	}

	/**
	 * 对dialog中的设置进行封装
	 * 
	 * @param context
	 * @param content
	 * @param buttonString
	 * @param listener
	 * @param canCancle
	 */
	public static void showDialog(Context context, String content,
			String buttonString, DialogInterface.OnClickListener listener,
			Boolean canCancle) {
		OneButtonDialog dialog = new OneButtonDialog(context);
		dialog.setContent(content);
		dialog.setBottomBtnStr(buttonString);
		if (listener != null) {
			dialog.setBottomBtnListener(listener);
		}
		// canCancle is unboxed here, so it must not be null.
		dialog.setCancelable(canCancle);
		dialog.show();
	}

	/**
	 * 对dialog中的设置进行封装
	 * 
	 * @param context
	 * @param visible
	 * @param title
	 * @param content
	 * @param buttonString
	 * @param listener
	 * @param canCancle
	 */
	public static void showDialog(Context context, boolean visible,
			String title, String content, String buttonString,
			DialogInterface.OnClickListener listener, Boolean canCancle) {
		OneButtonDialog dialog = new OneButtonDialog(context);
		// An empty or null title is skipped, so the title stays as the layout left it.
		if (!Checker.isEmpty(title)) {
			dialog.setTitle(title);
		}
		dialog.setTop(visible);
		dialog.setContent(content);
		dialog.setBottomBtnStr(buttonString);
		if (listener != null) {
			dialog.setBottomBtnListener(listener);
		}
		dialog.setCancelable(canCancle);
		dialog.show();
	}


	public void setWarningImage(int imgRes) {
		mContentLayout = findViewById(R.id.one_btn_layout);
		// The cast requires the content layout's parent to be a FrameLayout.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mContentLayout.getLayoutParams();
		// The 50dp top margin is scaled by the screen density, for example 150px at density 3,
		// leaving room for the image above.
		lp.setMargins(0,(int)(50*BaseActivity.dm.density),0,0);

		ImageView imageView = (ImageView)findViewById(R.id.one_btn_top_iv);
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageResource(imgRes);
		findViewById(R.id.one_btn_show_img_view).setVisibility(View.VISIBLE);
	}
	
	/**
	 * The list only shows rows once setListAdapter has supplied an adapter.
	 */
	public void showListView(){
		mContent.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
	}
	
	public void setListView(AdapterView.OnItemClickListener listener){
		mListView.setOnItemClickListener(listener);
	}
	
	public void setListAdapter(BaseAdapter adapter){
		mListView.setAdapter(adapter);
	}
	
	/**
	 * Setting text also makes the tip visible; nothing here hides it again.
	 */
	public void setBottomTipTvStr(String text){
		mBottomTipTv.setVisibility(View.VISIBLE);
		mBottomTipTv.setText(text);
	}
	
	public void setContentTipTvStr(String text){
		mContentTipTv.setVisibility(View.VISIBLE);
		mContentTipTv.setText(text);
	}

}
