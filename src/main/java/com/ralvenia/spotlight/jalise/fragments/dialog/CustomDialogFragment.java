/*
 * Builds an alert dialog from parts chosen through setter calls. All setters must be called before
 * the fragment is shown, because onCreateDialog reads the stored values only once. Each setter
 * stores a resource id, listener or adapter. onCreateDialog adds a part to the AlertDialog.Builder
 * only when its id is not -1 or its adapter is not null, and onStart then passes the finished
 * dialog to CommonStuff.showAlert.
 */
package com.ralvenia.spotlight.jalise.fragments.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.widget.ListAdapter;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

// ------------------------------------------------------------------------
//
//    Class CustomDialogFragment
//   
//    A customizable DialogFragment
//
// -------------------------------------------------------------------------
public class CustomDialogFragment extends PCCDialog {

	/**
	 * -1 marks a resource id that was never set, and onCreateDialog skips that part.
	 */
	private int titleId = -1;
	private int itemsId = -1;
	private android.content.DialogInterface.OnClickListener itemsListener;
	private int layout_id = -1;
	private int positive_button_text = -1;
	private android.content.DialogInterface.OnClickListener positive_button_listener = null;
	private int negative_button_text = -1;
	private android.content.DialogInterface.OnClickListener negative_button_listener = null;
	private android.widget.ListAdapter adapter = null;
	private int message_id = -1;

	public CustomDialogFragment() {
	}

	public static CustomDialogFragment newInstance() {
		return new CustomDialogFragment();
	}

	public void setTitle(int title) {
		titleId = title;
	}

	public void setPositiveButton(int btn_text,
			DialogInterface.OnClickListener listener) {
		positive_button_text = btn_text;
		positive_button_listener = listener;
	}

	/**
	 * Shared by the items array and the adapter, so taps on either are reported through this one
	 * listener.
	 */
	public void setItemsListener(android.content.DialogInterface.OnClickListener listener){
		itemsListener = listener;
	}
	public void setAdapter(ListAdapter listadapter){
		adapter = listadapter;
	}
	public void setItems(int rid){
		itemsId = rid;
	}

	public void setNegativeButton(int btn_text,
			DialogInterface.OnClickListener listener) {
		negative_button_text = btn_text;
		negative_button_listener = listener;
	}

	public void setMessage(int message) {
		message_id = message;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(0, R.style.CustomDialogTheme);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context themedContext = null;
		// API level 11 and above get the app's dialog theme; older levels get the platform
		// Theme_Dialog.
		if(Build.VERSION.SDK_INT >= 11)
			themedContext = new ContextThemeWrapper(getActivity(), R.style.CustomDialogTheme);
		else
			themedContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Dialog);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				themedContext);
		if (titleId != -1)
			alertDialogBuilder.setTitle(titleId);
		if(itemsId != -1)
			alertDialogBuilder.setItems(itemsId, itemsListener);
		if (layout_id != -1) {
			alertDialogBuilder.setView(getActivity().getLayoutInflater()
					.inflate(layout_id, null));
			alertDialogBuilder.setPositiveButton(positive_button_text,
					positive_button_listener);
			alertDialogBuilder.setNegativeButton(negative_button_text,
					negative_button_listener);
		}
		// With a message set, a button is added only when its text id was set, so a message alone
		// gives a dialog with no buttons.
		if (message_id != -1) {
			alertDialogBuilder.setMessage(message_id);
			if (positive_button_text != -1)
				alertDialogBuilder.setPositiveButton(positive_button_text,
						positive_button_listener);
			if (negative_button_text != -1)
				alertDialogBuilder.setNegativeButton(negative_button_text,
						negative_button_listener);

		}
		// The adapter is added last, after the items array if one was set, and uses the same
		// itemsListener.
		if(adapter != null)
			alertDialogBuilder.setAdapter(adapter, itemsListener);
		return alertDialogBuilder.create();
	}

	@Override
	public void onStart(){
		super.onStart();
		AlertDialog dd = (AlertDialog) getDialog();
		CommonStuff.showAlert(dd);
	}
}
