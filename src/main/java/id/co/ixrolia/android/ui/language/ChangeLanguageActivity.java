/*
 * Lets the user switch the app between Indonesian ("in") and English ("en"). The choice is stored
 * under "language", which defaults to "in", and a checkmark marks the current choice. Tapping a
 * row stores its code, then refreshLanguage applies the locale through ResourcesUtil, starts
 * MainActivity and finishes. Back and Up also leave through a fresh MainActivity start.
 */
package id.co.ixrolia.android.ui.language;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.data.StoragePreference;
import id.co.ixrolia.android.ui.main.MainActivity;
import id.co.ixrolia.android.util.ResourcesUtil;

public class ChangeLanguageActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * This activity itself, kept so listeners and helpers can pass it as a Context.
	 */
	private Context context;

	private ImageView ivEnglish, ivIndonesia;
	private TextView tvLanguage;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_language);
		context = this;

		tvLanguage = (TextView) findViewById(R.id.tvLanguage);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		RelativeLayout rlIndonesia = (RelativeLayout) findViewById(R.id.rlIndonesia);
		RelativeLayout rlEnglish = (RelativeLayout) findViewById(R.id.rlEnglish);
		ivIndonesia = (ImageView) findViewById(R.id.ivIndonesia);
		ivEnglish = (ImageView) findViewById(R.id.ivEnglish);

		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(getString(R.string.change_language_activity_title));
		}

		rlEnglish.setOnClickListener(this);
		rlIndonesia.setOnClickListener(this);

		// With nothing stored, the default "in" checks Indonesian. A stored value that is neither
		// "in" nor "en" hides both checkmarks.
		if (StoragePreference.getInstance(context).getLanguage("language", "in").equals("in")) {
			ivIndonesia.setVisibility(View.VISIBLE);
		} else {
			ivIndonesia.setVisibility(View.INVISIBLE);
		}
		if (StoragePreference.getInstance(context).getLanguage("language", "in").equals("en")) {
			ivEnglish.setVisibility(View.VISIBLE);
		} else {
			ivEnglish.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Must run after the new code is stored, because it reads the code back from StoragePreference
	 * for both the checkmarks and the locale change.
	 */
	private void refreshLanguage() {
		//initiate the checklist flag of language.
		if (StoragePreference.getInstance(context).getLanguage("language", "in").equals("in")) {
			ivIndonesia.setVisibility(View.VISIBLE);
		} else {
			ivIndonesia.setVisibility(View.INVISIBLE);
		}
		if (StoragePreference.getInstance(context).getLanguage("language", "in").equals("en")) {
			ivEnglish.setVisibility(View.VISIBLE);
		} else {
			ivEnglish.setVisibility(View.INVISIBLE);
		}
		//apply the selected language and refresh the texts.
		ResourcesUtil.changeLanguage(context, StoragePreference.getInstance(context).getLanguage("language", "in"));
		// The title and label are re-read after changeLanguage so that they resolve strings from
		// the newly applied locale.
		getSupportActionBar().setTitle(getString(R.string.change_language_activity_title));
		tvLanguage.setText(getString(R.string.language));

		//bring back the MainActivity on top.
		startActivity(new Intent(context, MainActivity.class));
		// Closes this screen once MainActivity is started, so it does not stay on the back stack.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Back does not simply pop this activity; it starts MainActivity and finishes, the same
		// exit path as a language change.
		startActivity(new Intent(context, MainActivity.class));
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true only for the Up button; other items return false so the framework can
		// handle them.
		boolean isHandled = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				isHandled = true;
				break;
			default:
		}
		return isHandled;
	}

	@Override
	public void onClick(View v) {
		// Each row stores its own language code and then calls refreshLanguage, which leaves this
		// screen.
		int id = v.getId();
		switch (id) {
			case R.id.rlIndonesia:
				StoragePreference.getInstance(ChangeLanguageActivity.this).storeString("language", "in");
				refreshLanguage();
				break;
			case R.id.rlEnglish:
				StoragePreference.getInstance(ChangeLanguageActivity.this).storeString("language", "en");
				refreshLanguage();
				break;
			default:
				break;
		}
	}
}
