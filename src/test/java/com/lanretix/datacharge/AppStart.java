package com.lanretix.datacharge;


import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


/**
 * The README's start command (`mvn -B test -Dtest=AppStart`): Robolectric as the app's host. It starts
 * the stand-in server, lets Robolectric create the application from the manifest, launches the launcher
 * activity, lets the first screen settle, prints its visible texts and writes target/first-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = AppHost.prepare();
        Activity activity = AppHost.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
        AppHost.settle(2000);
        View root = activity.getWindow().getDecorView();
        System.out.println("== first screen: " + activity.getClass().getName());
        System.out.print(AppHost.visibleTexts(root));
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/first-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + png.getAbsolutePath());
    }
}
