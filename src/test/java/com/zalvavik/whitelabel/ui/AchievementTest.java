package com.zalvavik.whitelabel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ServerRule;
import com.zalvavik.whitelabel.api.APIConnector.ListScope;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AchievementTest {

    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    private static <A extends Activity> A open(Class<A> type, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtras(extras);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether the view shows the server's image (8 px wide) instead of its placeholder. */
    private static boolean loaded(Activity activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap().getWidth() == 8;
    }

    @Test
    public void anUnlockedAchievementShowsTheExtras_closeFinishes() {
        Bundle extras = new Bundle();
        extras.putString("name", "Chatterbox");
        extras.putString("descriptionAfter", "You posted a comment.");
        extras.putString("imageLarge", "http://localhost:8765/img/chatterbox.png");
        AchievementUnlockedActivity activity = open(AchievementUnlockedActivity.class, extras);
        assertEquals("Chatterbox", text(activity, R.id.txtItemName));
        assertEquals("You posted a comment.", text(activity, R.id.txtItemDesc));
        ServerRule.await(() -> loaded(activity, R.id.imgItemImage));
        activity.findViewById(R.id.imgAchievementClose).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theRewardShowsUnlockedWithItsDate_orLocked() {
        ServerRule.signIn("player");
        AchievementProfileActivity unlocked = open(AchievementProfileActivity.class, GTDetailActivity.generateParameterBundle("51"));
        ServerRule.await(() -> text(unlocked, R.id.txtRewardProfileName).equals("Explorer Badge"));
        assertEquals("You finished Market Walk.", text(unlocked, R.id.txtRewardProfileDescription));
        assertEquals("Unlocked on 2024-05-01", text(unlocked, R.id.txtRewardProfileUnlock));
        assertEquals(View.GONE, unlocked.findViewById(R.id.imgRewardProfileLocked).getVisibility());
        ServerRule.await(() -> loaded(unlocked, R.id.imgRewardProfile));

        ServerRule.signIn("ana");
        AchievementProfileActivity locked = open(AchievementProfileActivity.class, GTDetailActivity.generateParameterBundle("51"));
        ServerRule.await(() -> text(locked, R.id.txtRewardProfileName).equals("Explorer Badge"));
        assertEquals("Finish Market Walk to unlock.", text(locked, R.id.txtRewardProfileDescription));
        assertEquals(View.GONE, locked.findViewById(R.id.txtRewardProfileUnlock).getVisibility());
        assertEquals(View.VISIBLE, locked.findViewById(R.id.imgRewardProfileLocked).getVisibility());
    }

    @Test
    public void theRewardStoreListsTheScopesRewardsAndOneOpensItsProfile() {
        ServerRule.signIn("player");
        RewardStoreActivity store = open(RewardStoreActivity.class, RewardStoreActivity.generateParameterBundle(ListScope.BUNDLE, "1"));
        ListView list = store.findViewById(android.R.id.list);
        ServerRule.await(() -> list.getCount() == 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Market Master", ((TextView) row.findViewById(R.id.txtRewardTitle)).getText().toString());
        shadowOf(list).performItemClick(0);
        Intent profile = shadowOf(store).getNextStartedActivity();
        assertEquals(AchievementProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("51", Robolectric.buildActivity(AchievementProfileActivity.class, profile).get().getObjectId());
    }

    @Test
    public void aRewardWithoutIdReportsTheError() {
        ServerRule.signIn("player");
        open(AchievementProfileActivity.class, new Bundle());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Reward ID not supplied"));
    }
}
