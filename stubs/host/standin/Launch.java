package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvatec.easysport.R;
import com.jalvatec.easysport.TestServer;
import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start, the host's part: Robolectric stands for the device. It starts the stand-in
 * server, points the app at it (the same settings as a device's proxy and the feedback server
 * setting), creates the Application and the launcher activity as a launcher does, lets the first
 * loads finish, prints what the main screen shows and saves a screenshot of it.
 * Run: mvn -q test -Dtest=Launch -Dscreenshot=main-screen.png
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {
    private static final int PORT = Integer.getInteger("port", 8080);

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer server = new StandInServer(new File("stubs/host/standin/data.json"));
        TestServer.pointAppAt(server, server.start(PORT));
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        // A device tells new receivers the network state at once.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        RecyclerView list = activity.findViewById(R.id.match_list);
        // The first loads: the week's matches, then the adverts and images they name.
        long loaded = 0;
        for (long deadline = System.currentTimeMillis() + 20000; System.currentTimeMillis() < deadline
                && (loaded == 0 || System.currentTimeMillis() < loaded + 3000); ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            if (loaded == 0 && list.getAdapter() != null && list.getAdapter().getItemCount() > 1) {
                loaded = System.currentTimeMillis();
            }
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("screenshot", "main-screen.png")).getAbsoluteFile();
        try (FileOutputStream png = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        StringBuilder out = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.append(" [").append(texts(tabs.getTabAt(i).getCustomView())).append(']');
        }
        out.append("\nMatches tab:\n");
        // Laid out tall enough for every row, as if scrolled through.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, list.getWidth(), 100000);
        SectionedRecyclerViewAdapter adapter = (SectionedRecyclerViewAdapter) list.getAdapter();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String text = texts(row);
            if (!text.isEmpty()) {
                out.append(adapter.isHeader(list.getChildAdapterPosition(row)) ? "  " : "      ").append(text).append('\n');
            }
        }
        System.out.print(out);
        System.out.println("Screenshot: " + file);
    }

    /** The shown texts of a view and its children, in layout order. */
    private static String texts(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().trim();
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    texts.append(texts.length() > 0 ? "  " : "").append(text);
                }
            }
        }
        return texts.toString();
    }
}
