package com.quateno.admin;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app for a person to look at (README: run it by name with -Dtest=AppLauncher): the
 * stub shop server, then SplashScreen as the launcher opens it, followed to the home screen. Prints
 * what the home screen and the drawer show and saves the home screen as target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends ShopAppTestBase {

    @Test
    public void launch() throws Exception {
        MainActivity main = startApp();
        for (int i = 0; i < 20; i++) { // lets the pictures arrive: Picasso hands them on as the main clock moves
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        System.out.println("Home screen: " + texts(main.findViewById(R.id.flContent)));
        System.out.println("Drawer: " + texts(main.findViewById(R.id.exList)));

        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen picture: " + png.getAbsolutePath());
    }
}
