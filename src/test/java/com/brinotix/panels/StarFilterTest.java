package com.brinotix.panels;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brinotix.brinotix;
import com.examfunda.apex.R;
import com.jallatro.integratedtfmobileapp.Device;
import com.jallatro.integratedtfmobileapp.JallatroApp;
import com.jallatro.sync.CDataSync;
import com.jallatro.testcentermobileapp.Entity.CUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import static com.brinotix.SkillBuilderSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A bought topic rates its concepts, and the star filter hides the ratings left unchecked. */
@RunWith(RobolectricTestRunner.class)
public class StarFilterTest {

    @Test
    public void aBoughtTopicFiltersItsConceptsByStars() throws Exception {
        JallatroApp app = launchAndSync();
        Device.backend().addPurchase("demo", "501", new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        app.findViewById(R.id.btnLogin).performClick();
        final Activity login = Device.follow(app);
        ((EditText) login.findViewById(R.id.txtUserName)).setText("demo");
        ((EditText) login.findViewById(R.id.txtPassword)).setText("demo123");
        login.findViewById(R.id.btnLogin).performClick();
        Device.loopUntil(() -> login.isFinishing() && !CDataSync.IsSyncRunning());
        assertTrue(CUser.IsUserLoggedIn());
        app.findViewById(R.id.btnBrinotix).performClick();
        CTopicList topics = openTopic(openGroup((brinotix) Device.follow(app), "Quantitative Aptitude"), "Percentages");

        assertEquals(View.VISIBLE, topics.findViewById(R.id.oViewFilterStar).getVisibility());
        assertEquals("Percentage Basics\n5 Star\nSuccessive Changes\n3 Star\nTopic Test\n", rowsText(list(topics)));
        ((CheckBox) topics.findViewById(R.id.btnThreeStar)).setChecked(false);
        assertEquals("Percentage Basics\n5 Star\nTopic Test\n", rowsText(list(topics)));
    }
}
