// Stand-in for Umeng push's UmengNotificationClickHandler: a tapped notification launches the app; the
// stub server's messages carry no other after-open action.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    void handleMessage(Context context, UMessage msg) {
        launchApp(context, msg);
    }

    public void launchApp(Context context, UMessage msg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
        }
    }

    /** Not reached: no message asks for a custom action. */
    public void dealWithCustomAction(Context context, UMessage msg) {
    }

    /** Not reached: no message asks to open a url. */
    public void openUrl(Context context, UMessage msg) {
    }

    /** Not reached: no message asks to open an activity. */
    public void openActivity(Context context, UMessage msg) {
    }
}
