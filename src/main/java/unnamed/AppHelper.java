package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;

/**
 * 
 * This Class Handles Most of the Application related UI Functionalities...
 *
 */

public class AppHelper {
    // ProgressDialog Object/
    ProgressDialog progressDialog;
    // AlertDialog Object
    AlertDialog alertDialog;
    // Application Context
    Context context;
	FirebaseAnalytics analytics;
   
	/**
	 * Keeps the given context for the methods that take none; showProgressDialog later replaces it
	 * with the context it is given.
	 */
	public AppHelper(Context context){
		this.context = context;
		// Obtain the Firebase Analytics instance.
		analytics = FirebaseAnalytics.getInstance(this.context);
	}
	/**
	 * Returns the instance obtained in the constructor, so callers share one analytics object.
	 */
	public FirebaseAnalytics getAnalytics(){return analytics;}
    /**
     * Checks Network State of the Device
     */
    public boolean isNetworkAvailable(Context ctx) {
        // To store Network availability state
        boolean networkAvailability = false;
        // Any exception from the system service is printed and leaves the result false, so a
        // failed check reads as offline.
        try {
            ConnectivityManager manager = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Make Network Checks..
            if (manager.getActiveNetworkInfo() != null) {
                // True only when the active network is both available and connected; an available
                // but not yet connected network counts as offline.
                networkAvailability = manager.getActiveNetworkInfo()
                        .isAvailable()
                        && manager.getActiveNetworkInfo().isConnected();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return networkAvailability;
    }

    /**
     * Checks Network State of the Device using the Default Context
     */
    public boolean isNetworkAvailable() {
        // To store Network availability state
        boolean networkAvailability = false;
        try {
            // Same check as the overload above, but uses the stored context, which
            // showProgressDialog may have replaced.
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Make Network Checks..
            if (manager.getActiveNetworkInfo() != null) {
                networkAvailability = manager.getActiveNetworkInfo()
                        .isAvailable()
                        && manager.getActiveNetworkInfo().isConnected();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return networkAvailability;
    }
    /**
     * Shows the no-internet Toast Message in the Center of the screen, using
     * the Default Context.
     * 
     * @param ctx
     *            = not used.
     */
    public void showCenteredToast(Context ctx) {
        try {
        	// Always shows the fixed no-internet message with the stored context; the ctx argument
        	// plays no part.
        	Toast toast =  Toast.makeText(context, AppConstants.noInternetMessage,
                    Toast.LENGTH_SHORT);
        	toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER,0,0);
        	toast.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 
     * @param message
     * @param context
     * @return AlertDialog reference
     */
    public AlertDialog showMessageDialog(String message, Context context) {
        try {
            // Closes any progress dialog first so the message is not left behind a spinner.
            dismissProgressDialog();
            // Only one AlertDialog instance is kept; it is closed before being filled with the new
            // message, so only one message is on screen.
            if (alertDialog != null) {
                alertDialog.dismiss();
                alertDialog.cancel();
            }
            // The dialog is built only once, with the first context passed; later calls reuse it,
            // and their context argument is then ignored.
            if (alertDialog == null) {
                alertDialog = new AlertDialog.Builder(context).create();
            }
            alertDialog.setMessage(message);
            alertDialog.setTitle(AppConstants.infoTitle);
            // A touch outside does not close it, but the back key does, because it stays
            // cancelable.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(true);
            // Setting the neutral button again replaces the one from the previous call, so
            // listeners do not pile up.
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });
            alertDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return alertDialog;
    }
    /**
     * Shows Toast Messages With given Context.
     * 
     * @param context = The Activity Context.
     * @param message = The Message String.
     */
    public void showToast(Context context, String message){
    	try{
    		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
    		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER,0,0);
    		toast.show();
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    }
    /**
     * Shows Toast Messages With Default Context.
     * 
     * @param message = The Message String.
     */
    public void showToast(String message){
    	try{
    		Toast toast = Toast.makeText(this.context, message, Toast.LENGTH_SHORT);
    		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER,0,0);
    		toast.show();
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    }
    /**
     * Shows the Progress Dialog on the Screen
     * 
     * @param context
     *            = The Activity Context.
     */
    public void showProgressDialog(Context context) {
        try {
            // A dialog that is already showing is dismissed, and a new one is created and shown on
            // the given context.
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            if (this.progressDialog == null || !this.progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(context, "",
                        "Please wait...", true);
            }
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            // Replaces the stored context, so later toasts, preference reads and network checks
            // use this one.
            this.context = context;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Dissmisses the Progress Dialog
     */
    public void dismissProgressDialog() {
        try {
            // Before any progress dialog exists the field is null; the resulting exception is
            // caught and printed, so callers need no check.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Shows the Default Alert Dialog
     * @param message = The Message String to be passed on the Dialog Text Area.
     * @param context = Context to be passed.
     * @return Reference to AlertDialog object.
     */
    public AlertDialog showAlertDialog(String message, Context context) {
        try {
            dismissProgressDialog();
            if (alertDialog != null) {
                alertDialog.dismiss();
                alertDialog.cancel();
            }
            if (alertDialog == null) {
                alertDialog = new AlertDialog.Builder(context).create();
            }
            alertDialog.setMessage(message);
            alertDialog.setTitle(AppConstants.infoTitle);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(true);
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });
            alertDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return alertDialog;
    }
    /**
     * 
     * @param message
     * @param activity
     * @return AlertDialog reference
     */
    public AlertDialog showMessageDialog(String message, Activity activity) {
        // Unlike the Context overload, an existing dialog is not dismissed before it is refilled,
        // and it is built from the stored context, not the activity.
        try {
            dismissProgressDialog();
            if (alertDialog == null) {
                alertDialog = new AlertDialog.Builder(context).create();
            }
            alertDialog.setMessage(message);
            alertDialog.setTitle(AppConstants.infoTitle);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(true);
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });
            alertDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return alertDialog;
    }
    /**
     * Checks if the External Storage has at least 5 MB available.
     * @return boolean stating SD-CARD status.
     */
    public boolean hasFreeStorage() {
        // reference to store local variable value
        long freeSDMem = 0;
        // Any failure to read the external storage, such as when it is not mounted, makes the
        // method report false.
        try {
            // get SD-CARD reference
            StatFs stats = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Calculate available size in MB
            freeSDMem = (long) stats.getBlockSize() * stats.getAvailableBlocks() / 0x100000L;
        } catch (Exception e) {
            return false;
        }
        // Example: 4096-byte blocks times 262144 available blocks divided by 0x100000 is 1024 MB,
        // which passes; anything under 5 MB fails.
        return freeSDMem < 5L ? false : true;
    }
    /**
     * Ensures the Existence of Android Directory in External Memory.
     * @return True if Dir already exists or has been succesfully created, else false. 
     */
    public boolean ensureAndroidFolder(){
    	try{    		
    		File folder = new File(Environment.getExternalStorageDirectory().toString() + "/Android");
    		// mkdirs returns false when the folder already exists, so the result is taken from
    		// exists() instead.
    		folder.mkdirs();
    		return folder.exists();
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    	return false;
    }
    /**
     * Read Shared Preference of Application
     * @param key = key for which the value is to be retrieved
     * @param defValue = default boolean value in case the key is not found.
     * @return boolean value saved in the shared Preference of the application.
     */
    public boolean getBooleanPref(String key, boolean defValue) {
        // With no context this returns false regardless of defValue.
        if(context!=null)
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(key, defValue);
        else 
        	return false;
    }
    /**
     * Write to the Shared Preference of the Application.
     * @param key = key to be used store the value.
     * @param value = true or false...
     */
    public void setBooleanPref(String key, boolean value) {
        if (context != null) {
            SharedPreferences.Editor mEdit = PreferenceManager.getDefaultSharedPreferences(context)
                    .edit();
            mEdit.putBoolean(key, value);
            // commit writes synchronously on the calling thread; its success flag is not checked.
            mEdit.commit();
        }
    }
    /**
	 * To save String Value To Shared Preference
	 * 
	 * @param key
	 * @param value
	 */
	public void setStringPref(String key, String value) {
		if (context != null) {
			SharedPreferences.Editor mEdit = PreferenceManager.getDefaultSharedPreferences(context)
			.edit();
			mEdit.putString(key, value);
			// Same synchronous write as setBooleanPref; nothing is stored when context is null.
			mEdit.commit();
		}
	}
	/**
	 * 
	 * To Get String Value From Shared Preference
	 * 
	 * @param key
	 * @param defValue
	 * @return
	 */
	public String getStringPref(String key, String defValue) {
		// With no context this returns an empty string, not defValue.
		if(context != null){
			return PreferenceManager.getDefaultSharedPreferences(context)
			.getString(key, defValue);
		}else
			return "";
	}
}
