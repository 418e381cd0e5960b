/*
 * Robolectric tests exercise the app's menu, link and language helpers on a live activity. Each
 * menu test opens a dialog through show, which targets the Target fragment and returns the
 * dialog's list. shown turns the latest dialog's title and items into one string, and a simulated
 * item click is read back from Target.chosen. The link and locale tests call TextUtil and
 * LanguageUtil directly on the app context.
 */
package com.zalvavik.whitelabel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTActivity;
import com.zalvavik.whitelabel.ui.dialog.OptionMenuDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /**
     * Receives the menu's choice as the dialog's target fragment and keeps only the last chosen
     * menu id.
     */
    public static class Target extends Fragment implements OptionMenuDialogFragment.OptionMenuListener {
        int chosen;

        @Override
        public void onOptionMenuItemSelected(int menuId, int dialogId) {
            chosen = menuId;
        }
    }

    private final Target target = new Target();
    /**
     * setup() takes the activity through create, start and resume. JUnit builds a new UtilTest for
     * each test, so each test gets its own activity and Target.
     */
    private final GTActivity activity = Robolectric.buildActivity(GTActivity.class).setup().get();

    {
        // Field initializers run in textual order, so activity and target already exist here;
        // commitNow adds the fragment at once rather than on a later pass.
        activity.getFragmentManager().beginTransaction().add(target, "target").commitNow();
    }

    /** Shows the menu as the home and topic screens do; gives its options' list. */
    private ListView show(OptionMenuDialogFragment.OptionMenuBuilder builder) {
        OptionMenuDialogFragment menu = OptionMenuDialogFragment.newInstance(builder, 0);
        menu.setTargetFragment(target, 1);
        activity.showDialog(menu);
        // Runs the pending show transaction now, so the dialog exists before ShadowAlertDialog is
        // asked for the latest one.
        activity.getFragmentManager().executePendingTransactions();
        return ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
    }

    private static String shown(ListView list) {
        List<Object> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            texts.add(list.getItemAtPosition(i));
        }
        // The title comes before the bracketed item list, so one string checks both; the home-menu
        // expectations carry no title text.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle() + texts.toString();
    }

    @Test
    public void theHomeMenuHandsTheChosenOptionToItsScreen() {
        ListView list = show(MenuUtil.getMenuBuilderForHomeScreen(App.getContext().getResources()));
        assertEquals("[About, Log out]", shown(list));
        // Index 1 is "Log out", so the listener receives that option's resource id as menuId.
        shadowOf(list).performItemClick(1);
        assertEquals(R.id.option_logout, target.chosen);
        // The same builder with these three flags shows Categories and drops Log out; the second
        // show reads the newer dialog.
        assertEquals("[Categories, About]", shown(show(MenuUtil.getMenuBuilderForHomeScreen(
                App.getContext().getResources(), true, false, true))));
    }

    @Test
    public void aListMenuShowsItsTitleAndGivesTheEntryId() {
        MultiMap category = new MultiMap();
        category.putInt("id", 102);
        category.putString("name", "Culture");
        ListView list = show(MenuUtil.getMenuBuilderForMultiMapIdList("Categories",
                Collections.singletonList(category), "id", "name"));
        assertEquals("Categories[Culture]", shown(list));
        shadowOf(list).performItemClick(0);
        // The value under the "id" key (102) becomes the menu id, while the "name" key supplies
        // the label.
        assertEquals(102, target.chosen);
    }

    @Test
    public void linksInTheTextBecomeClickable() {
        TextView view = new TextView(App.getContext());
        view.setAutoLinkMask(Linkify.WEB_URLS);
        assertTrue(TextUtil.setLinkableText(view, "Rules: http://localhost/r"));
        assertEquals("http://localhost/r", view.getUrls()[0].getURL());
        assertTrue(view.getMovementMethod() instanceof LinkMovementMethod);
        // Text with no URL returns false and removes the movement method, but the auto-link mask
        // stays as set.
        assertFalse(TextUtil.setLinkableText(view, "No link"));
        assertNull(view.getMovementMethod());
        assertEquals(Linkify.WEB_URLS, view.getAutoLinkMask());
        view.setLinksClickable(false);
        // With links made unclickable, a URL alone no longer makes the call return true.
        assertFalse(TextUtil.setLinkableText(view, "http://localhost/r"));
        assertFalse(TextUtil.setLinkableText(view, null));
        // A null text still leaves the view holding empty text.
        assertEquals("", view.getText().toString());
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void theLocaleFollowsTheChosenLanguage() {
        LanguageUtil.updateLocale(App.getContext(), "中文(繁體)");
        assertEquals(Locale.TRADITIONAL_CHINESE, App.getContext().getResources().getConfiguration().locale);
        LanguageUtil.updateLocale(App.getContext(), "Default");
        // "Default" returns to the configured system locale rather than keeping the earlier
        // choice.
        assertEquals(Locale.CANADA_FRENCH, App.getContext().getResources().getConfiguration().locale);
    }
}
