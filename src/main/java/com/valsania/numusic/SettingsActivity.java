package com.valsania.numusic;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

public class SettingsActivity extends AppCompatActivity {

	/** Logcat TAG. */
	private static final String TAG = "SettingsActivity";

	/** Request code of the select item dialog. */
	private static final int REQUEST_SELECT_ITEM = 101;
	/** Tag of the dialog fragment. */
	private static final String TAG_DIALOG_FRAGMENT	= "dialog_fragment";
	/** Quick jump values in seconds. */
	private int[]	m_iQuickJumpValueList = new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 15, 20, 25, 30,};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		ImageButton backButton = findViewById(R.id.buttonBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns RESULT_OK with an empty intent, so the caller gets no data back.
				Intent	intent = new Intent();
				SettingsActivity.this.setResult(RESULT_OK, intent);
				SettingsActivity.this.finish();
			}
		});

		TextView		titleTextView = findViewById(R.id.textView_title);
		titleTextView.setText(R.string.settings_view_title);
		titleTextView.setTextSize(20.f);

		// The three arrays below are parallel by index, with 0 the back jump and 1 the forward
		// jump; onActivityResult repeats the same key and button order.
		final String[]	strPreferencesKey = new String[] {
			"SETTINGS_SHIFT_TIME_BACK",
			"SETTINGS_SHIFT_TIME_FORWARD",
		};
		final int[]		iButtonStep = new int[] {
			R.id.button_StepBack,
			R.id.button_StepNext,
		};
		// Used when nothing is stored yet, so the buttons first read -5 and 5 seconds.
		final int[]		iDefaultValue = new int[] {
			-5,
			5,
		};
		Button[]		buttonStep = new Button [iButtonStep.length];
		for (int i = 0; i < iButtonStep.length; i++) {
			// Copied into a final local so the listener can read this loop's index.
			final int		index = i;
			buttonStep[i] = findViewById(iButtonStep[i]);
			buttonStep[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String	strTitle = getString(R.string.Setting_01_01);
					String	strTag = "SelectItemDialogFragment";
					// Copied so that negating the values for the back button leaves the shared
					// field unchanged.
					int[]	iQuickJumpValueList = new int[SettingsActivity.this.m_iQuickJumpValueList.length];
					for (int i = 0; i < SettingsActivity.this.m_iQuickJumpValueList.length; i++) {
						iQuickJumpValueList[i] = SettingsActivity.this.m_iQuickJumpValueList[i];
					}
					// The back button lists negative amounts, so 10 becomes -10.
					if (v.getId() == iButtonStep[0]) {
						strTitle = getString(R.string.Setting_01_00);
						for (int i = 0; i < SettingsActivity.this.m_iQuickJumpValueList.length; i++) {
							iQuickJumpValueList[i] *= -1;
						}
					}
					ArrayList<String>	arrayList = new ArrayList<String>();
					for (int i = 0; i < SettingsActivity.this.m_iQuickJumpValueList.length; i++) {
						arrayList.add(String.valueOf(iQuickJumpValueList[i]) + " " + getString(R.string.UNIT_SECOND));
					}
					Bundle bundle = new Bundle();
					// This is the button's index, not a list position; onActivityResult reads it
					// back to pick the button, the preference key and the sign.
					bundle.putInt("selected_index", index);
					bundle.putString("title", strTitle);
					bundle.putStringArrayList("text_list", arrayList);
					Fragment targetFragment = getSupportFragmentManager().getFragment(bundle, strTag);
					SelectItemDialogFragment fragment = SelectItemDialogFragment.newInstance(targetFragment, REQUEST_SELECT_ITEM, bundle);
					FragmentManager fragmentManager = getSupportFragmentManager();
					fragment.show(fragmentManager, TAG_DIALOG_FRAGMENT);
				}
			});
			// Labels each button with its stored value, for example -5 followed by the seconds
			// unit when nothing has been saved.
			int value = PreferencesSub.getIntPreference(this, strPreferencesKey[i], iDefaultValue[i]);
			buttonStep[i].setText(value + " " + getString(R.string.UNIT_SECOND));
		}

		final String[] URL_HELP = new String[]{
			"https://www.studio.example/support/",
			"https://twitter.com/example_user",
			"https://www.facebook.com/examplestudio",
			"https://play.google.com/store/apps/details?id=com.example.player",
		};
		final int[]		iButtonSupport = new int[] {
			R.id.buttonSupport_00,
			R.id.buttonSupport_01,
			R.id.buttonSupport_02,
			R.id.buttonSupport_03,
		};
		Button[]		buttonSupport = new Button [iButtonSupport.length];
		for (int i = 0; i < iButtonSupport.length; i++) {
			final int		index = i;
			buttonSupport[i] = findViewById(iButtonSupport[i]);
			buttonSupport[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent	intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					// index picks the page in URL_HELP for the button at the same position in
					// iButtonSupport.
					intent.setData(Uri.parse(URL_HELP[index]));
					startActivity(intent);
				}
			});
		}

		TextView		textView_Copyright = findViewById(R.id.textView_Copyright);
		textView_Copyright.setTextColor(Color.BLACK);
		textView_Copyright.setText("(C) Example Studio LLC. All rights reserved.");

		String		strAppVersion;
		try {
			strAppVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// An empty version leaves the label reading just "Ver.".
			strAppVersion = "";
		}
		TextView		textView_version = findViewById(R.id.textView_version);
		textView_version.setTextColor(Color.BLACK);
		textView_version.setText("Ver." + strAppVersion);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The do-while(false) lets break skip the rest when the result is not OK.
		do {
			// resultCode がRESULT_OK以外の場合
			if (resultCode != RESULT_OK) {
				break;
			}

			switch (requestCode) {
				case REQUEST_SELECT_ITEM:
					int		selected_index = data.getIntExtra("selected_index", 0);
					int		select_item = data.getIntExtra("Key_DialogFragment_List_Item", 0);
					// Example: from the back button (selected_index 0), list position 3 gives 4,
					// which is negated to -4, shown as -4 plus the unit, and saved under
					// SETTINGS_SHIFT_TIME_BACK.
					int		value = this.m_iQuickJumpValueList[select_item];
					if (selected_index == 0) {
						value *= -1;
					}
					String	strBuffer = String.valueOf(value) + " " + getString(R.string.UNIT_SECOND);
					// Uses the same index-to-button order as iButtonStep in onCreate.
					Button	button = findViewById(new int[] { R.id.button_StepBack, R.id.button_StepNext }[selected_index]);
					button.setText(strBuffer);
					String[]	strPreferencesKey = new String[] {
						"SETTINGS_SHIFT_TIME_BACK",
						"SETTINGS_SHIFT_TIME_FORWARD",
					};
					PreferencesSub.setIntPreference(this, strPreferencesKey[selected_index], value);
					break;

			}	// switch (requestCode)
		} while (false);
	}
}
