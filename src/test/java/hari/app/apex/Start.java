package hari.app.apex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import school.PhpServer;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not one of the tests): Robolectric is the app's host here. Starts the server's
 * stand-in, opens the screen as the launcher does, prints the rows it shows and writes
 * target/screen.png. Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
    @Test
    public void start() throws Exception
    {
        // Serves the shared file itself, so the printed rows and the picture follow whatever
        // stubs/sections.csv holds.
        HttpServer server = PhpServer.start(Paths.get("stubs/sections.csv"), group_sms_multiTest.PORT);
        try
        {
            group_sms_multi screen = group_sms_multiTest.loaded();
            for (String row : group_sms_multiTest.rows(screen))
            {
                System.out.println("row: " + row);
            }
            View decor = screen.getWindow().getDecorView();
            // The size comes from the laid-out decor view. createBitmap throws if either side is
            // zero.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png"))
            {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        finally
        {
            // This runs in finally, so a failed draw or write still frees the port.
            server.stop(0);
        }
    }
}
