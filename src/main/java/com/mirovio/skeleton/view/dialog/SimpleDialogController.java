package com.mirovio.skeleton.view.dialog;

import android.app.Activity;

/**
 * The dialogs of an activity; the app only makes one.
 */
public class SimpleDialogController {

    public SimpleDialogController(Activity activity) {
    }
}
