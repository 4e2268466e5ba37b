package unnamed;

/**
 * Told when the user accepts the privacy policy in PrivacyPolicyDialog.
 */
public interface DialogCallback {

    void onPrivacyAccepted();
}
