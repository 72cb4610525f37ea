/*
 * Acts as the cookie store for the HTTP client but keeps no cookies itself: load and lookup calls
 * return new empty lists, and the remove calls just return true. saveCookie instead copies
 * selected cookie values into SharedPreferences. Request tasks read them back from there as
 * ordinary arguments, such as string_csrf for _csrf and string_user_id for userid.
 */
package com.welnora.beautify.request;

import com.mirovio.lib.RuntimeContext;
import com.lzy.okgo.cookie.store.CookieStore;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * for cookie
 */

public class CookieManager implements CookieStore {

    private  static boolean isCookieExpired(Cookie cookie) {
        return false;
    }

    @Override
    public List<Cookie> loadCookie(HttpUrl uri) {
        List<Cookie> ret = new ArrayList<Cookie>();
        return  ret;
    }

    @Override
    public void saveCookie(HttpUrl url, List<Cookie> cookies) {
        // Hands each cookie to the single-cookie overload, so every name passes through one
        // switch.
        for (Cookie cookie : cookies) {
            saveCookie(url, cookie);
        }
    }

    @Override
    public void saveCookie(HttpUrl uri, Cookie cookie){

        // 保存服务端下发的 sessionid 等 cookie 值
        // 后续 api 调用需要通过这些值进行认证

        if(cookie != null){
            // Only the five names below are persisted, each overwriting the previous value; any
            // other cookie is dropped. commit writes synchronously, so the value can be read as
            // soon as this returns.
            switch (cookie.name()){
                case "sessionid":
                    RuntimeContext.getSharedPreferences().edit().putString("string_session_id", cookie.value()).commit();
                    break;
                case "userid":
                    RuntimeContext.getSharedPreferences().edit().putString("string_user_id", cookie.value()).commit();
                    break;
                case "_csrf":
                    RuntimeContext.getSharedPreferences().edit().putString("string_csrf", cookie.value()).commit();
                    break;
                case "img_verify_code_key":
                    RuntimeContext.getSharedPreferences().edit().putString("img_verify_code_key", cookie.value()).commit();
                    break;
                case "img_verify_code_key2":
                    RuntimeContext.getSharedPreferences().edit().putString("img_verify_code_key2", cookie.value()).commit();
            }
        }
    }

    @Override
    public boolean removeCookie(HttpUrl httpUrl, Cookie cookie) {
        return true;
    }

    @Override
    public boolean removeCookie(HttpUrl url) {
        return true;
    }

    @Override
    public boolean removeAllCookie() {
        return true;
    }

    @Override
    public List<Cookie> getAllCookie() {
        return new ArrayList<Cookie>();
    }

    @Override
    public List<Cookie> getCookie(HttpUrl httpUrl) {
        return new ArrayList<Cookie>();
    }
}
