/*
 * Robolectric tests that drive the app end to end: the onboarding launch, the podcast grid and
 * detail screens with their Glide images, the episode list read over FTP, and recording and
 * sending feedback. AsyncTasks run inline, so an FTP task started by onCreate or by a click has
 * finished when that call returns. Tests that need FTP start an embedded Apache FtpServer with a
 * podcast user and a feedback user, and stopServer shuts it after each test.
 */
package com.taldetec.walktalkradio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.*;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.*;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.apache.ftpserver.*;
import org.apache.ftpserver.impl.*;
import org.apache.ftpserver.ftplet.*;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Context context;
    private FtpServer server;

    @Before
    public void runTasksInPlace() {
        // Runs AsyncTask work on the calling thread instead of a pool. Callbacks posted to the
        // main looper still need idle(), as the toast checks show.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    // FTP server on 127.0.0.1:21; returns the podcast and feedback users' homes
    private File[] startServer(String podcastPassword) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // The address and port are fixed, since the app's FTP tasks connect here, so only one
        // server can listen at a time.
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        // Only the podcast password varies. Any other value makes the app's login to the podcast
        // account fail, while the feedback account keeps its fixed password.
        String[][] users = {{"PODCAST_FTP_USER", podcastPassword}, {"FEEDBACK_FTP_USER", "FEEDBACK_FTP_PASSWORD"}};
        File[] homes = new File[2];
        for (int i = 0; i < 2; i++) {
            BaseUser user = new BaseUser();
            user.setName(users[i][0]);
            user.setPassword(users[i][1]);
            // Index 0 is the podcast user's home and index 1 the feedback user's. TemporaryFolder
            // removes both after the test.
            homes[i] = temp.newFolder();
            user.setHomeDirectory(homes[i].getPath());
            // Write permission lets the feedback upload be stored.
            user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
            factory.getUserManager().save(user);
        }
        server = factory.createServer();
        server.start();
        return homes;
    }

    // starts the app as its launcher does
    private Activity launch() throws Exception {
        // The activity is taken from the manifest's launcher entry rather than named. setup() runs
        // it through create, start and resume.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static void assertOpensMainActivity(Activity activity) {
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static int background(Activity activity) {
        // Reads the background colour of the content frame's first child, which must be a
        // ColorDrawable or the cast fails.
        return ((ColorDrawable) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getBackground()).getColor();
    }

    @Test
    public void firstLaunchWalksThroughOnboarding() throws Exception {
        Activity activity = launch();
        assertFalse(activity.getActionBar().isShowing());
        // On first launch the action bar is hidden and the first page has its own colour. The
        // first tap only changes the page and starts no activity.
        assertEquals(0xFF1E3A5F, background(activity));

        activity.findViewById(R.id.getstarted_btn).performClick();
        assertEquals(0xFF2E7D32, background(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The second tap stores the marker MainScreen in File.txt in the app's files folder, then
        // opens MainActivity.
        activity.findViewById(R.id.getstarted_btn).performClick();
        assertEquals("MainScreen", new String(Files.readAllBytes(context.getFileStreamPath("File.txt").toPath()), "UTF-8"));
        assertOpensMainActivity(activity);
    }

    @Test
    public void laterLaunchOpensMainActivity() throws Exception {
        // With the marker already stored, the launcher skips onboarding.
        Files.write(context.getFileStreamPath("File.txt").toPath(), "MainScreen".getBytes("UTF-8"));
        assertOpensMainActivity(launch());
    }

    // centre colour of the image in the view, once Glide has loaded it when waitForLoad
    private static int centre(ImageView image, boolean waitForLoad) throws InterruptedException {
        // While the current drawable is still a plain BitmapDrawable (the placeholder), this
        // sleeps 50 ms and drains the main looper, for up to 100 rounds, about 5 s. Glide's result
        // or a cross-fade ends the loop.
        for (int i = 0; waitForLoad && i < 100 && image.getDrawable().getCurrent() instanceof BitmapDrawable; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Drawable drawable = image.getDrawable().getCurrent();
        // A cross-fade holds the old and the new image, and layer 1 is the new one.
        if (drawable instanceof TransitionDrawable) {
            drawable = ((TransitionDrawable) drawable).getDrawable(1).getCurrent();
        }
        // Pixel (48, 48) is sampled, so each image must be at least 49 pixels each way.
        return (drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap()
                : ((GlideBitmapDrawable) drawable).getBitmap()).getPixel(48, 48);
    }

    @Test
    public void gridShowsPodcastsAndOpensTheirDetail() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] names = context.getResources().getStringArray(R.array.podcast_names);
        // One expected centre colour per podcast, in names order.
        int[] colours = {0xFFE53935, 0xFF1E88E5};
        GridView grid = activity.findViewById(R.id.gridView);
        assertEquals(names.length, grid.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) grid.getChildAt(i).findViewById(R.id.fruits)).getText().toString());
            assertEquals(colours[i], centre((ImageView) grid.getChildAt(i).findViewById(R.id.images), true));
        }
        // A URL on port 9 that the test never serves. Read without waiting, the cell shows the
        // placeholder colour.
        GridviewAdapter loading = new GridviewAdapter(activity, new String[]{"http://127.0.0.1:9/none.png"}, names);
        assertEquals(0xFF90A4AE, centre((ImageView) loading.getView(0, null, grid).findViewById(R.id.images), false));

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // The intent started by the grid click is replayed to build the detail screen, so the
        // extras the click put in are checked.
        PodcastImageClicked detail = Robolectric.buildActivity(PodcastImageClicked.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(names[1], ((TextView) detail.findViewById(R.id.tvName)).getText().toString());
        assertEquals(colours[1], centre((ImageView) detail.findViewById(R.id.imageView), true));

        PodcastImageClicked empty = Robolectric.buildActivity(PodcastImageClicked.class).setup().get();
        assertEquals("", ((TextView) empty.findViewById(R.id.tvName)).getText().toString());
        assertNull(((ImageView) empty.findViewById(R.id.imageView)).getDrawable());
    }

    private String[] episodes() {
        // A fresh MainActivity lists the episodes in onCreate, so its adapter is set before setup
        // returns. No adapter counts as an empty list.
        ListAdapter adapter = Robolectric.buildActivity(MainActivity.class).setup().get().listView.getAdapter();
        String[] shown = new String[adapter == null ? 0 : adapter.getCount()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = (String) adapter.getItem(i);
        }
        return shown;
    }

    @Test
    public void episodeListIsNewestFirstOrEmptyOnWrongLogin() throws Exception {
        File folder = new File(startServer("PODCAST_FTP_PASSWORD")[0], context.getString(R.string.podcast_folder));
        String[] names = {"Épisode 2.mp3", "episode 3.mp3", "episode 1.mp3"};
        // Ages in days. The expected order follows these times, newest first, and not the names'
        // alphabetical order.
        int[] daysOld = {2, 1, 3};
        folder.mkdir();
        for (int i = 0; i < names.length; i++) {
            File file = new File(folder, names[i]);
            Files.write(file.toPath(), new byte[]{1});
            // 86400000 ms is one day, so daysOld 2 stamps the file two days before now.
            assertTrue(file.setLastModified(System.currentTimeMillis() - daysOld[i] * 86400000L));
        }
        assertArrayEquals(new String[]{"episode 3.mp3", "Épisode 2.mp3", "episode 1.mp3"}, episodes());

        server.stop();
        // The app does not know this password, so its login fails and the list comes out empty.
        startServer("another password");
        assertEquals(0, episodes().length);
    }

    @Test
    public void feedbackIsRecordedAndSent() throws Exception {
        startServer("PODCAST_FTP_PASSWORD");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Sent before anything is recorded in this test, the feedback is reported as failed.
        activity.findViewById(R.id.send_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.feedback_failed), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.record_btn).performClick();
        activity.findViewById(R.id.record_btn).performClick();
        // Robolectric's MediaRecorder writes nothing: these are the microphone's bytes
        File recording = new File(Environment.getExternalStorageDirectory(), "WalkTalkRadioListenerFeedback.m4a");
        recording.getParentFile().mkdirs();
        byte[] voice = {4, 2, 0, 7};
        Files.write(recording.toPath(), voice);
        // With the server down the send fails, and the recording must still be in place for a
        // later try.
        server.stop();
        activity.findViewById(R.id.send_btn).performClick();
        assertTrue(recording.isFile());
        File feedbackHome = startServer("PODCAST_FTP_PASSWORD")[1];

        activity.findViewById(R.id.send_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast());
        File[] sent = feedbackHome.listFiles();
        assertEquals(1, sent.length);
        // The stored name is the recording's name with a prefix of digit groups of 2, 2, 6, 2 and
        // 2 digits, joined by dashes. The message shows the actual name.
        assertTrue(sent[0].getName(), sent[0].getName().matches("\\d\\d-\\d\\d-\\d{6}-\\d\\d-\\d\\dWalkTalkRadioListenerFeedback\\.m4a"));
        assertArrayEquals(voice, Files.readAllBytes(sent[0].toPath()));
        // The upload copies the bytes and leaves the local recording unchanged.
        assertArrayEquals(voice, Files.readAllBytes(recording.toPath()));
        // the server closes it a moment after QUIT
        FtpStatistics statistics = ((DefaultFtpServer) server).getServerContext().getFtpStatistics();
        // Polls up to 100 times at 50 ms intervals for the app's connection to close, which shows
        // that the task disconnects after sending.
        for (int i = 0; i < 100 && statistics.getCurrentConnectionNumber() > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, statistics.getCurrentConnectionNumber());
    }
}
