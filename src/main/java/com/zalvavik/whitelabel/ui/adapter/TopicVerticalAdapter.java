/*
 * Binds each topic array to a row of the dialog and reuses the rows the list hands back. The title
 * and banner come from indexes 1 and 2, and the state at index 3 sets both the label and the row's
 * opacity.
 */
package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.util.List;

/**
 * The rows of the topic list dialog. Each topic is {id, title, banner, state}; a locked or expired
 * topic's row says so and is dimmed.
 */
public class TopicVerticalAdapter extends ArrayAdapter<String[]> {

    public TopicVerticalAdapter(Context context, List<String[]> topics) {
        super(context, R.layout.topic_vertical_list_item, topics);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.topic_vertical_list_item, parent, false);
        }
        String[] topic = getItem(position);
        ((TextView) row.findViewById(R.id.txtTopicRowTitle)).setText(topic[1]);
        DisplayUtil.bindUrlImage(row.findViewById(R.id.imgTopicRowBanner), topic[2], R.drawable.gamelist_bg, getContext());
        TextView state = row.findViewById(R.id.txtTopicRowState);
        // Any other state sets a null label, which clears the text a recycled row was showing.
        state.setText("LOCKED".equals(topic[3]) ? getContext().getString(R.string.txt_topic_locked)
                : "EXPIRED".equals(topic[3]) ? getContext().getString(R.string.txt_topic_expired) : null);
        // Any non-empty state dims the row, not only the two labelled ones. An empty state sets
        // full opacity again, so a reused dimmed row is restored.
        row.setAlpha(topic[3].isEmpty() ? 1f : 0.5f);
        return row;
    }
}
