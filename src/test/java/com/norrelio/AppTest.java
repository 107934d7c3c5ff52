package com.norrelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.evernote.android.job.JobManager;
import com.google.firebase.FirebaseApp;
import com.norrelio.application.NorreLioApplication;
import com.norrelio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: each test starts as a new process of the app. The app's statics are
 * reset, an empty stub server with an empty image folder runs on the app's port, then the host
 * (Robolectric, which makes the application lazily, subclasses included) makes NorreLioApplication,
 * and Firebase and Glide start afresh for it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public abstract class AppTest {

    /** Classes whose static instances and caches belong to one run of the app. */
    private static final String[] SINGLETONS = {
            "com.norrelio.util.PrefUtil", "com.norrelio.util.LocationUtils", "com.norrelio.util.AppRater",
            "com.norrelio.di.DependencyProvider", "com.norrelio.data.users.UsersRepository",
            "com.norrelio.data.users.datasource.cloud.CloudUsersDataSource",
            "com.norrelio.data.users.datasource.memory.MemoryUserDataSource",
            "com.norrelio.data.petEvents.datasource.memory.MemoryPetEventsDataSource",
            "com.facebook.AccessToken", "com.facebook.Profile", "com.google.android.gms.auth.api.signin.internal.Storage",
            "com.google.firebase.messaging.TopicsStore"};

    protected StubServer server;
    protected Application app;

    @Before
    public void freshApp() throws Exception {
        for (String name : SINGLETONS) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // The JobManager an earlier test's application made is dropped, as android-job's own test
        // rule does, and initResources fills the texts again.
        Field instance = JobManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            Method destroy = JobManager.class.getDeclaredMethod("destroy");
            destroy.setAccessible(true);
            destroy.invoke(instance.get(null));
        }
        NorreLioApplication.TXTANIMAL_DOG = null;
        NorreLioApplication.hashEventType.clear();
        // Glide keeps one instance per process, bound to an earlier test's application.
        Glide.tearDown();
        server = StubServer.start(8089, Files.createTempDirectory("images").toFile());
        app = RuntimeEnvironment.getApplication();
        // On a phone the manifest's FirebaseInitProvider does this as the process starts.
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(app);
    }

    /** Marks the intro and the first-start showcases as seen, as after the app's first start. */
    protected void skipFirstStart() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstStart", false)
                .putBoolean("firstStartMaps", false).putBoolean("firstStartProfile", false)
                .putBoolean("hasPetEventsProfile", false).putBoolean("hasShowChat", false).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Pulls to refresh: the layout calls its listener when the pull's spinner animation ends,
     * which the host never draws, so the listener is called as the layout would.
     */
    public static void pullToRefresh(SwipeRefreshLayout layout) {
        try {
            Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, as the app's network answers arrive. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
