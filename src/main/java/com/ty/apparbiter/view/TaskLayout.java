/*
 * A row view for running tasks: it inflates taskitem into itself and exposes icon, name, memory
 * text and kill button as public fields.
 */
package com.ty.apparbiter.view;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ty.apparbiter.App;
import com.ty.apparbiter.R;

public final class TaskLayout extends RelativeLayout {
	public ImageView icon;
	public TextView name;
	public TextView mem;
	public ImageButton kill;
	
	public TaskLayout(final Context context) {
		super(context);
		// The lookups below depend on taskitem containing these ids; a missing id leaves the field
		// null.
		App.layoutinflater.inflate(R.layout.taskitem, this);
		icon = (ImageView) findViewById(R.id.icon);
		name = (TextView) findViewById(R.id.name);
		mem = (TextView) findViewById(R.id.mem);
		kill = (ImageButton) findViewById(R.id.kill);
	}
}
