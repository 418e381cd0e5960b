/*
 * Shows one reward's title, image, unlock state and description. getData asks the API for the
 * reward whose id comes from detailParent, or reports an APIException when there is no id. When
 * the result arrives, displayData reads field names in order from fields and uses each one as a
 * key into the returned MultiMap. Whether the reward is unlocked decides which description is
 * shown and whether the unlock date and the locked image are visible.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.exception.APIException;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTDataFragment;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.TextUtil;

/**
 * Presents details about a reward.
 */
public class AchievementProfileFragment extends GTDataFragment {

    private int badgeLoadingResId;
    private int badgeLockedResId;

    @Override
    protected String getAnalyticsScreenName() {
        return this.getString(R.string.analytics_key_view_achievement_profile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Opting into the options menu lets this fragment receive menu callbacks such as
        // onOptionsItemSelected below.
        this.setHasOptionsMenu(true);
        return inflater.inflate(R.layout.reward_profile_fragment, container, false);
    }

    @Override
    protected String[] getDataProjectionArray() {
        return this.getStringArray(R.array.projection_get_reward_profile);
    }

    @Override
    protected boolean getData() {
        // The reward is requested only when the base validation passes, and the same flag is
        // returned either way.
        boolean validated = super.getData();
        if (validated) {
            if (detailParent.getObjectId() != null) {
                api_2.getReward(detailParent.getObjectId());
            } else {
                // With no id, no request is made and the error goes through handleException, yet
                // the method still returns the base validation result.
                this.handleException(new APIException("" + this.getClass() + ": Reward ID not supplied"));
            }
        }
        return validated;
    }

    @Override
    public void displayData(MultiMap data) {
        super.displayData(data);

        // The first projected field is not displayed
        fields.getNext();
        // Each getNext call advances one position, so these reads must stay in the order in which
        // fields yields the names; swapping two lines would swap the keys they look up.
        String title = fields.getNext();
        String image = fields.getNext();
        String lockedDesc = fields.getNext();
        String unlockedDesc = fields.getNext();
        String dateUnlocked = fields.getNext();
        String unlocked = fields.getNext();

        View v = this.getView();
        // The result can arrive after the view is gone, in which case nothing is bound.
        if (v == null) {
            return;
        }

        // Stays null when either the image view or the unlock text view is missing, and in that
        // case null is passed to setLinkableText.
        String description = null;

        this.badgeLoadingResId = R.drawable.placeholder_reward_loading;
        this.badgeLockedResId = R.drawable.placeholder_reward_locked;

        ImageView imgRewardProfile = v.findViewById(R.id.imgRewardProfile);
        ImageView imgRewardProfileLocked = v.findViewById(R.id.imgRewardProfileLocked);
        TextView txtRewardProfileName = v.findViewById(R.id.txtRewardProfileName);
        TextView txtRewardProfileDescription = v.findViewById(R.id.txtRewardProfileDescription);
        TextView txtRewardProfileUnlock = v.findViewById(R.id.txtRewardProfileUnlock);
        if (imgRewardProfile != null && txtRewardProfileUnlock != null) {
            //setup reward view
            boolean isUnlocked = data.getBoolean(unlocked);
            txtRewardProfileUnlock.setVisibility(isUnlocked ? View.VISIBLE : View.GONE);

            String url = data.getString(image);
            // For example, when unlocked is true the text under the unlockedDesc key is used;
            // otherwise the text under the lockedDesc key is used.
            description = data.getString(isUnlocked ? unlockedDesc : lockedDesc);

            boolean isUrl = !TextUtils.isEmpty(url);
            // A null or empty URL leaves the image view as the layout set it.
            if (isUrl) {
                DisplayUtil.bindUrlImage(imgRewardProfile, url, badgeLoadingResId, getContext());
            }

            if (isUnlocked) {
                // The unlock date from the data fills the placeholder in the txt_reward_unlocked
                // format string.
                txtRewardProfileUnlock.setText(String.format(getString(R.string.txt_reward_unlocked), data.getString(dateUnlocked)));

                // The locked image is hidden only for unlocked rewards; for locked ones it keeps
                // its layout visibility.
                imgRewardProfileLocked.setVisibility(View.GONE);
            }
        }

        if (txtRewardProfileDescription != null) {
            TextUtil.setLinkableText(txtRewardProfileDescription, description);
        }
        if (txtRewardProfileName != null) {
            txtRewardProfileName.setText(data.getString(title));
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
