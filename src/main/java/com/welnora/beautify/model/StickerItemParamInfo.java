/*
 * Holds six face and skin adjustment levels as strings and exposes each one as an int through
 * Integer.parseInt. getDefaultInfo fills all six from STImageRender defaults.
 */
package com.welnora.beautify.model;

import com.sensetime.stmobilebeauty.core.STImageRender;

public class StickerItemParamInfo {

    public String bigeye;
    public String thinface;
    public String chin;
    public String dermabrasion;
    public String contrast;
    public String whitening;

    /**
     * Each getter parses its string again on every call; a null or non-numeric value throws
     * NumberFormatException.
     */
    public int getBigeye() {
        return Integer.parseInt(bigeye);
    }

    public int getThinface() {
        return Integer.parseInt(thinface);
    }

    public int getChin() {
        return Integer.parseInt(chin);
    }

    public int getDermabrasion() {
        return Integer.parseInt(dermabrasion);
    }

    public int getContrast() {
        return Integer.parseInt(contrast);
    }

    public int getWhitening() {
        return Integer.parseInt(whitening);
    }

    /**
     * Appends an empty string to each default constant to store its text form, which the getters
     * then pass to Integer.parseInt.
     */
    public static StickerItemParamInfo getDefaultInfo(){
        StickerItemParamInfo paramInfo = new StickerItemParamInfo();
        paramInfo.bigeye = STImageRender.BIG_EYE_DEFAULT_NORMAL + "";
        paramInfo.thinface = STImageRender.THIN_FACE_DEFAULT_NORMAL + "";
        paramInfo.chin =  STImageRender.CHIN_DEFAULT_NORMAL + "";
        paramInfo.dermabrasion = STImageRender.DERMA_BRASION_DEFAULT_NORMAL + "";
        paramInfo.contrast = STImageRender.CONTRASE_DEFAULT_NORMAL + "";
        paramInfo.whitening = STImageRender.WHITENING_DEFAULT_NORMAL + "";
        return paramInfo;
    }
}
