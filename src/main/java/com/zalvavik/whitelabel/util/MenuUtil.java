package com.zalvavik.whitelabel.util;

import android.content.res.Resources;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.ui.dialog.OptionMenuDialogFragment;

import java.util.List;

/**
 * Menu Utility
 */
public class MenuUtil {

    /**
     * Gets a Option Menu Dialog Builder for the home screen with the ability to
     * have all the menu options
     *
     * @param res The resources of the context
     *
     * @return
     *          Option Menu Dialog Builder with consisting of all the
     *          menu group options
     */
    public static OptionMenuDialogFragment.OptionMenuBuilder getMenuBuilderForHomeScreen (Resources res) {
        // Defaults are the leaderboard and user tools on, and topics off (set by the next
        // overload).
        return getMenuBuilderForHomeScreen(res, true ,true);
    }

    /**
     * Gets a Option Menu Dialog Builder for the home screen with the ability to
     * have all the menu options
     *
     * @param res The resources of the context
     * @param withScoreLeaderboard
     *              Currently unused
     * @param withUserTools
     *              Whether to display the logout option
     *
     * @return
     *          Option Menu Dialog Builder with consisting of all the
     *          menu group options
     */
    public static OptionMenuDialogFragment.OptionMenuBuilder getMenuBuilderForHomeScreen (Resources res, boolean withScoreLeaderboard, boolean withUserTools) {
        // withScoreLeaderboard is passed through but never read by the method that builds the
        // menu.
        return getMenuBuilderForHomeScreen(res, withScoreLeaderboard, withUserTools, false);
    }

    /**
     * Gets a Option Menu Dialog Builder for the home screen with the ability to
     * have all the menu options
     *
     * @param res The resources of the context
     * @param withScoreLeaderboard
     *              Currently unused
     * @param withUserTools
     *              Whether to display the logout option
     * @param withTopics
     *              Whether to display the topic categories option
     *
     * @return
     *          Option Menu Dialog Builder with consisting of all the
     *          menu group options
     */
    public static OptionMenuDialogFragment.OptionMenuBuilder getMenuBuilderForHomeScreen (Resources res, boolean withScoreLeaderboard, boolean withUserTools, boolean withTopics) {
        // Options are added in the fixed order topics, about, logout, and each is guarded by its
        // own condition.
        OptionMenuDialogFragment.OptionMenuBuilder optMenuBuilder = OptionMenuDialogFragment.OptionMenuBuilder.newInstance();

        // Game Categories
        if(withTopics) {
            optMenuBuilder.addOption(
                    R.id.option_game_categories,
                    res.getString(R.string.option_topic_categories));
        }

        // About
        if (App.HAS_TOUR) {            // And if there are available tours to display
            // Depends only on App.HAS_TOUR and not on any parameter, so callers cannot turn off
            // the About option.
            optMenuBuilder.addOption(
                    R.id.option_about,
                    res.getString(R.string.option_about));
        }

        // Logout
        if (withUserTools) {
            // With withUserTools false and no tour, no option is added unless withTopics is true,
            // and the builder may end up with no options.
            optMenuBuilder.addOption(
                    R.id.option_logout,
                    res.getString(R.string.option_logout));
        }

        return optMenuBuilder;
    }

    /**
     * Convert a MultiMap into an Option Menu Builder
     *
     *
     * @param menuTitle     Title of the menu, or null for none
     * @param data          Multimap list containing the contents of each entry
     * @param idKey         Key to acquire the entry's id
     * @param titleKey Key to acquire the entry's title
     *
     * @return
     *      An option menu builder of all items in the data list mapped by their
     *      titles
     */
    public static OptionMenuDialogFragment.OptionMenuBuilder getMenuBuilderForMultiMapIdList (String menuTitle, List<MultiMap> data, String idKey, String titleKey) {
        // data must not be null. An empty list gives a builder with at most the title.
        OptionMenuDialogFragment.OptionMenuBuilder optMenuBuilder = OptionMenuDialogFragment.OptionMenuBuilder.newInstance();

        if (menuTitle != null) {
            optMenuBuilder.title (menuTitle);
        }

        // Options follow the list order. Each entry's value under idKey becomes the option id, and
        // its value under titleKey is used directly as the option text.
        for (MultiMap mMap : data) {
            // Add the option with the Option ID -> String

            optMenuBuilder.addOption(mMap.getInt(idKey), mMap.getString(titleKey));
        }

        return optMenuBuilder;
    }
}
