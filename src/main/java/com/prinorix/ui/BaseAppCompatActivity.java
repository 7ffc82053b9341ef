/*
 * Logs each activity's creation by its concrete class name after the framework's onCreate, so
 * every subclass is traced without code of its own.
 */
package com.prinorix.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import timber.log.Timber;

/**
 * The common base of the app's activities.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate %s", getClass().getSimpleName());
    }
}
