/*
 * Saves a named favourite place after geocoding the typed address. Both fields are trimmed and
 * must be non-empty; otherwise a note dialog is shown and no search runs. The address search then
 * runs on a single-thread executor. Its callback either reports that nothing was found, or writes
 * the name and the found place to the favourites database, sets RESULT_OK and closes.
 */
package com.obtetec.gettaxi.favorite;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.obtetec.GetTaxi.R;

import java.util.concurrent.Executors;

import unnamed.AddressSearchTask;
import unnamed.BaseActivity;
import unnamed.DialogHelper;
import unnamed.FavoriteDb;

/** Adds a favourite place: a name and an address, placed by the geocoder; it returns OK once kept. */
public class FavoriteNew extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite_new);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		// final because the search callback reads it after save has returned.
		final String name = ((EditText) findViewById(R.id.edit_name)).getText().toString().trim();
		String address = ((EditText) findViewById(R.id.edit_address)).getText().toString().trim();
		if (name.length() == 0 || address.length() == 0) {
			DialogHelper.showDialog(this, getString(R.string.note), getString(R.string.favorite_new_empty), -1,
					getString(R.string.ok), null);
			return;
		}
		new AddressSearchTask(app, found -> {
			if (found == null) {
				DialogHelper.showDialog(this, getString(R.string.note), getString(R.string.favorite_new_not_found), -1,
						getString(R.string.ok), null);
				return;
			}
			// The database is opened and closed around the single insert, so no connection stays
			// open after the activity finishes.
			FavoriteDb db = new FavoriteDb(this);
			db.open();
			db.insert(name, found);
			db.close();
			setResult(RESULT_OK);
			finish();
		}, app.getMapSettings().getGeocoderKey()).executeOnExecutor(Executors.newSingleThreadExecutor(), address);
	}
}
