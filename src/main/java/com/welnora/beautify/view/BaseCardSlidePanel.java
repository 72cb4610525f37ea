/*
 * A ViewGroup that stacks card views, lets the user drag the top card away, and recycles each card
 * that flies off to the bottom of the stack, refilled with later data. ViewDragHelper drives both
 * drags and settle animations. Each move goes through onViewPosChanged to processLinkageView,
 * which slides and grows the cards beneath toward the top slot. On release, animToSide decides
 * whether the card flies off or springs back. When settling ends, computeScroll calls
 * orderViewStack, which moves the released card to the end of viewList and removes the head of
 * dataList, so dataList index 0 stays the item on the top card. fillDataFirst must run before
 * appendData or appendDataHead.
 */
package com.welnora.beautify.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mirovio.lib.timer.Alarm;
import com.mirovio.lib.timer.SimpleAlarm;
import com.mirovio.lib.util.Checker;
import com.mirovio.lib.util.ViewUtil;
import com.welnora.beautify.R;
import com.welnora.beautify.utils.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"HandlerLeak", "NewApi", "ClickableViewAccessibility"})
/**
 * Deck of stacked, swipeable cards of type V showing items of type D. Subclasses bind each card
 * back to the panel.
 */
public abstract class BaseCardSlidePanel<V extends View & CardSlideItem<D>, D> extends ViewGroup {

    // Index 0 is the top, draggable card; higher indices lie deeper in the stack.
    protected List<V> viewList = new ArrayList<V>();
    // Cards that have started flying off but are not yet recycled; orderViewStack always takes
    // index 0 first.
    private List<View> releasedViewList = new ArrayList<View>();

    private final ViewDragHelper mDragHelper;
    // Null until fillDataFirst; index 0 is the item on the top card.
    private List<D> dataList;

    // Resting left and top of the top card, set in onLayout; drag distances and return slides are
    // measured from here.
    private int initCenterViewX = 0;
    private int initCenterViewY = 0;

    // Measured panel size, used as the right-hand fly-off target and to clamp the vertical end of
    // a fly-off.
    private int allWidth = 0;
    private int allHeight = 0;
    // A left fly-off ends at -childWidth, fully off screen; stays 0 until the first layout.
    private int childWidth = 0;
    private CardSwitchListener cardSwitchListener;

    // Stack level i sits i steps right of the top card, capped at level 2.
    private int xOffsetStep = ViewUtil.dip2px(1.0f); // view逐渐偏移的距离

    public static final int VANISH_TYPE_LEFT = 0;
    public static final int VANISH_TYPE_RIGHT = 1;

    private OnClickListener btnListener;

    // 这一套用于处理点击事件和滑动事件
    private int mTouchSlop = 5;
    private GestureDetectorCompat moveDetector;

    // A release counts as a fling above this many pixels per second, or as a swipe past this many
    // pixels of horizontal drag.
    private static final int X_VEL_THRESHOLD = 800;
    private static final int X_DISTANCE_THRESHOLD = 300;
    // Drag distance in pixels at which the cards below have fully moved up one level.
    private static final int MAX_SLIDE_DISTANCE_LINKAGE = 400;
    private static final float SCALE_STEP = 0.001f; // view叠加缩放的步长
    private Object lock = new Object();
    private android.graphics.Point downPoint = new Point();
    private int itemMarginTop = 10;

    // While true, touches are swallowed so a flying card cannot be grabbed; lastRejectTime starts
    // the timeout in dispatchTouchEvent.
    private boolean isFlying = false;
    private long lastRejectTime = 0;

    public BaseCardSlidePanel(Context context) {
        this(context, null);
    }

    public BaseCardSlidePanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCardSlidePanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context
                .obtainStyledAttributes(attrs, R.styleable.card);
        mDragHelper = ViewDragHelper.create(this, 10.0f,
                new DragHelperCallback());
        mDragHelper.setEdgeTrackingEnabled(8);
        typedArray.recycle();
        btnListener = new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (view instanceof ImageView) {
                    // Only a card at full scale reports a click; lower cards are scaled to 1 -
                    // 0.001 per level, so this admits the top card alone.
                    if (cardSwitchListener != null && view.getScaleX() > 0.999f) {
                        cardSwitchListener.onItemClick(view, 0);
                    }
                }

            }
        };

        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // Replaces the default of 5 with the device's scaled slop.
        mTouchSlop = configuration.getScaledTouchSlop();
        moveDetector = new GestureDetectorCompat(context, new MoveDetector());
        // Without long press, holding a finger still produces no gesture and stays a tap.
        moveDetector.setIsLongpressEnabled(false);
    }

    class MoveDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(android.view.MotionEvent e1, android.view.MotionEvent e2,
                                float dx, float dy) {
            // A scroll counts as a drag when the summed x and y delta of one move passes the slop;
            // with a slop of 8, dx 3 and dy 4 give 7, so no drag yet.
            return (Math.abs(dy) + Math.abs(dx)) > mTouchSlop;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        viewList.clear();

        // Expects at least two inflated children, each a card of type V. The last child
        // becomes index 0, so the card drawn on top is also first in the list.
        int num = getChildCount();
        for (int i = num - 1; i >= 0; i--) {
            View childView = getChildAt(i);
            V viewItem = (V) childView;
            bindCard(viewItem);
            viewItem.setTag(i + 1);
            viewList.add(viewItem);
        }

        //最后一张隐藏，倒数第二张半透明
        viewList.get(viewList.size() - 1).setAlpha(0);
        viewList.get(viewList.size() - 2).setAlpha(0.5f);
    }

    /**
     * Gives the card its panel, which its springs report moves to.
     */
    protected abstract void bindCard(V card);

    /**
     * 人为的触发左飞
     */
    public void vanish() {
        synchronized (lock)
        {
            View animateView = viewList.get(0);
            if (animateView.getVisibility() == View.VISIBLE) {

                if (!releasedViewList.contains(animateView)) {// 避免重复释放同一张卡片
                    // Fly left by one card width, ending at initCenterViewY + allHeight, so the
                    // card leaves down and to the left.
                    int finalX = -childWidth;
                    int finalY = 0;
                    // childWidth is 0 until the first layout. In that case no slide starts, but the
                    // listener is still told.
                    if (finalX != 0) {
                        finalY = initCenterViewY + allHeight;
                        // Registered before the slide so orderViewStack recycles it once settling
                        // stops; the contains check above keeps repeated calls during one slide
                        // from registering it twice.
                        releasedViewList.add(animateView);
                        if (mDragHelper.smoothSlideViewTo(animateView, finalX, finalY)) {
                            ViewCompat.postInvalidateOnAnimation(this);
                        }
                    }
                    if (cardSwitchListener != null) {
                        cardSwitchListener.onCardVanish(0, VANISH_TYPE_LEFT);
                    }
                }
            }
        }

    }

    /**
     * 当拖拽View的位置改变的时候执行相应的程序
     */
    public void onViewPosChanged(V changedView) {
        // Each drag move of a card reaches here and is passed on so the cards beneath follow it.
        int index = viewList.indexOf(changedView);
        if (index + 2 <= viewList.size()) {
            processLinkageView(changedView);
        }
    }

    /**
     * 让飞走的View回到底部原位
     */
    private void orderViewStack() {
        synchronized (lock) {
            if (releasedViewList.size() == 0) {
                return;
            }
            V changedView = (V) releasedViewList.get(0);
            // offsetLeftAndRight takes a delta, so subtracting the current left places the card at
            // the level-2 slot; with initCenterViewX 40, left -600 and a step of 3, the offset is
            // 646 and the card lands at 46.
            changedView.offsetLeftAndRight(initCenterViewX - changedView.getLeft() + xOffsetStep
                    * 2);
            changedView.offsetTopAndBottom(initCenterViewY - changedView.getTop());
            changedView.setScaleX(1 - SCALE_STEP * 2);
            changedView.setScaleY(1 - SCALE_STEP * 2);
            // Hidden at the bottom until the next drag fades it in through processLinkageView.
            changedView.setAlpha(0);

            //调整叠加卡片的alpha值
            int num = viewList.size();

            // Each card from the deepest to index 1 is brought to front in turn, so index 1 ends
            // drawn on top, and the released card, not brought forward, ends beneath them all.
            for (int i = num - 1; i > 0; i--) {
                V tempView = viewList.get(i);
                if (i == 2) {
                    tempView.setAlpha(0.5f);
                } else {
                    tempView.setAlpha(1);
                }
                tempView.bringToFront();
            }
            //被移走的卡片填充后续的数据
            int newIndex = 2 + 1;
            changedView.releasePlayer();
            if (newIndex < dataList.size()) {
                D dataItem = dataList.get(newIndex);
                changedView.fillData(dataItem);
            } else {
                // With no item left the card stays invisible, and tryCaptureView refuses invisible
                // cards.
                changedView.setVisibility(View.INVISIBLE);
            }

            isFlying = false;
            // Moving the card to the end makes the former index 1 the new top card.
            viewList.remove(changedView);
            viewList.add(changedView);

            releasedViewList.remove(0);
            if (dataList != null && dataList.size() > 0) {
                // The removed head is the item the released card showed.
                dataList.remove(0);
            }
            if (dataList != null && dataList.size() > 0 && cardSwitchListener != null) {
                cardSwitchListener.onShow(0);
            }
        }

    }

    /**
     * 处理各个层叠View的逻辑
     */
    private void processLinkageView(View changedView) {
        int changeViewLeft = changedView.getLeft();
        int changeViewTop = changedView.getTop();
        // Distance is the sum of x and y travel; rate reaches 1 at 400 px and rate1 trails it by
        // 0.1, so a 200 px drag gives 0.5 and 0.4.
        int distance = Math.abs(changeViewTop - initCenterViewY) + Math.abs(changeViewLeft - initCenterViewX);
        float rate = ((float) distance) / MAX_SLIDE_DISTANCE_LINKAGE;
        float rate1 = (rate - (0.1f));
        if (rate > 1) {
            rate = 1;
        }
        if (rate1 < 0) {
            rate1 = 0;
        } else if (rate1 > 1) {
            rate1 = 1;
        }

        // The card one level down moves toward the top slot by rate, the one two levels down
        // toward level 1 by the slower rate1.
        ajustLinkageViewItem(changedView, rate, 1);
        ajustLinkageViewItem(changedView, rate1, 2);

        //处理底部阴影的alpha
        V bottomCardView = viewList.get(viewList.size() - 1);
        // The bottom card fades in from 0 to 0.5 and the one above it from 0.5 to 1 as the drag
        // grows.
        bottomCardView.setAlpha(rate1 * 0.50f);
        V secondCardView = viewList.get(viewList.size() - 2);
        secondCardView.setAlpha(0.5f + rate * 0.5f);
    }

    /**
     * 依次调整各个层叠Item
     */
    private void ajustLinkageViewItem(View changedView, float rate, int index) {
        int changeIndex = viewList.indexOf(changedView);
        int initPosX = xOffsetStep * index;
        float initScale = 1 - SCALE_STEP * index;
        int nextPosX = xOffsetStep * (index - 1);
        float nextScale = 1 - SCALE_STEP * (index - 1);
        // Interpolates between level index and index - 1; with a step of 3, index 2 and rate 0.5,
        // x goes from 6 to 3 giving 4 after truncation, and scale from 0.998 to 0.999 gives
        // 0.9985.
        int offset = (int) (initPosX + (nextPosX - initPosX) * rate);
        float scale = initScale + (nextScale - initScale) * rate;
        View ajustView = viewList.get(changeIndex + index);
        // Subtracting the current left turns the delta-based offset into an absolute position of
        // initCenterViewX + offset.
        ajustView.offsetLeftAndRight((offset - ajustView.getLeft()) + initCenterViewX);
        ajustView.setScaleX(scale);
        ajustView.setScaleY(scale);
    }

    /**
     * 处理手指拖拽离开后View的动画
     */
    private void animToSide(final V changedView, int xvel, int yvel) {
        synchronized (lock) {
            int finalX = initCenterViewX;
            int finalY = initCenterViewY;

            // 处理touch 事件
            int flyType = -1;
            int dx = changedView.getLeft() - initCenterViewX;
            int dy = changedView.getTop() - initCenterViewY;

            // A right fling needs xvel above 800 and vertical speed under three times that; finalY
            // follows the fling slope, so childWidth 600, left 100, xvel 1000, yvel 500 and top 50
            // give 700 * 500 / 1000 + 50 = 400.
            if (xvel > X_VEL_THRESHOLD && Math.abs(yvel) < (3.0f * xvel)) {
                finalX = allWidth;
                finalY = (childWidth + changedView.getLeft()) * yvel / xvel + changedView.getTop();
                flyType = VANISH_TYPE_RIGHT;
            } else if (xvel < -X_VEL_THRESHOLD && Math.abs(yvel) < (-3.0f * xvel)) {
                finalX = -childWidth;
                finalY = (childWidth + changedView.getLeft()) * yvel / (-xvel) + changedView.getTop();
                flyType = VANISH_TYPE_LEFT;
            } else if (dx > X_DISTANCE_THRESHOLD && Math.abs(dy) < (3.0f * dx)) { // 考虑到上下滑动的情况
                finalX = allWidth;
                finalY = (childWidth + initCenterViewX) * dy / dx + initCenterViewY;
                flyType = VANISH_TYPE_RIGHT;
            } else if (dx < -X_DISTANCE_THRESHOLD && Math.abs(dy) < (-3.0f * dx)) { // 考虑左滑的情况
                finalX = -childWidth;
                finalY = (childWidth + initCenterViewX) * dy / -dx + initCenterViewY;
                flyType = VANISH_TYPE_LEFT;
            }

            // The end point is kept between half a panel height above and one panel height below.
            if (finalY > allHeight) {
                finalY = allHeight;
            } else if (finalY < -allHeight / 2) {
                finalY = -allHeight / 2;
            }

            // No case matched, so the card springs back; otherwise it is registered for recycling,
            // touches are blocked and the next card starts playing before it becomes top.
            if (finalX == initCenterViewX) {
                changedView.animTo(initCenterViewX, initCenterViewY);
            } else {
                releasedViewList.add(changedView);
                isFlying = true;
                lastRejectTime = System.currentTimeMillis();
                startNextPlayer();
            }

            // Called for both outcomes; for a spring-back the target is the resting position.
            if (mDragHelper.smoothSlideViewTo(changedView, finalX, finalY)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
            if (flyType >= 0 && cardSwitchListener != null) {
                cardSwitchListener.onCardVanish(0,flyType);
            }
        }
    }

    @Override
    public void computeScroll() {
        // Reposts every frame while the slide runs; once it stops and the helper is idle, the
        // released card is recycled.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            synchronized (lock)
            {
                // 0: 拖拽处于空闲状态
                if (mDragHelper.getViewDragState() == 0)
                    orderViewStack();
            }

        }
    }

    private class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // No data, an invisible card or a reduced scale refuses the drag; the top card is
            // brought forward so it regains drawing order.
            if (dataList == null || dataList.size() == 0 || child.getVisibility() != View.VISIBLE || child.getScaleX() <= 0.999f) {
                if (viewList != null && viewList.size() > 0) {
                    viewList.get(0).bringToFront();
                }
                return false;
            }

            int childIndex = viewList.indexOf(child);
            // Only the top card in viewList may be dragged.
            if (childIndex > 0) {
                return false;
            } else {
                V itemView = (V) child;
                itemView.onStartDragging();
                return true;
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A nonzero range lets the helper treat horizontal moves as drags.
            return 1 * 128;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            onViewPosChanged((V) changedView);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            animToSide((V) releasedChild, (int) xvel, (int) yvel);
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // No clamping in either axis, so the card follows the finger anywhere.
            return left;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return top;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 记录按下的位置
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downPoint.x = (int) ev.getX();
            downPoint.y = (int) ev.getY();
        }

        boolean result;
        // During a fly-off every event is consumed without reaching children, until twice
        // DURATION_TIME has passed since the release.
        if (isFlying) {
            if (System.currentTimeMillis() - lastRejectTime > 2 * ViewDragHelper.DURATION_TIME) {
                isFlying = false;
            }
            //卡顿时 应该防误操作
            result = true;
        } else {
            result = super.dispatchTouchEvent(ev);
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isFlying) {
            boolean shouldIntercept = mDragHelper.shouldInterceptTouchEvent(ev);
            boolean moveFlag = moveDetector.onTouchEvent(ev);

            int action = ev.getActionMasked();
            int dragState = mDragHelper.getViewDragState();
            if (action == MotionEvent.ACTION_DOWN) {
                // 2: 正在自动滑动中
                if (dragState == 2) {
                    mDragHelper.abort();
                }
                // 触摸down的时候 停留全部移动完成
                orderViewStack();
                // The down event is fed to the helper here so it knows the start point if a later
                // move is intercepted.
                mDragHelper.processTouchEvent(ev);
            }

            // Intercepts only when both the helper and the move detector see a drag; otherwise
            // children get the events as taps.
            if (!shouldIntercept || !moveFlag) { // 未拖动卡片时视为点击事件，不拦截
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {

        if (!isFlying) {
            try {
                // Exceptions from the helper are printed and the event is still consumed.
                mDragHelper.processTouchEvent(e);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The panel takes the full size the parent offers, passed through resolveSizeAndState.
        setMeasuredDimension(resolveSizeAndState(maxWidth, widthMeasureSpec, 0), resolveSizeAndState(maxHeight, heightMeasureSpec, 0));

        allWidth = getMeasuredWidth();
        allHeight = getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int size = viewList.size();
        int useMargin = itemMarginTop;
        for (int i = 0; i < size; i++) {
            View viewItem = viewList.get(i);
            int childHeight = viewItem.getMeasuredHeight();
            int viewLeft = 0;

            // Each card is centered horizontally with its top at itemMarginTop.
            viewLeft = (this.getWidth() - viewItem.getMeasuredWidth()) / 2;
            viewItem.layout(viewLeft, useMargin, viewLeft + viewItem.getMeasuredWidth(), useMargin + childHeight);

            int offset = xOffsetStep * i;
            float scale = 1 - SCALE_STEP * i;
            // Cards below level 2 share its offset and scale, so at most three positions show.
            if (i > 2) {
                offset = xOffsetStep * 2;
                scale = 1 - SCALE_STEP * 2;
            }
            viewItem.offsetLeftAndRight(offset);
            viewItem.setScaleX(scale);
            viewItem.setScaleY(scale);
        }

        // Read after the offsets are applied; the top card has offset 0, so this is its centered
        // left.
        initCenterViewX = viewList.get(0).getLeft();
        initCenterViewY = viewList.get(0).getTop();
        childWidth = viewList.get(0).getMeasuredWidth();
    }

    // UNSPECIFIED keeps size, EXACTLY takes the spec size, AT_MOST takes the smaller of the two,
    // and the child state bits are merged in.
    public static int resolveSizeAndState(int size, int measureSpec, int childMeasuredState) {
        int result = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
                if (specSize < size) {
                    // MEASURED_STATE_TOO_SMALL is set when the AT_MOST size is smaller than
                    // requested. onMeasure passes size equal to specSize, so it is never set there.
                    result = specSize | MEASURED_STATE_TOO_SMALL;
                } else {
                    result = size;
                }
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result | (childMeasuredState & MEASURED_STATE_MASK);
    }

    public void fillDataFirst(final List<D> dataList) {
        // The old list object is emptied before the new one replaces it.
        if (this.dataList != null) {
            this.dataList.clear();
        }
        this.dataList = dataList;
        final int num = viewList.size();

        //首张立即填充 其余卡片延时填充
        if (dataList.size() > 0) {
            V itemView = viewList.get(0);
            itemView.fillData(dataList.get(0));
        }

        SimpleAlarm.set(0l, 300l, new Alarm.AlarmListener() {
            @Override
            public boolean onAlarmWentOff(Alarm alarm) {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Fills card i with item i for as many cards and items as exist.
                        for (int i = 1; i < num && i < dataList.size(); i++) {
                            V itemView = viewList.get(i);
                            itemView.fillData(dataList.get(i));
                        }
                    }
                });
                return false;
            }
        });

        if (cardSwitchListener != null) {
            cardSwitchListener.onShow(0);
        }

    }

    public void releasePlayer(){
        viewList.get(0).releasePlayer();
    }

    public void pausePlayer(){
        viewList.get(0).pausePlayer();
    }

    public void startPlayer(){
        if(viewList!=null && viewList.get(0)!=null){
            viewList.get(0).startPlay();
        }
    }

    // Starts the card about to become top while the current one flies off; needs at least two
    // cards.
    public void startNextPlayer(){
        viewList.get(1).startPlay();
    }


    /**
     * 设置数据; 注意 必须在设置完fillDataFirst后 进行调用
     */
    public void appendData(List<D> appendList) {
        synchronized (lock) {
            if (dataList != null) {
                // Example: with one item held and five appended, cards 1 and 2 receive appended
                // items 0 and 1; every appended item is then added to dataList.
                if (dataList.size() < 3) {// 已有数据少于3条时 用追加的数据填充空闲的卡片
                    for (int i = 0; i < 3 - dataList.size(); i++) {
                        V itemView = viewList.get(dataList.size() + i);
                        if (appendList.size() > i) {
                            itemView.fillData(appendList.get(i));
                        }
                    }
                }
                dataList.addAll(appendList);
            }
        }
    }

    /**
     * 添加到第一个位置.
     * 注意 必须在设置完fillDataFirst后 进行调用
     */
    public void appendDataHead(D mediaItemInfo) {
        //添加到第一个位置
        if (dataList != null) {
            synchronized (dataList) {
                // The new item becomes the head and replaces what the top card shows; the card's
                // former item moves to index 1.
                dataList.add(0, mediaItemInfo);
                if (viewList != null && viewList.size() > 1) {
                    V itemView = viewList.get(0);
                    itemView.fillData(mediaItemInfo);
                }
                startPlayer();
            }
        }
    }

    public List<D> getDataList(){
        return dataList;
    }

    public D getCurPerson() {
        // Null when dataList is null or empty.
        return Checker.isEmpty(dataList) ? null : dataList.get(0);
    }

    public boolean shouldAddDate() {
        // True below 12 items when the count is even, or at exactly one item: 0, 1 and 10 give
        // true; 11 and 12 give false.
        return (dataList.size() < 12 && dataList.size() % 2 == 0) ||
                dataList.size() == 1;
    }

    /**
     * 顶部Item
     */
    public V getTopItemView(){
        // Null when there are no cards.
        return viewList!=null && viewList.size() >0 ? viewList.get(0) : null;
    }

    // onShow and onCardVanish always receive index 0; the vanish type is VANISH_TYPE_LEFT or
    // VANISH_TYPE_RIGHT.
    public interface CardSwitchListener {

        public void onShow(int index);

        public void onCardVanish(int index, int type);

        public void onItemClick(View cardView, int index);

    }

    public void setCardSwitchListener(CardSwitchListener cardSwitchListener) {
        this.cardSwitchListener = cardSwitchListener;
    }

}
