/*
 * Groups fixed string keys in one interface so callers share the same literals. Interface fields
 * are implicitly public static final, so each is a compile-time constant that callers may inline;
 * editing a value means rebuilding those callers.
 */
package com.mirovio.lib;

public interface PrefKeys {

	/**
	 * These two keys differ only by a trailing suffix, so they name separate entries.
	 */
	String PREF_VERIFY_CODE_KEY = "img_verify_code_key";

	String PREF_VERIFY_CODE_KEY2 = "img_verify_code_key2";

	String PREF_KEY_APP_TO_BACKGROUND = "app_to_background";
	String PREF_KEY_APP_TO_BACKGROUND_TIME = "app_to_background_time";
	String PREF_KEY_DEVICE_ID = "device_id";
	String PREF_KEY_RONG_TOKEN = "string_rong_token";
	String PREF_KEY_USER_ID = "string_user_id";
	String PREF_KEY_CSRF = "string_csrf";
	String PREF_KEY_SESSION_ID = "string_session_id";
	String PREF_KEY_NEED_GUIDE = "string_need_guide2";

	String EXTERNAL_GUIDE_SlIDER = "external_guide_slider";
	String EXTERNAL_GUIDE_INVITE = "external_guide_invite";
	String EXTERNAL_GUIDE_NOTE = "external_guide_note";
	String EXTERNAL_GUIDE_RECORD = "external_guide_record";
	String EXTERNAL_GUIDE_HUNTING = "external_guide_hunting";
	String EXTERNAL_GUIDE_HUNTING_OPEN = "external_guide_hunting_open";

	String EXTERNAL_ID = "external_id";
	String LIGHT_SHOW_CNT = "light_show_cnt";

	String PUSH_URL = "push_url";
	String ENTER_LIVE_SHOW_CNT = "enter_live_show_cnt";
	String PREF_KEY_CONVERSATION_GUIDE = "conversation_guide";

	String LOGIN_TYPE = "login_type";
	String IS_ACTIVE = "is_active";
}
