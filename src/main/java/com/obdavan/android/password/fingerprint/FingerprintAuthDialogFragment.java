/*
 * Shows the fingerprint prompt: a dialog with icon, status and description views, whose
 * FingerprintFeedback listens for a finger while the fragment is resumed. FingerprintFeedback
 * reports success, error or cancel back here. Each report is forwarded to the listener set by the
 * owning callback class, and then the dialog is dismissed. Callers must set the crypto object, the
 * listener and, optionally, the description before show. After a configuration change the retained
 * instance keeps these fields, and the owners attach a new cipher and listener through the
 * setters.
 */
package com.obdavan.android.password.fingerprint;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.password.PasswordApplication;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintAuthDialogFragment extends DialogFragment implements FingerprintFeedback.FeedbackCallback {

    @BindView(R.id.fingerprint_icon)
    ImageView iconView;
    @BindView(R.id.fingerprint_status)
    TextView statusTextView;
    @BindView(R.id.fingerprint_description)
    TextView descriptionTextView;

    /**
     * Created in onCreateDialog, so onResume and onPause rely on the dialog having been built
     * first.
     */
    private FingerprintFeedback authenticator;

    private FingerprintManagerCompat.CryptoObject cryptoObject;
    private FingerprintFeedback.FeedbackCallback listener;
    private int descriptionResId = R.string.fingerprint_description;

    @Override
    public void onResume() {
        super.onResume();
        // Uses whatever cryptoObject is set at resume time, so a cipher swapped in by
        // restoreDialog before resuming is the one that is authenticated.
        authenticator.startListening(cryptoObject);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops listening whenever the fragment leaves the foreground; onResume starts it again.
        authenticator.cancelListening();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across activity recreation. The owners therefore find it by tag and
        // re-set the listener instead of showing a second dialog.
        setRetainInstance(true);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
    }

    public void setCryptoObject(FingerprintManagerCompat.CryptoObject cryptoObject) {
        this.cryptoObject = cryptoObject;
    }

    public void setListener(FingerprintFeedback.FeedbackCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess() {

        // The listener may never have been set; the dialog still closes.
        if (listener != null) {
            listener.onSuccess();
        }
        dismiss();
    }

    @Override
    public void onErrorDismiss() {
        if (listener != null) {
            listener.onErrorDismiss();
        }
        dismiss();
    }

    @Override
    public void onCancelled() {
        if (listener != null) {
            listener.onCancelled();
        }
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        // The root is null because the AlertDialog supplies the parent through setView.
        View layout = inflater.inflate(R.layout.fingerprint_auth_dialog, null);
        ButterKnife.bind(this, layout);
        // The resource id is read here, so setDescriptionResId only takes effect if it is called
        // before the dialog is created; the default is fingerprint_description.
        descriptionTextView.setText(descriptionResId);
        // Passes this fragment as the callback, so sensor results arrive through onSuccess,
        // onErrorDismiss and onCancelled above.
        authenticator = new FingerprintFeedback(FingerprintManagerCompat.from(PasswordApplication.getInstance()), iconView, statusTextView, this);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        return builder
                .setView(layout)
                .setTitle(R.string.login)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative button and onCancel (back press or a touch outside) both
                        // end in onCancelled, so the listener gets the same report either way.
                        onCancelled();
                    }
                })
                .create();
    }

    public void setDescriptionResId(int descriptionResId) {
        this.descriptionResId = descriptionResId;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        onCancelled();
    }
}
