/*
 * Robolectric tests of the topic list screen: a DiscreteScrollView of topic cards, whose first
 * card is a home card of buttons, links and unread icons, plus a category filter, an options menu
 * and lifecycle behaviour. open signs a user in, builds the intent from a scope and id, keeps the
 * controller in screens so close can tear it down after the test, and settles until the first card
 * is laid out. settle steps the paused main looper by 20 ms on each poll of ServerRule.await, so
 * animations and posted work move on while the server reply is awaited. show and centred find
 * which card sits in the middle by its position on screen.
 */
package com.zalvavik.whitelabel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ServerRule;
import com.zalvavik.whitelabel.api.APIConnector.ListScope;
import com.zalvavik.whitelabel.component.App;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TopicListActivityTest.SearchRecorder.class)
public class TopicListActivityTest {

    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller opened in a test, oldest first; close tears all of them down, and
     * aClosedScreenAsksForNoMorePoints removes its own first.
     */
    private final List<ActivityController<TopicListActivity>> screens = new ArrayList<>();

    /** The search that the screen asks the system for. */
    @Implements(SearchManager.class)
    public static class SearchRecorder {
        static ComponentName asked;

        @Implementation
        protected void startSearch(String query, boolean select, ComponentName from, Bundle data, boolean global) {
            asked = from;
        }
    }

    @After
    public void close() {
        for (ActivityController<TopicListActivity> screen : screens) {
            // Each screen is taken through pause, stop and destroy, so none is still resumed or
            // bound when the next test starts.
            screen.pause().stop().destroy();
        }
    }

    private TopicListActivity open(String user, ListScope scope, String id) {
        ServerRule.signIn(user);
        Intent intent = new Intent(app, TopicListActivity.class).putExtras(TopicListActivity.generateParameterBundle(scope, id));
        screens.add(Robolectric.buildActivity(TopicListActivity.class, intent).setup());
        // The controller just added is the last in the list.
        TopicListActivity screen = screens.get(screens.size() - 1).get();
        // The strip must be visible and position 0 laid out before any test reads a card.
        settle(() -> cards(screen).getVisibility() == View.VISIBLE && card(screen, 0) != null);
        return screen;
    }

    private static void settle(BooleanSupplier done) {
        ServerRule.await(() -> {
            // Robolectric's paused main looper runs nothing by itself; each poll moves its clock
            // 20 ms, running posted and delayed work such as scroll animation frames, then checks
            // the condition.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return done.getAsBoolean();
        });
    }

    private static DiscreteScrollView cards(TopicListActivity screen) {
        return screen.findViewById(R.id.svHomeScreen);
    }

    private static View card(TopicListActivity screen, int position) {
        DiscreteScrollView cards = cards(screen);
        // Before the first layout there is no layout manager, and positions off screen have no
        // view, so callers get null rather than an exception.
        return cards.getLayoutManager() == null ? null : cards.getLayoutManager().findViewByPosition(position);
    }

    /** Brings a card to the centre, as a swipe would, and gives it back. */
    private static View show(TopicListActivity screen, int position) {
        // scrollToPosition jumps without animating, and the settle waits until the layout has put
        // that card in the middle.
        cards(screen).scrollToPosition(position);
        settle(() -> centred(screen) == position);
        return card(screen, position);
    }

    private static int centred(TopicListActivity screen) {
        DiscreteScrollView cards = cards(screen);
        for (int i = 0; i < cards.getChildCount(); i++) {
            View c = cards.getChildAt(i);
            // left plus right is twice a child's midpoint, so this checks the midpoint against
            // half the strip's width, within 1 px. With a 1080 px strip, a child from 140 to 940
            // gives 1080, a difference of 0, and counts as centred.
            if (Math.abs(c.getLeft() + c.getRight() - cards.getWidth()) <= 2) {
                return cards.getChildAdapterPosition(c);
            }
        }
        // -1 means no child is centred, for example in mid-scroll, so a settle waiting on a
        // position keeps going.
        return -1;
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertOpens(Class<?> screen, View clicked) {
        clicked.performClick();
        assertEquals(screen.getName(), started().getComponent().getClassName());
    }

    private static AlertDialog chooseCategory(TopicListActivity screen, int row) {
        shadowOf(screen).clickMenuItem(R.id.option_game_categories);
        // Showing the dialog is posted to the main looper, so it is idled before the latest dialog
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView rows = dialog.getListView();
        // The row's own view is passed with the row as both position and id, as a tap on that row
        // would deliver.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        return dialog;
    }

    @Test
    public void bundleTopicsShowAsCardsAndTheScrollComesBack() {
        TopicListActivity screen = open("player", ListScope.BUNDLE, "1");
        assertEquals("City Quest Challenge", screen.getTitle().toString());
        assertEquals("City Quest Challenge", ((TextView) screen.findViewById(R.id.txtGameListTitle)).getText().toString());
        assertEquals(app.getDrawable(R.drawable.gamelist_bg).getConstantState(),
                ((ImageView) screen.findViewById(R.id.imgBackground)).getDrawable().getConstantState());
        // Bundle 1 has five topics, and card 2 is shown before reading its title because
        // off-screen cards have no view.
        assertEquals(5, cards(screen).getAdapter().getItemCount());
        assertEquals("Market Walk", ((TextView) show(screen, 2).findViewById(R.id.txtTopicTitle)).getText().toString());

        cards(screen).smoothScrollToPosition(4);
        // Scroll state 0 is idle, so this waits for the smooth scroll to finish on the last card,
        // not only to pass it.
        settle(() -> centred(screen) == 4 && cards(screen).getScrollState() == 0);
        Object shown = cards(screen).getAdapter();
        screens.get(0).pause().resume();
        // Resuming gives the strip a new adapter, and the test needs it to come back centred on
        // the same card.
        settle(() -> cards(screen).getAdapter() != shown && centred(screen) == 4);
        assertEquals("Winter Fair", ((TextView) card(screen, 4).findViewById(R.id.txtTopicTitle)).getText().toString());
    }

    @Test
    public void joiningATopicOpensIt() {
        TopicListActivity park = open("player", ListScope.BUNDLE, "2");
        Button join = show(park, 2).findViewById(R.id.btnGameListCta);
        assertEquals("Join", join.getText().toString());
        join.performClick();
        // The label turns to Continue at the click itself; the topic screen starts only later, so
        // the next line waits for it.
        assertEquals("Continue", join.getText().toString());
        settle(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent topic = started();
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("Tree Hunt", topic.getStringExtra(app.getString(R.string.tag_topic_title)));

        TopicListActivity city = open("player", ListScope.BUNDLE, "1");
        show(city, 2).findViewById(R.id.btnGameListCta).performClick();
        assertEquals("Market Walk", started().getStringExtra(app.getString(R.string.tag_topic_title)));
        // Card 3 of bundle 1 is locked: the server's message shows as a toast, no screen starts
        // and the label falls back to Join.
        show(city, 3).findViewById(R.id.btnGameListCta).performClick();
        settle(() -> "This topic is locked".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(started());
        assertEquals("Join", ((Button) card(city, 3).findViewById(R.id.btnGameListCta)).getText().toString());
    }

    @Test
    public void categoriesFilterTheTopics() {
        TopicListActivity screen = open("player", ListScope.BUNDLE, "1");
        AlertDialog dialog = chooseCategory(screen, 2);
        // The category dialog has four rows, with All categories first; row 2 leaves three cards,
        // with the last one centred.
        assertEquals(4, dialog.getListView().getCount());
        assertEquals("All categories", dialog.getListView().getAdapter().getItem(0));
        settle(() -> cards(screen).getAdapter().getItemCount() == 3 && centred(screen) == 2);
        assertEquals("Hidden Museum", ((TextView) card(screen, 2).findViewById(R.id.txtTopicTitle)).getText().toString());

        // Row 3 is a category with no topics, so all five cards come back together with the
        // empty-category toast.
        chooseCategory(screen, 3);
        settle(() -> cards(screen).getAdapter().getItemCount() == 5);
        assertEquals(app.getString(R.string.txt_empty_categories_topics), ShadowToast.getTextOfLatestToast());

        // A user scope with no games only shows the empty-games toast, and the bundle id stays 1
        // from the bundle opened earlier.
        open("newbie", ListScope.USER, "10");
        assertEquals(app.getString(R.string.txt_empty_games), ShadowToast.getTextOfLatestToast());
        assertEquals(1, App.getBundleId());
    }

    @Test
    public void homeButtonsOpenWhatTheirTypeGives() {
        TopicListActivity screen = open("player", ListScope.BUNDLE, "1");
        ViewGroup buttons = card(screen, 0).findViewById(R.id.ltHomeButtons);
        // Each entry is the screen the button at the same index opens; null marks buttons 2 and 3,
        // which move or filter the cards instead and are checked below.
        Class<?>[] opened = {TeamListActivity.class, LeaderboardActivity.class, null, null, PopupWebviewActivity.class,
                NotificationListActivity.class, PopupWebviewActivity.class, ChallengeProfileActivity.class};
        for (int i = 0; i < opened.length; i++) {
            if (opened[i] != null) {
                assertOpens(opened[i], buttons.getChildAt(i));
            }
        }
        buttons.getChildAt(8).performClick();
        // Button 8 starts its screen for a result, with request code 452.
        assertEquals(452, shadowOf(screen).getNextStartedActivityForResult().requestCode);
        buttons.getChildAt(2).performClick();
        // Button 2 scrolls the strip to card 2, and button 3 on the home card filters the list
        // down to three cards.
        settle(() -> centred(screen) == 2);
        ((ViewGroup) show(screen, 0).findViewById(R.id.ltHomeButtons)).getChildAt(3).performClick();
        settle(() -> cards(screen).getAdapter().getItemCount() == 3);

        TopicListActivity park = open("player", ListScope.BUNDLE, "2");
        ViewGroup defaults = card(park, 0).findViewById(R.id.ltHomeButtons);
        // Bundle 2 shows a set of six buttons labelled by type; activity and photos both open
        // CompletionListActivity.
        String[] types = {"players", "activity", "photos", "leaderboard", "rewards", "bookmarks"};
        Class<?>[] screensOfDefaults = {UserListActivity.class, CompletionListActivity.class, CompletionListActivity.class,
                LeaderboardActivity.class, RewardStoreActivity.class, ChallengeListActivity.class};
        assertEquals(types.length, defaults.getChildCount());
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], ((Button) defaults.getChildAt(i)).getText().toString());
            assertOpens(screensOfDefaults[i], defaults.getChildAt(i));
        }
    }

    @Test
    public void homeCardLinksAndUnreadIcons() {
        TopicListActivity screen = open("player", ListScope.BUNDLE, "1");
        View home = card(screen, 0);
        ImageView inbox = home.findViewById(R.id.imgInbox);
        ImageView notification = home.findViewById(R.id.imgNotification);
        // getDrawable gives a new instance each time, so the icons are compared by constant state;
        // the wait lasts until both icons have switched to their unread forms.
        settle(() -> inbox.getDrawable().getConstantState() == app.getDrawable(R.drawable.home_inbox_icon_unread).getConstantState()
                && notification.getDrawable().getConstantState() == app.getDrawable(R.drawable.home_notification_icon_unread).getConstantState());
        assertOpens(PopupWebviewActivity.class, inbox);
        assertOpens(NotificationListActivity.class, notification);
        assertOpens(TeamProfileActivity.class, home.findViewById(R.id.imgHomeTeamPhoto));
        assertOpens(UserProfileActivity.class, home.findViewById(R.id.imgHomeUserPhoto));
        assertOpens(UserProfileActivity.class, home.findViewById(R.id.ltHomeUserDetails));

        home.findViewById(R.id.btnShare).performClick();
        // Sharing starts a chooser, and the share intent itself travels in its EXTRA_INTENT extra.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://localhost:8765/share/1", share.getStringExtra(Intent.EXTRA_TEXT));

        home.findViewById(R.id.ltTopicListView).performClick();
        ListView topics = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Rows 2, 1 and 0 are clicked one after another, yet only one TopicActivity is started and
        // the queue is empty after it.
        for (int row = 2; row >= 0; row--) {
            topics.performItemClick(topics.getAdapter().getView(row, null, topics), row, row);
        }
        Intent topic = started();
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        assertNull(started());

        home.findViewById(R.id.btnShowcase).performClick();
        // The showcase button finishes this screen and starts another, with scopeId 2.
        assertTrue(screen.isFinishing());
        assertEquals("2", started().getStringExtra("scopeId"));
    }

    @Test
    public void optionsMenuSearchesAndPicksCategories() {
        TopicListActivity park = open("player", ListScope.BUNDLE, "2");
        // Bundle 2 hides both the challenge search and the categories; bundle 1 shows them, and
        // its search is recorded as asked by this activity.
        assertFalse(park.menu.findItem(R.id.option_search_challenges).isVisible());
        assertFalse(park.menu.findItem(R.id.option_game_categories).isVisible());

        TopicListActivity city = open("player", ListScope.BUNDLE, "1");
        assertTrue(city.menu.findItem(R.id.option_game_categories).isVisible());
        assertTrue(city.menu.findItem(R.id.option_search_challenges).isVisible());
        shadowOf(city).clickMenuItem(R.id.option_search_challenges);
        assertEquals(city.getComponentName(), SearchRecorder.asked);
    }

    @Test
    public void aClosedScreenAsksForNoMorePoints() {
        TopicListFragment list = (TopicListFragment) open("player", ListScope.BUNDLE, "1")
                .getFragmentManager().findFragmentById(android.R.id.content);
        // The screen is destroyed and the bundle id reset before points are set on the fragment
        // that is still held.
        screens.remove(0).pause().stop().destroy();
        App.resetBundleId();
        list.setPoints(5);
        // Four seconds of looper time give any delayed work time to run; the bundle id staying 0
        // shows that nothing set it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, App.getBundleId());
    }

    @Test
    public void popupServiceIsBoundWhileTheScreenShows() {
        open("player", ListScope.BUNDLE, "1");
        // One service connection is bound while the screen is resumed, released on pause and bound
        // again on resume.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        screens.get(0).pause();
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
        screens.get(0).resume();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }
}
