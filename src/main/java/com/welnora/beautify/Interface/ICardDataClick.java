package com.welnora.beautify.Interface;

import com.welnora.beautify.model.SelectPersonInfo;

/**
 * Callbacks for two actions on a SelectPersonInfo item: its data and messaging.
 */
public interface ICardDataClick {
    public void dataClick(SelectPersonInfo info);
    public void messageClick(SelectPersonInfo info);
}
