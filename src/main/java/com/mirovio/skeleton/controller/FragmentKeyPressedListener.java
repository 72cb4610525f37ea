package com.mirovio.skeleton.controller;

import android.view.KeyEvent;

/**
 * A fragment that sees its activity's keys first; true means the key is consumed.
 */
public interface FragmentKeyPressedListener {

    boolean onBackPressed();

    boolean onKeyDown(int keyCode, KeyEvent event);
}
