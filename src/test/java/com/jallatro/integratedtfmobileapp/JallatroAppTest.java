/*
 * Checks that Device.launch ends on the main screen: btnBrinotix and the login button are visible,
 * and "Test Centre" is among the visible text.
 */
package com.jallatro.integratedtfmobileapp;

import android.view.View;

import com.examfunda.apex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JallatroAppTest {

    @Test
    public void launchEndsOnTheMainScreen() throws Exception {
        JallatroApp app = Device.launch();

        assertEquals(View.VISIBLE, app.findViewById(R.id.btnBrinotix).getVisibility());
        assertEquals(View.VISIBLE, app.findViewById(R.id.btnLogin).getVisibility());
        assertTrue(Device.visibleText(app.getWindow().getDecorView()).contains("Test Centre"));
    }
}
