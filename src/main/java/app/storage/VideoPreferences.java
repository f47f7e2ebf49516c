/*
 * Lazily created singleton over the "video_preference" shared preferences file, holding the lock
 * mode, lock type, number and pattern passwords, security question and answer, and two view type
 * values. Each getter reads one key with a fixed default and each setter writes one key with
 * apply(), which writes to disk asynchronously but updates memory at once, so a read right after a
 * write in the same process sees the new value. Nothing here validates values before storing them.
 */
package app.storage;

import android.content.SharedPreferences;

import util.AppHolder;

public class VideoPreferences {
    private static VideoPreferences instance;
    private SharedPreferences preferences;

    private VideoPreferences() {
        // Mode 0 is Context.MODE_PRIVATE; AppHolder must already hold a context when getInstance
        // is first called.
        preferences = AppHolder.getInstance().getContext().getSharedPreferences("video_preference", 0);
    }

    /**
     * The instance is checked once without and once with the class lock, so only calls that find
     * it null pay for synchronization.
     */
    public static VideoPreferences getInstance() {
        if (instance == null) {
            synchronized (VideoPreferences.class) {
                if (instance == null) {
                    instance = new VideoPreferences();
                }
            }
        }
        return instance;
    }

    public int getSafeLockMode() {
        return preferences.getInt("key_safe_lock_mode", 0);
    }

    public String getSafeNumberPassword() {
        // Passwords and the answer default to null when unset, while the question defaults to an
        // empty string.
        return preferences.getString("key_safe_number_password", null);
    }

    public String getSafePatternPassword() {
        return preferences.getString("key_safe_pattern_password", null);
    }

    public String getSecurityAnswer() {
        return preferences.getString("key_security_answer", null);
    }

    public String getSecurityQuestion() {
        return preferences.getString("key_security_question", "");
    }

    public int getSubVideoViewType() {
        // The stored value replaces the default 1 once setSubVideoViewType has run.
        return preferences.getInt("key_sub_video_view_type", 1);
    }

    public int getVideoViewType() {
        // The stored value replaces the default 7 once setVideoViewType has run.
        return preferences.getInt("key_video_view_type", 7);
    }

    public boolean isSafeLockType() {
        // The lock type reads as true until a setter stores false.
        return preferences.getBoolean("key_safe_lock_type", true);
    }

    public void setSafeLockMode(int mode) {
        preferences.edit().putInt("key_safe_lock_mode", mode).apply();
    }

    public void setSafeNumberPassword(String password) {
        preferences.edit().putString("key_safe_number_password", password).apply();
    }

    public void setSafePatternPassword(String password) {
        preferences.edit().putString("key_safe_pattern_password", password).apply();
    }

    public void setSafeLockType(boolean safeLockType) {
        preferences.edit().putBoolean("key_safe_lock_type", safeLockType).apply();
    }

    public void setSecurityAnswer(String answer) {
        preferences.edit().putString("key_security_answer", answer).apply();
    }

    public void setSecurityQuestion(String question) {
        preferences.edit().putString("key_security_question", question).apply();
    }

    public void setSubVideoViewType(int type) {
        preferences.edit().putInt("key_sub_video_view_type", type).apply();
    }

    public void setVideoViewType(int type) {
        preferences.edit().putInt("key_video_view_type", type).apply();
    }

}
