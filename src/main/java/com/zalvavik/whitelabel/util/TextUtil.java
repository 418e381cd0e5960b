package com.zalvavik.whitelabel.util;

import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

/**
 * Text Utility
 */
public class TextUtil {

    /**
     * Set text that might have linkable text
     *
     * @param target
     *      Target text view to set text upon
     * @param text
     *      Text content
     *
     * @return
     *      true if the text is linkable
     *      false otherwise
     */
    public static boolean setLinkableText(TextView target, String text) {
        // A null target returns false and does nothing. Null text clears the view and returns
        // false.
        if (target == null) {
            return false;
        }

        if (text == null) {
            target.setText("");
            return false;
        }

        boolean linkable = false;

        // Try to hyperlink the various texts
        int autolinkMask = target.getAutoLinkMask();
        // Auto-linking is cleared before any setText so the view does not re-linkify the content
        // by itself. The original mask is restored in both branches below.
        target.setAutoLinkMask(0); // Clear the auto link to avoid it from autolinking because the data has links

        // If the user has no mask enabled, then just ignore
        // else try to handle hyperlinks
        if (autolinkMask != 0) {
            // Factor in hyperlink support before the content is updated
            // Convert message into input-able text
            SpannableString mp = new SpannableString(text);

            // Determine if hyperlink
            if (Linkify.addLinks(mp, autolinkMask)) {
                // If links are found but the view does not make links clickable, the text falls
                // through to the plain-text path and false is returned.
                if (target.getLinksClickable()) {
                    target.setMovementMethod(LinkMovementMethod.getInstance());
                    linkable = true;
                }
            }

            // Set message text
            if (linkable) {
                target.setText(mp);
                // The mask is restored only after the spanned text is set, so setting it does not
                // trigger another automatic linkify pass.
                target.setAutoLinkMask(autolinkMask);
            }
        }

        if (!linkable) {
            // Message has no hyperlink, simply update its regular text
            target.setText(text);
            // Removes any link movement method left over from earlier linkable text.
            target.setMovementMethod(null);
            target.setAutoLinkMask(autolinkMask);
        }

        return linkable;

    }



}
