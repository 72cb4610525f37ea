/*
 * Wraps a ViewPager in a FrameLayout so a short list of videos or images can be swiped without end
 * in both directions. setImgData stores the data and its length, and start places the pager at a
 * position far from zero and attaches the adapter. The adapter maps every pager position back to a
 * data index with a modulo. Created cards go into viewQueue, tagged with their data index, and the
 * page-change listener walks that queue to start the selected card and pause the rest. setImgData
 * or setImgLength must run before start, otherwise start throws.
 */
package com.welnora.beautify.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welnora.beautify.Interface.OnCreateItemViewListener;
import com.welnora.beautify.Interface.OnItemPageSelectListener;
import com.welnora.beautify.R;
import com.welnora.beautify.model.UserInfo;
import com.welnora.beautify.model.VideoItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the data source: a List, Integer[] or String[]. Video cards read it as a List of
 * VideoItemInfo.
 */
public class VideoManLoopViewPager<T> extends FrameLayout {

    private ViewPager viewPager;
    private T imgData; // 当前viewpager的数据源
    private int imgLength; // 数据源的长度
    private int titleLength;
    private LoopPagerAdapter loopPagerAdapter;
    private LoopPageChangeListener pageChangeListener;
    private OnItemPageSelectListener onPageSelectListener;
    private OnCreateItemViewListener onCreateItemViewListener;

    /**
     * Pager position, usually a large number; the shown data index is this value modulo imgLength.
     * Both indexes are -1 until start runs.
     */
    private int realIndex; // viewpager的真实索引值
    private int showIndex; // viewpager的当前显示的索引值

    /**
     * Item views the pager currently holds. instantiateItem adds them and destroyItem removes
     * them, so only pages near the current one are here.
     */
    private List<VideoManagerCardItemView> viewQueue = new ArrayList<VideoManagerCardItemView>();

    public VideoManLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        realIndex = -1;
        showIndex = -1;
        inflate(getContext(), R.layout.hm_loopviewpager, this);
        viewPager = (ViewPager) findViewById(R.id.vp_pager);

    }

    /**
     * With a listener set, the listener's view is filled with the VideoItemInfo at this index and
     * tagged with the index. onPageSelected, notifyDataSetChanged and getCurItemView match cards
     * by that tag. Without a listener, a plain ImageView is loaded through Glide from whichever
     * array or list type imgData holds.
     */
    private View getDefaultItemView(int currentIndex) {

        View view = null;
        if (onCreateItemViewListener != null) {
            view = onCreateItemViewListener.getItemView(currentIndex);
            ((VideoManagerCardItemView) view).fillData(((List<VideoItemInfo>) imgData).get(currentIndex));
            view.setTag(currentIndex);

        }
        if (view == null) {
            view = new ImageView(getContext());
            if (imgData instanceof List) {
                Glide.with(getContext()).load(((List<String>) imgData).get(currentIndex)).centerCrop().into((ImageView) view);
            } else if (imgData instanceof Integer[]) {
                Glide.with(getContext()).load(((Integer[]) imgData)[currentIndex]).centerCrop().into((ImageView) view);
            } else if (imgData instanceof String[]) {
                Glide.with(getContext()).load(((String[]) imgData)[currentIndex]).centerCrop().into((ImageView) view);
            }
        }

        return view;
    }


    public void start(int cur) {
        if (imgLength == 0 && titleLength == 0)
            throw new IllegalArgumentException();

        getLoopChild(this);

        // Starts a thousand cycles into the loop so the user can also swipe backwards. Example: 5
        // items with cur 2 give 5002, and 5002 % 5 = 2, so index 2 shows.
        realIndex = imgLength * 1000 + cur;
        showIndex = cur;

        if (pageChangeListener == null) {
            pageChangeListener = new LoopPageChangeListener();
            viewPager.setOnPageChangeListener(pageChangeListener);
        }

        // An existing adapter is only notified. Its getItemPosition returns POSITION_NONE, so
        // every page is rebuilt.
        if (loopPagerAdapter == null) {
            loopPagerAdapter = new LoopPagerAdapter();
            viewPager.setAdapter(loopPagerAdapter);
        } else {
            loopPagerAdapter.notifyDataSetChanged();
        }

        viewPager.setCurrentItem(realIndex);

    }

    /**
     * Removes the first item whose vid matches and remembers its URL. It then either clears the
     * pager or recounts the data, moves the showcase to the first item if needed, and restarts on
     * the same display index.
     */
    public void delAndRefresh(String vid) {
        String delUrl = "";
        for (int i = 0; i < ((List<VideoItemInfo>) imgData).size(); i++) {
            VideoItemInfo info = ((List<VideoItemInfo>) imgData).get(i);
            if (vid.equals(info.vid)) {
                ((List<VideoItemInfo>) imgData).remove(info);
                delUrl = info.video_url;
                break;
            }
        }

        // Computed before setImgData changes imgLength, so it uses the old length. Example: 5
        // items at position 5004 give 4. After one deletion start(4) sets 4004, and 4004 % 4 shows
        // index 0.
        int curShow = realIndex % imgLength;
        // Two deletions answered together can leave the list empty: the showcase video is then
        // gone too, and the pager is only cleared.
        if (((List<VideoItemInfo>) imgData).isEmpty()) {
            if (delUrl.equals(UserInfo.getMyUserInfo().video_url)) {
                UserInfo.getMyUserInfo().video_url = "";
                UserInfo.getMyUserInfo().head_url = "";
                UserInfo.getMyUserInfo().updateMyRong();
            }
            stop();
            return;
        }
        setImgData(imgData);

        // If the deleted video was the user's showcase video, the first remaining item takes its
        // place. The check above has already ensured at least one item is left.
        if (delUrl.equals(UserInfo.getMyUserInfo().video_url)) {
            UserInfo.getMyUserInfo().video_url = ((List<VideoItemInfo>) imgData).get(0).video_url;
            UserInfo.getMyUserInfo().head_url = ((List<VideoItemInfo>) imgData).get(0).first_frame;
            UserInfo.getMyUserInfo().updateMyRong();
        }
        // Dropping the adapter makes start create and set a new one instead of notifying the old
        // one.
        loopPagerAdapter = null;
        start(curShow);

    }

    public void stop() {
        clear();
    }

    /**
     * Switches the showcase icon off on every live card except the one at the current index.
     */
    public void notifyDataSetChanged() {
        for (VideoManagerCardItemView v : viewQueue) {
            if (v != null && v.getTag() != null) {
                if (getCurIndex() != (Integer) v.getTag()) {
                    v.changeShowStatusOff();
                }

            }
        }
    }

    private void getLoopChild(ViewGroup viewGroup) {
        View v;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            v = viewGroup.getChildAt(i);
            if (v instanceof ViewGroup) {
                getLoopChild((ViewGroup) v);
            }
        }
    }

    /**
     * Only a List, Integer[] or String[] gives a length. Any other type, or empty data, throws
     * IllegalArgumentException. Returns this so start can be chained.
     */
    public VideoManLoopViewPager setImgData(T imgData) {
        this.imgData = imgData;
        imgLength = 0;
        if (imgData instanceof List) {
            imgLength = ((List<String>) imgData).size();
        } else if (imgData instanceof Integer[]) {
            imgLength = ((Integer[]) imgData).length;
        } else if (imgData instanceof String[]) {
            imgLength = ((String[]) imgData).length;
        }
        if (imgLength <= 0)
            throw new IllegalArgumentException();

        return this;
    }

    public T getDataList() {
        return imgData;
    }

    /**
     * Overrides the length without touching the data, which getCount and every modulo then use.
     */
    public void setImgLength(int imgLength) {
        this.imgLength = imgLength;
    }

    /**
     * With imgLength 0, getCount returns 0, so the notified pager drops all pages.
     */
    public void clear() {
        imgData = null;
        imgLength = 0;
        titleLength = 0;
        // The attached adapter now counts no pages, and the pager must be told.
        if (loopPagerAdapter != null) {
            loopPagerAdapter.notifyDataSetChanged();
        }
    }

    public void setOnCreateItemViewListener(
            OnCreateItemViewListener onCreateItemViewListener) {
        this.onCreateItemViewListener = onCreateItemViewListener;
    }

    public void setOnPageChangeListener(OnItemPageSelectListener onPageChangeListener) {
        this.onPageSelectListener = onPageChangeListener;
    }

    private class LoopPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // One item gives a single page with no looping. More items give Integer.MAX_VALUE
            // pages, and no items give none.
            return (imgLength == 1) ? 1 : ((imgLength > 0) ? Integer.MAX_VALUE : 0);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Forces the pager to destroy and re-create every page on notifyDataSetChanged, which
            // is how start and clear refresh the content.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Example: position 5003 with 5 items builds the card for index 3.
            View v = getDefaultItemView(position % imgLength);
            container.addView(v);

            // Requires the item view to be a VideoManagerCardItemView, as the cast here and in
            // destroyItem show.
            viewQueue.add((VideoManagerCardItemView)v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((VideoManagerCardItemView)object).releasePlayer();
            container.removeView((View) object);
            viewQueue.remove(object);
        }
    }

    private class LoopPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Records both indexes, then starts every live card tagged with this index and pauses
            // the others. Finally it reports the data index to the page-select listener.
            int index = position % imgLength;
            realIndex = position;
            showIndex = index;
            for (VideoManagerCardItemView v : viewQueue) {
                if (v != null && v.getTag() != null) {
                    if (index == (Integer) v.getTag()) {
                        v.startPlay();
                    } else {
                        v.pausePlayer();
                    }

                }
            }

            if (onPageSelectListener!=null){
                onPageSelectListener.pageSelect(index);
            }
        }
    }

    /**
     * Requires a non-zero imgLength; after clear the modulo throws ArithmeticException.
     */
    public int getCurIndex(){
        return realIndex % imgLength;
    }

    /**
     * Returns the first live card whose tag matches the current index, or null if that page is not
     * built.
     */
    public VideoManagerCardItemView getCurItemView(){
        VideoManagerCardItemView itemView = null;
        for (VideoManagerCardItemView v : viewQueue) {
            if (v != null && v.getTag() != null) {
                if (getCurIndex() == (Integer) v.getTag()) {
                    itemView =  v;
                    break;

                }
            }
        }
        return itemView;
    }

    public VideoItemInfo getCurIteminfo(){
        // Checks imgData first, so after clear this returns null without reaching the modulo.
        return imgData != null ? ((List<VideoItemInfo>) imgData).get(getCurIndex()) : null;
    }


}
