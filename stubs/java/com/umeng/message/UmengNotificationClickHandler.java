// Stand-in for Umeng push's UmengNotificationClickHandler: a tapped notification goes to the custom action
// when its after-open action is "go_custom", else it launches the app.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    void handleMessage(Context context, UMessage msg) {
        if ("go_custom".equals(msg.after_open)) {
            dealWithCustomAction(context, msg);
        } else {
            launchApp(context, msg);
        }
    }

    public void launchApp(Context context, UMessage msg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
        }
    }

    public void dealWithCustomAction(Context context, UMessage msg) {
    }

    /** Not reached: no message asks to open a url. */
    public void openUrl(Context context, UMessage msg) {
    }

    /** Not reached: no message asks to open an activity. */
    public void openActivity(Context context, UMessage msg) {
    }
}
