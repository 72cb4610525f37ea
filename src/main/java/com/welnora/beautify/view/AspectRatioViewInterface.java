package com.welnora.beautify.view;

/**
 * Interface for views that can have their size specified by an aspect ratio. Typically the ratio
 * is a ratio of the view's height to its width (h/w).
 */
public interface AspectRatioViewInterface {

    /**
     * Sets the aspect ratio. The aspect ratio is defined as h/w where h and w are the height and
     * width of the view respectively.
     * @param aspectRatio (video的高/video的宽)的比例
     */
    void setAspectRatio(double aspectRatio);

    /**
     * Lifecycle hooks, expected to be called in pairs: onPause for each onResume.
     */
    void onResume();
    void onPause();
}
