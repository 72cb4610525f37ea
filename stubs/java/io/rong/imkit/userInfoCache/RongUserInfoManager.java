// Stand-in for RongCloud IMKit's user info cache (io.rong.imkit.userInfoCache.RongUserInfoManager).
package io.rong.imkit.userInfoCache;

import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.model.UserInfo;

public class RongUserInfoManager {
    private static final RongUserInfoManager sInstance = new RongUserInfoManager();
    private final Map<String, UserInfo> mCache = new HashMap<>();

    public static RongUserInfoManager getInstance() {
        return sInstance;
    }

    /** The cached info, or one named by the id alone. */
    public UserInfo getUserInfo(String userId) {
        UserInfo info = mCache.get(userId);
        return info != null ? info : new UserInfo(userId, userId, null);
    }

    public void setUserInfo(UserInfo info) {
        mCache.put(info.getUserId(), info);
    }

    /** Called on logout through reflection. */
    void clearUserInfoCache() {
        mCache.clear();
    }
}
