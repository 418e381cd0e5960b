/*
 * Fills a reward list for the scope of its hosting list activity. When the base class says a fetch
 * is due, getData asks the API for the rewards of listParent's scope type and id. RewardAdapter
 * builds each row, and selecting a reward opens AchievementProfileActivity with the reward's id as
 * the detail parameter.
 */
package com.zalvavik.whitelabel.ui;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.ui.adapter.RewardAdapter;

import java.util.List;

/**
 * The rewards of the screen's scope; a reward opens its profile.
 */
public class RewardListFragment extends GTListFragment {

    @Override
    protected String[] getDataProjectionArray() {
        return getStringArray(R.array.projection_get_reward_list);
    }

    @Override
    protected boolean getData() {
        boolean fetch = super.getData();
        if (fetch) {
            // Scope type and id are read from the hosting list activity each time a fetch is made.
            api.getRewardList(listParent.getScopeType(), listParent.getScopeId());
        }
        return fetch;
    }

    @Override
    protected GTListAdapter getNewAdapter(List<MultiMap> data) {
        return new RewardAdapter(parent, R.layout.reward_list_item, data, getDataProjectionArray());
    }

    @Override
    protected void onListItemSelected(MultiMap item) {
        gotoActivity(AchievementProfileActivity.class, GTDetailActivity.generateParameterBundle(item.getString(RewardAdapter.ID)));
    }

    @Override
    protected String getDefaultEmptyText() {
        return getString(R.string.txt_empty_rewards);
    }
}
