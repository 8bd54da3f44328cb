package com.sydato.android.app.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.sydato.android.GuideTestSupport;
import com.sydato.android.guide.GuideExternalApp;
import com.sydato.android.util.Guide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** D18: when the guide's app is not installed, its web page opens in WebActivity instead. */
@RunWith(RobolectricTestRunner.class)
public class ExternalAppJobTest {

    @Test
    public void fallsBackToWebPage() throws Exception {
        GuideTestSupport.installGuideAfresh();
        Guide guide = com.sydato.android.util.GuideSet.get().getDownloadedWithId(GuideTestSupport.GUIDE_ID);
        GuideExternalApp app = new GuideExternalApp();
        app.setId(1L);
        app.setAndroidIntentActivityPath("org.example.expo/.MainActivity");
        app.setUrl("https://expo.example.org/app");
        guide.getDatabase(org.robolectric.RuntimeEnvironment.getApplication()).getSession()
                .getGuideExternalAppDao().insertOrReplace(app);

        GuideTestSupport.open(ExternalAppActivity.class, GuideTestSupport.guideIntent(ExternalAppActivity.class).putExtra("i", "1"));
        // Other screens the guide may start on opening (e.g. the NPS survey) are passed over.
        Intent web = GuideTestSupport.nextStarted();
        while (web != null && !WebActivity.class.getName().equals(web.getComponent().getClassName())) {
            web = GuideTestSupport.nextStarted();
        }
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://expo.example.org/app", web.getStringExtra("dataSource"));
    }
}
