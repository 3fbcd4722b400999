/*
 * Runs the full start path once and prints what a user would see. The launcher is built and the
 * clock moved three seconds so that it starts its next activity, and that intent builds
 * MainActivity. The first RecyclerView under the tab pager is laid out each round until rows
 * exist, then the tab and row titles are printed and nothing is asserted.
 */
package com.zalvilor.news;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the host's part and no more. It starts the manifest's launcher activity
 * against the stand-in server from stubs/news-data.json, runs the main looper until MainActivity
 * shows the first tab's news, and prints the tab titles and row titles. Not part of `mvn test`.
 */
public class StartExample extends ServerTestBase {

    @Test
    public void start() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Three seconds covers the launcher's logo fade and the wait before it starts
        // MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) first(main.findViewById(R.id.tab_pager), RecyclerView.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A RecyclerView adds rows only during layout, so each round lays it out again
                // until the loaded news produces children.
                layOutOnScreen(list);
                return list.getChildCount() > 0;
            }
        });
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("tab: " + tabs.getTabAt(i).getText());
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            // The first TextView found in each row is printed as that row's title.
            System.out.println("row: " + ((TextView) first(list.getChildAt(i), TextView.class)).getText());
        }
    }
}
