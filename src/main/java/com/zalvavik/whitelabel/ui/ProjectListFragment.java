/*
 * Supplies the project list to the shared list-fragment machinery. The projection names the keys,
 * getData requests the projects when the base class agrees to fetch, and ProjectAdapter builds the
 * rows. Selecting a project opens TopicListActivity in bundle scope, with the project's id as the
 * bundle id.
 */
package com.zalvavik.whitelabel.ui;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.ui.adapter.ProjectAdapter;

import java.util.List;

/**
 * The master's projects; a project opens its topics.
 */
public class ProjectListFragment extends GTListFragment {

    @Override
    protected String[] getDataProjectionArray() {
        return getStringArray(R.array.projection_get_project_list);
    }

    @Override
    protected boolean getData() {
        // The base class decides whether a fetch is due; the request goes out only then, and that
        // decision is passed back to the caller unchanged.
        boolean fetch = super.getData();
        if (fetch) {
            api.getProjectList();
        }
        return fetch;
    }

    @Override
    protected GTListAdapter getNewAdapter(List<MultiMap> data) {
        return new ProjectAdapter(parent, R.layout.project_list_item, data, getDataProjectionArray(), this);
    }

    @Override
    protected void onListItemSelected(MultiMap item) {
        gotoActivity(TopicListActivity.class, TopicListActivity.generateParameterBundle(
                APIConnector.ListScope.BUNDLE, item.getString(ProjectAdapter.ID)));
    }

    @Override
    protected String getDefaultEmptyText() {
        return getString(R.string.txt_empty_projects);
    }
}
