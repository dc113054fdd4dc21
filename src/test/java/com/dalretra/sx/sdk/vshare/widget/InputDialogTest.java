/*
 * Shows an InputDialog on a Robolectric activity and checks that the title and preset text reach
 * the platform AlertDialog. It then edits the text field and presses the positive button,
 * expecting the onPermission override to read the edited text through getText.
 */
package com.dalretra.sx.sdk.vshare.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InputDialogTest {

	/**
	 * Written by the onPermission override, so it stays null until the positive button's handler
	 * has run.
	 */
	String permitted;

	@Test
	public void positiveButtonHandsOverWhatWasTyped() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		InputDialog dialog = new InputDialog(activity) {
			protected void onPermission() {
				super.onPermission();
				permitted = getText();
			}
		}.setTitle("修改昵称").setText("张三").show();

		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shown.isShowing());
		assertEquals("修改昵称", shadowOf(shown).getTitle().toString());
		EditText field = (EditText) shadowOf(shown).getView();
		assertEquals("张三", field.getText().toString());

		field.setText("李四");
		shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs any work the click posted to the main looper before the assertions read permitted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("李四", permitted);
		assertEquals("李四", dialog.getText());
	}
}
