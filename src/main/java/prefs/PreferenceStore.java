package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

import util.AppHolder;

/**
 * Typed access to one named SharedPreferences file. The file is opened on first use with the
 * application context; while no context is available reads give the defaults and writes are
 * dropped.
 */
public class PreferenceStore {
    private final String name;
    /**
     * Volatile for the double-checked locking below. It stays null until a context exists, so each
     * call tries again.
     */
    private volatile SharedPreferences preferences;

    public PreferenceStore(String name) {
        this.name = name;
    }

    /**
     * The underlying file, or null while the application context is not available.
     */
    public SharedPreferences getPreferences() {
        if (preferences == null) {
            synchronized (this) {
                if (preferences == null) {
                    // A null context is not remembered, so a later call opens the file once the
                    // application is up.
                    Context context = AppHolder.getInstance().getContext();
                    if (context != null) {
                        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
                    }
                }
            }
        }
        return preferences;
    }

    public boolean contains(String key) {
        SharedPreferences sp = getPreferences();
        return sp != null && sp.contains(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences sp = getPreferences();
        return sp == null ? defaultValue : sp.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        SharedPreferences sp = getPreferences();
        return sp == null ? defaultValue : sp.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        SharedPreferences sp = getPreferences();
        return sp == null ? defaultValue : sp.getLong(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        SharedPreferences sp = getPreferences();
        return sp == null ? defaultValue : sp.getFloat(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        SharedPreferences sp = getPreferences();
        return sp == null ? defaultValue : sp.getString(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences sp = getPreferences();
        if (sp != null) {
            // apply writes to disk asynchronously. The in-memory value is visible at once.
            sp.edit().putBoolean(key, value).apply();
        }
    }

    public void putInt(String key, int value) {
        SharedPreferences sp = getPreferences();
        if (sp != null) {
            sp.edit().putInt(key, value).apply();
        }
    }

    public void putLong(String key, long value) {
        SharedPreferences sp = getPreferences();
        if (sp != null) {
            sp.edit().putLong(key, value).apply();
        }
    }

    public void putFloat(String key, float value) {
        SharedPreferences sp = getPreferences();
        if (sp != null) {
            sp.edit().putFloat(key, value).apply();
        }
    }

    public void putString(String key, String value) {
        SharedPreferences sp = getPreferences();
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    /**
     * Writes every entry in one edit. Values are stored by their type (Boolean, Integer, Long,
     * Float, Double as float, a Set of strings, anything else as its string); a null value removes
     * the key.
     */
    public void putAll(Map<String, ?> values) {
        SharedPreferences sp = getPreferences();
        // A null or empty map makes no edit at all.
        if (sp == null || values == null || values.isEmpty()) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            put(editor, entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    /**
     * Removes the keys in one edit.
     */
    public void remove(String... keys) {
        SharedPreferences sp = getPreferences();
        if (sp == null || keys == null || keys.length == 0) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    /**
     * Claims keys that older versions kept in the app's default preferences: a value still stored
     * there under one of these keys is moved into this store, unless this store already has it.
     */
    public void registerKeys(String... keys) {
        SharedPreferences sp = getPreferences();
        Context context = AppHolder.getInstance().getContext();
        if (sp == null || context == null || keys == null) {
            return;
        }
        // This is the file name the platform uses for the app's default preferences.
        SharedPreferences old = context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
        Map<String, ?> oldValues = old.getAll();
        SharedPreferences.Editor editor = sp.edit();
        SharedPreferences.Editor oldEditor = old.edit();
        boolean moved = false;
        for (String key : keys) {
            if (oldValues.containsKey(key)) {
                // A value already in this store wins, but the old copy is still removed.
                if (!sp.contains(key)) {
                    put(editor, key, oldValues.get(key));
                }
                oldEditor.remove(key);
                // Set even when nothing was copied, so the removal from the old file is applied.
                moved = true;
            }
        }
        if (moved) {
            // The copy is applied before the old keys are removed.
            editor.apply();
            oldEditor.apply();
        }
    }

    @SuppressWarnings("unchecked")
    private static void put(SharedPreferences.Editor editor, String key, Object value) {
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Double) {
            // A Double is narrowed to float and read back with getFloat, so precision beyond float
            // is lost.
            editor.putFloat(key, ((Double) value).floatValue());
        } else if (value instanceof Set) {
            // The cast is unchecked; the elements are stored as strings.
            editor.putStringSet(key, (Set<String>) value);
        } else {
            // Any other type is stored as its toString and reads back only through getString.
            editor.putString(key, value.toString());
        }
    }
}
