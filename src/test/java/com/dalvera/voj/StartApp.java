/*
 * Builds each activity through Robolectric's full lifecycle, starting from the launcher intent and
 * following every activity the app starts on its own. It then draws the last window's decor view
 * onto an ARGB_8888 bitmap and writes it as a PNG. NATIVE graphics mode gives real rendering, and
 * the qualifiers fix the screen size.
 */
package com.dalvera.voj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import vojserver.VojServer;

/** 앱 시작 (README): 대체 서버를 띄우고 런처 화면부터 앱을 열어 사용자가 처음 보는 화면을 target/screenshot.png 로 남긴다. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println("server: " + VojServer.shared());
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.dalvera.voj");
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // 앱이 스스로 넘어가는 화면 (권한 확인 등) 을 따라간다
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null; ) {
            // Only explicit intents continue the chain: once no further activity is started, or
            // the started intent has no component, the loop stops and the last activity built is
            // the one captured.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // Runs pending main-thread work, such as layout and delivered replies, before the view is
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // The window size comes from the qualifiers: 360 by 640 dp at xhdpi, which is two pixels
        // per dp.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getSimpleName() + " -> " + file.getAbsolutePath());
    }
}
