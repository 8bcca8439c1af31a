package com.vallelia.cms;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: Robolectric is the Android host here. Starts the backend replacement of stubs/,
 * launches the app's launcher activity from its manifest, lets its looper run, prints the texts
 * the screen shows and, where Robolectric's native graphics exist (Linux x86_64), writes a PNG
 * screenshot to the path given as -Dscreenshot. With -Dlogin and -Dpassword it logs in first, as a
 * user does, and shows the screen that opens. Run: mvn -Pstart test -Dscreenshot=login.png
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        String login = System.getProperty("login", "");
        Activity activity = login.isEmpty() ? launch() : loginAs(login, System.getProperty("password", ""));
        long settle = System.currentTimeMillis() + 3000;
        waitUntil("the screen to settle", () -> System.currentTimeMillis() > settle);
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName() + " ==");
        System.out.print(texts(screen));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("-- dialog --");
                System.out.print(texts(dialog.getWindow().getDecorView()));
            }
        }
        String path = System.getProperty("screenshot", "");
        if (path.isEmpty()) {
            return;
        }
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            System.out.println("(no screenshot: Robolectric's native graphics are not available on this machine)");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(screenshot written to " + path + ")");
    }
}
