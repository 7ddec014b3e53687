package ru.synovia;

import android.view.View;

import com.torrovia.russiatv1.R;

import org.junit.Test;

import torrovia.ru.russiatvdemand.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SplashActivityTest extends AppTest {
    @Test
    public void startsTheMainScreenWithTheRemoteConfigDefaults() throws Exception {
        MainActivity main = startApp();
        assertFalse(main.isFinishing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottomBar).getVisibility());
    }
}
