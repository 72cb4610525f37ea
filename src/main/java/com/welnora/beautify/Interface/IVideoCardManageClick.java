package com.welnora.beautify.Interface;

/**
 * Callbacks that delete or show a video chosen by its record id.
 */
public interface IVideoCardManageClick {
    public void delVideo(String recordid);
    public void showVieo(String recordid);
}
