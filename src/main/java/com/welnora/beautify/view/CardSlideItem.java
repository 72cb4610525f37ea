package com.welnora.beautify.view;

/**
 * A card of a BaseCardSlidePanel: it shows one item of type D and plays its video.
 */
public interface CardSlideItem<D> {

    void fillData(D itemData);

    void releasePlayer();

    void pausePlayer();

    void startPlay();

    void onStartDragging();

    void animTo(int xPos, int yPos);
}
