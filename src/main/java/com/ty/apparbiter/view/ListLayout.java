/*
 * A list row view for white-list entries: it inflates listitem into itself and exposes the row's
 * icon, name and delete button as public fields.
 */
package com.ty.apparbiter.view;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ty.apparbiter.App;
import com.ty.apparbiter.R;

public final class ListLayout extends RelativeLayout {
	public ImageView whiteicon;
	public TextView whitename;
	public ImageButton whitedelete;

	public ListLayout(final Context context) {
		super(context);
		// Uses the shared App inflater and attaches the layout to this view as its parent.
		App.layoutinflater.inflate(R.layout.listitem, this);
		whiteicon = (ImageView) findViewById(R.id.white_icon);
		whitename = (TextView) findViewById(R.id.white_name);
		whitedelete = (ImageButton) findViewById(R.id.white_delete);
	}
}
