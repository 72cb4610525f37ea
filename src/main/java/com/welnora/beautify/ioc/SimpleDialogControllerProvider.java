/*
 * Builds a new SimpleDialogController bound to the injected Activity each time get is called.
 */
package com.welnora.beautify.ioc;

import android.app.Activity;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.mirovio.skeleton.view.dialog.SimpleDialogController;

public class SimpleDialogControllerProvider implements Provider<SimpleDialogController> {

    @Inject
    protected Activity activity;

    @Override

    public SimpleDialogController get() {
        // No instance is cached here, so each call yields a separate controller.
        return new SimpleDialogController(activity);
    }
}
