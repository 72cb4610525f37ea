/*
 * Adapter for tag chips. It keeps mDataList and mCheckedTagArray as parallel lists: index i holds
 * an item and its selected flag. Each add, remove and clear method updates both lists and then
 * calls notifyDataSetChanged. Background and text colour come from two arrays indexed by type.
 * String items use the adapter's mType, and TagItem items use their own type field. The tag-flow
 * library reads initial selection through isSelectedPosition, and the selection queries cast
 * entries to TagItem.
 */
package com.welnora.beautify.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnora.beautify.R;
import com.welnora.beautify.model.TagItem;
import com.tagflow.library.OnInitSelectedPosition;

import java.util.ArrayList;
import java.util.List;

public class TagAdapter<T> extends BaseAdapter implements OnInitSelectedPosition{
	private final Context mContext;
	/**
	 * These values index bgTags and tagsColor together, so TYPE_SELECT_MUSIC (4) picks
	 * bg_tag_music and tag_music.
	 */
	public static int TYPE_LIVE=0;
	public static int TYPE_SELECT_TAG=1;
	public static int TYPE_SELECT_ADD=2;
	public static int TYPE_SELECT_STYLE=3;
	public static int TYPE_SELECT_MUSIC=4;
	public static int TYPE_SELECT_FOOD=5;
	public static int TYPE_SELECT_MOVIE=6;
	public static int TYPE_TAG_CARD=7;
	
	private int mType;
	private final List<T> mDataList;
	/**
	 * Must stay the same length as mDataList, because getSelectTags and isSelectedPosition index
	 * it by item position.
	 */
	private List<Boolean> mCheckedTagArray = new ArrayList<Boolean>();
	private View.OnClickListener delListener;
	
	// 根据类型绑定展示的背景
	private int[] bgTags = {R.drawable.bg_live_profile_tag, R.drawable.tag_selector, R.drawable.tag_selector, 
			R.drawable.bg_tag_style, R.drawable.bg_tag_music, R.drawable.bg_tag_food, R.drawable.bg_tag_movie, R.drawable.bg_tag_card};
	
	// 根据类型绑定展示的文字颜色
	private int[] tagsColor = {R.color.white, R.color.normal_text_color, R.color.black, R.color.tag_style, 
			R.color.tag_music, R.color.tag_food, R.color.tag_movie, R.color.white};
	
	public TagAdapter(Context context, int type) {
		mContext = context;
		mType = type;
		mDataList = new ArrayList<T>();
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated for every position instead of reusing convertView, and the delete
		// icon starts hidden.
		View view = LayoutInflater.from(mContext).inflate(R.layout.tag_item, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_tag);
		ImageView ivDel=(ImageView)view.findViewById(R.id.iv_tag_del);
		
		T t = mDataList.get(position);
		
		ivDel.setVisibility(View.GONE);

		Resources resource = mContext.getResources();
		// An item that is neither a String nor a TagItem keeps the layout's default text and
		// styling.
		if(t instanceof String){
			tv.setText((String)t);
			tv.setBackgroundResource(bgTags[this.mType]);
			ColorStateList csl = resource.getColorStateList(tagsColor[this.mType]);
			if (csl != null){
				tv.setTextColor(csl);
			}
			if (this.mType == TYPE_TAG_CARD){
				// Uses the single-argument setTextSize, which takes scaled pixels.
				tv.setTextSize(15);
			}
		}else if(t instanceof TagItem){
			tv.setText(((TagItem)t).tag);
			tv.setBackgroundResource(bgTags[((TagItem)t).type]);
			ColorStateList csl = resource.getColorStateList(tagsColor[((TagItem)t).type]);
			if (csl != null){
				tv.setTextColor(csl);
			}
		}
		
		// Storing the position on both the chip and its delete icon lets click handlers recover
		// the item index.
		view.setTag(Integer.valueOf(position));
		ivDel.setTag(Integer.valueOf(position));
		return view;
	}
	
	/**
	 * 只是添加，新添加的均为未选中
	 * @param datas
	 */
	public void onlyAddAll (List<T> datas){
		mDataList.addAll(datas);
		// New items are appended unselected, one false flag for each.
		for (int i=0;i<datas.size();i++){
			mCheckedTagArray.add(false);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * 添加到最前面并选中（已选未满20个时）；已存在同名标签则切换其选中状态
	 * @param data
	 */
	public void onlyAddFirst (T data){
		if(data instanceof TagItem){
			for(int i=0;i<mDataList.size();i++){
				// Matching is by tag text, so a duplicate toggles the existing chip instead of
				// adding a second one.
				if(((TagItem)data).tag.equals(((TagItem)mDataList.get(i)).tag)){
					click(i);
					notifyDataSetChanged();
					return;
				}
			}
		}
		mDataList.add(0, data);
		mCheckedTagArray.add(0, false);
		
		// The count is taken while the new flag is still false. With 19 selected, the new tag
		// becomes the 20th; with 20 selected, it stays unselected.
		if (getSelectedSize()<20){
			click(0);
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Unlike onlyAddFirst, this skips the duplicate check and the 20-tag limit and always marks
	 * the item selected.
	 */
	public void addFirst(T data){
		mDataList.add(0,data);
		mCheckedTagArray.add(0, true);
		notifyDataSetChanged();
	}
	
	/**
	 * 添加到末尾并设为选中
	 * @param data
	 */
	public void onlyAddLast (T data){
		mDataList.add(data);
		mCheckedTagArray.add(true);
		notifyDataSetChanged();
	}
	
	public void click(int position){
		// Does not notify; callers that need a redraw call notifyDataSetChanged themselves.
		mCheckedTagArray.set(position, !mCheckedTagArray.get(position)); 
	}
	
	public void clickSelect(String tag){
		for (int i=0;i<mDataList.size();i++){
			// Only the first item whose tag matches is changed; if nothing matches, nothing is
			// changed or redrawn.
			TagItem item = (TagItem)mDataList.get(i);
			if (item.tag.equals(tag)){
				this.mCheckedTagArray.set(i, true);
				this.notifyDataSetChanged();
				break;
			}
		}
	}
	
	public void clickUnSelect(String tag){
		for (int i=0;i<mDataList.size();i++){
			TagItem item = (TagItem)mDataList.get(i);
			if (item.tag.equals(tag)){
				this.mCheckedTagArray.set(i, false);
				this.notifyDataSetChanged();
				break;
			}
		}
	}
	
	public void remove(int pos){
		this.mDataList.remove(pos);
		// Shifts flags left from pos, then trims the tail. Example: flags [T,F,T] and remove(0)
		// give [F,T,T], and the trim leaves [F,T].
		for(int i=pos; i<this.mCheckedTagArray.size()-1; i++){
			this.mCheckedTagArray.set(i, 
					this.mCheckedTagArray.get(i+1));
		}
		if (this.mCheckedTagArray.size() > this.mDataList.size()){
			this.mCheckedTagArray.remove(this.mCheckedTagArray.size()-1);
		}
		
		this.notifyDataSetChanged();
	}
	
	public int getSelectedSize(){
		return getSelectTags().size();
	}
	
	/**
	 * Returns the selected tags in list order; getSelectedSize counts this list.
	 */
	public List<String> getSelectTags(){
		List<String> tags = new ArrayList<String>();
		for (int i=0;i<mDataList.size();i++){
			if (mCheckedTagArray.get(i)){
				tags.add(((TagItem)getItem(i)).tag);
			}
		}
		return tags;
	}
	
	public List<String> getAllTags(){
		List<String> tags = new ArrayList<String>();
		for (int i=0;i<mDataList.size();i++){
			tags.add(((TagItem)getItem(i)).tag);
		}
		return tags;
	}
	
	/**
	 * Clearing both lists first keeps the flags aligned, and all new items start unselected.
	 */
	public void clearAndAddAll(List<T> datas){
		this.mDataList.clear();
		this.mCheckedTagArray.clear();
		this.onlyAddAll(datas);
	}
	
	public void setDelItemListener(View.OnClickListener listener){
		this.delListener=listener;
	}

	@Override
	public boolean isSelectedPosition(int position) {
		// Reads the flag directly, so the position must be below the list size.
		return mCheckedTagArray.get(position);
	}
	
}
