/*
 * Checks the two steps a user sees at start. The launcher fades its logo in, logs in with saved
 * credentials and hands over to MainActivity. MainActivity's pager has one tab per news type, and
 * each list tab fills from the server. Both tests rely on the connection ServerTestBase sets up
 * and poll with waitFor.
 */
package com.zalvilor.news;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.zalvilor.news.adapter.TabPagerAdapter;
import com.zalvilor.news.fragments.NewsListFragment;
import com.zalvilor.news.model.DataProvider;
import com.zalvilor.news.util.DeviceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends ServerTestBase {

    @Test
    public void launcherFadesInAndOpensTheTabs() throws Exception {
        // the credentials an earlier login saved, not yet sent on this connection
        RuntimeEnvironment.getApplication().getSharedPreferences("wisco_news", Context.MODE_PRIVATE).edit()
                .putString("login_username", "13800000000")
                .putString("login_password", DeviceUtil.encrypt("123456")).commit();
        // setup() runs the lifecycle up to visible, which starts the fade and the login from the
        // saved credentials.
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        List<Animation> fades = shadowOf(launcher.get().findViewById(R.id.logo)).getAnimations();
        assertEquals(1, fades.size());
        assertTrue(fades.get(0) instanceof AlphaAnimation);
        // The fade lasts 2000 ms; the three seconds moved below cover it and the wait before
        // MainActivity starts.
        assertEquals(2000, fades.get(0).getDuration());
        // The login reply comes over the network, so the provider is polled until it reports a
        // logged-in user.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DataProvider.getInstance(RuntimeEnvironment.getApplication()).isLoggedIn();
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // If nothing was started this is null and the next line fails on getComponent.
        Intent next = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void homeHasATabPerNewsTypeAndEachListTabLoadsItsNews() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.tab_pager);
        final TabPagerAdapter tabs = (TabPagerAdapter) pager.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getCount(); i++) {
            titles.add(tabs.getPageTitle(i).toString());
        }
        // The titles must match this exact sequence of eleven tabs, compared as a list.
        assertEquals(Arrays.asList(main.getString(R.string.tab_recommend), main.getString(R.string.tab_important),
                main.getString(R.string.tab_picture), main.getString(R.string.tab_paper),
                main.getString(R.string.tab_video), main.getString(R.string.tab_life),
                main.getString(R.string.tab_louder_speaker), main.getString(R.string.tab_spec),
                main.getString(R.string.tab_introduce), main.getString(R.string.tab_view),
                main.getString(R.string.tab_group)), titles);
        // The TabLayout must show exactly as many tabs as the pager has pages.
        assertEquals(tabs.getCount(), ((TabLayout) main.findViewById(R.id.tabs)).getTabCount());

        for (int i = 0; i < tabs.getCount(); i++) {
            if (!(tabs.getItem(i) instanceof NewsListFragment)) {
                continue;
            }
            // Selecting the page makes the pager create its fragment and idle runs the
            // transaction, so the view read below is not null, assuming getItem returns the
            // instance the pager shows.
            pager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            final ViewGroup tab = (ViewGroup) tabs.getItem(i).getView();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Only the first direct RecyclerView child is checked, and its adapter count
                    // is used rather than laid-out children, so no layout pass is needed.
                    for (int c = 0; c < tab.getChildCount(); c++) {
                        if (tab.getChildAt(c) instanceof RecyclerView) {
                            return ((RecyclerView) tab.getChildAt(c)).getAdapter().getItemCount() > 0;
                        }
                    }
                    return false;
                }
            });
        }
    }
}
