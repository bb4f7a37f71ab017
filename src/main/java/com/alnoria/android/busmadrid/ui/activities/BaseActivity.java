package com.alnoria.android.busmadrid.ui.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Base de todas las pantallas de la app.
 */
public class BaseActivity extends AppCompatActivity {
}
