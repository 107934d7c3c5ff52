package com.norrelio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norrelio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the host (Robolectric) has already made NorreLioApplication; each test
 * gets the app's singletons afresh and an empty stub server on the app's port.
 */
@RunWith(RobolectricTestRunner.class)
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
        server = StubServer.start(8089, new File("stubs/server/images"));
    }

    @After
    public void stopServer() {
        server.stop();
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
