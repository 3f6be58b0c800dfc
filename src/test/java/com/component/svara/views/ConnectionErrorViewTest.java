/*
 * Builds ConnectionErrorView in a started activity and checks that its fourth tip includes the
 * brand name string resource. The tip text is used as the failure message.
 */
package com.component.svara.views;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.component.svara.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectionErrorViewTest {

    @Test
    public void fourthTipCarriesTheBrandName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // No attaching or layout is done; the text must be there right after construction.
        ConnectionErrorView view = new ConnectionErrorView(activity);

        String tip = view.fourthTipTextView.getText().toString();
        assertTrue(tip, tip.contains(activity.getString(R.string.brand_company_name)));
    }
}
