/*
 * Builds an alert dialog from the icon, title, message and three button labels passed to
 * setDialogContent, which must run before the dialog is shown. Button clicks go back to the
 * listener cast to RateMePrompt: negative stops future prompts and positive opens the store page,
 * while neutral and cancel change nothing. The instance is retained so those fields outlive
 * recreation.
 */
package app.ratings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class RateDialogFragment extends DialogFragment implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    private int iconRes;
    private RatingListener listener;
    private String message;
    private String negativeText;
    private String neutralText;
    private String positiveText;
    private String title;

    @Override
    public void onCancel(DialogInterface dialog) {
        // cancelling leaves the prompt settings unchanged
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                ((RateMePrompt) this.listener).dismissPermanently();
                return;
            case DialogInterface.BUTTON_POSITIVE:
                ((RateMePrompt) this.listener).openPlayStore();
                return;
            default:
                return;
        }
    }

    /**
     * Stores content only; it takes effect when onCreateDialog builds the dialog.
     */
    public final void setDialogContent(int iconRes, String title, String message, String positiveText, String neutralText, String negativeText, RatingListener listener) {
        this.iconRes = iconRes;
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.neutralText = neutralText;
        this.negativeText = negativeText;
        this.listener = listener;
    }

    public interface RatingListener {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retention matters because the dialog content lives only in fields, not in the
        // saved-state bundle.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // An icon resource of 0 means no icon; RateMePrompt always passes 0.
        if (this.iconRes != 0) {
            builder.setIcon(this.iconRes);
        }
        builder.setTitle(this.title);
        builder.setMessage(this.message);
        builder.setPositiveButton(this.positiveText, this);
        builder.setNeutralButton(this.neutralText, this);
        builder.setNegativeButton(this.negativeText, this);
        builder.setOnCancelListener(this);
        return builder.create();
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // Clearing the dismiss message keeps view teardown during recreation from dismissing a
        // retained dialog.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
