package com.rennevio.launch.consumer.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The common superclass of the app's own activities.
 */
public class BaseActivity extends AppCompatActivity {
}
