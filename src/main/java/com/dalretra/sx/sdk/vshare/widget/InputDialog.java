/*
 * Wraps an AlertDialog around a single-line EditText and exposes chainable setters that configure
 * either the field or the dialog and return the same instance, ending with show(). Showing,
 * cancelling and both buttons are routed into overridable hooks: onShow asks the input method to
 * show the keyboard for the field, while onPermission (positive button) and onCancel (negative
 * button or cancel) hide it. Subclasses override those hooks to act on getText(), and should call
 * super to keep the keyboard handling.
 */
package com.dalretra.sx.sdk.vshare.widget;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The Builder constructor that takes a theme, and THEME_HOLO_LIGHT, exist only from API level 11.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class InputDialog {

	private Context ctx;
	protected AlertDialog dlg;
	protected EditText editText;

	
	public InputDialog(Context context) {
		
		this.ctx = context;
		// The dialog is created once, and every setter changes this instance, so settings made
		// before show() take effect.
		this.dlg = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).create();
		
		this.editText = new EditText(context);
		editText.setSingleLine(true);
		editText.setBackgroundColor(Color.TRANSPARENT);
		editText.requestFocus();
		
		dlg.setView(editText);
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				InputDialog.this.onCancel();
			}
		});
		dlg.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				InputDialog.this.onShow();
			}
		});
		// Returning false consumes no keys, so the back key still cancels the dialog when it is
		// cancelable, which reaches onCancel through the listener above.
		dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return false;
			}
		});
		// Both buttons share one listener. A button click dismisses rather than cancels, so the
		// OnCancelListener does not fire, and the negative branch calls onCancel itself.
		dlg.setButton(DialogInterface.BUTTON_POSITIVE, "确定", onButtonClickListener);
		dlg.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", onButtonClickListener);
	}

	/**
	 * Field initializers run before the constructor body, so this listener is already non-null
	 * when the constructor passes it to setButton.
	 */
	DialogInterface.OnClickListener onButtonClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog,
				int which) {
			
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				onPermission();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				onCancel();
				break;
			default:
				break;
			}
		}
	};

	public InputDialog setSingleLine(boolean singleLine) {
		editText.setSingleLine(singleLine);
		return this;
	}
	
	public InputDialog setMaxLines(int maxLines){
		editText.setMaxLines(maxLines);
		return this;
	}
	/**
	 * This sets a maximum character count, not a width, and replaces any existing filters. For
	 * example, setEms(10) cuts input or set text to 10 characters.
	 */
	public InputDialog setEms(int ems){
		editText.setFilters(new InputFilter[]{
			new InputFilter.LengthFilter(ems)		
		});
		return this;
	}
	
	public InputDialog setTextSize(float size){
		editText.setTextSize(size);
		return this;
	}
	
	public InputDialog setTextColor(int color){
		editText.setTextColor(color);
		return this;
	}
	
	public InputDialog setHint(String hint){
		editText.setHint(hint);
		return this;
	}
	
	public InputDialog setText(String text){
		editText.setText(text);
		// Selecting all lets the first keystroke replace the prefilled text.
		editText.selectAll();
		return this;
	}

	public String getText(){
		return editText.getText().toString();
	}
	
	public InputDialog setTitle(String title) {
		dlg.setTitle(title);
		return this;
	}

	public InputDialog setTitle(int titleId) {
		dlg.setTitle(titleId);
		return this;
	}

	
	public InputDialog setCancelable(boolean cancelable) {
		dlg.setCancelable(cancelable);
		return this;
	}

	protected void onPermission(){
		InputMethodManager imm = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
	
	protected void onCancel() {
		InputMethodManager imm = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * This runs once the dialog is on screen, when the field is attached to a window that the
	 * input method can target.
	 */
	protected void onShow() {
		InputMethodManager imm = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);
	}

	public InputDialog show() {
		dlg.show();
		return this;
	}
}
