package gov.mellatro.locator.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import gov.mellatro.locator.android.activity.HomeActivity;
import gov.mellatro.locator.android.app.Common;
import gov.mellatro.locator.android.app.GlobalApplication;
import gov.mellatro.locator.android.datatype.Provider;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (mvn -q test -Dtest=AppStart): runs it in Robolectric, its host here, against
 * the search server replacement, gives it one location fix, and prints what it then holds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        HomeActivity home = AppHarness.startHome().get();
        AppHarness.settle(home, 300);
        AppHarness.locate(38.915613, -77.01416);
        AppHarness.settle(home, 3000);

        String[] services = home.getResources().getStringArray(R.array.service_strings);
        System.out.println("Slide-out menu, providers on the map per service:");
        for (int i = 0; i < services.length; i++) {
            System.out.println("  " + services[i] + ": " + GlobalApplication.getProviderCount(i));
        }
        System.out.println("Providers the search saved:");
        for (Provider provider : Common.createRepo(home).Providers.queryForAll()) {
            System.out.println("  " + provider.getTitle() + " (" + services[provider.getServiceType()] + ")");
        }

        View window = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/home.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Window saved to target/home.png");
    }
}
