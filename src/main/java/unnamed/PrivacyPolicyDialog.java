/*
 * Shows a web page in a full-screen dialog that only an accept button can close, and then reports
 * acceptance to the DialogCallback. showDialog builds the view and records each visited page in
 * the history list. It also wires a key listener that uses that list for back navigation on newer
 * Android versions and the WebView's own stack on older ones. Each show and hide is reported to
 * AnalyticsTracker. The history list is an instance field, so entries from earlier calls on the
 * same object remain.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.brabelor.popular_collection_of_nurseryrhymes.R;

import java.util.ArrayList;


public class PrivacyPolicyDialog {
    public static String lastUrl = "";
    public static final String PRIVACY_POLICY_KEY = "PRIVACY_POLICY";
    public Context context;
    public Dialog dialog;
    ArrayList<String> history = new ArrayList<>();
    Activity activity;
    public AppHelper networkStatus;
    public ProgressDialog progressDialog;
    public DialogCallback listener;

    public PrivacyPolicyDialog(Context mContext, Activity activity, DialogCallback listener) {
        this.context = mContext;
        this.activity = activity;
        this.listener = listener;
        networkStatus = new AppHelper(this.context);
    }

    /**
     * The hide event is sent even when no dialog was showing, so every showDialog call, which
     * starts by calling this method, also logs a hide.
     */
    public void hideDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AnalyticsTracker.getInstance(activity).sendEvent("Privacy Policy", "Privacy Policy Dialogue", "Privacy Policy Dialogue Hide", null);
    }

    public void showDialog(final String url) {
        hideDialog();
        // The starting URL always enters history, even one containing intro; only pages reached by
        // navigation are filtered below.
        history.add(url);
        View view = View.inflate(this.context, R.layout.dialog_privacy_policy_google, null);
        dialog = new Dialog(this.context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(view);
        // With cancelling and outside-touch dismissal both off, the accept button is the only way
        // out, and back presses go to the key listener.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.dialog_pb_wait);
        progressBar.setVisibility(View.VISIBLE);
        final WebView webView = (WebView) view.findViewById(R.id.dialog_wv_privacy);
        Button btnAccept = (Button) view.findViewById(R.id.dialog_btn_accept);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view1, String url) {
                // Pages whose URL contains intro are still loaded but are not recorded, so the
                // back key never returns to them.
                if (!url.contains("intro")) {
                    history.add(url);
                }

                progressBar.setVisibility(View.GONE);
                view1.loadUrl(url);

                // Returning true tells the WebView that this navigation is handled here, since the
                // URL was loaded manually above.
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);

            }

        });
        webView.setWebChromeClient(new WebChromeClient());

        webView.loadUrl(url);

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
                listener.onPrivacyAccepted();

            }
        });

        webView.getSettings().setJavaScriptEnabled(true);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Build.VERSION_CODES.M is API 23, so this branch covers API 24 and above.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

                        // Navigate back through the locally kept history
                        if (progressBar.getVisibility() != View.VISIBLE) {
                            // Back is ignored while the progress bar shows that a load is in
                            // progress. With history A, B, C it loads B and trims the list to A,
                            // B; with a single entry nothing happens.
                            if (history.size() > 1) {
                                progressBar.setVisibility(View.VISIBLE);
                                String lastURL = history.get(history.size() - 2);
                                webView.loadUrl(lastURL);
                                history.remove(history.size() - 1);

                            }
                        }
                    } else {

                        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                            webView.goBack();
                            return true;
                        }
                    }
                    // The back key is always consumed and never reaches the dialog's default
                    // handling; other keys return false and proceed normally.
                    return true;
                }
                return false;
            }
        });

        dialog.show();
        AnalyticsTracker.getInstance(activity).sendEvent("Privacy Policy", "Privacy Policy Dialogue Show ", "Privacy Policy Dialogue Show", null);
    }


    private void showProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
    }

    /**
     * The catch also covers a null progressDialog, on which isShowing would throw.
     */
    private void hideProgress() {
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
