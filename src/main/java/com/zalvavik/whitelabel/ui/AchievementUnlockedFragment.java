/*
 * Shows an unlocked achievement's name, description and large image, and closes the screen when
 * the close image is tapped. The views are filled once in onCreateView from getters on the host
 * AchievementUnlockedActivity, not from an API result. getData and displayData defer to the base
 * class, using the claim projection.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTDataFragment;
import com.zalvavik.whitelabel.util.DisplayUtil;

/**
 * Triggers claim and displays achievements unlocked.
 */
public class AchievementUnlockedFragment extends GTDataFragment {

    private AchievementUnlockedActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.setHasOptionsMenu(true);

        // The cast requires the host to be an AchievementUnlockedActivity; any other host throws a
        // ClassCastException here.
        activity = (AchievementUnlockedActivity) this.getActivity();

        View v = inflater.inflate(R.layout.achievement_unlocked_fragment, container, false);

        TextView txtName = v.findViewById(R.id.txtItemName);
        ImageView imgItemImage = v.findViewById(R.id.imgItemImage);
        TextView txtItemDesc = v.findViewById(R.id.txtItemDesc);

        // Unlike the image views, the name and description views are not null-checked, so the
        // layout must contain both.
        txtName.setText(activity.getName());
        txtItemDesc.setText(activity.getDescriptionAfter());

        if (imgItemImage != null) {
            DisplayUtil.bindUrlImage(imgItemImage, activity.getImageLarge(), R.drawable.placeholder_reward_loading, this.getContext());
        }

        ImageView imgAchievementClose = v.findViewById(R.id.imgAchievementClose);
        if (imgAchievementClose != null) {
            // The fragment itself handles the tap, and onClick below responds to this id.
            imgAchievementClose.setOnClickListener(this);
        }
        return v;
    }

    @Override
    protected String[] getDataProjectionArray() {
        return getStringArray(R.array.projection_claim_api);
    }

    @Override
    protected boolean getData() {
        return super.getData();
    }

    @Override
    public void displayData(MultiMap data) {
        super.displayData(data);

        View v = this.getView();
        // Nothing is bound from the result; the method only returns after the base class has
        // handled the data.
        if (v == null) {
            return;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgAchievementClose) {
            // Finishing the host activity closes the whole screen, not just this fragment.
            getActivity().finish();
        }
    }
}
