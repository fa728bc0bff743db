package evvadex.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps one private SharedPreferences file. Its name is chosen by the caller, and instances built
 * with the same name share the same stored values.
 */
public class Parameters {
    SharedPreferences sharedPreferences;

    public Parameters(Context context, String sharedPreferencesName) {
        this.sharedPreferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
    }


    /**
     * 保存参数 字符串
     *
     * @param key       参数键
     * @param parameter 字符串
     */
    public void SaveString(String key, String parameter) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, parameter);
        // commit writes to storage synchronously and blocks the calling thread. Its boolean result
        // is ignored, so a failed write goes unnoticed.
        editor.commit();
    }

    /**
     * 保存参数 int
     *
     * @param key       参数键
     * @param parameter int
     */
    public void SaveInt(String key, int parameter) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, parameter);
        editor.commit();
    }

    /**
     * 读取参数 字符串 默认值为 ""
     *
     * @param key 参数键
     * @return 参数值
     */
    public String ReadString(String key) {
        // A missing key returns an empty string. If the key holds a value of another type, this
        // throws ClassCastException, because this overload has no catch.
        return sharedPreferences.getString(key, "");

    }

    /**
     * 读取参数 字符串 默认值为 defaultValue
     *
     * @param key          参数键
     * @param defaultValue 默认值
     * @return 参数值
     */
    public String ReadString(String key, String defaultValue) {
        // Any exception, such as the ClassCastException from a key stored with another type, is
        // logged and returns defaultValue.
        try {
            return sharedPreferences.getString(key, defaultValue);

        } catch (Exception ex) {
            ex.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * 读取参数 int 默认值为 defaultValue
     *
     * @param key          参数键
     * @param defaultValue 默认值
     * @return 参数值
     */
    public int ReadInt(String key, int defaultValue) {
        // This overload has no catch, so a key stored as a string throws ClassCastException.
        return sharedPreferences.getInt(key, defaultValue);

    }

    /**
     * 读取参数 int 默认值为 0
     *
     * @param key 参数键
     * @return 参数值
     */
    public int ReadInt(String key) {
        // A missing key returns 0, so a stored 0 cannot be told apart from an absent key.
        return sharedPreferences.getInt(key, 0);

    }
}
