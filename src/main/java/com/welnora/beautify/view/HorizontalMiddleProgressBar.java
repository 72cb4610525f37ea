/*
 * Drives two progress bars from one inflated layout as a single pair. Every constructor calls
 * init, which inflates the layout, finds both bars and sizes them through setParams. setProgress
 * and setMax forward the same value to both bars, while getProgress reads only the first, so the
 * pair stays correct only while every update goes through these methods.
 */
package com.welnora.beautify.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.mirovio.lib.util.DeviceUtil;
import com.welnora.beautify.R;

/**
 * 两边走的progress-bar,集成一个
 */
public class HorizontalMiddleProgressBar extends LinearLayout {
	
	private ProgressBar		mProgressBar01;
	private ProgressBar		mProgressBar02;

	public HorizontalMiddleProgressBar(Context context) {
		super(context);
		init(context);
	}

	public HorizontalMiddleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public HorizontalMiddleProgressBar(Context context, AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
		init(context);
	}
	
	private void init(Context context){
		//加载自定义view布局文件
		addView(LayoutInflater.from(context).inflate(R.layout.horizonmiddleprogressbar_layout, null));
		mProgressBar01 = (ProgressBar)findViewById(R.id.progress1);
		mProgressBar02 = (ProgressBar)findViewById(R.id.progress2);
		
		setParams();
	}
	
	/**
	 * 以下供外部类调用
	 */
	//设置当前进度
	public void setProgress(int progress){
		mProgressBar01.setProgress(progress);
		mProgressBar02.setProgress(progress);
	}
	//设置最大进度
	public void setMax(int max){
		mProgressBar01.setMax(max);
		mProgressBar02.setMax(max);
	}
	//获取当前进度
	public int getProgress(){
		// Reads the first bar only; the second is assumed to hold the same value.
		return mProgressBar01.getProgress();
	}
	//设置运动progressbar的坐标等属性
	public void setParams(){
		int width= DeviceUtil.getDeviceResolution().first;
		// One params object is shared by both bars, so a change to it later affects both.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		params.weight = 1;

		// The fixed device width replaces MATCH_PARENT, so each bar is one full screen wide, for
		// example 1080px on a 1080px-wide device.
		params.width = width;
		mProgressBar01.setLayoutParams(params);
		mProgressBar02.setLayoutParams(params);
	}
}
