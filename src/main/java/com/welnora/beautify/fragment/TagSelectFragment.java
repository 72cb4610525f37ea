/*
 * Lets the user pick profile tags from two flow layouts: recommended tags fetched from the server,
 * and the user's own selected tags. onCreate builds both adapters and appends the "+自定义" (add
 * custom) entry to the static MY_TAG_LIST. onViewCreated fills the selected list from MY_TAG_LIST,
 * requests the system tags and pre-checks those already chosen, then applies any tag waiting in
 * CHANG_TAG. Taps in either layout keep the two adapters in step and enforce the 20-tag cap. Back
 * copies the selected tags into MY_TAG_LIST and leaves through the activity's navigator.
 */
package com.welnora.beautify.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mirovio.lib.task.TaskListener;
import com.mirovio.skeleton.controller.FragmentKeyPressedListener;
import com.welnora.beautify.R;
import com.welnora.beautify.activity.ProfileActivity;
import com.welnora.beautify.adapter.TagAdapter;
import com.welnora.beautify.model.SystemTagInfo;
import com.welnora.beautify.model.TagItem;
import com.welnora.beautify.request.GetSysTagsTask;
import com.tagflow.library.FlowTagLayout;
import com.tagflow.library.OnTagClickListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class TagSelectFragment extends RoboFragment implements View.OnClickListener,FragmentKeyPressedListener {

    /**
     * Page name reported to MobclickAgent in onResume and onPause.
     */
    public final String TAG = "TagSelectFragment";
    public Activity mActivity;
    /**
     * Static hand-off slot for one tag; onViewCreated inserts it at the front of the selected list
     * if it is new, then clears it. onCreate also clears it.
     */
    public static String CHANG_TAG;

    private TagAdapter<TagItem> mTagAdapter;
    private TagAdapter<TagItem> mTagSelectAdapter;

    @InjectView(R.id.tv_header_title)
    private TextView mTitleTv;
    @InjectView(R.id.tv_header_left_entry)
    private TextView mTitleLeftEntry;
    @InjectView(R.id.fl_profile_tag_recommend)
    private FlowTagLayout mTagFlowLayout;
    @InjectView(R.id.fl_profile_tag_select)
    private FlowTagLayout mTagFlowSelectLayout;
    @InjectView(R.id.tv_have_selected)
    private TextView mSelectTv;

    /**
     * Cap checked in both click listeners against mTagSelectAdapter's selected count, so it covers
     * tags chosen from either layout.
     */
    public static final int MAX_SELECT_SIZE = 20;
    /**
     * 保存自己的标签
     */
    public static List<String> MY_TAG_LIST;
    /**
     * Because the adapters are created in onCreate and live with the instance, a recreated view
     * only needs a refresh, not a reload.
     */
    public boolean isFirstIn = true;
    /**
     * Set once the system tag request has returned.
     */
    Boolean hasGetSysTab = false;
    List<TagItem> dataSource;
    List<TagItem> dataSelectSource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTagAdapter = new TagAdapter<TagItem>(mActivity,TagAdapter.TYPE_SELECT_TAG);
        mTagSelectAdapter = new TagAdapter<TagItem>(mActivity,TagAdapter.TYPE_SELECT_TAG);
        // Appended last so the add-custom entry becomes the final chip of the selected list, which
        // the select listener treats as the edit trigger.
        MY_TAG_LIST.add("+自定义");
        CHANG_TAG = null;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frament_tag_select, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitle();
        initFlowLayout();
        initSelectFlowLayout();
        // Only the first view creation loads data and makes the network request; later ones redraw
        // the kept adapters.
        if(isFirstIn){
            isFirstIn = false;
            initSelectData(MY_TAG_LIST);
            GetSysTagsTask task = new GetSysTagsTask();
            task.addFinishedListener(new TaskListener.TaskFinishedListener<SystemTagInfo>() {
                @Override
                public void onTaskFinished(SystemTagInfo result) {
                    // The count is set again here because the synchronous update at the end of
                    // onViewCreated runs before this callback arrives.
                    initData(result.tags);
                    hasGetSysTab = true;
                    mSelectTv.setText("已选标签("
                            + mTagSelectAdapter.getSelectedSize() + ")");
                }
            }).doRequest(TagSelectFragment.this);
        }else{
            mTagAdapter.notifyDataSetChanged();
            mTagSelectAdapter.notifyDataSetChanged();
        }
        // Runs on every view creation, so a tag stored before returning to this screen is applied
        // once and then cleared.
        if (CHANG_TAG != null) {
            if (!mTagSelectAdapter.getAllTags().contains(CHANG_TAG)) {
                // Also checks the tag in the recommended layout if it appears there, so both
                // layouts agree.
                if (mTagAdapter.getAllTags().contains(CHANG_TAG)) {
                    mTagAdapter.clickSelect(CHANG_TAG);
                }
                TagItem tagItem = new TagItem();
                tagItem.type = TagAdapter.TYPE_SELECT_TAG;
                tagItem.tag = CHANG_TAG;
                mTagSelectAdapter.addFirst(tagItem); 
                
                mTagAdapter.notifyDataSetChanged();
                mTagSelectAdapter.notifyDataSetChanged();
            }
            CHANG_TAG = null;
        }
        mSelectTv.setText("已选标签("
                    + mTagSelectAdapter.getSelectedSize() + ")");
     
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initTitle() {
        mTitleTv.setText("标签");
        mTitleLeftEntry.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_header_left_entry:
            onBackPressed();
            break;
        default:
            break;
        }
    }

    private void initSelectFlowLayout() {

        // multi-select mode
        mTagFlowSelectLayout.setTagCheckedMode(2);
        mTagFlowSelectLayout.setAdapter(mTagSelectAdapter);
        mTagFlowSelectLayout
                .setOnTagClickListener(new OnTagClickListener() {

                    @Override
                    public void onItemClick(FlowTagLayout parent,
                            View view, int position) {

                        if (!mTagSelectAdapter.isSelectedPosition(position)) {
                            // A tap on an unselected chip at the cap is refused; redrawing from
                            // the adapter undoes any visual check the layout applied. With 20
                            // selected, this also blocks a tap on an unselected add-custom entry.
                            if (mTagSelectAdapter.getSelectedSize() >= MAX_SELECT_SIZE) {
                                Toast.makeText(mActivity, "最多只能选择"
                                        + MAX_SELECT_SIZE + "个标签",
                                        Toast.LENGTH_SHORT).show();
                                mTagSelectAdapter
                                        .notifyDataSetChanged();
                                return;
                            }

                        }
                        // The last position is the "+自定义" entry appended in onCreate, so tapping
                        // it opens the tag editor instead of removing a tag.
                        if (position == mTagSelectAdapter.getCount() - 1) {
                            // 最后一个点
                            ((ProfileActivity) mActivity).mNavigator
                                    .navigateTo("profile_tag_edit");
                        } else {
                            // If the removed tag also appears among the recommended tags, it is
                            // unchecked there first, while position still points at it.
                            if (mTagAdapter
                                    .getAllTags()
                                    .contains(
                                            mTagSelectAdapter
                                                    .getAllTags()
                                                    .get(position))) {

                                mTagAdapter
                                        .clickUnSelect(mTagSelectAdapter
                                                .getAllTags()
                                                .get(position));

                            }
                            // Removal happens after the lookup above because it shifts the later
                            // positions.
                            mTagSelectAdapter.remove(position);
                            mSelectTv.setText("已选标签("
                                    + mTagSelectAdapter
                                            .getSelectedSize() + ")");
                        }
                    }
                });
    }

    private void initFlowLayout() {

        // multi-select mode
        mTagFlowLayout.setTagCheckedMode(2);
        mTagFlowLayout.setAdapter(mTagAdapter);
        mTagFlowLayout
                .setOnTagClickListener(new OnTagClickListener() {

                    @Override
                    public void onItemClick(FlowTagLayout parent,
                            View view, int position) {

                        if (!mTagAdapter.isSelectedPosition(position)) {
                            if (mTagSelectAdapter.getSelectedSize() >= MAX_SELECT_SIZE) {
                                Toast.makeText(mActivity, "最多只能选择"
                                        + MAX_SELECT_SIZE + "个标签",
                                        Toast.LENGTH_LONG).show();
                                mTagAdapter.notifyDataSetChanged();
                                return;
                            }

                        }
                        // The new selection state is read back after the click, and that decides
                        // whether the tag is added to or removed from the selected list.
                        mTagAdapter.click(position);
                        if (mTagAdapter.isSelectedPosition(position)) {
                            TagItem tagItem = new TagItem();
                            tagItem.type = TagAdapter.TYPE_SELECT_TAG;
                            tagItem.tag = mTagAdapter.getAllTags().get(
                                    position);
                            // New picks go to the front, so the add-custom entry stays last.
                            mTagSelectAdapter.addFirst(tagItem);
                            mTagAdapter.notifyDataSetChanged();
                        } else {
                            // The selected list is found by tag text, not by position, because the
                            // two lists order their entries differently.
                            mTagSelectAdapter.remove(mTagSelectAdapter.getAllTags().indexOf(mTagAdapter.getAllTags().get(position)));
                        }
                        mSelectTv.setText("已选标签("
                                + mTagSelectAdapter.getSelectedSize() + ")");

                    }
                });
    }

    /**
     * Wraps each server tag in a TagItem, fills the recommended adapter, and pre-checks the tags
     * already present in the selected list. A null list leaves the adapter empty.
     */
    private void initData(List<String> systags) {

            dataSource = new ArrayList<TagItem>();
            if (systags != null) {
                for (int i = 0; i < systags.size(); i++) {
                    TagItem tagItem = new TagItem();
                    tagItem.type = TagAdapter.TYPE_SELECT_TAG;
                    tagItem.tag = systags.get(i);
                    dataSource.add(tagItem);
                }

                mTagAdapter.onlyAddAll(dataSource);
                if (MY_TAG_LIST != null) {

                    for (int i = 0; i < dataSource.size(); i++) {
                        // Pre-checks the recommended tags that are in the selected list now,
                        // matched by string.
                        if (mTagSelectAdapter.getSelectTags().contains(dataSource.get(i).tag)) {
                            mTagAdapter.click(i);
                        }
                    }
                }

                // One redraw after all pre-checks instead of one per tag.
                mTagAdapter.notifyDataSetChanged();

            }
        
    }

    /**
     * Builds the selected list from the given tags and pre-checks them.
     */
    private void initSelectData(List<String> mytag) {

        
            dataSelectSource = new ArrayList<TagItem>();
            if (mytag != null) {
                for (int i = 0; i < mytag.size(); i++) {
                    TagItem tagItem = new TagItem();
                    tagItem.type = TagAdapter.TYPE_SELECT_TAG;
                    tagItem.tag = mytag.get(i);
                    dataSelectSource.add(tagItem);
                }

                mTagSelectAdapter.onlyAddAll(dataSelectSource);
                if (MY_TAG_LIST != null) {

                    // Stops before the final entry, so the add-custom entry is never checked.
                    // Example: MY_TAG_LIST ["a","b"] becomes ["a","b","+自定义"] in onCreate; here a
                    // and b are clicked and the third entry is left as is.
                    for (int i = 0; i < dataSelectSource.size() - 1; i++) {
                        if (MY_TAG_LIST.contains(dataSelectSource.get(i).tag)) {
                            mTagSelectAdapter.click(i);
                        }
                    }
                }

                mTagSelectAdapter.notifyDataSetChanged();
            }
        
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept because onCreate runs after onAttach and builds both adapters with this activity.
        mActivity = activity;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves every key event unconsumed.
        return false;
    }

    @Override
    public boolean onBackPressed() {
           // Replaces the shared list's contents with the current selection, so the next screen
           // and the next onCreate see the edited tags.
           MY_TAG_LIST.clear();
           MY_TAG_LIST.addAll(mTagSelectAdapter.getSelectTags());
           ((ProfileActivity) mActivity).mNavigator.goBack();
        // Returning true marks back as handled, since the navigator has already moved away.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so that each visit is timed under TAG.
        MobclickAgent.onPageStart(TAG);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
