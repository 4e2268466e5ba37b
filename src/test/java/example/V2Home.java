package example;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.brabelor.musiclib.v2.BaseAct;
import com.brabelor.popular_collection_of_nurseryrhymes.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.StandInServer;
import start.Device;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static start.Device.idle;

/**
 * The v2 home for the tests of the library's v2 screens as the example host sets them up: BaseAct
 * opened with the example's home items, on the device the start host plays.
 */
class V2Home {

    static final String SONGS = ExampleHost.SERVER + "example/songs/";

    final Application app = RuntimeEnvironment.getApplication();
    final StandInServer server;
    final BaseAct home;

    V2Home() throws Exception {
        this(new File("stubs/www"));
    }

    V2Home(File www) throws Exception {
        server = Device.start(www);
        ExampleHost.configureScreens();
        Intent intent = new Intent(app, BaseAct.class).putParcelableArrayListExtra(BaseAct.HOME_ITEMS_LIST_EXTRA, ExampleHost.homeItems());
        home = Robolectric.buildActivity(BaseAct.class, intent).setup().get();
        idle(0);
    }

    void stop() {
        Device.stop(server);
    }

    /** Picks the home item with that title from the options menu. */
    void open(String title) {
        assertTrue("no home item " + title, Device.select(home, title));
        idle(0);
    }

    void quality(String label) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("com.brabelor.musiclib.STREAMING_QUALITY", label).commit();
    }

    /** The shown view with that text: in the open dialog, else in the screen's content, else in the player bar. */
    View view(String text) {
        Dialog dialog = Device.dialog();
        View found = Device.find(dialog != null ? dialog.getWindow().getDecorView() : home.findViewById(R.id.ex_container), text);
        if (found == null && dialog == null) found = Device.find(home.getWindow().getDecorView(), text);
        assertNotNull(text, found);
        return found;
    }

    boolean shows(String text) {
        Dialog dialog = Device.dialog();
        return Device.find((dialog != null ? dialog.getWindow() : home.getWindow()).getDecorView(), text) != null;
    }

    /** Taps the view showing the text, or the row that takes the tap. */
    void tap(String text) {
        Device.click(view(text));
        idle(0);
    }

    String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}
