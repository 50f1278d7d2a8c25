package hari.app.apex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import school.PhpServer;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class group_sms_multiTest
{
    static final int PORT = 8089;
    Path data;
    HttpServer server;

    @Before
    public void startServer() throws Exception
    {
        // Tests change only this copy, never the stubs file; PhpServer rereads it on each request,
        // so an edit shows up at the next load.
        data = Files.createTempFile("sections", ".csv");
        Files.write(data, Files.readAllBytes(Paths.get("stubs/sections.csv")));
        server = PhpServer.start(data, PORT);
    }

    @After
    public void stopServer() throws Exception
    {
        // Tests that stop the server start a new one before returning, so this stops a live
        // server.
        server.stop(0);
        Files.deleteIfExists(data);
    }

    /** Opens the screen from the intent the launcher uses, as the app is started. */
    static group_sms_multi launch()
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(group_sms_multi.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so the screen's load is
        // already under way when this returns.
        return Robolectric.buildActivity(group_sms_multi.class, intent).setup().get();
    }

    /** Runs the main looper until the screen's load is over. */
    static void waitForLoad(group_sms_multi screen) throws InterruptedException
    {
        // Bounded at 500 rounds of 20 ms, about 10 s; each round sleeps in real time for the
        // request to finish off the main thread, then advances the paused main looper so posted
        // results run.
        for (int i = 0; i < 500 && screen.swipeLayout.isRefreshing(); i++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // A last 100 ms lets work posted after refreshing ends, such as list updates, run before
        // the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The labels of the rows the list shows. */
    static List<String> rows(group_sms_multi screen)
    {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < screen.ph_listview.getChildCount(); i++)
        {
            View row = screen.ph_listview.getChildAt(i);
            // A row may be a bare TextView, as the "Result not found" row can be; other rows hold
            // their label under R.id.name.
            TextView label = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(R.id.name);
            rows.add(label.getText().toString());
        }
        return rows;
    }

    static group_sms_multi loaded() throws InterruptedException
    {
        group_sms_multi screen = launch();
        waitForLoad(screen);
        return screen;
    }

    /** Pull to refresh: the layout shows the spinner and calls its listener. */
    static void pull(group_sms_multi screen) throws Exception
    {
        // SwipeRefreshLayout offers no public call that fires its listener, so reflection reads
        // the private mListener; setting refreshing first matches what the pull gesture does.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        screen.swipeLayout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.swipeLayout)).onRefresh();
        waitForLoad(screen);
    }

    static void tick(group_sms_multi screen, int row)
    {
        // performClick toggles the box, which fires the adapter's listener and sets that row's
        // selected flag.
        screen.ph_listview.getChildAt(row).findViewById(R.id.check).performClick();
    }

    /** A finger's tap in the middle of a row of the list. */
    static void tap(group_sms_multi screen, int row)
    {
        View v = screen.ph_listview.getChildAt(row);
        // The touch lands 10 px in from the row's left edge, halfway down; ACTION_UP follows 50 ms
        // later, and the 1 s idle lets the resulting click run.
        float x = v.getLeft() + 10, y = (v.getTop() + v.getBottom()) / 2f;
        long t = SystemClock.uptimeMillis();
        screen.ph_listview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.ph_listview.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static Intent send(group_sms_multi screen)
    {
        screen.send.performClick();
        // null when send starts no activity, as when nothing is ticked.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void opensWithTitleUpArrowAndSpinner() throws Exception
    {
        // Frees PORT so the silent socket below can bind it.
        server.stop(0);
        group_sms_multi screen;
        // A server that takes the connection and never answers keeps the load going.
        try (ServerSocket silent = new ServerSocket(PORT))
        {
            screen = launch();
            ActionBar bar = screen.getSupportActionBar();
            assertEquals("Select the class(s)", bar.getTitle());
            assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
            assertTrue(screen.swipeLayout.isRefreshing());
        }
        // Once the socket is closed the pending load fails, so refreshing must end.
        waitForLoad(screen);
        assertFalse(screen.swipeLayout.isRefreshing());
        // Restarted so stopServer has a server to stop.
        server = PhpServer.start(data, PORT);
    }

    @Test
    public void upArrowFinishes()
    {
        group_sms_multi screen = launch();
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void manipulateColorKeepsAlphaAndCapsAt255()
    {
        // Each channel is multiplied by 1.5: red 200 gives 300, capped at 255; green 100 gives
        // 150; blue 10 gives 15; alpha 128 is unchanged.
        assertEquals(Color.argb(128, 255, 150, 15), group_sms_multi.manipulateColor(Color.argb(128, 200, 100, 10), 1.5f));
    }

    @Test
    public void rowsShowClassesAndSection() throws Exception
    {
        // Each label is the classes value, a space, then the section value from a line of the data
        // file.
        assertEquals(Arrays.asList("8 A", "9 A", "9 B", "10 A", "10 B"), rows(loaded()));
    }

    @Test
    public void onlyTheUserTypeAdminAsksTheAdminPath() throws Exception
    {
        // With the data path gone, only the admin path answers: "Admin" gets 5 rows, while "admin"
        // gets none, so the match is case sensitive.
        server.removeContext("/prisma/index.php/data/get_section");
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("logg_pref", Context.MODE_PRIVATE).edit().putString("u_type", "Admin").commit();
        assertEquals(5, rows(loaded()).size());
        context.getSharedPreferences("logg_pref", Context.MODE_PRIVATE).edit().putString("u_type", "admin").commit();
        assertEquals(0, rows(loaded()).size());
    }

    @Test
    public void emptyArrayShowsResultNotFoundThatCantBeClicked() throws Exception
    {
        Files.write(data, new byte[0]);
        group_sms_multi screen = loaded();
        assertEquals(Collections.singletonList("Result not found"), rows(screen));
        tap(screen, 0);
        assertEquals(Collections.singletonList("Result not found"), rows(screen));
    }

    @Test
    public void failedLoadsLeaveNoRowsAndToast() throws Exception
    {
        group_sms_multi screen = loaded();
        assertEquals(5, rows(screen).size());
        Files.delete(data);
        pull(screen);
        assertEquals(0, rows(screen).size());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("JSONException"));

        Files.copy(Paths.get("stubs/sections.csv"), data);
        pull(screen);
        assertEquals(5, rows(screen).size());
        // Cleared so the toast checked below comes from the failed connection, not from the
        // earlier failure.
        ShadowToast.reset();
        server.stop(0);
        pull(screen);
        assertEquals(0, rows(screen).size());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("JSONException"));
        server = PhpServer.start(data, PORT);
    }

    @Test
    public void refreshLoadsChangedDataWithNothingTicked() throws Exception
    {
        group_sms_multi screen = loaded();
        tick(screen, 0);
        // New data replaces the rows, and the tick on row 0 is not carried over, so send starts
        // nothing.
        Files.write(data, Arrays.asList("1,8,1,A", "7,12,9,C"));
        pull(screen);
        assertEquals(Arrays.asList("8 A", "12 C"), rows(screen));
        assertNull(send(screen));
    }

    @Test
    public void sendPassesTheTickedSections() throws Exception
    {
        // An explicit intent with a lang extra, to check that send passes it on.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), group_sms_multi.class).putExtra("lang", "ta");
        group_sms_multi screen = Robolectric.buildActivity(group_sms_multi.class, start).setup().get();
        waitForLoad(screen);
        tick(screen, 1);
        tick(screen, 2);
        Intent next = send(screen);
        assertEquals(student_det.class.getName(), next.getComponent().getClassName());
        assertEquals("multi", next.getStringExtra("classes"));
        assertEquals("2", next.getStringExtra("class_count"));
        // Rows 1 and 2 hold classesID 2 and 3; the second round unticks both and ticks row 4,
        // whose ID is 5.
        assertEquals("[2,3]", next.getStringExtra("classesID"));
        assertEquals("ta", next.getStringExtra("lang"));

        tick(screen, 1);
        tick(screen, 2);
        tick(screen, 4);
        assertEquals("[5]", send(screen).getStringExtra("classesID"));
    }

    @Test
    public void selectAllTakesEveryRowAndUntickingTakesNone() throws Exception
    {
        group_sms_multi screen = loaded();
        screen.select_all.performClick();
        // Lets the list redraw its rows before a check box is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckBox) screen.ph_listview.getChildAt(3).findViewById(R.id.check)).isChecked());
        assertEquals("[1,2,3,4,5]", send(screen).getStringExtra("classesID"));
        // The second click unticks every row, so send starts nothing and shows the toast.
        screen.select_all.performClick();
        assertNull(send(screen));
        assertEquals("No item(s) selected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingARowClearsItsFlag() throws Exception
    {
        group_sms_multi screen = loaded();
        tick(screen, 0);
        tick(screen, 1);
        // The tap clears row 0's flag while row 1 keeps its own, leaving only ID 2.
        tap(screen, 0);
        assertFalse(((CheckBox) screen.ph_listview.getChildAt(0).findViewById(R.id.check)).isChecked());
        assertEquals("[2]", send(screen).getStringExtra("classesID"));
    }

    @Test
    public void studentDetShowsTheCountAndIds() throws Exception
    {
        group_sms_multi screen = loaded();
        tick(screen, 0);
        tick(screen, 3);
        // Opens student_det from the intent send returns; rows 0 and 3 carry IDs 1 and 4.
        student_det next = Robolectric.buildActivity(student_det.class, send(screen)).setup().get();
        assertEquals("2 class(es): [1,4]", ((TextView) next.findViewById(R.id.details)).getText().toString());
    }
}
