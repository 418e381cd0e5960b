package com.zalvavik.whitelabel.ui;

import android.app.Fragment;

/**
 * A topic's header list. It keeps the personality quiz result that the last completion feedback
 * gave (its name, description and image).
 */
public class TopicHeaderListFragment extends Fragment {

    public static String personalityQuizTagName;
    public static String personalityQuizTagDescription;
    public static String personalityQuizTagImage;
}
