/*
 * Shows a topic list as a horizontal card carousel with a header, background, user widget and
 * action buttons. getData requests the list, scoped to the hosting TopicListActivity when there is
 * one, and displayData binds the result: it sets the title and background, fills the carousel
 * through TopicRecyclerAdapter, rebuilds the static topics table used by the vertical list dialog,
 * and requests the user widget (points, name, picture). onActivityCreated must run before any data
 * is displayed, because it caches the static field keys that every later lookup uses. Category
 * changes rewrite the fragment's filters and call forceRefreshCards. The static scrollIndex
 * carries the carousel position from one instance to the next.
 */
package com.zalvavik.whitelabel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.GTWidgetUpdatable;
import com.zalvavik.whitelabel.component.callback.PauseHandler;
import com.zalvavik.whitelabel.component.callback.WidgetUpdateHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.exception.GTException;
import com.zalvavik.whitelabel.gtbase.GTDataFragment;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.adapter.TopicRecyclerAdapter;
import com.zalvavik.whitelabel.ui.adapter.TopicVerticalAdapter;
import com.zalvavik.whitelabel.ui.dialog.OptionMenuDialogFragment;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.LogUtil;
import com.zalvavik.whitelabel.util.MenuUtil;
import com.zalvavik.whitelabel.util.ParseUtil;
import com.zalvavik.whitelabel.util.URLUtil;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicListFragment extends GTDataFragment
                                implements GTWidgetUpdatable,
		                                OptionMenuDialogFragment.OptionMenuListener {

    /**
     * Rows of four strings: topic id, title, banner and a status that is "LOCKED", "EXPIRED" or
     * empty. The list is static, so every instance shares it. onResume, forceRefreshCards and
     * loadTopicVerticalList each replace it with a new list instead of clearing the old one.
     */
    public static List<String[]> topics = new ArrayList<String[]>();
    /**
     * These flags are read from boolean resources once, when the class is initialised through
     * App's context. Together with the teams flag, they decide which entries setDefaultButtons
     * creates when the data carries no button list.
     */
    public static final boolean SHOW_BTN_PLAYERS = App.getContext().getResources().getBoolean(R.bool.setting_home_show_players);
    public static final boolean SHOW_BTN_ACTIVITY = App.getContext().getResources().getBoolean(R.bool.setting_home_show_activity);
    public static final boolean SHOW_BTN_PHOTOS = App.getContext().getResources().getBoolean(R.bool.setting_home_show_photos);
    public static final boolean SHOW_BTN_SCORE = App.getContext().getResources().getBoolean(R.bool.setting_home_show_score);
    public static final boolean SHOW_BTN_REWARDS = App.getContext().getResources().getBoolean(R.bool.setting_home_show_rewards);
    /**
     * The bookmarks button needs both the global allowBookmarks option and its resource flag.
     */
    public static final boolean SHOW_BTN_BOOKMARKS = (C.optionsMenu.allowBookmarks && App.getContext().getResources().getBoolean(R.bool.setting_home_show_bookmarks));
    public static final boolean USE_HOME_BG = App.getContext().getResources().getBoolean(R.bool.setting_gamelist_use_home_bg);

    /**
     * Horizontal margin on each side of a feature card, set by measureScreenDimensions. For
     * example, a 1080 px screen gives a feature width of 972 and an offset of (1080 - 972) / 2 =
     * 54.
     */
    protected int bufferOffset;
    protected int screenWidth;
    protected int featureWidth;
    /**
     * getData skips the list request and displayData skips binding while this is true.
     * addHomeViewToCardDeck and forceRefreshCards reset it to false.
     */
    protected boolean cardsLoaded;
    protected boolean screenMeasured;
    /**
     * updateJoinStatus adds this to a button's adapter position to find that card's index in the
     * card deck layout.
     */
    protected int numAdditionalCards;
    protected TopicListActivity gameParent;
    protected Menu menu;
    /**
     * Set when a widget update was wanted but there was no session key yet. onSessionStateChange
     * clears it and retries the update.
     */
    private boolean delayWidgetUpdate;
    /**
     * Set by filterByCategoryId so that the next displayData scrolls to the first topic card.
     * scrollToFirstGame and handleAPIError clear it.
     */
    private boolean scrollToFirstGame;
    protected boolean challengeSearchEnabled;
    protected boolean guestLoginEnabled;
    private String projectTitle = null;
    /**
     * Lazy cache for isShowCategoryCard. The Set flag records that the value has been computed, so
     * the host's filters are read once per instance.
     */
    protected boolean showCategoryCardFlag;
    protected boolean showCategoryCardFlagSet;
    /**
     * Category filters sent with the list request. getFilters copies the host's map into this
     * field lazily, and setCategoryId replaces it.
     */
    private Map<String, String> filters;
    /**
     * Keeps the scroll listener from requesting the widget again each time the carousel settles on
     * position 0. onResume, the handled menu items and filterByCategoryId reset it.
     */
    public boolean widgetUpdated = false;
    /**
     * Last position at which the carousel settled. Because it is static, a new instance restores
     * that position in displayData. Any value other than 0 also stops setProfilePicture and the
     * widget request in onResume. onDestroy and a showcase click reset it to 0.
     */
    private static int scrollIndex = 0;


    private static final String FILTERS = "gamelist.filters";
    /**
     * Passed to TopicRecyclerAdapter through setCustomSwipe when displayData builds the adapter.
     */
    public boolean customSwipe = false;

    // Field keys for the data projection
    static String BUNDLE_DATA;
    static String BUNDLE_TITLE;
    static String BUNDLE_DESCRIPTION;
    static String BUNDLE_CONTACT_EMAIL;
    static String BUNDLE_ID;
    static String BUNDLE_IMAGE;
    static String BUNDLE_BACKGROUND;
    static String BUNDLE_PRIVATE;
    static String BUNDLE_TEAM_ENABLED;
    static String BUNDLE_SEARCH_ENABLED;
    static String BUNDLE_CHALLENGE_SEARCH_ENABLED;
    static String BUNDLE_GUEST_LOGIN_ENABLED;
    static String BUNDLE_SHARE_LINK;
    static String CATEGORIES;
    static String CATEGORIES_NAME;
    static String CATEGORIES_ID;
    static String CATEGORIES_SELECTED;
    static String CATEGORY;
    static String CATEGORY_NAME;
    static String CATEGORY_DESCRIPTION;
    static String CATEGORY_ID;
    static String CATEGORY_IMAGE;
    static String TEAM;
    static String TEAM_ID;
    static String TEAM_IMAGE;
    static String TEAM_NAME;
    static String TEAM_DESC;
    static String LIST_BUTTON;
    static String BUTTON_ID;
    static String BUTTON_TEXT;
    static String BUTTON_DEFAULT;
    static String BUTTON_TYPE;
    static String BUTTON_REF;
    static String LIST_SHOWCASE;
    static String SHOWCASE_IMAGE;
    static String SHOWCASE_TITLE;
    static String SHOWCASE_DESC;
    static String SHOWCASE_ID;
    static String LIST_DATA;
    /**
     * ID through CHALLENGE_COMPLETED are looked up in each entry of the LIST_DATA list, for
     * example by loadTopicVerticalList.
     */
    static String ID;
    static String TITLE;
    static String DESCRIPTION;
    static String EXPIRED_AT;
    static String CREATED_AT;
    static String BANNER;
    static String ICON;
    static String PRIVATE;
    static String EXPIRED;
    static String UNLOCKABLE;
    static String CHALLENGE_NO;
    static String CLAIM_NO;
    static String PLAYER_NO;
    static String JOINED;
    static String CHALLENGE_COMPLETED;

    /**
     * Static, so it keeps the result of the last displayData call that found a background view:
     * true when the bundle supplied a background URL, false when the bundled drawable was used.
     */
    public static boolean isCustomBackgroundImage = false;

    /**
     * Returns null when there is no TopicListActivity host, or when the host's scope is neither
     * BUNDLE nor USER.
     */
    @Override
    protected String getAnalyticsScreenName() {

        if (null == gameParent) {
            return null;
        }

        switch (gameParent.getScopeType()) {
            case BUNDLE:
                return getString(R.string.analytics_key_view_list_topics);
            case USER:
                return getString(R.string.analytics_key_view_user_topics);
            default:
                return null;
        }

    }

    /**
     * The standard layout, with the options menu turned on, is built by createListGameView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View baseView = createListGameView(R.layout.topic_list_fragment, true, inflater, container);

        return baseView;
    }

    /**
     * The carousel stays hidden until displayData has bound real data. The adapter attached here
     * uses whatever data is present now, the widths as they stand (0 until measureScreenDimensions
     * has run), no category card and no custom buttons. displayData later replaces it.
     */
    public View createListGameView(int rootViewId, boolean useOptionsMenu, LayoutInflater inflater, ViewGroup container){


        View baseView = inflater.inflate(rootViewId, container, false);

        setHasOptionsMenu(useOptionsMenu);
        DiscreteScrollView discreteScrollView = baseView.findViewById(R.id.svHomeScreen);
        discreteScrollView.setVisibility(View.GONE);
        discreteScrollView.setAdapter(new TopicRecyclerAdapter(getContext(), data, getStringArray(R.array.projection_get_game_list), this, screenWidth, featureWidth, false,null));


        return baseView;
    }

    public void refreshDeck(){
        refreshDeck(true);
    }
    /**
     * Empties the card deck layout and, when enableClubInfo is true, adds a fresh home view to it.
     * Nothing happens if the fragment has no view or the layout has no deck.
     */
    public void refreshDeck(boolean enableClubInfo){
        View baseView = getView();

        if(baseView == null){
            return;
        }

        ViewGroup cardDeckLayout = baseView.findViewById(R.id.ltGameCardDeck);

        // Ensure correctness
        if (cardDeckLayout == null){
            return;
        }

        // Remove the child views for the projects
        cardDeckLayout.removeAllViews();

        if(enableClubInfo){
            addHomeViewToCardDeck(baseView, cardDeckLayout);
        }
    }

    /**
     * Runs the measurement once per instance, and only when the layout contains the carousel. A
     * null view argument falls back to getView(). The feature card takes 90% of the screen width
     * and the remainder is split into two equal margins.
     */
    protected void measureScreenDimensions(View view){
        if(screenMeasured){
            return;
        }

        // Ensure correctness
        if(view == null){
            view = getView();
        }

        // Ensure correctness
        DiscreteScrollView discreteScrollView = view.findViewById(R.id.svHomeScreen);

        if(discreteScrollView == null){
            return;
        }

        // Measure the screen dimensions for the swipe adapter
        screenWidth = DisplayUtil.getScreenWidth(parent.getWindowManager().getDefaultDisplay());

        // Compute the dimensions for the page views
        featureWidth = (int)(screenWidth * 0.90);

        bufferOffset = (screenWidth - featureWidth) / 2;

        screenMeasured = true;
    }

//----------------------------------------------------Activity Methods------------------------------------------------------------------------------

	@Override
    public void onAttach(Activity activity){

        // gameParent is set only when the host is a TopicListActivity. Otherwise it stays null,
        // getData requests the unscoped list and getBundleId falls back to App's bundle id.
        super.onAttach(activity);

		if(parent instanceof TopicListActivity) {
			gameParent = (TopicListActivity) parent;
		}
    }

    /**
     * This and the next two overloads pass null for whatever is missing. The four-argument version
     * resolves those nulls from the current view and the host.
     */
    protected void addHomeViewToCardDeck(View baseView){
        addHomeViewToCardDeck(baseView, null, null);
    }

    protected void addHomeViewToCardDeck(View baseView, ViewGroup cardDeckLayout){
        addHomeViewToCardDeck(baseView, cardDeckLayout, null);
    }

    protected void addHomeViewToCardDeck(View baseView, LayoutInflater inflater){
        addHomeViewToCardDeck(baseView, null, inflater);
    }

    /**
     * Resolves a missing view, deck or inflater, measures the screen if needed and appends a home
     * view. It returns silently when there is no view or no deck. Resetting cardsLoaded lets the
     * next getData and displayData load the cards again.
     */
    protected void addHomeViewToCardDeck(View baseView, ViewGroup cardDeckLayout, LayoutInflater inflater){

        if(baseView == null){
            baseView = getView();
        }

        // Ensure correctness
        if(baseView == null){
            return;
        }

        if (cardDeckLayout == null){
            cardDeckLayout = baseView.findViewById(R.id.ltGameCardDeck);
        }

        // Ensure correctness
        if(cardDeckLayout == null){
            return;
        }

        // Ensure correctness
        if(inflater == null){
            inflater = LayoutInflater.from(parent);
        }

        measureScreenDimensions(baseView);

        cardDeckLayout.addView(inflateHomeView(featureWidth,inflater));

        // Reset the flag
        cardsLoaded = false;
    }

    protected View inflateHomeView(int screenWidth, LayoutInflater inflater){
        return inflateHomeView(R.layout.project_home, screenWidth, inflater);
    }

    /**
     * Inflating with a null root means the layout parameters set on the layout's root element are
     * not applied to the returned view.
     */
    protected View inflateHomeView(int layoutResId, int screenWidth, LayoutInflater inflater){

        View homeView = inflater.inflate(layoutResId, null);

        // Ensure correctness
        if(homeView == null){
            return null;
        }

        return homeView;
    }

    /**
     * When the host shows a BUNDLE scope, its scope id becomes App's bundle id. A category filter
     * from getFilters becomes App's category id. The field keys are then cached in a fixed order.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Perform setup of the activity dependent on the Parent Activities scope

        if(gameParent != null){
            if(gameParent.getScopeType() == APIConnector.ListScope.BUNDLE) {
                LogUtil.logAndToast("TopicListFragment", "onActivityCreated", "Project ID: " + gameParent.getScopeId());
                App.setBundleId(ParseUtil.parseIntUnsigned(gameParent.getScopeId()));
            }

            Map<String, String> filters = getFilters();
            if ( filters != null ){
                if ( filters.containsKey(TopicListActivity.FILTER_CATEGORY)) {
                    App.setCategoryId(ParseUtil.parseIntUnsigned(filters.get(TopicListActivity.FILTER_CATEGORY)));
                }
            }
        }

        // Cache the field keys for (Well Known) Map data
        BUNDLE_DATA = fields.getNext();

        // Each key takes the value of the next getNext call, so the order of these statements, not
        // the order of the declarations, decides what each constant holds. Reordering them shifts
        // every key after the change.
        BUNDLE_TITLE = fields.getNext();
        BUNDLE_DESCRIPTION = fields.getNext();
        BUNDLE_CONTACT_EMAIL = fields.getNext();
        BUNDLE_ID = fields.getNext();
        BUNDLE_IMAGE = fields.getNext();
        BUNDLE_BACKGROUND = fields.getNext();
        BUNDLE_PRIVATE = fields.getNext();
        BUNDLE_TEAM_ENABLED = fields.getNext();
        BUNDLE_SEARCH_ENABLED = fields.getNext();
        BUNDLE_CHALLENGE_SEARCH_ENABLED = fields.getNext();
        BUNDLE_GUEST_LOGIN_ENABLED = fields.getNext();
        BUNDLE_SHARE_LINK = fields.getNext();
        CATEGORIES = fields.getNext();
        CATEGORIES_NAME = fields.getNext();
        CATEGORIES_ID = fields.getNext();
        CATEGORIES_SELECTED = fields.getNext();
        CATEGORY = fields.getNext();
        CATEGORY_NAME = fields.getNext();
        CATEGORY_DESCRIPTION = fields.getNext();
        CATEGORY_ID = fields.getNext();
        CATEGORY_IMAGE = fields.getNext();
        TEAM = fields.getNext();
        TEAM_ID = fields.getNext();
        TEAM_IMAGE = fields.getNext();
        TEAM_NAME = fields.getNext();
        TEAM_DESC = fields.getNext();
        LIST_BUTTON = fields.getNext();
        BUTTON_ID = fields.getNext();
        BUTTON_TEXT = fields.getNext();
        BUTTON_DEFAULT = fields.getNext();
        BUTTON_TYPE = fields.getNext();
        BUTTON_REF = fields.getNext();
        LIST_SHOWCASE = fields.getNext();
        SHOWCASE_IMAGE = fields.getNext();
        SHOWCASE_TITLE = fields.getNext();
        SHOWCASE_DESC = fields.getNext();
        SHOWCASE_ID = fields.getNext();
        LIST_DATA = fields.getNext();
        ID = fields.getNext();
        TITLE = fields.getNext();
        DESCRIPTION = fields.getNext();
        EXPIRED_AT = fields.getNext();
        CREATED_AT = fields.getNext();
        BANNER = fields.getNext();
        ICON = fields.getNext();
        PRIVATE = fields.getNext();
        // UNLOCKABLE is taken here before EXPIRED, the reverse of their declaration order.
        UNLOCKABLE = fields.getNext();
        EXPIRED = fields.getNext();
        CHALLENGE_NO = fields.getNext();
        CLAIM_NO = fields.getNext();
        PLAYER_NO = fields.getNext();
        JOINED = fields.getNext();
        CHALLENGE_COMPLETED = fields.getNext();
        LogUtil.logAndToast("TopicListFragment", "onActivityCreated", "Project ID (from API): " + BUNDLE_ID);
    }

//----------------------------------------------------DataFragment Methods------------------------------------------------------------------------------

    @Override
    protected String[] getDataProjectionArray() {
        // The same projection array is passed to every TopicRecyclerAdapter built in this class.
        return getStringArray(R.array.projection_get_game_list);
    }

    @Override 
    protected boolean getData() {

        // The page limit must be in place before super.getData starts the fetch, so that the list
        // request uses it.
        api.setPageLimit(getResources().getInteger(R.integer.setting_itemlimit_max));

        // Super invoked after setting up the data fetch properties to trigger the fetch
        boolean fetching = super.getData();

        // The list is requested only when the superclass reports a fetch and cards are not marked
        // as loaded.
        if (fetching && !cardsLoaded) {

            if(gameParent != null) {
                // With a host, the request carries the host's scope type and id. Without one, only
                // the filters are sent.
                api.getGameList(gameParent.getScopeType(), gameParent.getScopeId(), getFilters());
                LogUtil.logAndToast("TopicListFragment", "getData", "Project ID: " + gameParent.getScopeId());
            } else{
                api.getGameList(getFilters());
            }

        }

        return fetching;
    }

    /**
     * If getBundleId gives a positive number, it becomes App's bundle id, and the widget is then
     * requested. getBundleId must return a decimal integer string, because Integer.valueOf throws
     * NumberFormatException otherwise.
     */
    protected void fetchWidgetUpdate(){
        LogUtil.logAndToast("TopicListFragment", "fetchWidgetUpdate", "Project ID (Before): " + App.getBundleId());
        int updatedBundleId = Integer.valueOf(getBundleId());
        if(updatedBundleId>0){
            App.setBundleId(updatedBundleId);
        }
        LogUtil.logAndToast("TopicListFragment", "fetchWidgetUpdate", "Project ID (After): " + App.getBundleId());

        // The widget is requested only with a session key. Without one, the request is deferred
        // through delayWidgetUpdate until onSessionStateChange runs.
        if(AppSession.curSessionKey() != null){
            new API(new WidgetUpdateHandler(this), WidgetUpdateHandler.PROJECTION).getWidget();
        } else {
            delayWidgetUpdate = true;
        }
    }

    /**
     * Uses the points text view from the current layout.
     */
    @Override
    public void setPoints(int numPoints) {
        setPoints(numPoints, null);
    }

//------------------------------------------------------------Layout Methods----------------------------------------------------------------------------

	private void setPoints(int numPoints, TextView pointsView) {

        LogUtil.logAndToast("TopicListFragment", "setPoints", "Project ID: " + getBundleId());
       if (getView() == null) {
           Handler handler = new Handler();
           Runnable runnable = new Runnable() {
               @Override
               public void run() {
                   // A screen that has gone away since asks for no more points.
                   if (isAdded()) {
                       fetchWidgetUpdate();
                   }
               }
           };
           handler.postDelayed(runnable, 3000);
           return;
       }

       if (pointsView == null) {
           pointsView = getView().findViewById(R.id.txtHomePoints);
       }

       // Update point text
       ComponentUtil.setText(pointsView, String.valueOf(numPoints));
   }

    /**
     * Releases the popup service that onResume binds, before the superclass pauses.
     */
    @Override
    public void onPause() {
        parent.unbindPopupService();
        super.onPause();
    }

    @Override
    public void setName(String name) {
        setName(name, null);
    }

    /**
     * Remaining points are ignored on this screen.
     */
    @Override
    public void setPointsRemaining(int remaining) {
    }

    /**
     * A null name changes nothing. Otherwise the name is stored in the active session even when
     * the fragment has no view, and it is shown only when a view exists.
     */
    private void setName(String name, TextView nameText) {

        if (name == null) {
            return;
        }

        // Set the user name for the session object
        AppSession session = AppSession.getActiveSession();

        if (session != null) {
            session.setUserName(name);
        }

        View baseView = getView();

        // Ensure correctness
        if (baseView == null) {
            return;
        }

        if (nameText == null) {
            nameText = baseView.findViewById(R.id.txtHomeUserName);
        }

        // Update name text view
        ComponentUtil.setText(nameText, name);
    }

    /**
     * Profile pictures are applied only while the carousel rests on position 0, the same position
     * whose arrival triggers a widget request.
     */
    @Override
    public void setProfilePicture(String pictureUrl) {
        if(scrollIndex == 0) {
            setProfilePicture(pictureUrl, null);
        }
    }

    /**
     * Stores the URL in the active session before looking for a view, so the session is updated
     * even when nothing is on screen.
     */
    private void setProfilePicture(String pictureUrl, ImageView profilePictureView) {

        if (pictureUrl == null) {
            return;
        }

        // Set the user photo for the session object
        AppSession session = AppSession.getActiveSession();

        if (session != null) {
            session.setUserPhoto(pictureUrl);
        }

        View baseView = getView();

        // Ensure correctness
        if (baseView == null) {
            return;
        }

        // Clips the photo to its view's outline, so the image follows the outline's shape.
        if(baseView.findViewById(R.id.imgHomeUserPhoto)!= null) {
            baseView.findViewById(R.id.imgHomeUserPhoto).setClipToOutline(true);
        }

        if (profilePictureView == null) {
            profilePictureView = getView().findViewById(R.id.imgHomeUserPhoto);
        }

        if (profilePictureView != null) {
            DisplayUtil.bindUrlImage(profilePictureView, pictureUrl, 0, getContext());
        }
    }

    /**
     * Binds the data with no custom home buttons.
     */
    @Override
    public void displayData(MultiMap data) {
        displayData(data, null);
    }

    /**
     * The superclass stores the data first. The rest runs only while cards are not marked as
     * loaded and a view exists. It binds the title and background, rebuilds the carousel adapter,
     * refreshes the topics table, stores the contact email, rebuilds the menu, asks for the
     * widget, and finally applies any pending scroll to the first topic.
     */
    public void displayData(MultiMap data, TopicRecyclerAdapter.CustomHomeButtons[] customHomeButton) {

        // Super does all the heavy lifting for the data management like storing the data or updating observed fields
        super.displayData(data);

        // Cards should only be loaded once until the Activity is destroyed
        if (cardsLoaded) {
            return;
        }

        // Ensure correctness

        View baseView = getView();

        if(baseView == null){
            return;
        }

        // The screen is not measured yet so do that now
        measureScreenDimensions(baseView);

        // Computed once per instance, then passed to the adapter so that it can include a category
        // card.
        boolean showCategoryCard = isShowCategoryCard();

        // Header values come from the BUNDLE_DATA sub-map. With null data, or data without that
        // map, the defaults below are used.
        MultiMap bundle = (data != null ? data.getMap(BUNDLE_DATA) : null);

        String bundleBackgroundImage = (bundle != null ? bundle.getString(BUNDLE_BACKGROUND) : null);

        // Falls back to the title_topics string when there is no bundle or no bundle title. The
        // result goes to the host's action bar and to the list title view.
        projectTitle = (bundle != null && bundle.get(BUNDLE_TITLE) != null) ? bundle.getString(BUNDLE_TITLE) : getResources().getString(R.string.title_topics);

        if (gameParent != null) {
            gameParent.setABTitle(projectTitle);
        }

        // Add the game categories text as well
        TextView gamesText = baseView.findViewById(R.id.txtGameListTitle);

        if (gamesText != null) {
            gamesText.setText(projectTitle);
        }

        // The bundled drawable is used only when the bundle gives no background URL. USE_HOME_BG
        // chooses between the home and game-list images.
        int bgResId = USE_HOME_BG ? R.drawable.home_bg : R.drawable.gamelist_bg;

        ImageView bgImg = baseView.findViewById(R.id.imgBackground);

        if (bgImg != null) {

            // Display the image
            if (!TextUtils.isEmpty(bundleBackgroundImage)) {
                isCustomBackgroundImage = true;
                DisplayUtil.bindUrlImage(bgImg,bundleBackgroundImage,0,getContext());
            } else {
                isCustomBackgroundImage = false;
                DisplayUtil.bindResourceImage(bgImg, bgResId, 0 , getContext());
            }
        }



        // Locate the scroll view
        DiscreteScrollView discreteScrollView = baseView.findViewById(R.id.svHomeScreen);

        // Remove any child views that might exist
        if(discreteScrollView != null){
            discreteScrollView.removeAllViews();
        }

        // Unlike the adapter built in createListGameView, this one gets the measured widths, the
        // category card flag and the custom buttons.
        TopicRecyclerAdapter topicRecyclerAdapter = new TopicRecyclerAdapter(getContext(), data, getStringArray(R.array.projection_get_game_list), this, screenWidth, featureWidth, showCategoryCard,customHomeButton);
        topicRecyclerAdapter.setCustomSwipe(customSwipe);
        // Reacts only when a scroll ends. Intermediate scroll positions are not tracked.
        discreteScrollView.addScrollStateChangeListener(new DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>() {
            @Override
            public void onScrollStart(RecyclerView.ViewHolder currentItemHolder, int adapterPosition) {

            }

            @Override
            public void onScrollEnd(RecyclerView.ViewHolder currentItemHolder, int adapterPosition) {
                // Stores the settled position in the static scrollIndex so that a later instance
                // can restore it. Settling on position 0 requests the widget once, until
                // widgetUpdated is reset.
                scrollIndex = adapterPosition;
                if (adapterPosition == 0 && !widgetUpdated) {
                    fetchWidgetUpdate();
                    widgetUpdated = true;
                }
            }

            @Override
            public void onScroll(float scrollPosition, int currentPosition, int newPosition, RecyclerView.ViewHolder currentHolder, RecyclerView.ViewHolder newCurrent) {

            }
        });

        discreteScrollView.setSlideOnFling(true);
        discreteScrollView.setSlideOnFlingThreshold(4000);
        discreteScrollView.setAdapter(topicRecyclerAdapter);
        discreteScrollView.setVisibility(View.VISIBLE);
        // The saved position is restored only when it is non-zero and the adapter has at least one
        // item.
        if (scrollIndex > 0 && discreteScrollView.getAdapter() != null && discreteScrollView.getAdapter().getItemCount() > 0) {
            discreteScrollView.scrollToPosition(scrollIndex);
        }

        // Rebuilds the static topics table that the vertical list dialog reads.
        loadTopicVerticalList(data);
        if (bundle != null) {
            App.setContactEmail(bundle.getString(BUNDLE_CONTACT_EMAIL));
        }

        // Asks the host to rebuild its options menu against the newly stored data.
        ActivityCompat.invalidateOptionsMenu(parent);

        // Empty in this class. It runs after every successful bind, with the fragment's view.
        customLogoToggle(baseView);

        // Update the current user's points and information
        LogUtil.logAndToast("TopicListFragment", "displayData", "Project ID: " + getBundleId());
        // The widget is requested on every bind, whatever the carousel position.
        fetchWidgetUpdate();

        // Set the desired behaviour for the data loaded
        scrollToFirstGame();

    }

    public void customLogoToggle(View baseView){
    }

    /**
     * Does nothing when the data or its LIST_DATA list is missing, which keeps the current table.
     * A topic is locked when it is unlockable or private. It is unavailable when it has expired,
     * or when it is locked and not joined. For example, unlockable and not joined gives "LOCKED".
     * Private but joined gives "". Expired, unlocked and joined gives "EXPIRED". "LOCKED" wins
     * over "EXPIRED" when both apply.
     */
    private void loadTopicVerticalList(MultiMap data) {

        boolean locked;
        boolean available;
        List<MultiMap> bundleList = data != null ? data.getList(LIST_DATA) : null;

        if (bundleList != null) {

            // A new list is created instead of clearing the old one, so a dialog adapter built
            // from the previous list keeps its rows.
            if (topics.size() >= 1) {

                topics = new ArrayList<String[]>();
            }

            for (int iCount = 0; iCount < bundleList.size(); iCount++) {
                boolean joined = bundleList.get(iCount).getBoolean(JOINED);// joined
                boolean unlockable = bundleList.get(iCount).getBoolean(UNLOCKABLE);// lock
                boolean isPrivate = bundleList.get(iCount).getBoolean(PRIVATE);// private
                boolean expired = bundleList.get(iCount).getBoolean(EXPIRED);// is expired
                if (unlockable || isPrivate) {
                    locked = true;
                } else {
                    locked = false;
                }
                if (expired || (!joined && locked) ) {// unavailable if expired, or locked and not joined
                    available = false;
                } else {
                    available = true;
                }
                String[] topic = new String[4];
                topic[0] = bundleList.get(iCount).getString(ID);
                topic[1] = bundleList.get(iCount).getString(TITLE);
                topic[2] = bundleList.get(iCount).getString(BANNER);
                if(locked && !available){
                    // Disable clicks for locked topics
                    topic[3] = "LOCKED";
                }else if(expired){
                    topic[3] = "EXPIRED";
                }else {
                    topic[3] = "";
                }
                topics.add(topic);
            }
        }
    }


	/**
	 * Both handled items reset widgetUpdated, so the next return to position 0 requests the widget
	 * again, and both return true. Any other item goes to the superclass. The search item needs a
	 * TopicListActivity host.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
            
        int itemId = item.getItemId();
            
        switch(itemId) {

            case R.id.option_search_challenges: {
                gameParent.onSearchRequested();
                widgetUpdated = false;
                break;

            }
            case R.id.option_game_categories: {
                showCategoriesDialog();
                widgetUpdated = false;
                break;

            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }

        return true;
    }

    /**
     * Shown only when the data has a non-empty category list. A synthetic "all" entry with id 0 is
     * put first, and the server's categories follow. The title names the selected CATEGORY map, or
     * the synthetic entry when no category is selected.
     */
    protected void showCategoriesDialog() {

        if (data == null) {
            return;
        }

        List<MultiMap> categories = data.getList(CATEGORIES);

        if (categories != null && !categories.isEmpty()) {

            // Add the all categories choice to the menu
            String allOpt = getString(R.string.txt_gamelist_categories_all);
            MultiMap allCats = new MultiMap();
            allCats.putString(CATEGORIES_NAME, allOpt);
            allCats.putInt(CATEGORIES_ID, 0);

            // Create the categories list with the all categories choice first
            List<MultiMap> categoriesList = new ArrayList<MultiMap>();

            categoriesList.add(allCats);
            categoriesList.addAll(categories);

            StringBuilder menuTitle = new StringBuilder(getString(R.string.txt_gamelist_categories_selected));

            MultiMap catSelected = data.getMap(CATEGORY);

            if (catSelected == null) {
                catSelected = allCats;
            }

            menuTitle.append(' ').append(catSelected.getString(CATEGORY_NAME));

            OptionMenuDialogFragment categoriesMenu = OptionMenuDialogFragment.newInstance(MenuUtil.getMenuBuilderForMultiMapIdList(menuTitle.toString(), categoriesList, CATEGORIES_ID, CATEGORIES_NAME), 0);

            // Makes this fragment the dialog's target, with request code 1, so the dialog can
            // reach it through the fragment framework.
            categoriesMenu.setTargetFragment(this,1);

            // Show the dialog window
            parent.showDialog(categoriesMenu);
        }
    }

    /**
     * The chosen item id is the category id, and 0 stands for all categories. value is ignored.
     */
    @Override
    public void onOptionMenuItemSelected(int itemId,int value) {
        filterByCategoryId(String.valueOf(itemId));
    }

    /**
     * Dispatches on the clicked view's id. Most cases read arguments from the view's tags, and the
     * casts there assume those tags were set with the expected types.
     */
    @Override
    public void onClick(View v) {

        //Bind the proper layout view
        int vid=v.getId();

        String bundleId = getBundleId();

        switch (vid) {

            case R.id.btnHomeButtons: {

                // Without a LIST_BUTTON list, the default buttons are rebuilt in their fixed
                // order, and the view's Integer tag indexes that list. For example, with teams
                // enabled and only the players and score flags set, the list is [teams, players,
                // leaderboard], so tag 1 opens players.
                List<MultiMap> buttonsList = data.getList(LIST_BUTTON);

                // Default Buttons will not always be available, make sure we set them
                if (buttonsList == null) {

                    boolean teamsEnabled =  (data != null && data.getMap(BUNDLE_DATA) != null && data.getMap(BUNDLE_DATA).getBoolean(BUNDLE_TEAM_ENABLED));

                    buttonsList = setDefaultButtons(teamsEnabled);

                }

                // Get the button payload
                MultiMap button = buttonsList.get((Integer) v.getTag());

                // Handle the onclick action for the button
                onClickHomeButton(button, bundleId);

                break;

            }
            case R.id.btnShare: {

                // The share text is the string form of the button's tag.
                ShareCompat.IntentBuilder.from(parent)
                        .setType("text/plain")
                        .setChooserTitle(App.getContext().getString(R.string.txt_sharing_generic))
                        .setText(v.getTag().toString())
                        .startChooser();

                break;
            }
            case R.id.imgHomeTeamPhoto: {
                // A team profile opens only when the key_id tag holds an Integer. Otherwise the
                // click is ignored.
                Object teamId = v.getTag(R.id.key_id);
                if (teamId instanceof Integer) {
                    gotoActivity(TeamProfileActivity.class, TeamProfileActivity.generateParameterBundle(String.valueOf(teamId)));
                }
                break;
            }
            case R.id.imgHomeUserPhoto: {
                gotoActivity(UserProfileActivity.class, UserProfileActivity.generateParameterBundle(AppSession.curUserId(), bundleId));
                break;
            }
            case R.id.ltTopicListView: {
                // Lists the static topics table. The click handler reads the table at click time,
                // so a row opens TopicActivity only if its status is empty, and it sets
                // ChallengeListActivity's topic title first.
                View alertTitleView = View.inflate(parent, R.layout.topic_vertical_list_title, null);

                final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
                alertBuilder.setCustomTitle(alertTitleView );
                alertBuilder.setAdapter(new TopicVerticalAdapter(getContext(), topics), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        if(topics.size()>0) {
                            if(topics.get(position)[3].isEmpty()){ // Only clickable if no Lock or Expired symbols present
                                ChallengeListActivity.setTopicTitle(topics.get(position)[1]);
                                gotoActivity(TopicActivity.class, GTDetailActivity.generateParameterBundle(topics.get(position)[0]));
                            }
                        }
                        return;
                    }
                });
                alertBuilder.show();
                break;

            }
            case R.id.btnShowcase: {

                // The tag holds the target bundle id and must parse as an int. Sharing and private
                // flags are reset, the saved position goes back to 0, the current host finishes
                // and a new TopicListActivity starts in BUNDLE scope. gameParent must not be null
                // here.
                String selectedBundleId = v.getTag().toString();
                App.setSharingEnabled(false);
                App.setIsInPrivateBundle(false);
                App.setBundleId(Integer.parseInt(selectedBundleId));
                scrollIndex = 0;
                gameParent.finish();
                gotoActivity(TopicListActivity.class, TopicListActivity.generateParameterBundle(APIConnector.ListScope.BUNDLE, selectedBundleId));



                break;
            }
            case R.id.ltHomeUserDetails: {

                gotoActivity(UserProfileActivity.class, UserProfileActivity.generateParameterBundle(AppSession.curUserId(), bundleId));

                break;

            }

            case R.id.imgInbox: {
                // Builds the same inbox URL as the "inbox" home button. The bundle id and the
                // single-project flag are added only when App's bundle id is positive.
                Bundle bundle = new Bundle();
                bundle.putString("title", "INBOX");
                HashMap<String,Object> param = new HashMap<>();
                if(App.getBundleId() > 0){
                    param.put(getString(R.string.web_url_param_bundle_id), App.getBundleId());
                    param.put(getString(R.string.web_url_param_single_project), true);
                }
                param.put(getString(R.string.webapi_url_param_session_key), AppSession.curSessionKey());
                param.put(getString(R.string.web_url_param_platform_announcement), false);
                param.put(getString(R.string.web_url_param_news_tab), true);
                param.put(getString(R.string.web_url_param_notifications_tab), false);
                param.put(getString(R.string.web_url_param_chat_tab), true);

                String inboxUrl = URLUtil.buildUrl(getString(R.string.web_url_https), getString(R.string.web_url_domain), getString(R.string.web_url_action_enquiry), param);
                bundle.putString("url", inboxUrl);
                gotoActivity(PopupWebviewActivity.class ,bundle);
                break;
            }

            case R.id.imgNotification: {
                gotoActivity(NotificationListActivity.class);
                break;
            }
            // The key_id, key_authorized, key_position and key_private tags must hold Integers,
            // and the unboxing casts throw if they are missing. A game id of 0 or less does
            // nothing.
            case R.id.btnGameListCta: {

                // Set the bundle flag if it is a private challenge/topic
                int private_challenge;
                // Join topic/challenge methods
                int gameId = ((Integer) v.getTag(R.id.key_id));

                if (gameId > 0) {
                    int authorized = (Integer) v.getTag(R.id.key_authorized);
                    int btnPosition = (Integer) v.getTag(R.id.key_position);
                    String gameIdString = String.valueOf(gameId);

                    private_challenge = (Integer) v.getTag(R.id.key_private);

                    // The join request is sent, and the button text is switched to continue
                    // straight away, before the response arrives. TopicJoin opens the topic on
                    // success and offers the join again on a refusal.
                    if (authorized <= 0) {// Not joined yet
                        // Sends the start event now. TopicJoin sends the finish event on a 200
                        // response.
                        App.sendAnalyticsEventActionHit(R.string.analytics_key_event_topic_join_start);

                        TopicJoin tpJoin = new TopicJoin(R.string.analytics_key_event_topic_join_finish, private_challenge, gameIdString, v);
                        API apiGameInfo = new API(tpJoin, new String[0]);
                        apiGameInfo.doJoinGame(gameIdString);

                        updateJoinStatus(btnPosition);
                    } else // Already joined
                    {
                        // Determine what the value for sharing is and then enact the preference
                        boolean enableSharing = App.isSharingEnabled() && !App.isInPrivateBundle() && !data.getBoolean(BUNDLE_PRIVATE) && (private_challenge == 0);
                        App.setSharingEnabled(enableSharing);

                        Bundle args = GTDetailActivity.generateParameterBundle(gameIdString);
                        // The tag_topic_title tag must be set on the button, because toString on a
                        // missing tag throws.
                        args.putString(getString(R.string.tag_topic_title),v.getTag(R.string.tag_topic_title).toString());
                        gotoActivity(TopicActivity.class, args);
                    }
                }
                break;
            }
        }
    }

    /**
     * A default button uses its type string as its text too, and is marked as default.
     */
    private MultiMap setButtonMap(String buttonType) {
        MultiMap button = new MultiMap();
        button.putString(BUTTON_TEXT,buttonType);
        button.putString(BUTTON_TYPE, buttonType);
        button.putBoolean(BUTTON_DEFAULT, true);
        return button;
    }

    /**
     * The order is fixed: teams (only when enabled), players, activity, photos, leaderboard,
     * rewards, bookmarks. Click tags index this order.
     */
    private List<MultiMap> setDefaultButtons(boolean teamsEnabled) {

        List<MultiMap> defaultMap = new ArrayList<>();

        if (teamsEnabled) {
            defaultMap.add(setButtonMap("teams"));
        }
        if (SHOW_BTN_PLAYERS) {
            defaultMap.add(setButtonMap("players"));
        }
        if (SHOW_BTN_ACTIVITY) {
            defaultMap.add(setButtonMap("activity"));
        }
        if (SHOW_BTN_PHOTOS) {
            defaultMap.add(setButtonMap("photos"));
        }
        if (SHOW_BTN_SCORE) {
            defaultMap.add(setButtonMap("leaderboard"));
        }
        if (SHOW_BTN_REWARDS) {
            defaultMap.add(setButtonMap("rewards"));
        }
        if (SHOW_BTN_BOOKMARKS) {
            defaultMap.add(setButtonMap("bookmarks"));
        }

        return defaultMap;
    }

    /**
     * Routes a home button by its type, passing BUTTON_REF to the types that need it. The team id
     * is 0 unless teams are enabled and the data carries a TEAM map. Unknown types, and the
     * location and challenge types listed at the end, do nothing.
     */
    private void onClickHomeButton (MultiMap button, String bundleId) {

        String buttonType = button.getString(BUTTON_TYPE);
        String buttonRef = button.getString(BUTTON_REF);

        boolean teamsEnabled =  (data != null && data.getMap(BUNDLE_DATA) != null && data.getMap(BUNDLE_DATA).getBoolean(BUNDLE_TEAM_ENABLED));
        MultiMap team = teamsEnabled ? data.getMap(TEAM) : null;
        int teamId = (team != null) ? team.getInt(TEAM_ID) : 0;

        // BUTTON_TYPE must be present, because switching on a null String throws
        // NullPointerException.
        switch(buttonType) {
            case "activity":
                gotoActivity(CompletionListActivity.class, CompletionListActivity.generateParameterBundle(APIConnector.ListScope.BUNDLE, bundleId));
                break;
            case "photos":
                gotoActivity(CompletionListActivity.class, CompletionListActivity.generateParameterBundle(APIConnector.ListScope.BUNDLE, bundleId, true));
                break;
            case "players":
                gotoActivity(UserListActivity.class, UserListActivity.generateParameterBundle(APIConnector.ListScope.BUNDLE, bundleId));
                break;
            case "rewards":
                gotoActivity(RewardStoreActivity.class, RewardStoreActivity.generateParameterBundle(APIConnector.ListScope.BUNDLE, bundleId));
                break;
            case "bookmarks":
                gotoActivity(ChallengeListActivity.class,
                        ChallengeListActivity.generateParameterBundleForBookmarks(APIConnector.ListScope.BUNDLE, bundleId));
                break;
            case "leaderboard":
                gotoActivity(LeaderboardActivity.class, LeaderboardActivity.generateParameterBundle(APIConnector.ListScope.BUNDLE, bundleId, String.valueOf(teamId), teamsEnabled));
                break;
            case "teams":
                gotoActivity(TeamListActivity.class, TeamListActivity.generateParameterBundle(APIConnector.ListScope.BUNDLE, bundleId));
                break;
            case "notifications":

                gotoActivity(NotificationListActivity.class);

                break;
            case "inbox":
                Bundle webParam = new Bundle();
                webParam.putString("title", "INBOX");
                HashMap<String,Object> param = new HashMap<>();
                if(App.getBundleId() > 0){
                    param.put(getString(R.string.web_url_param_bundle_id), App.getBundleId());
                    param.put(getString(R.string.web_url_param_single_project), true);
                }
                param.put(getString(R.string.webapi_url_param_session_key), AppSession.curSessionKey());
                param.put(getString(R.string.web_url_param_platform_announcement), false);
                param.put(getString(R.string.web_url_param_news_tab), true);
                param.put(getString(R.string.web_url_param_notifications_tab), false);
                param.put(getString(R.string.web_url_param_chat_tab), true);

                String inboxUrl = URLUtil.buildUrl(getString(R.string.web_url_https), getString(R.string.web_url_domain), getString(R.string.web_url_action_enquiry), param);
                webParam.putString("url", inboxUrl);

                gotoActivity(PopupWebviewActivity.class ,webParam);


                break;

            case "topic":

                // Finds the topic whose id equals the reference and scrolls to its index plus 2.
                // For example, the topic at index 2 is reached at carousel position 4. No match
                // means no scroll.
                for (int i = 0; i < topics.size(); i++)
                {
                    if (topics.get(i)[0].equals(buttonRef))
                    {
                        scrollTo(i+2);
                        break;
                    }
                }
                break;

            case "topic-category" :
                // The reference is a category id, and "0" clears the category filter.
                filterByCategoryId(buttonRef);
                break;

            case "challenge-profile" :
                gotoActivity(ChallengeProfileActivity.class, GTDetailActivity.generateParameterBundle(buttonRef));
                break;

            case "web-url" :
            case "web-image" :
            case "web-video" :
                Bundle webBundle = new Bundle();
                webBundle.putString("title", "Custom Webview");
                webBundle.putString("url", buttonRef);
                gotoActivity(PopupWebviewActivity.class ,webBundle);
                break;

            case "qr":
                // The scanner is started through the four-argument gotoActivity with request code
                // 452.
                gotoActivity(QrScannerActivity.class, QrScannerActivity.generateParameterBundle(-1), true, 452);
                break;
            case "location":
            case "challenge-category" :
            case "challenge-complete" :
            break;

        }
    }
    
    /**
     * Clears widgetUpdated and the topics table, and binds the popup service when hosted by a
     * TopicListActivity. After the superclass resumes, it requests the widget only if the carousel
     * was left at position 0.
     */
    @Override
    public void onResume() {

        widgetUpdated = false;
        topics = new ArrayList<String[]>();

        // Bind the PopupService for the chat window popup; onPause unbinds it
        if(gameParent != null){
            parent.bindPopupService();
        }

        super.onResume();
        if (scrollIndex == 0) {
            fetchWidgetUpdate();
            widgetUpdated = true;
        }

    }

    /**
     * cardsLoaded must be cleared before getData, or getData skips the list request. The widget,
     * notification and inbox counts are refreshed alongside the list.
     */
    public void forceRefreshCards() {
        // Allow the cards to be loaded again
        cardsLoaded = false;
        topics = new ArrayList<String[]>();
        getData();
        LogUtil.logAndToast("TopicListFragment", "forceRefreshCards", "Project ID: " + getBundleId());
        fetchWidgetUpdate();
        updateNotification();
        updateInbox();
    }

    /**
     * Switches a card's button text to "continue" right after a join is sent. The adapter position
     * is shifted by numAdditionalCards, and the last child of the deck is left out of the range.
     * For example, 5 children and 1 extra card: position 2 becomes index 3, and 3 < 4, so that
     * card is updated; position 3 becomes 4 and is skipped.
     */
    private void updateJoinStatus(int btnPosition) {

        View baseView = getView();

        if(baseView == null){
            return;
        }

        ViewGroup cardDeckLayout = baseView.findViewById(R.id.ltGameCardDeck);

        // Ensure correctness
        if (cardDeckLayout == null) {
            return;
        }

        btnPosition += numAdditionalCards;

        final int cardCount = cardDeckLayout.getChildCount() - 1; // Reduced

        if (btnPosition < cardCount) {
            View topic = cardDeckLayout.getChildAt(btnPosition);

            if (topic != null) {
                Button btn = topic.findViewById(R.id.btnGameListCta);
                if (btn != null) {
                    btn.setText(R.string.txt_topic_btn_continue);
                }
            }
        }
    }

    /**
     * Handles the join response for one topic. It keeps the analytics id, the topic id, the
     * topic's private flag and the clicked button. As an inner class, it reads the fragment's data
     * and opens activities through it.
     */
    public class TopicJoin extends PauseHandler {

        private int eventActionNameResId;
        private String objectIdString;
        private View view;
        private int gamePrivate=0;

        public TopicJoin(int analyticsResId,int gamePrivate, String objectIdString, View v) {
            this.eventActionNameResId = analyticsResId;
            this.gamePrivate=gamePrivate;
            this.objectIdString = objectIdString;
            this.view = v;
        }

        @Override
        protected boolean storeMessage(Message msg) {
            return false;
        }

        /**
         * An exception is reported, but a result in the same message is still processed. A 200
         * response sends the analytics hit when a resource id was given, recomputes sharing and
         * opens the topic under the title tagged on the clicked view. Any other code shows the
         * server's error, if there is one, and puts the join back on the button.
         */
        @Override
        protected void processMessage(Message msg) {

            // Ensure correctness
            if (msg == null || msg.getData() == null) {
                return;
            }

            // Extract the exception if one occured
            Exception ex = (Exception)msg.getData().getSerializable("error");

            if (ex != null) {
                App.resolveException(GTException.wrapException(ex));
            }

            // Load the returned data
            MultiMap result = (MultiMap)msg.getData().getSerializable("result");

            if (result != null){

                // Extract the response code of the API call
                int code = result.getInt(C.api.keyName.code);

                // Check the response code for errors
                if(code == 200) {

                    // Send the analytics hit
                    if (eventActionNameResId > 0) {
                        App.sendAnalyticsEventActionHit(eventActionNameResId);
                    }
                    // The same sharing rule as the already-joined path in onClick, with the
                    // private flag captured when the join was sent.
                    App.setSharingEnabled(App.isSharingEnabled() && !App.isInPrivateBundle() && !data.getBoolean(BUNDLE_PRIVATE) && (gamePrivate == 0));

                        Bundle args = GTDetailActivity.generateParameterBundle(objectIdString);
                        // The title is read from the clicked view's tag_topic_title tag, which
                        // must still be set.
                        args.putString(getString(R.string.tag_topic_title),view.getTag(R.string.tag_topic_title).toString());
                        gotoActivity(TopicActivity.class, args);


                } else{

                    // The server's error message is shown only when it sent one.
                    String error = result.getString(C.api.keyName.error);

                    // Display the error that the api returned
                    if (error != null) {

                        App.toastMsg(error);
                    }
                    // The join was refused, so the button offers it again
                    ((Button) view).setText(R.string.txt_topic_btn_join);
                }
            }

        }

    }

    /**
     * The message depends on whether a category filter is active. With a filter, the list falls
     * back to all categories, and the scroll flag that filterByCategoryId sets is then cleared so
     * the fallback does not jump. Without a filter, an empty map is bound, which shows the default
     * title and background.
     */
    @Override
    public void handleAPIError(int requestCode, String errorMsg) {
        if (getFilters() == null) {
            // If no filters exists, this is not a category that is empty
            App.toastMsg(getString(R.string.txt_empty_games), Toast.LENGTH_LONG);
        } else {
            App.toastMsg(getString(R.string.txt_empty_categories_topics), Toast.LENGTH_LONG);
        }
        if (getFilters() != null) {
            // If filters exist, this is the category that is empty, fall back to first
            filterByCategoryId("0");
            scrollToFirstGame = false;
        } else {
            displayData(new MultiMap());
        }
    }

    /**
     * Needs a view. It only moves the carousel when the layout contains one.
     */
    protected void scrollTo(int position){

        View baseView = getView();
        DiscreteScrollView discreteScrollView = baseView.findViewById(R.id.svHomeScreen);

        if(discreteScrollView != null){
            discreteScrollView.scrollToPosition(position);
        }

    }

    // -------------------- Utility Methods --------------------


    private static class InboxUpdateHandler extends PauseHandler {

        private final WeakReference<TopicListFragment> fragmentWR;

        InboxUpdateHandler(TopicListFragment fragment){
            fragmentWR = new WeakReference<>(fragment);
        }

        @Override
        protected boolean storeMessage(Message msg) { return true; }

        @Override
        protected void processMessage(Message msg) {

            TopicListFragment fragment = fragmentWR.get();

            // Ensure correctness
            if (msg == null || msg.getData() == null || fragment == null){
                return;
            }

            // Extract the exception if one occured
            Exception ex = (Exception)msg.getData().getSerializable("error");

            if (ex != null){
                fragment.handleException(ex);
            }

            // Load the data and instantiate a new data object
            MultiMap result = (MultiMap)msg.getData().getSerializable("result");

            if (result != null){
                // Extract the response code of the API call
                int code = result.getInt(C.api.keyName.code);

                // Check the response code for errors
                if(code == 200){
                    //Check the code to update Inbox count
                    int inboxUnreadCount = result.getInt(C.connection.url.object.unread);

                    // The unread inbox count is applied only while the fragment is visible.
                    if (  fragment.isVisible()) {
                        //If visible, show the number
                        fragment.updateInboxCount(inboxUnreadCount);
                    }
                }
            }
        }
    }

    /**
     * Same pattern as InboxUpdateHandler, applied to the notification count.
     */
    private static class NotificationUpdateHandler extends PauseHandler {

        private final WeakReference<TopicListFragment> fragmentWR;

        NotificationUpdateHandler(TopicListFragment fragment){
            fragmentWR = new WeakReference<>(fragment);
        }

        @Override
        protected boolean storeMessage(Message msg) { return true; }

        @Override
        protected void processMessage(Message msg) {

            TopicListFragment fragment = fragmentWR.get();

            // Ensure correctness
            if (msg == null || msg.getData() == null || fragment == null){
                return;
            }

            // Extract the exception if one occured
            Exception ex = (Exception)msg.getData().getSerializable("error");

            if (ex != null){
                fragment.handleException(ex);
            }

            // Load the data and instantiate a new data object
            MultiMap result = (MultiMap)msg.getData().getSerializable("result");

            if (result != null){
                // Extract the response code of the API call
                int code = result.getInt(C.api.keyName.code);

                // Check the response code for errors
                if(code == 200){
                    //Check the code to update Notification count
                    int notificationUnreadCount = result.getInt(C.connection.url.object.unread);

                    if (  fragment.isVisible()) {
                        //If visible, show the number
                        fragment.updateNotificationCount(notificationUnreadCount);
                    }
                }
            }
        }
    }

    // Scroll the cards to the desired location
    private void scrollToFirstGame() {
        // Position 1 when the category card is shown, 2 otherwise. The flag is cleared either way,
        // so the scroll happens at most once per request.
        if (scrollToFirstGame) {
            int location = 1;

            // The default is to scroll to the first element, which accounts for the category card (if shown)
            if (!isShowCategoryCard()) {
                location++;
            }

            scrollTo(location);
        }

        scrollToFirstGame = false;
    }

    /**
     * Uses the activity's scope id when hosted by TopicListActivity in a bundle scope, and App's
     * bundle id otherwise.
     */
    protected String getBundleId(){
        // Returns the host's scope id when the host shows a BUNDLE scope, and App's bundle id
        // otherwise.
        if(gameParent != null && gameParent.getScopeType() == APIConnector.ListScope.BUNDLE){
            return gameParent.getScopeId();
        } else{
            return String.valueOf(App.getBundleId());
        }
    }

    /**
     * Runs the deferred widget request once a session state change arrives, then clears the flag
     * so it is not repeated.
     */
    @Override
    public void onSessionStateChange(AppSession.State sessionState, Exception exception, AppSession.SessionType sessionType){
        super.onSessionStateChange(sessionState, exception, sessionType);

        if(delayWidgetUpdate){
            delayWidgetUpdate = false;
            LogUtil.logAndToast("TopicListFragment", "onSessionStateChange", "Project ID: " + getBundleId());
            fetchWidgetUpdate();
        }
    }

    /**
     * True only when App uses categories as silos and the host's filters contain a category. The
     * value is computed once per instance from the host's filters, so later category switches in
     * this fragment do not change it.
     */
    private boolean isShowCategoryCard() {
        if (!showCategoryCardFlagSet) {
            Map<String, String> locationFilters = null;
            if(gameParent != null){
                locationFilters = gameParent.getFilters();
            }
            showCategoryCardFlag = (App.isUsingCategoriesAsSilos() && locationFilters != null && locationFilters.containsKey(TopicListActivity.FILTER_CATEGORY));
            showCategoryCardFlagSet = true;
        }

        return showCategoryCardFlag;
    }

    // Filters are used when switching categories
    protected Map<String, String> getFilters() {

        if (filters == null && gameParent != null) {
            filters = gameParent.getFilters();
        }

        return filters;
    }

    private void setFilters(Map<String, String> filters) {
        this.filters = filters;
    }

    /**
     * "0" clears the fragment's filters. Any other id is put into the map that getFilters returns,
     * or into a new HashMap when there is none.
     */
    private void setCategoryId(String categoryId) {
        if ("0".equals(categoryId)) {
            // This is the back to all games, just reset
            setFilters(null);
        } else {
            Map<String, String> filters = getFilters();

            if (filters == null) {
                filters = new HashMap<>();
            }

            filters.put(TopicListActivity.FILTER_CATEGORY, categoryId);

            setFilters(filters);
        }
    }

    /**
     * Resets widgetUpdated, applies the category and starts the refresh. The scroll flag set
     * afterwards is picked up by displayData's final call to scrollToFirstGame.
     */
    protected void filterByCategoryId(String id) {
        widgetUpdated = false;
        setCategoryId(id);

        forceRefreshCards();



        // Scroll to the first card once the data is shown
        scrollToFirstGame = true;

    }

    /**
     * True when the bundle enables either challenge search or general search. The result is also
     * cached in challengeSearchEnabled.
     */
    protected boolean isChallengeSearchEnabled() {
        challengeSearchEnabled = (data != null && data.getMap(BUNDLE_DATA) != null &&
                (data.getMap(BUNDLE_DATA).getBoolean(BUNDLE_CHALLENGE_SEARCH_ENABLED) || (data.getMap(BUNDLE_DATA).getBoolean(BUNDLE_SEARCH_ENABLED))));
        return challengeSearchEnabled;
    }

    /**
     * True only when the bundle data enables guest login. The result is also cached in
     * guestLoginEnabled.
     */
    protected boolean isGuestLoginEnabled() {
        guestLoginEnabled = (data != null && data.getMap(BUNDLE_DATA) != null &&
                (data.getMap(BUNDLE_DATA).getBoolean(BUNDLE_GUEST_LOGIN_ENABLED)));

        return guestLoginEnabled;
    }

    protected String getBundleContactEmail() {
        // Stays empty when there is no data or no BUNDLE_DATA map.
        String contactEmail="";
         if(data!=null&&data.getMap(BUNDLE_DATA)!=null){

             contactEmail=data.getMap(BUNDLE_DATA).getString(BUNDLE_CONTACT_EMAIL);

         }
        return contactEmail;
    }

    /**
     * False for null data, or for a missing or empty category list.
     */
    protected boolean hasCategoriesList() {

        boolean hasCategories = false;

        if (data == null) {
            return hasCategories;
        }

        List<MultiMap> categories = data.getList(CATEGORIES);

        if (categories != null && !categories.isEmpty()) {
            hasCategories = true;
        }

        return hasCategories;
    }

    public void updateNotification() {

        // NotificationUpdateHandler passes the unread count back to updateNotificationCount.
        API apiManager = new API(new NotificationUpdateHandler(this), getStringArray(R.array.projection_get_notification_count));
        apiManager.getUserNotificationsCount();
    }

    public void updateInbox() {

        // The inbox count is requested only when the layout has an inbox icon. This needs a view,
        // because getView() is dereferenced directly.
        if (getView().findViewById(R.id.imgInbox) != null) {
            API apiManager = new API(new InboxUpdateHandler(this), getStringArray(R.array.projection_get_inbox_count));
            apiManager.getUserInboxCount();
        }
    }

    /**
     * A count above 0 shows the unread inbox icon, and zero or less shows the plain one. Without a
     * view or an inbox icon, nothing changes.
     */
    public void updateInboxCount(int inboxUnreadCount) {

        ImageView mailButton = getView() != null ? getView().findViewById(R.id.imgInbox) : null;

        if (mailButton != null) {

            if (inboxUnreadCount > 0) {
                mailButton.setImageDrawable(getResources().getDrawable(R.drawable.home_inbox_icon_unread));
            } else {
                mailButton.setImageDrawable(getResources().getDrawable(R.drawable.home_inbox_icon));
            }
        }

    }

    /**
     * Uses the layout's notification icon when there is one. Otherwise it updates the notification
     * action view in the host's menu: it sets the icon, a click through to the notification list,
     * and the count text, which is blank at zero. That fallback dereferences gameParent.
     */
    public void updateNotificationCount(int notificationUnreadCount) {

        ImageView notifyButton = getView() != null ? getView().findViewById(R.id.imgNotification) : null;

        if (notifyButton != null) {

            if (notificationUnreadCount > 0) {
                notifyButton.setImageDrawable(getResources().getDrawable(R.drawable.home_notification_icon_unread));
            } else {
                notifyButton.setImageDrawable(getResources().getDrawable(R.drawable.home_notification_icon));
            }
        } else {

            View actionView = gameParent.menu != null && gameParent.menu.findItem(R.id.option_notification) != null ? gameParent.menu.findItem(R.id.option_notification).getActionView() : null;

            ImageButton notifyMenuButton = actionView != null ? actionView.findViewById(R.id.btnHomeNotifications) : null;

            if (notifyMenuButton != null) {

                if (notificationUnreadCount > 0) {
                    notifyMenuButton.setImageDrawable(getResources().getDrawable(R.drawable.home_btn_notifications));
                } else {
                    notifyMenuButton.setImageDrawable(getResources().getDrawable(R.drawable.home_btn_notifications_blank));
                }

                notifyMenuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoActivity(NotificationListActivity.class);
                    }
                });

                TextView countText = actionView.findViewById(R.id.txtHomeNotificationsCount);

                String countVal = notificationUnreadCount > 0 ? String.valueOf(notificationUnreadCount) : "";

                ComponentUtil.setText(countText, countVal);
            }
        }
    }

    /**
     * Resets the shared position so the next instance starts at the first card.
     */
    @Override
    public void onDestroy() {
        scrollIndex = 0;
        super.onDestroy();
    }
}
