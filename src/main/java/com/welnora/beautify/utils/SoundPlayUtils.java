/*
 * Plays short app sounds from two sound pools that live for the whole process. init loads eleven
 * raw resources into the voice-call pool, and play or systemSoundPlay start a sound by its ID when
 * the "app_sound" preference is on; it is true by default. init must run before play, because a
 * pool can only play sounds it has already loaded.
 */
package com.welnora.beautify.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.mirovio.lib.RuntimeContext;
import com.welnora.beautify.R;

/**
 * 声音播放工具类
 */
public class SoundPlayUtils {
    /**
     * IDs passed to play; they run 1 to 11 in the same order as the load calls in init.
     */
    public static final int SOUND_AFTER_SEND_INVITE = 1;
    public static final int SOUND_DATA_FAIL = 2;
    public static final int SOUND_DATA_SUC = 3;
    public static final int SOUND_MIU_REC_DAT = 4;
    public static final int SOUND_REC_CARD = 5;

    public static final int EXPRESSION_VOICE_01 = 6;
    public static final int EXPRESSION_VOICE_02 = 7;
    public static final int EXPRESSION_VOICE_03 = 8;
    public static final int EXPRESSION_VOICE_04 = 9;
    public static final int EXPRESSION_VOICE_05 = 10;
    public static final int EXPRESSION_VOICE_06 = 11;

    /**
     * Both pools allow at most 15 streams at once; this one plays on the voice-call stream and the
     * other on the music stream.
     */
    public static SoundPool mSoundPlayer = new SoundPool(15, AudioManager.STREAM_VOICE_CALL, 5);
    public static SoundPool mSystemSoundPlayer = new SoundPool(15, AudioManager.STREAM_MUSIC, 5);// 系统播放声音

    static Context mContext;
    public static SoundPlayUtils soundPlayUtils;

    /**
     * Repeated calls keep the same instance, but they store the new context and load every sound
     * again.
     */
    public static SoundPlayUtils init(Context context) {
        if (soundPlayUtils == null) {
            soundPlayUtils = new SoundPlayUtils();
        }

        mContext = context;
        mSoundPlayer.load(mContext, R.raw.sound_after_send_invite, 1);// 发送邀请
        mSoundPlayer.load(mContext, R.raw.sound_data_fail, 1);
        mSoundPlayer.load(mContext, R.raw.sound_data_success, 1);
        mSoundPlayer.load(mContext, R.raw.sound_miu_rec_data, 1);
        mSoundPlayer.load(mContext, R.raw.sound_miu_rec_data, 1);

        mSoundPlayer.load(mContext, R.raw.expression_voice_01, 1);
        mSoundPlayer.load(mContext, R.raw.expression_voice_02, 1);
        mSoundPlayer.load(mContext, R.raw.expression_voice_03, 1);
        mSoundPlayer.load(mContext, R.raw.expression_voice_04, 1);
        mSoundPlayer.load(mContext, R.raw.expression_voice_05, 1);
        mSoundPlayer.load(mContext, R.raw.expression_voice_06, 1);

        return soundPlayUtils;
    }

    public static void play(int soundID) {
        if (RuntimeContext.getSharedPreferences().getBoolean("app_sound", true)) {
            // Full volume on both channels, priority 0, no looping and normal playback rate.
            mSoundPlayer.play(soundID, 1f, 1f, 0, 0, 1);
        }
    }


    public static void systemSoundPlay(int soundID) {
        if (RuntimeContext.getSharedPreferences().getBoolean("app_sound", true)) {
            mSystemSoundPlayer.play(soundID, 1f, 1f, 0, 0, 1);
        }
    }
}
