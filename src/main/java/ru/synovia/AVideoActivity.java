/*
 * Abstract base activity that holds a stream URL field for video screens.
 */
package ru.synovia;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public abstract class AVideoActivity extends AppCompatActivity {
    protected String urlStream;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
