/*
 * Shows either the first-run introduction or, when started with the SettingsActivity.ABOUT_PREF
 * extra set to true, an about screen. onCreate hands all view setup to updateLayout, which
 * inflates the layout and wires the close, help and (in about mode) email buttons. The static
 * email method builds the support mail intent used by the email dialog. Outside about mode,
 * displaying the screen also stores a flag in the default shared preferences.
 */
package com.selnelix.volumemanager.UI;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selnelix.core.AngleActivity;
import com.selnelix.volumemanager.base.Constants;
import com.selnelix.volumemanager.pro.R;

public class Introduction extends AngleActivity 
{
	/**
	 * Key written as true in the default shared preferences when the screen is shown outside about
	 * mode.
	 */
	public static final String KEY_DONT_SHOW_AGAIN = "dont_show_again";

	/** Called when the Activity is created or restored */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All views and listeners are created in updateLayout, so nothing can be looked up before
		// this call.
		updateLayout();
	}

	/**
	 * Send an email. 
	 */
	public static void email(final Context context, CharSequence item) {
		// The subject is "<app label> <VERSION_NUMBER> - <item>", where item is the label picked
		// in the email dialog, such as the bug report string; the intent goes through a chooser
		// with an empty title.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		// Set type to plain text
		emailIntent.setType("plain/text");
		// Set recipient information
		String to[] = { "support@vendor.example" };
		// EXTRA_EMAIL expects an array of recipients, even for a single address.
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to);

		// Set subject
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context
				.getString(R.string.app_label)
				+ " " + Constants.VERSION_NUMBER + " - " + item);

		// Send it off to the Activity-Chooser
		context.startActivity(Intent.createChooser(emailIntent, ""));
	}

	/**
	 * Reload the UI
	 */
	@Override
	protected void updateLayout() {
		// Replaces the whole view tree, so every lookup and listener below attaches to the new
		// views.
		setContentView(R.layout.introduction);

		// Add the website address to the Created By text
		TextView createdBy = (TextView) findViewById(R.id.created_by_text);
		createdBy.append("\nwww.vendor.example");
		// Linkify runs after the append so the added web address becomes a clickable link.
		Linkify.addLinks(createdBy, Linkify.WEB_URLS);

		TextView introSloganText = (TextView) findViewById(R.id.intro_slogan_text);
		// The slogan and the support text are each wrapped in newlines, which leaves blank lines
		// between them.
		introSloganText.setText("\n" + getString(R.string.intro_slogan) + "\n");
		introSloganText.append("\n" + getString(R.string.support_us) + "\n");

		// Close button
		Button closeButton = (Button) findViewById(R.id.close_button);
		// In about mode, offer the email button.
		// Otherwise hide the email button and mark the introduction as shown
		if (getIntent().getBooleanExtra(SettingsActivity.ABOUT_PREF, false) == true) {
			closeButton.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View arg0) {
					setResult(RESULT_OK);
					finish();
				}
			});

			Button emailUsButton = (Button) findViewById(R.id.email_us_button);
			emailUsButton.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					// The order of this array sets the dialog indexes; the index clicked selects
					// the label passed to email.
					final CharSequence[] items = {
							getString(R.string.question),
							getString(R.string.bug_report),
							getString(R.string.other) };

					AlertDialog alertDialog = new AlertDialog.Builder(
							Introduction.this).setTitle(R.string.send_email)
							.setItems(items, new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int item) {
									email(Introduction.this, items[item]);
								}
							}).create();
					alertDialog.show();
				}
			});
		} else {
			View emailUsButton = findViewById(R.id.email_us_button);
			// GONE, not INVISIBLE, so the hidden button takes up no layout space.
			emailUsButton.setVisibility(View.GONE);

			closeButton.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View arg0) {
					setResult(RESULT_OK);
					finish();
				}
			});

			// Mark the introduction so it doesn't show again
			SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
			ed.putBoolean(KEY_DONT_SHOW_AGAIN, true);
			// The flag is written as soon as the screen is laid out, not when it is closed.
			ed.commit();
		}

		// Help button
		Button helpButton = (Button) findViewById(R.id.help_button);
		// Opens the FAQ page through ACTION_VIEW, using whatever app handles web URIs.
		helpButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("http://www.vendor.example/products/volume-manager-faq"));
				startActivity(i);
			}
		});
	}
}
