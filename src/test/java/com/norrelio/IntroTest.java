/*
 * Drives the app's first start from MainActivity through the intro to the login screen. The test
 * starts MainActivity without skipping the first start and picks up the IntroActivity it launches.
 * It finds the pager and its buttons by walking the view tree, then steps through the slides,
 * checking when the location permission is asked and that DONE leads on to LoginActivity.
 */
package com.norrelio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class IntroTest extends AppTest {

    @Test
    public void firstStartShowsFiveSlidesAsksLocationOnTheLastThenOpensLogin() {
        Robolectric.buildActivity(MainActivity.class).setup();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, nextStarted(IntroActivity.class)).setup().get();
        ViewPager pager = find(intro.getWindow().getDecorView(), ViewPager.class, null);
        Button next = find(pager.getRootView(), Button.class, "NEXT");
        Button done = find(pager.getRootView(), Button.class, "DONE");
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(View.INVISIBLE, find(pager.getRootView(), Button.class, "SKIP").getVisibility());

        // Four NEXT taps move the pager from slide 0 to slide 4. Before each tap no permission has
        // been asked and DONE is still hidden, which ties the request to reaching the last slide.
        for (int slide = 1; slide < 5; slide++) {
            assertNull(shadowOf(intro).getLastRequestedPermission());
            assertEquals(View.GONE, done.getVisibility());
            next.performClick();
        }
        assertEquals(4, pager.getCurrentItem());
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(intro).getLastRequestedPermission().requestedPermissions);

        done.performClick();
        assertTrue(intro.isFinishing());
        nextStarted(LoginActivity.class);
    }

    private static Intent nextStarted(Class<?> type) {
        // peek leaves the intent queued while waiting, and getNextStartedActivity then takes it
        // off, so the next call sees the start after it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The first view of the type (with the text, for buttons) in the tree. */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        // Searches depth first, parent before children, and stops at the first match, returning
        // null when nothing matches. The text is compared only when one is given, and the view is
        // then read as a Button, so a text is meant only for Button searches.
        T found = type.isInstance(view) && (text == null || text.equals(((Button) view).getText().toString()))
                ? type.cast(view) : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), type, text);
        }
        return found;
    }
}
