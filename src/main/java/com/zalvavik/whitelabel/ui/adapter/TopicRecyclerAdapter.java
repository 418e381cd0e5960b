/*
 * Drives a RecyclerView of cards from one game-list MultiMap whose keys come from a projection
 * array read by position. Positions 0 and 1 are the home and intro cards, and every later position
 * is a topic from the list data. onCreateViewHolder inflates the matching layout and sizes it from
 * the screen and feature widths. onBindViewHolder dispatches to bindHome, bindIntro or bindTopic,
 * which give clickable views the fragment as listener and put ids, positions or links in their
 * tags.
 */
package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.TopicListFragment;
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The cards of the topic list. Card 0 is the home card (the user, inbox and notifications, the
 * team, the bundle's home buttons, sharing, showcases and the link to the topic list); card 1
 * introduces the list (the category card when shown, else the bundle); the topics follow from
 * card 2. Clicks go to the fragment, which reads the views' ids and tags.
 */
public class TopicRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** A white label's own icon for the home buttons of a type. */
    public static class CustomHomeButtons {
        public final String type;
        public final int iconRes;

        public CustomHomeButtons(String type, int iconRes) {
            this.type = type;
            this.iconRes = iconRes;
        }
    }

    // Positions of the keys in projection_get_game_list (the order in which the fragment reads them)
    private static final int BUNDLE_DATA = 0, BUNDLE_TITLE = 1, BUNDLE_DESCRIPTION = 2, BUNDLE_IMAGE = 5,
            BUNDLE_TEAM_ENABLED = 8, BUNDLE_SHARE_LINK = 12, CATEGORY = 17, CATEGORY_NAME = 18,
            CATEGORY_DESCRIPTION = 19, CATEGORY_IMAGE = 21, TEAM = 22, TEAM_ID = 23, TEAM_IMAGE = 24,
            TEAM_NAME = 25, LIST_BUTTON = 27, BUTTON_TEXT = 29, BUTTON_TYPE = 31, LIST_SHOWCASE = 33,
            SHOWCASE_IMAGE = 34, SHOWCASE_TITLE = 35, SHOWCASE_ID = 37, LIST_DATA = 38, ID = 39, TITLE = 40,
            DESCRIPTION = 41, BANNER = 44, PRIVATE = 46, UNLOCKABLE = 47, EXPIRED = 48, CHALLENGE_NO = 49,
            PLAYER_NO = 51, JOINED = 52;

    /**
     * HOME and INTRO serve both as view types and as positions; TOPIC is the view type of every
     * card from FIRST_TOPIC on, and FIRST_TOPIC is also the offset subtracted to index topics.
     */
    private static final int HOME = 0, INTRO = 1, TOPIC = 2, FIRST_TOPIC = 2;

    private final Context context;
    private final MultiMap data;
    /**
     * The projection array; the position constants above index into it, so its order must match
     * them or every lookup reads the wrong field.
     */
    private final String[] keys;
    private final TopicListFragment fragment;
    private final int screenWidth;
    private final int featureWidth;
    /**
     * When false, the intro card shows the bundle even if the data holds a category.
     */
    private final boolean showCategoryCard;
    private final CustomHomeButtons[] customHomeButtons;
    /**
     * Never null: an empty list when data or its list is missing, so getItemCount and bindTopic
     * need no null check.
     */
    private final List<MultiMap> topics;
    private boolean customSwipe;

    public TopicRecyclerAdapter(Context context, MultiMap data, String[] projection, TopicListFragment fragment,
                                int screenWidth, int featureWidth, boolean showCategoryCard,
                                CustomHomeButtons[] customHomeButtons) {
        this.context = context;
        this.data = data;
        this.keys = projection;
        this.fragment = fragment;
        this.screenWidth = screenWidth;
        this.featureWidth = featureWidth;
        this.showCategoryCard = showCategoryCard;
        this.customHomeButtons = customHomeButtons;
        List<MultiMap> list = data == null ? null : data.getList(keys[LIST_DATA]);
        topics = list == null ? new ArrayList<MultiMap>() : list;
    }

    /** With a custom swipe each card takes the whole width, without a glimpse of its neighbours. */
    public void setCustomSwipe(boolean customSwipe) {
        this.customSwipe = customSwipe;
    }

    @Override
    public int getItemCount() {
        // No data means no cards; otherwise the two fixed cards are always present, e.g. 5 topics
        // give 7 items.
        return data == null ? 0 : FIRST_TOPIC + topics.size();
    }

    @Override
    public int getItemViewType(int position) {
        // This relies on HOME being 0, INTRO 1 and FIRST_TOPIC 2; renumbering them would give
        // positions the wrong layout.
        return position < FIRST_TOPIC ? position : TOPIC;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == HOME ? R.layout.project_home : viewType == INTRO ? R.layout.topic_intro_card : R.layout.topic_card;
        View card = LayoutInflater.from(context).inflate(layout, parent, false);
        int width = customSwipe ? screenWidth : featureWidth;
        // Cards are feature-wide, or screen-wide with a custom swipe, and a quarter of the spare
        // width becomes the margin on every side and is taken off each side of the card. E.g.
        // screen 1080, feature 900: gap 45, card 810, so card plus margins fill 900 and neighbours
        // show in the remaining 180.
        int gap = (screenWidth - width) / 4;
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(width - 2 * gap, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(gap, gap, gap, gap);
        card.setLayoutParams(params);
        // An anonymous subclass because ViewHolder is abstract; the adapter keeps no view
        // references and finds its views on every bind.
        return new RecyclerView.ViewHolder(card) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View card = holder.itemView;
        MultiMap bundle = data.getMap(key(BUNDLE_DATA));
        if (position == HOME) {
            bindHome(card, bundle);
        } else if (position == INTRO) {
            // A category is used only when the category card is enabled and the data holds one;
            // then the intro reads the category's name, description and image keys, otherwise the
            // bundle's title, description and image.
            MultiMap category = showCategoryCard ? data.getMap(key(CATEGORY)) : null;
            bindIntro(card, category != null ? category : bundle, category != null ? CATEGORY_NAME : BUNDLE_TITLE,
                    category != null ? CATEGORY_DESCRIPTION : BUNDLE_DESCRIPTION, category != null ? CATEGORY_IMAGE : BUNDLE_IMAGE);
        } else {
            // The topic index is the position less the two fixed cards, e.g. position 2 binds
            // topics.get(0).
            bindTopic(card, topics.get(position - FIRST_TOPIC), position);
        }
    }

    private void bindHome(View card, MultiMap bundle) {
        ((TextView) card.findViewById(R.id.txtHomeUserName)).setText(AppSession.curUserName(true));
        DisplayUtil.bindUrlImage(card.findViewById(R.id.imgHomeUserPhoto), AppSession.curUserPhoto(),
                R.drawable.placeholder_user_avatar, context);
        // The fragment tells these clicks apart by view id.
        for (int id : new int[]{R.id.imgHomeUserPhoto, R.id.ltHomeUserDetails, R.id.imgInbox, R.id.imgNotification,
                R.id.imgHomeTeamPhoto, R.id.btnShare, R.id.ltTopicListView}) {
            card.findViewById(id).setOnClickListener(fragment);
        }

        // The team row shows only when the bundle enables teams and the data carries a team;
        // teamsEnabled also switches the default teams button below.
        boolean teamsEnabled = bundle != null && bundle.getBoolean(key(BUNDLE_TEAM_ENABLED));
        MultiMap team = teamsEnabled ? data.getMap(key(TEAM)) : null;
        card.findViewById(R.id.ltHomeTeam).setVisibility(team != null ? View.VISIBLE : View.GONE);
        if (team != null) {
            ImageView teamPhoto = card.findViewById(R.id.imgHomeTeamPhoto);
            teamPhoto.setTag(R.id.key_id, team.getInt(key(TEAM_ID)));
            DisplayUtil.bindUrlImage(teamPhoto, team.getString(key(TEAM_IMAGE)), R.drawable.placeholder_user_avatar, context);
            ((TextView) card.findViewById(R.id.txtHomeTeamName)).setText(team.getString(key(TEAM_NAME)));
        }

        ViewGroup buttonsLayout = card.findViewById(R.id.ltHomeButtons);
        // Cleared first because a recycled home card would otherwise keep the buttons of its last
        // bind and gain a second set.
        buttonsLayout.removeAllViews();
        List<MultiMap> buttons = data.getList(key(LIST_BUTTON));
        List<String[]> shown = new ArrayList<>();
        // Buttons sent by the server are shown as given, with their own type and text; without
        // them the defaults below use the type as the text too.
        if (buttons != null) {
            for (MultiMap button : buttons) {
                shown.add(new String[]{button.getString(key(BUTTON_TYPE)), button.getString(key(BUTTON_TEXT))});
            }
        } else {
            // The same defaults, in the same order, as the fragment resolves the buttons' indexes against.
            String[] types = {"teams", "players", "activity", "photos", "leaderboard", "rewards", "bookmarks"};
            // Flags line up with types by index, so both arrays must change together; the teams
            // flag follows the bundle, and the others follow TopicListFragment's static switches.
            boolean[] on = {teamsEnabled, TopicListFragment.SHOW_BTN_PLAYERS, TopicListFragment.SHOW_BTN_ACTIVITY,
                    TopicListFragment.SHOW_BTN_PHOTOS, TopicListFragment.SHOW_BTN_SCORE,
                    TopicListFragment.SHOW_BTN_REWARDS, TopicListFragment.SHOW_BTN_BOOKMARKS};
            for (int i = 0; i < types.length; i++) {
                if (on[i]) {
                    shown.add(new String[]{types[i], types[i]});
                }
            }
        }
        for (int i = 0; i < shown.size(); i++) {
            Button button = (Button) LayoutInflater.from(context).inflate(R.layout.home_button, buttonsLayout, false);
            button.setText(shown.get(i)[1]);
            // The tag is the index in shown, not the type; with buttons from the server, that
            // index follows the server's list order.
            button.setTag(i);
            button.setOnClickListener(fragment);
            // Each matching entry sets the top drawable, so with duplicate types the last match
            // wins; a null array skips the loop.
            for (int c = 0; customHomeButtons != null && c < customHomeButtons.length; c++) {
                if (customHomeButtons[c].type.equals(shown.get(i)[0])) {
                    button.setCompoundDrawablesWithIntrinsicBounds(0, customHomeButtons[c].iconRes, 0, 0);
                }
            }
            buttonsLayout.addView(button);
        }

        String shareLink = bundle != null ? bundle.getString(key(BUNDLE_SHARE_LINK)) : null;
        View share = card.findViewById(R.id.btnShare);
        // The link rides in the tag for the fragment to use; a null or empty link hides the
        // button.
        share.setTag(shareLink);
        share.setVisibility(TextUtils.isEmpty(shareLink) ? View.GONE : View.VISIBLE);

        ViewGroup showcasesLayout = card.findViewById(R.id.ltShowcases);
        showcasesLayout.removeAllViews();
        List<MultiMap> showcases = data.getList(key(LIST_SHOWCASE));
        for (int i = 0; showcases != null && i < showcases.size(); i++) {
            View showcase = LayoutInflater.from(context).inflate(R.layout.showcase_item, showcasesLayout, false);
            showcase.setTag(showcases.get(i).getString(key(SHOWCASE_ID)));
            showcase.setOnClickListener(fragment);
            ((TextView) showcase.findViewById(R.id.txtShowcase)).setText(showcases.get(i).getString(key(SHOWCASE_TITLE)));
            DisplayUtil.bindUrlImage(showcase.findViewById(R.id.imgShowcase),
                    showcases.get(i).getString(key(SHOWCASE_IMAGE)), 0, context);
            showcasesLayout.addView(showcase);
        }

        // Once the card is in the fragment's view, the fragment fills in its unread icons.
        card.post(new Runnable() {
            @Override
            public void run() {
                if (fragment.getView() != null) {
                    fragment.updateNotification();
                    fragment.updateInbox();
                }
            }
        });
    }

    private void bindIntro(View card, MultiMap source, int titleKey, int descriptionKey, int imageKey) {
        // A missing source or title falls back to the generic topics title; the description is
        // then set to null, and the image gets a null URL with the game-list background as
        // placeholder.
        String title = source != null ? source.getString(key(titleKey)) : null;
        ((TextView) card.findViewById(R.id.txtIntroTitle)).setText(title != null ? title : context.getString(R.string.title_topics));
        ((TextView) card.findViewById(R.id.txtIntroDesc)).setText(source != null ? source.getString(key(descriptionKey)) : null);
        DisplayUtil.bindUrlImage(card.findViewById(R.id.imgIntro),
                source != null ? source.getString(key(imageKey)) : null, R.drawable.gamelist_bg, context);
    }

    private void bindTopic(View card, MultiMap topic, int position) {
        boolean joined = topic.getBoolean(key(JOINED));
        // A topic is locked only when it is not joined and is either unlockable or private;
        // joining overrides both.
        boolean locked = !joined && (topic.getBoolean(key(UNLOCKABLE)) || topic.getBoolean(key(PRIVATE)));
        ((TextView) card.findViewById(R.id.txtTopicTitle)).setText(topic.getString(key(TITLE)));
        ((TextView) card.findViewById(R.id.txtTopicDesc)).setText(topic.getString(key(DESCRIPTION)));
        ((TextView) card.findViewById(R.id.txtTopicStats)).setText(context.getString(R.string.txt_topic_stats,
                topic.getInt(key(CHALLENGE_NO)), topic.getInt(key(PLAYER_NO))));
        TextView state = card.findViewById(R.id.txtTopicState);
        state.setText(locked ? context.getString(R.string.txt_topic_locked)
                : topic.getBoolean(key(EXPIRED)) ? context.getString(R.string.txt_topic_expired) : null);
        DisplayUtil.bindUrlImage(card.findViewById(R.id.imgTopicBanner), topic.getString(key(BANNER)),
                R.drawable.gamelist_bg, context);

        Button cta = card.findViewById(R.id.btnGameListCta);
        cta.setText(joined ? R.string.txt_topic_btn_continue : R.string.txt_topic_btn_join);
        // The tags carry what the fragment's click handler reads: the id, the joined state as 1 or
        // 0, the card position, private as 1 or 0, and the title under the tag_topic_title string
        // id.
        cta.setTag(R.id.key_id, topic.getInt(key(ID)));
        cta.setTag(R.id.key_authorized, joined ? 1 : 0);
        cta.setTag(R.id.key_position, position);
        cta.setTag(R.id.key_private, topic.getBoolean(key(PRIVATE)) ? 1 : 0);
        cta.setTag(R.string.tag_topic_title, topic.getString(key(TITLE)));
        cta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment sends the join; the tapped card reads continue at once.
                if ((Integer) v.getTag(R.id.key_authorized) <= 0) {
                    ((Button) v).setText(R.string.txt_topic_btn_continue);
                }
                // Runs after the label change, so the fragment gets the button already reading
                // continue, while key_authorized keeps its old value.
                fragment.onClick(v);
            }
        });
    }

    private String key(int position) {
        return keys[position];
    }
}
