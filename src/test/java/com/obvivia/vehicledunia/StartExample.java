package com.obvivia.vehicledunia;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start: the backend stand-in up, the launcher activity launched under Robolectric (the host),
 * routed on, and the texts the screen shows printed. Not part of `mvn test` (surefire excludes *Example).
 */
public class StartExample extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent next = launchApp();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        waitFor(() -> true);
        System.out.println("\n=== " + screen.getClass().getSimpleName() + " ===");
        for (String text : visibleTexts(screen.getWindow().getDecorView())) {
            System.out.println(text);
        }
        System.out.println("===\n");
    }
}
