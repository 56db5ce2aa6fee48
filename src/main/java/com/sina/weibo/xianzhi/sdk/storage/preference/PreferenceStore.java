/*
 * Wraps one SharedPreferences file with typed Pref fields that cache their value in memory. A Pref
 * reads its value once at construction; set updates the cache and stages the write on the store's
 * shared editor, marking the store dirty, and nothing reaches the file until commitChanges or
 * applyChanges runs.
 */
package com.sina.weibo.xianzhi.sdk.storage.preference;

import android.content.SharedPreferences;

/**
 * 偏好设置存储类
 */
public class PreferenceStore {

    SharedPreferences preferences;

    public SharedPreferences.Editor editor = null;

    boolean dirty = false;

    public PreferenceStore(SharedPreferences preferences) {
        this.preferences = preferences;
        this.editor = preferences.edit();
    }

    /**
     * Skips the editor when nothing changed; commit writes synchronously, while applyChanges below
     * hands the write to the background.
     */
    public final void commitChanges() {
        if (!dirty) {
            return;
        }
        editor.commit();
        dirty = false;
    }

    public final void applyChanges() {
        if (!dirty) {
            return;
        }
        editor.apply();
        dirty = false;
    }

    /**
     * An inner class, so each pref is tied to the store that created it and writes through that
     * store's editor.
     */
    public abstract class Pref<DatType> {
        protected String key;
        public DatType value;

        Pref(String key, DatType defaultValue) {
            this.key = key;
            this.value = read(defaultValue);
        }

        public final PreferenceStore set(DatType value) {
            // Writes only when the value differs, counting null as a value: from "a" to "a" or
            // null to null nothing happens and dirty is unchanged, while "a" to "b" or null to "a"
            // stages a write. Boolean, Integer and Long prefs can't take null, since write unboxes
            // it and throws NullPointerException.
            if ((this.value == null && value != null)
                    || (this.value != null && value == null)
                    || (this.value != null && !this.value.equals(value))) {
                dirty = true;
                this.value = value;
                write(value);
            }
            return PreferenceStore.this;
        }

        protected abstract void write(DatType value);

        protected abstract DatType read(DatType defaultValue);
    }

    public final class StringPref extends PreferenceStore.Pref<String> {
        @Override
        protected final void write(String value) {
            editor.putString(key, value);
        }

        @Override
        protected final String read(String defaultValue) {
            return preferences.getString(key, defaultValue);
        }

        public StringPref(String key, String defaultValue) {
            super(key, defaultValue);
        }
    }

    public final class BooleanPref extends PreferenceStore.Pref<Boolean> {
        @Override
        protected final void write(Boolean value) {
            editor.putBoolean(key, value);
        }

        @Override
        protected final Boolean read(Boolean defaultValue) {
            return preferences.getBoolean(key, defaultValue);
        }

        public BooleanPref(String key, boolean defaultValue) {
            super(key, defaultValue);
        }
    }

    public final class IntPref extends PreferenceStore.Pref<Integer> {
        @Override
        protected final void write(Integer value) {
            editor.putInt(key, value);
        }

        @Override
        protected final Integer read(Integer defaultValue) {
            return preferences.getInt(key, defaultValue);
        }

        public IntPref(String key, int defaultValue) {
            super(key, defaultValue);
        }
    }

    public final class LongPref extends PreferenceStore.Pref<Long> {
        @Override
        protected final void write(Long value) {
            editor.putLong(key, value);
        }

        @Override
        protected final Long read(Long defaultValue) {
            return preferences.getLong(key, defaultValue);
        }

        public LongPref(String key, Long defaultValue) {
            super(key, defaultValue);
        }
    }
}
