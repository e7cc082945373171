/*
 * Builds the launch Intent from the package manager and resolves its component to an Activity
 * class. It runs that class through setup and lets pending work run for three seconds. It then
 * prints the screen's class name and a flat rendering of its visible views.
 */
package com.telroria.zm.wszj;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (mvn -B test -Dtest=StartApp): the server stand-in, then the manifest's
 * launcher activity as a phone starts it, printing the screen it reaches.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        // The deadline is fixed before the wait, so waitFor lets background work and posted tasks
        // run until 3000 ms after this line.
        long settle = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > settle);
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        System.out.println(describe(activity.getWindow().getDecorView()));
    }

    /**
     * Walks the view tree depth-first. A view that is not VISIBLE yields nothing, its subtree
     * included. A TextView yields its text in brackets, and an ImageView yields a picture marker
     * only when it holds a drawable. A group joins its children's output; a ViewPager with an
     * adapter comes first with its page count, such as "3 pages: ".
     */
    private static String describe(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return "[" + ((TextView) view).getText() + "] ";
        }
        if (view instanceof ImageView) {
            return ((ImageView) view).getDrawable() != null ? "(picture) " : "";
        }
        StringBuilder builder = new StringBuilder();
        if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
            builder.append(((ViewPager) view).getAdapter().getCount()).append(" pages: ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                builder.append(describe(((ViewGroup) view).getChildAt(i)));
            }
        }
        return builder.toString();
    }
}
