/*
 * Specializes the generic card stack to CardItemView cards showing SelectPersonInfo records. Each
 * card gets this panel as its parent when it is bound, and status notices update both the stored
 * records and the top card's buttons.
 */
package com.welnora.beautify.view;

import android.content.Context;
import android.util.AttributeSet;

import com.welnora.beautify.Interface.ICardDataClick;
import com.welnora.beautify.model.SelectPersonInfo;
import com.welnora.beautify.model.StatusNotifyInfo;

import java.util.List;

/**
 * 首页卡片栈，每张卡片是一个用户
 */
public class CardSlidePanel extends BaseCardSlidePanel<CardItemView, SelectPersonInfo> {

    public CardSlidePanel(Context context) {
        this(context, null);
    }

    public CardSlidePanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardSlidePanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void bindCard(CardItemView card) {
        card.setParentView(this);
    }

    /**
     * The cards bind their buttons while filling, so the callback is given to every card first.
     */
    public void fillDataFirst(List<SelectPersonInfo> dataList, ICardDataClick clickCallBack) {
        for (CardItemView itemView : viewList) {
            itemView.setClickCallBack(clickCallBack);
        }
        fillDataFirst(dataList);
    }

    /**
     * 用户状态变化：更新数据，当前卡片同时更新按钮
     */
    public void changeStatus(StatusNotifyInfo info) {
        List<SelectPersonInfo> dataList = getDataList();
        if (dataList == null) {
            return;
        }
        for (SelectPersonInfo person : dataList) {
            // Matches view_id against the notice's uid; every matching record is updated, not just
            // the first, so duplicate entries stay in step.
            if (person.view_id == info.uid) {
                person.status = info.status;
            }
        }
        SelectPersonInfo curPerson = getCurPerson();
        // Only the top card's buttons are refreshed here; the other cards get just the record
        // change.
        if (curPerson != null && curPerson.view_id == info.uid) {
            getTopItemView().changeDataBtnStatus(info.status);
        }
    }
}
