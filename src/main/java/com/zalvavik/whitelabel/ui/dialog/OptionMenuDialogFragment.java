/*
 * Shows a list dialog built from an OptionMenuBuilder and reports the tapped option to the target
 * fragment. The builder is filled by chained addOption and title calls. newInstance then stores it
 * as a serializable argument, so the dialog can be rebuilt from its arguments alone. On a tap, the
 * row's position is mapped back to its option id and passed on with the dialog id, which lets one
 * listener tell several of these menus apart.
 */
package com.zalvavik.whitelabel.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A menu of options in a dialog, with a title when one is given. The chosen option's id goes to
 * the target fragment, an OptionMenuListener.
 */
public class OptionMenuDialogFragment extends DialogFragment {

    private static final String ARG_BUILDER = "optionMenu.builder";
    private static final String ARG_DIALOG_ID = "optionMenu.dialogId";

    public interface OptionMenuListener {
        void onOptionMenuItemSelected(int menuId, int dialogId);
    }

    public static class OptionMenuBuilder implements Serializable {
        private String title;
        /**
         * The ids and texts are parallel lists kept in step by addOption, so position i of the
         * shown items always pairs with optionIds at i.
         */
        private final ArrayList<Integer> optionIds = new ArrayList<>();
        private final ArrayList<String> optionTexts = new ArrayList<>();

        public static OptionMenuBuilder newInstance() {
            return new OptionMenuBuilder();
        }

        public OptionMenuBuilder addOption(int optionId, String text) {
            optionIds.add(optionId);
            optionTexts.add(text);
            return this;
        }

        public OptionMenuBuilder title(String title) {
            this.title = title;
            return this;
        }
    }

    public static OptionMenuDialogFragment newInstance(OptionMenuBuilder builder, int dialogId) {
        OptionMenuDialogFragment fragment = new OptionMenuDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_BUILDER, builder);
        args.putInt(ARG_DIALOG_ID, dialogId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final OptionMenuBuilder builder = (OptionMenuBuilder) getArguments().getSerializable(ARG_BUILDER);
        final int dialogId = getArguments().getInt(ARG_DIALOG_ID);
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                .setItems(builder.optionTexts.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // With no target fragment, or one that is not an OptionMenuListener, the
                        // tap is dropped. Example: after addOption(7, "Edit") and addOption(9,
                        // "Delete"), tapping Delete gives which 1, and 9 is reported.
                        if (getTargetFragment() instanceof OptionMenuListener) {
                            ((OptionMenuListener) getTargetFragment())
                                    .onOptionMenuItemSelected(builder.optionIds.get(which), dialogId);
                        }
                    }
                });
        if (builder.title != null) {
            dialog.setTitle(builder.title);
        }
        return dialog.create();
    }
}
