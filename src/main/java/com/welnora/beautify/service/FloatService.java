/*
 * Runs a started service that shows a full-width, 100-pixel strip at the top of the screen as a
 * system window above other apps. onCreate gets the window manager and inflater. onStartCommand
 * adds the strip only when none is attached, and onDestroy detaches it. Tapping the strip detaches
 * it and opens the splash activity in a new task. The static helpers start and stop the service
 * from an activity.
 */
package com.welnora.beautify.service;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.welnora.beautify.R;

public class FloatService extends Service implements View.OnClickListener {

	private WindowManager mWindowManager;
	/**
	 * A null parent on this view is how the service tells that the strip is not currently in the
	 * window.
	 */
	private View mFloatView;
	private LayoutInflater mLayoutInflater;
	private WindowManager.LayoutParams mLayoutParams;

	public static void startFloatService(Activity activity) {
		Intent intent = new Intent(activity, FloatService.class);
		activity.startService(intent);
	}

	public static void stopFloatService(Activity activity) {
		Intent intent = new Intent(activity, FloatService.class);
		activity.stopService(intent);
	}

	/**
	 * 创建窗口要注意上下文
	 */
	@Override
	public void onCreate() {
		// The application context's window manager is used so the strip is not tied to any
		// activity's window.
		mWindowManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		mLayoutInflater = LayoutInflater.from(this);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started and stopped.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start while the strip is in the window adds no other view, so mFloatView is the one shown.
		if (mFloatView == null || mFloatView.getParent() == null) {
			createView();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 创建窗口
	 */
	private void createView() {
		mFloatView = mLayoutInflater.inflate(R.layout.living_float, null);
		mFloatView.setOnClickListener(this);
		// 设置LayoutParams(全局变量）相关参数
		mLayoutParams = new WindowManager.LayoutParams();
		mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 系统级窗口类型,重要
		mLayoutParams.format = PixelFormat.RGBA_8888;
		mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; // 不能抢占聚焦点
		mLayoutParams.x = 0;
		mLayoutParams.y = 0;

		// The strip spans the full width. The height is 100 pixels.
		mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT; // 默认-1
		mLayoutParams.height = 100;

		// addView throws if the view is already attached, which is why onStartCommand checks the
		// parent first.
		mWindowManager.addView(mFloatView, mLayoutParams);
	}

	@Override
	public void onDestroy() {
		// The parent check avoids calling removeView on a strip the click handler already removed,
		// which would throw.
		if (mFloatView != null && mFloatView.getParent() != null) {
			mWindowManager.removeView(mFloatView);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// After this the service keeps running without a view; the next start creates a fresh
		// strip.
		mWindowManager.removeView(mFloatView);
		Intent i = new Intent();  
	    i.setAction(Intent.ACTION_MAIN);  
	    i.addCategory(Intent.CATEGORY_LAUNCHER);  
	    ComponentName cn = new ComponentName("com.welnora.beautify",  
	      "com.welnora.beautify.activity.SplashActivity");  
	    i.setComponent(cn); 
	    // NEW_TASK is needed to start an activity from a service context.
	    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	    startActivity(i); 
	}
}
