/*
 * Typed wrapper over private shared preferences named SettingsProvider that holds one boolean,
 * link, defaulting to false. Reads go through link() and writes through edit(), whose editor
 * exposes the same key. Renaming the key on only one side would split reads from writes. Mode 0 is
 * Context.MODE_PRIVATE.
 */
package com.android.vhs.d;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class SettingsProvider
    extends SharedPreferencesHelper
{

    public SettingsProvider(Context context) {
        super(context.getSharedPreferences("SettingsProvider", 0));
    }

    public SettingsProviderEditor edit() {
        return new SettingsProviderEditor(getSharedPreferences());
    }

    public BooleanPrefField link() {
        return booleanField("link", false);
    }

    public final static class SettingsProviderEditor
        extends EditorHelper<SettingsProviderEditor>
    {

        SettingsProviderEditor(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public BooleanPrefEditorField<SettingsProviderEditor> link() {
            return booleanField("link");
        }

    }

}
