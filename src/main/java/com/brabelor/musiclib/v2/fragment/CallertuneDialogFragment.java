/*
 * Shows a dialog that lists caller tune entries from its arguments and, once one is chosen, opens
 * a messaging app with that entry's number and body. The layout and view ids come from a
 * CallerTuneDialogConfig held in a static field, which setResources must fill before the fragment
 * is created; without it, onCreateView broadcasts a restart and finishes the host activity. A
 * choice in the popup list updates both the spinner selection and the stored SMS fields. The
 * confirm button reads the spinner position again before sending. The host activity must be a
 * BaseAct, because onAttach casts it to one.
 */
package com.brabelor.musiclib.v2.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.brabelor.musiclib.v2.BaseAct;

import java.util.ArrayList;

import unnamed.AppHelper;
import unnamed.CallerTuneDialogConfig;
import unnamed.MediaItem;

/**
 * Dialog for picking one caller tune entry from the "com.brabelor.musiclib.CALLER_TUNE" argument
 * list and opening an SMS built from it. Each entry's getLink() is used as the SMS number and
 * getImage() as the message body.
 */
public class CallertuneDialogFragment extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
  public static final String TAG = "CallertuneDialogFragment";
  BaseAct activity;
  TextView titleText;
  TextView providerText;
  Button confirmButton;
  Spinner tuneSpinner;
  ArrayList<MediaItem> tunes;
  ArrayList<String> tuneNames;
  PopupWindow dropdownPopup;
  ListView popupList;
  /**
   * Number and body of the chosen entry. They start empty, so the check in onClick refuses to send
   * until a choice supplies both.
   */
  String smsNumber = "";
  String smsBody = "";
  private AppHelper messageHelper;
  CallerTuneDialogConfig resources;
  /**
   * Being static, one value serves every instance of this dialog; onCreate copies it into
   * resources.
   */
  public static CallerTuneDialogConfig sharedResources;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The cast throws ClassCastException if the host is not a BaseAct.
    this.activity = (BaseAct) activity;
  }

  public static void setResources(CallerTuneDialogConfig sharedResources) {
    CallertuneDialogFragment.sharedResources = sharedResources;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Relies on activity being set by onAttach, which runs before onCreate.
    messageHelper = new AppHelper(activity);
    if (CallertuneDialogFragment.sharedResources != null) {
      resources = CallertuneDialogFragment.sharedResources;
    }
    if (resources == null) {
      resources = CallertuneDialogFragment.sharedResources;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (resources != null) {
      View view = inflater.inflate(resources.dialogLayout, container, false);
      setupViews(view);
      return view;
    }
    // Layout resources are gone; ask the app to restart and close this screen.
    Intent i = new Intent(getActivity().getApplicationContext().getPackageName() + ".RESTART_APP");
    activity.sendBroadcast(i);
    activity.cancelNotification();
    activity.setResult(5);
    activity.finish();
    // Fragment's default onCreateView returns null, so the dialog gets no content view while the
    // activity finishes.
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // The title bar must be removed before the content view is set, which happens after
    // onCreateView, so only the inflated layout shows.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setCancelable(true);
    dialog.setCanceledOnTouchOutside(true);
    return dialog;
  }

  /**
   * getArguments() must be non-null, so the dialog needs setArguments before it is shown. Example:
   * song_title "Rain" gives the title "Set Caller Tune - Rain".
   */
  private void setupViews(View view) {
    Bundle args = getArguments();
    String title = "Set Caller Tune";
    if (args.containsKey("song_title")) {
      title = title + " - " + args.getString("song_title");
    }
    // Without the tune list no view is wired, so confirmButton and providerText stay null and only
    // the toast below is shown.
    if (args.containsKey("com.brabelor.musiclib.CALLER_TUNE")) {
      tunes = args.getParcelableArrayList("com.brabelor.musiclib.CALLER_TUNE");
      titleText = (TextView) view.findViewById(resources.titleTextId);
      titleText.setText(title);
      providerText = (TextView) view.findViewById(resources.providerTextId);
      providerText.setOnClickListener(this);
      confirmButton = (Button) view.findViewById(resources.setButtonId);
      confirmButton.setOnClickListener(this);
      confirmButton.setSelected(true);
      tuneSpinner = (Spinner) view.findViewById(resources.spinnerId);
      tuneNames = new ArrayList<String>();
      // tuneNames mirrors tunes index for index, so a spinner or popup position indexes both
      // lists.
      if (tunes != null && tunes.size() > 0) {
        for (int index = 0; index < tunes.size(); index++) {
          tuneNames.add(tunes.get(index).getName());
        }
      }
      // The adapter reads tuneNames on demand; the list is filled above before the adapter is
      // attached.
      TuneSpinnerAdapter adapter = new TuneSpinnerAdapter();
      tuneSpinner.setAdapter(adapter);
    } else {
      Toast toast = Toast.makeText(activity, "Caller Tune not available", Toast.LENGTH_SHORT);
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.show();
    }
  }

  @Override
  public void onClick(View view) {
    if (view.equals(confirmButton)) {
      // The confirm button reads the entry from the spinner's current selection, which the popup
      // sets too. With no entries there is no selection, and nothing is read.
      int tunePos = tuneSpinner.getSelectedItemPosition();
      if (tunePos != AdapterView.INVALID_POSITION) {
        smsBody = tunes.get(tunePos).getImage();
        smsNumber = tunes.get(tunePos).getLink();
      }
      // equalsIgnoreCase("") is just an emptiness test. An entry with a number but an empty body
      // still counts as no choice and shows the prompt.
      if (smsBody.equalsIgnoreCase("") || smsNumber.equalsIgnoreCase("")) {
        messageHelper.showToast(activity, "Please select service provider.");
      } else {
        sendSms();
      }
    } else if (view.equals(providerText)) {
      // Closes a popup left open by an earlier tap; showTunePopup then replaces the field with a
      // new popup.
      if (dropdownPopup != null && dropdownPopup.isShowing()) {
        dropdownPopup.dismiss();
      }
      showTunePopup(providerText).showAsDropDown(providerText);
    }
  }

  private void sendSms() {
    // An sms: URI with the number opens a messaging app, and the sms_body extra prefills the text;
    // the dialog closes once the app has been started.
    Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + smsNumber));
    smsIntent.putExtra("sms_body", smsBody);
    startActivity(smsIntent);
    this.dismiss();
  }

  /**
   * Builds a new popup on each call from the config's popup layout, listing tuneNames with the
   * same item layout as the spinner. Its width matches the anchor so the list lines up under it,
   * and it is returned so that onClick can anchor it with showAsDropDown.
   */
  public PopupWindow showTunePopup(View anchor) {
    View view = LayoutInflater.from(activity).inflate(resources.popupLayout, null);
    dropdownPopup = new PopupWindow(activity);
    popupList = (ListView) view.findViewById(resources.popupListId);
    popupList.setOnItemClickListener(this);
    popupList.setCacheColorHint(Color.parseColor("#00000000"));
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, resources.itemLayout, resources.itemTextId, tuneNames);
    popupList.setAdapter(adapter);
    dropdownPopup.setFocusable(true);
    dropdownPopup.setWidth(anchor.getWidth());
    dropdownPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    dropdownPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
    dropdownPopup.setContentView(view);
    return dropdownPopup;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    // dropdownPopup is set by showTunePopup, the only place that attaches this listener, so it is
    // non-null here.
    if (dropdownPopup.isShowing()) {
      dropdownPopup.dismiss();
    }
    // A position in the popup list equals the index in tunes because the list shows tuneNames,
    // which were built in the same order.
    if (tunes != null) {
      providerText.setText(tunes.get(position).getName());
      tuneSpinner.setSelection(position);
      smsNumber = tunes.get(position).getLink();
      smsBody = tunes.get(position).getImage();
    }
  }

  /**
   * Serves tuneNames to the spinner with the config's item layout for both the closed view and the
   * drop-down rows. Observer registration is a no-op, so later edits to tuneNames do not notify
   * the spinner.
   */
  class TuneSpinnerAdapter implements SpinnerAdapter {

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public int getCount() {
      return tuneNames.size();
    }

    @Override
    public Object getItem(int position) {
      return tuneNames.get(position);
    }

    @Override
    public long getItemId(int position) {
      // The position doubles as the id; hasStableIds returning false tells the spinner that ids
      // may change.
      return position;
    }

    @Override
    public boolean hasStableIds() {
      return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A recycled convertView is reused as is; only one view type is declared, so any recycled
      // view already has the item layout.
      if (convertView == null) {
        convertView = LayoutInflater.from(activity).inflate(resources.itemLayout, parent, false);
      }
      TextView text = (TextView) convertView.findViewById(resources.itemTextId);
      text.setText(tuneNames.get(position));
      return convertView;
    }

    @Override
    public int getItemViewType(int position) {
      return 0;
    }

    @Override
    public int getViewTypeCount() {
      return 1;
    }

    @Override
    public boolean isEmpty() {
      return false;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = LayoutInflater.from(activity).inflate(resources.itemLayout, parent, false);
      }
      TextView text = (TextView) convertView.findViewById(resources.itemTextId);
      text.setText(tuneNames.get(position));
      return convertView;
    }
  }
}
