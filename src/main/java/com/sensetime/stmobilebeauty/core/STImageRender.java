/*
 * Holds two sets of default integer levels as public static fields that are not final, so any code
 * can change them at run time. Each _NORMAL field starts with the same value as its plain
 * counterpart, for example 18 for both BIG_EYE fields.
 */
package com.sensetime.stmobilebeauty.core;

public class STImageRender {

    public static int BIG_EYE_DEFAULT = 18;

    public static int THIN_FACE_DEFAULT = 15;

    public static int CHIN_DEFAULT = 8;

    public static int DERMA_BRASION_DEFAULT = 10;

    public static int WHITENING_DEFAULT = 30;

    public static int CONTRASE_DEFAULT = 200;

    public static int BIG_EYE_DEFAULT_NORMAL = 18;

    public static int THIN_FACE_DEFAULT_NORMAL = 15;

    public static int CHIN_DEFAULT_NORMAL = 8;

    public static int DERMA_BRASION_DEFAULT_NORMAL = 10;

    public static int WHITENING_DEFAULT_NORMAL = 30;

    public static int CONTRASE_DEFAULT_NORMAL = 200;
}
