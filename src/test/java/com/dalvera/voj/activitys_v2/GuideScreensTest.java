/*
 * Runs two guide screens under Robolectric and checks the text they show. One test shows the
 * battery-save dialog on a bare AppCompatActivity, clicks its guide button, and builds
 * BatteryGuideActivity_v2 from the intent that was started. The other installs the package the
 * test names, then calls AvoidSmartManager.activePackage once right away and once after ten hours
 * of looper time. Both tests finish by collecting every TextView's text with shown and searching
 * it for a phrase.
 */
package com.dalvera.voj.activitys_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvera.voj.R;
import com.dalvera.voj.api.AvoidSmartManager;
import com.dalvera.voj.dialog.BatterySaveDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GuideScreensTest {

    // 화면에 보이는 글자 전부
    static String shown(View v) {
        // A TextView ends the recursion: its text plus a newline is returned without looking at
        // anything below it.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder s = new StringBuilder();
        // The instanceof test in the loop condition makes a view that is neither a TextView nor a
        // ViewGroup yield an empty string. Groups are walked depth-first in child order.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s.append(shown(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    @Test
    public void batterySaveDialogOpensTheGuide() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BatterySaveDialogFragment.showDialog(host);
        // Drains queued main-looper work so the dialog shown above exists before getLatestDialog
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_battery_guide).performClick();

        // The click only records the intent. The guide activity is then built from that same
        // intent, so it gets the same extras.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(BatteryGuideActivity_v2.class.getName(), next.getComponent().getClassName());
        BatteryGuideActivity_v2 guide = Robolectric.buildActivity(BatteryGuideActivity_v2.class, next).setup().get();
        assertTrue(shown(guide.getWindow().getDecorView()).contains("'최적화 안 함'"));
    }

    // AvoidSmartManager 의 System.currentTimeMillis() 가 Robolectric 의 시계를 따르도록
    @Config(instrumentedPackages = "com.dalvera.voj.api")
    @Test
    public void smartManagerNoticeOpensTenHoursAfterItIsFound() {
        // The test installs the package before start runs, so AvoidSmartManager can find it.
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo sm = new PackageInfo();
        sm.packageName = "com.samsung.android.sm";
        shadowOf(app.getPackageManager()).installPackage(sm);
        AvoidSmartManager.start(app);
        AvoidSmartManager.activePackage(app);
        // No looper time has passed since start, so the first activePackage call must not launch
        // anything.
        assertNull(shadowOf(app).getNextStartedActivity());

        // idleFor moves the shared clock forward ten hours and runs any tasks that fall due in
        // between. The second activePackage call then sees the elapsed time and starts the notice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(10));
        AvoidSmartManager.activePackage(app);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AvoidSmartManagerActivity_v2.class.getName(), next.getComponent().getClassName());
        AvoidSmartManagerActivity_v2 notice = Robolectric.buildActivity(AvoidSmartManagerActivity_v2.class, next).setup().get();
        assertTrue(shown(notice.getWindow().getDecorView()).contains("'절전 예외 앱'으로 추가해 주세요"));
    }
}
