/*
 * Runs the app's first screen under Robolectric from a JUnit entry point and drives it as a
 * line-based console. Each line from standard input is applied to the top screen or its dialog,
 * and then the app's part of the device is advanced in 50 ms steps. After each command the visible
 * texts are printed, along with any toasts, notifications, ad logs and server requests that are
 * new since the last print. The stack of ActivityControllers is the back stack: launch pushes onto
 * it, settle pops finished screens and hands their results down, and closed empties it once the
 * process is killed. The counters such as toastsSeen keep how much of each growing list has
 * already been printed, so each entry is printed once.
 */
package start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Parcel;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Scanner;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host: runs the manifest's launcher activity (or, given "example", the example
 * host) under Robolectric with the stand-in server, reads commands from standard input and prints
 * what the screen shows after each. It plays the device: it starts the activities, services and
 * media the app asks for, and nothing else.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp", shadows = {Device.CapturingVisualizer.class, Host.KillableProcess.class})
public class Host {

    // Runs the test class through JUnitCore so that the Robolectric runner builds its sandbox
    // first. Each failure's trace goes to standard error, and the exit status is 0 only for a
    // successful run.
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final Application app = RuntimeEnvironment.getApplication();
    // The last element is the screen on top; earlier elements are in launch order, the oldest
    // first.
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    // How many milliseconds each video view has had a source, counted in settle's steps. A failed
    // or completed view is set to Long.MIN_VALUE / 2, so adding steps can never reach a threshold
    // again and can never overflow.
    private final Map<VideoView, Long> videoClock = new HashMap<>();
    // Page text by URL, filled by browse. A URL is fetched only once, and printTexts reads the
    // text back from here.
    private final Map<String, String> pages = new HashMap<>();
    // Keyed by tag plus id, holding the last text printed for that notification, so an unchanged
    // notification is not printed again.
    private final Map<String, String> notificationsShown = new HashMap<>();
    private StandInServer server;
    private int requestsSeen;
    private int logsSeen;
    private int registrationsSeen;
    private int toastsSeen;
    // Compared by identity in print, so a permission request is announced only until allow or deny
    // answers it.
    private ShadowActivity.PermissionsRequest answered;
    // The connection in use before the first network command, kept so that "on" can restore it
    // after "off" has set none.
    private NetworkInfo network;

    @Test
    public void run() throws Exception {
        server = Device.start(new File(System.getenv().getOrDefault("START_WWW", "stubs/www")));
        server.setChunkDelayMillis(300); // a slow network, so a download takes a few seconds
        // The storage card holds what the START_CARD folder holds.
        if (System.getenv("START_CARD") != null) {
            Path card = Paths.get(System.getenv("START_CARD"));
            try (Stream<Path> files = Files.walk(card)) {
                for (Path from : (Iterable<Path>) files::iterator) {
                    // The walk visits a folder before its entries. The root itself maps onto the
                    // storage directory, which already exists and is skipped. For any other
                    // folder, Files.copy creates an empty folder, so its files have a place to go.
                    Path to = Environment.getExternalStorageDirectory().toPath().resolve(card.relativize(from).toString());
                    if (!Files.isDirectory(to)) Files.copy(from, to);
                }
            }
        }
        // The first screen gets 300 ms to start up before it is printed.
        launch(firstIntent());
        settle(300);
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Reads until end of input or "quit". Each line is echoed with "> " so the transcript
        // shows what produced the output that follows.
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            if (line.equals("quit")) break;
            try {
                // After the app has closed, commands are ignored, but print still runs and reports
                // the closed state.
                if (!closed()) command(line);
            } catch (ThreadDeath killed) {
                // the app killed its process
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            print();
        }
        // The server stops only after "quit" or end of input.
        server.stop();
    }

    private Intent firstIntent() throws Exception {
        if ("example".equals(System.getProperty("start.mode"))) {
            // The system property start.mode set to "example" replaces the app's launcher screen
            // with example.ExampleHost.
            return new Intent(app, Class.forName("example.ExampleHost"));
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first activity that answers ACTION_MAIN with the launcher category in the
        // app's own package. If there is none, get(0) throws.
        String name = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        return main.setClassName(app, name);
    }

    /** Starts the screen the intent names, with a copy of the intent passed through a Parcel, as the system hands it. */
    private void launch(Intent sent) throws Exception {
        // The round trip through a Parcel gives the screen a new Intent object. Extras must
        // survive marshalling as they would on a device, and later changes to the sender's Intent
        // do not reach the screen.
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Without the app's class loader, the app's own Parcelable extras could not be
        // unmarshalled when the screen reads them.
        intent.setExtrasClassLoader(app.getClassLoader());
        // The covered screen is paused and stopped before the new one is created, matching the
        // order the system uses when one screen covers another.
        if (!stack.isEmpty()) top().pause().stop();
        // Callers make sure the component is set; launch has no fallback if it is not.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the new screen through create, start and resume, so it is ready to print.
        stack.add(Robolectric.buildActivity(type, intent).setup());
    }

    // Callers must first check that the stack is not empty.
    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /** Runs the main looper and what the app started until nothing changes. */
    private void settle(long millis) throws Exception {
        // Works in 50 ms rounds, rounding up. A value of 300 gives six rounds, 1234 gives 25
        // rounds (1250 ms), and 0 gives none.
        for (long spent = 0; spent < millis; spent += 50) {
            if (closed()) return;
            // Real time passes too, so background threads and the server's slow chunked replies
            // move forward alongside the looper.
            Thread.sleep(50);
            Device.idle(50);
            // The top screen's videos are advanced before the started intents below are handled.
            play(50);
            if (!stack.isEmpty()) Device.frame(top().get().getWindow().getDecorView());
            browse();
            // Drains every intent started this round. An implicit intent gets its component from
            // the package manager before the choice is made.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() == null) next.setComponent(next.resolveActivity(app.getPackageManager()));
                // Permission dialogs are not shown as screens; print announces them and allow or
                // deny answers them.
                if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) continue;
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    launch(next);
                } else {
                    System.out.println("[opens outside the app: " + describe(next) + "]");
                }
            }
            Device.startServices();
            // Pops finished screens from the top one by one. A screen that finishes as it is
            // exposed is popped in the same round.
            while (!stack.isEmpty() && top().get().isFinishing()) {
                Activity done = stack.remove(stack.size() - 1).pause().stop().destroy().get();
                if (stack.isEmpty()) break;
                try {
                    // The finished screen's result code and data go to the screen below through
                    // onActivityResult.
                    shadowOf(top().get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // it was not started for a result
                }
                // The exposed screen is restarted and resumed, as it would be when the screen
                // covering it goes away.
                top().restart().start().resume();
            }
            // A finished screen under the top one is destroyed too.
            for (int i = stack.size() - 2; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) stack.remove(i).destroy();
            }
        }
    }

    /** Whether the app has closed: its last screen finished, or it killed its process, which takes every screen with it. */
    private boolean closed() {
        // A killed process leaves no screens, so emptying the stack is enough to make every later
        // check report the app closed.
        if (ShadowProcess.wasKilled(android.os.Process.myPid())) stack.clear();
        return stack.isEmpty();
    }

    /**
     * The video decoder's part: a video view prepares half a second after its path is set and completes after five;
     * a stream it cannot fetch fails then instead, as a device's player does.
     */
    private void play(long millis) {
        if (stack.isEmpty()) return;
        // Only the top screen's videos advance, so a covered screen's clock pauses until that
        // screen is on top again.
        for (View view : Device.views(top().get().getWindow().getDecorView())) {
            if (!(view instanceof VideoView)) continue;
            ShadowVideoView video = shadowOf((VideoView) view);
            if (video.getVideoPath() == null && video.getVideoURIString() == null) continue;
            // A view that has just been given a source starts at one step, 50 ms.
            long at = videoClock.containsKey(view) ? videoClock.get(view) + millis : millis;
            videoClock.put((VideoView) view, at);
            String source = video.getVideoPath() != null ? video.getVideoPath() : video.getVideoURIString();
            // This is true in exactly one round, the one whose step reaches 500. With 50 ms steps,
            // the clock at 500 gives 450 < 500 and 500 >= 500, so preparing or failing happens
            // once.
            if (at - millis < 500 && at >= 500 && !Device.fetches(source)) {
                // The view is parked far below zero, so it neither prepares later nor completes.
                videoClock.put((VideoView) view, Long.MIN_VALUE / 2);
                ((VideoView) view).stopPlayback(); // its player is in the error state
                if (video.getOnErrorListener() != null) video.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            } else if (at - millis < 500 && at >= 500 && video.getOnPreparedListener() != null) {
                video.getOnPreparedListener().onPrepared(new MediaPlayer());
            }
            // Completion needs the view to be started and the clock to reach 5500, which is five
            // seconds after it prepared at 500.
            if (video.getCurrentVideoState() == ShadowVideoView.START && at >= 5500 && video.getOnCompletionListener() != null) {
                videoClock.put((VideoView) view, Long.MIN_VALUE / 2);
                video.getOnCompletionListener().onCompletion(new MediaPlayer());
            }
        }
    }

    /** The web engine's part: a web view fetches the page it was told to load, then reports it finished. */
    private void browse() throws Exception {
        if (stack.isEmpty()) return;
        List<View> all = Device.views(top().get().getWindow().getDecorView());
        // A web view inside the current dialog is loaded as well.
        if (Device.dialog() != null) all.addAll(Device.views(Device.dialog().getWindow().getDecorView()));
        for (View view : all) {
            if (!(view instanceof WebView)) continue;
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            // A URL already in pages is never fetched again, even when it is loaded a second time.
            if (url == null || pages.containsKey(url)) continue;
            // The \A delimiter makes Scanner return the whole stream as a single token.
            try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
                // Drops the head and every tag and collapses whitespace. Text longer than 100
                // characters is cut at the end of the word that crosses 100 and followed by "
                // ...". Text of 100 characters or fewer is kept whole, because .+ needs at least
                // one character after the first 100.
                pages.put(url, page.next().replaceAll("(?s)<head>.*</head>|<[^>]*>", " ").replaceAll("\\s+", " ").trim().replaceAll("^(.{100}\\S*).+", "$1 ..."));
            }
            // onPageFinished is called only once the text is stored, so a page-finished handler
            // and the next print both see it.
            shadowOf((WebView) view).getWebViewClient().onPageFinished((WebView) view, url);
        }
    }

    private void command(String line) throws Exception {
        // The verb is the first word. The argument is everything after the first space, trimmed,
        // or empty when there is no space.
        String verb = line.split(" ", 2)[0];
        String arg = line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "";
        // run calls this only while the app is open, so activity is normally set.
        Activity activity = stack.isEmpty() ? null : top().get();
        Dialog dialog = Device.dialog();
        switch (verb) {
            case "tap":
                tap(activity, dialog, arg);
                break;
            case "type":
                // Typing goes into the dialog when one is shown, and otherwise into the screen.
                if (!Device.type((dialog != null ? dialog.getWindow() : activity.getWindow()).getDecorView(), arg)) System.out.println("! no text field");
                break;
            case "back":
                if (dialog == null) {
                    activity.onBackPressed();
                } else {
                    // A dialog gets the BACK key down and up, its key listener first.
                    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
                break;
            case "menu":
                for (MenuItem item : Device.menu(activity)) System.out.println("menu: " + item.getTitle());
                break;
            case "wait":
                // The argument is in seconds and may be fractional: "wait 2.5" gives settle(2500).
                // The return skips the usual 300 ms settle and the progress-dialog wait below.
                settle((long) (Double.parseDouble(arg) * 1000));
                return;
            case "allow":
            case "deny":
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                // Stored so that print stops showing this request as unanswered.
                answered = request;
                int[] results = new int[request.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    results[i] = verb.equals("allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                }
                // Permissions are granted before the callback runs, so a permission check made
                // inside onRequestPermissionsResult already sees them.
                if (verb.equals("allow")) shadowOf(app).grantPermissions(request.requestedPermissions);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                break;
            case "push":
                // A push message as the push service delivers it: to the app's own GCM receiver.
                app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).addCategory(app.getPackageName()).putExtra("message", arg));
                break;
            case "network":
                // The device's connection: on or off.
                ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (network == null) network = connectivity.getActiveNetworkInfo();
                // Any argument other than "off" restores the connection saved at the first call.
                shadowOf(connectivity).setActiveNetworkInfo(arg.equals("off") ? null : network);
                break;
            case "call":
                // A phone call as the telephony service reports it to every screen: ringing, offhook or idle.
                int state = arg.equals("ringing") ? TelephonyManager.CALL_STATE_RINGING
                        : arg.equals("offhook") ? TelephonyManager.CALL_STATE_OFFHOOK : TelephonyManager.CALL_STATE_IDLE;
                for (ActivityController<? extends Activity> screen : stack) {
                    shadowOf((TelephonyManager) screen.get().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, "5550100");
                }
                break;
            case "seek":
                // A finger put down and lifted on the seek bar at that percent of its length.
                for (View view : Device.views(activity.getWindow().getDecorView())) {
                    if (!(view instanceof SeekBar) || !view.isShown()) continue;
                    // The position lies within the track between the paddings. For a width of 1000
                    // with 20 padding on each side, "25%" gives 20 + 960 × 25 / 100 = 260.
                    float x = view.getPaddingLeft() + (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) * Float.parseFloat(arg.replace("%", "")) / 100;
                    long now = SystemClock.uptimeMillis();
                    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
                    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
                    // Only the first shown seek bar receives the touch.
                    break;
                }
                break;
            case "shot":
                View root = (dialog != null ? dialog.getWindow() : activity.getWindow()).getDecorView();
                // At least 1×1, because createBitmap rejects a size of zero for a view not yet
                // laid out.
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                // With a dialog, the screen is drawn first and the dialog on top of it, so the
                // picture shows both.
                if (dialog != null) activity.getWindow().getDecorView().draw(new Canvas(bitmap));
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(arg)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("[saved " + arg + "]");
                break;
            default:
                // Verbs not handled above go to Device.command. When it declines them, the command
                // list is printed.
                if (Device.command(verb, arg, Device.root(activity))) break;
                System.out.println("! commands: tap TEXT, type TEXT, back, menu, wait SECONDS, allow, deny, network on|off, push TEXT, call ringing|offhook|idle, seek PERCENT, hold TEXT, drag TEXT to TEXT, swipe left|right, doubletap TEXT, shot FILE, quit (TEXT may be LABEL @ ROW TEXT)");
        }
        // Every command except wait gives the app 300 ms to react before the next check.
        settle(300);
        // A user waits out a "please wait" dialog before the next step, reading what it says.
        String said = "";
        // Waits in 150 ms steps for at most 100 rounds, about 15 seconds. Only a change in the
        // first word prints again, so "Loading 10%" followed by "Loading 20%" prints once.
        for (int i = 0; i < 100 && !closed() && Device.dialog() instanceof ProgressDialog; i++) {
            String text = "";
            for (View view : Device.views(Device.dialog().getWindow().getDecorView())) {
                if (view instanceof TextView && view.isShown()) text += (text.isEmpty() ? "" : " ") + ((TextView) view).getText().toString().replace('\n', ' ');
            }
            if (!text.isEmpty() && !text.split(" ")[0].equals(said.split(" ")[0])) System.out.println("[waits: " + text + "]");
            said = text;
            settle(150);
        }
    }

    private void tap(Activity activity, Dialog dialog, String text) throws PendingIntent.CanceledException {
        // Tries the screen's views first, then (only without a dialog) Device.select, and last the
        // notification shade.
        if (Device.tap(Device.root(activity), text)) return;
        if (dialog == null && Device.select(activity, Device.wanted(text))) return;
        // A notification in the shade showing the text: a tap sends its content intent.
        NotificationManager shade = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (android.service.notification.StatusBarNotification shown : shadowOf(shade).getActiveNotifications()) {
            Notification n = shown.getNotification();
            // Matches against the same "title: text" form that print shows for notifications.
            if (!(n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text)) continue;
            n.contentIntent.send();
            // An auto-cancel notification leaves the shade after it is tapped, which the next
            // print reports as removed.
            if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) shade.cancel(shown.getTag(), shown.getId());
            return;
        }
        System.out.println("! nothing shows \"" + Device.wanted(text) + "\"");
    }

    private void print() {
        if (closed()) {
            System.out.println("[the app has closed]");
            return;
        }
        Activity activity = top().get();
        System.out.println("== " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        printTexts(activity.getWindow().getDecorView(), "");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // A request stays announced on every print until it is the one stored in answered.
        if (request != null && request != answered) {
            System.out.println("[asks for permission: " + String.join(", ", request.requestedPermissions) + "; answer allow or deny]");
        }
        Dialog dialog = Device.dialog();
        if (dialog != null) {
            System.out.println("-- dialog");
            printTexts(dialog.getWindow().getDecorView(), "");
        }
        if (Device.popup() != null) {
            System.out.println("-- popup");
            printTexts(Device.popup(), "");
        }
        // The toast's text is read through reflection from its shadow's "text" field. The counter
        // makes each toast print once.
        for (; toastsSeen < shadowOf(app).getShownToasts().size(); toastsSeen++) {
            System.out.println("[toast] " + ReflectionHelpers.getField(shadowOf(shadowOf(app).getShownToasts().get(toastsSeen)), "text"));
        }
        List<String> active = new ArrayList<>();
        for (android.service.notification.StatusBarNotification shown : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
            Notification n = shown.getNotification();
            String text = n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
            // put returns the previous text, so a notification prints when it is new or its text
            // has changed. A null tag becomes "null" in the key.
            if (!text.equals(notificationsShown.put(shown.getTag() + shown.getId(), text))) System.out.println("[notification] " + text);
            active.add(shown.getTag() + shown.getId());
        }
        // Iterates over a copy, because entries are removed from the map during the loop.
        for (Map.Entry<String, String> gone : new ArrayList<>(notificationsShown.entrySet())) {
            if (active.contains(gone.getKey())) continue;
            System.out.println("[notification removed] " + gone.getValue());
            notificationsShown.remove(gone.getKey());
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsSeen < logs.size(); logsSeen++) {
            // Only log lines tagged InterstitialAd or AdView are printed.
            if (logs.get(logsSeen).tag.equals("InterstitialAd") || logs.get(logsSeen).tag.equals("AdView")) System.out.println("[ad] " + logs.get(logsSeen).msg);
        }
        for (; requestsSeen < server.getRequests().size(); requestsSeen++) System.out.println("[server] " + server.getRequests().get(requestsSeen).trim());
        for (; registrationsSeen < server.getRegistrations().size(); registrationsSeen++) {
            System.out.println("[server] registration recorded: " + server.getRegistrations().get(registrationsSeen));
        }
    }

    private void printTexts(View view, String indent) {
        // An invisible view, or one that Device.offPage rejects, is skipped together with all of
        // its children.
        if (view.getVisibility() != View.VISIBLE || Device.offPage(view)) return;
        // A list prints one line per child row, numbered from 1 by child position, and its
        // children are not visited again below.
        if (view instanceof AbsListView || view.getClass().getSimpleName().equals("RecyclerView")) {
            ViewGroup list = (ViewGroup) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                for (View child : Device.views(list.getChildAt(i))) {
                    String label = Device.label(child);
                    // An unlabelled picture in a row is shown by its drawable's intrinsic size,
                    // such as "(picture 48x48)".
                    if ((label == null || label.isEmpty()) && child instanceof ImageView && ((ImageView) child).getDrawable() != null) {
                        label = "(picture " + ((ImageView) child).getDrawable().getIntrinsicWidth() + "x" + ((ImageView) child).getDrawable().getIntrinsicHeight() + ")";
                    }
                    if (child instanceof ProgressBar || child.getClass().getSimpleName().equals("DonutProgress")) {
                        // A DonutProgress is not a ProgressBar, so its value is read through
                        // reflection from its "progress" field.
                        label = "(progress " + (child instanceof ProgressBar ? ((ProgressBar) child).getProgress() : ReflectionHelpers.getField(child, "progress")) + "%)";
                    }
                    // Labels in parentheses are built above and are left unbracketed. Other labels
                    // go through mark, and the parts are joined with " | ".
                    if (label != null && !label.isEmpty() && child.isShown()) row.append(row.length() > 0 ? " | " : "").append(label.startsWith("(") ? label : mark(child, label));
                }
                System.out.println(indent + "row " + (i + 1) + ": " + row);
            }
            return;
        }
        if (view instanceof VideoView) {
            ShadowVideoView video = shadowOf((VideoView) view);
            String source = video.getVideoPath() != null ? video.getVideoPath() : video.getVideoURIString();
            if (source != null) System.out.println(indent + "(video " + source + (((VideoView) view).isPlaying() ? ", playing)" : ")"));
        }
        // A web view shows its URL and the text browse stored for it. This is "null" until the
        // page has been fetched.
        String label = view instanceof WebView ? "[web page " + shadowOf((WebView) view).getLastLoadedUrl() + "] " + pages.get(shadowOf((WebView) view).getLastLoadedUrl()) : Device.label(view);
        if (label != null && !label.isEmpty()) System.out.println(indent + mark(view, label));
        if (view instanceof ViewGroup) {
            // Children keep the same indent, so the output is flat rather than nested.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i), indent);
        }
    }

    private static String mark(View view, String label) {
        if (view instanceof EditText) return "[field: " + label + "]";
        // ImageView is checked before Button, so an ImageButton is bracketed and also gets its
        // zoomed size.
        if (view instanceof ImageView) return "[" + label + "]" + shown((ImageView) view);
        if (view instanceof Button || view instanceof CompoundButton) return "[" + label + "]";
        return label;
    }

    /** For a picture the user can zoom: the size it shows at. */
    private static String shown(ImageView view) {
        // A size is given only for MATRIX scaling, where the image matrix alone decides how large
        // the drawable appears.
        if (view.getScaleType() != ImageView.ScaleType.MATRIX || view.getDrawable() == null) return "";
        RectF bounds = new RectF(view.getDrawable().getBounds());
        // Maps the drawable's bounds through the image matrix. A 200×100 drawable scaled by 2
        // gives " (shown 400x200)".
        new Matrix(view.getImageMatrix()).mapRect(bounds);
        return " (shown " + Math.round(bounds.width()) + "x" + Math.round(bounds.height()) + ")";
    }

    private static String describe(Intent intent) {
        // A chooser carries the real intent in EXTRA_INTENT, and it is described recursively after
        // the chooser's title.
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (inner != null) return "chooser \"" + intent.getCharSequenceExtra(Intent.EXTRA_TITLE) + "\" for " + describe(inner);
        // The action, then the data, subject and text when each is present.
        return intent.getAction() + (intent.getData() != null ? " " + intent.getData() : "")
                + (intent.getStringExtra(Intent.EXTRA_SUBJECT) != null ? " subject \"" + intent.getStringExtra(Intent.EXTRA_SUBJECT) + "\"" : "")
                + (intent.getStringExtra(Intent.EXTRA_TEXT) != null ? " text \"" + intent.getStringExtra(Intent.EXTRA_TEXT) + "\"" : "");
    }

    /** A process the app kills runs none of its code any more: what was running ends there. */
    @Implements(android.os.Process.class)
    public static class KillableProcess extends ShadowProcess {
        @Implementation
        protected static void killProcess(int pid) {
            // The kill is recorded first, so closed sees it through wasKilled.
            ShadowProcess.killProcess(pid);
            // Unwinds whatever app code called killProcess, so nothing after that call runs. run
            // catches the ThreadDeath.
            throw new ThreadDeath();
        }
    }
}
