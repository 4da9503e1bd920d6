package com.cylarel.n_othervideo;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the app's screens.
 */
public class N_BaseActivity extends AppCompatActivity {
}
