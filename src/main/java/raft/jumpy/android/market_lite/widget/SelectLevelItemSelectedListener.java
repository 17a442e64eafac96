/*
 * Keeps the select-level widget's name label and upgrade notice in step with the gallery's
 * selected level. Selecting a level shows its title and shows the notice only when that level
 * needs the upgrade.
 */
package raft.jumpy.android.market_lite.widget;

import android.view.View;
import android.widget.AdapterView;

import raft.jumpy.LevelInfo;

final class SelectLevelItemSelectedListener implements
	AdapterView.OnItemSelectedListener {
	final SelectLevelWidget widget;
	
	SelectLevelItemSelectedListener(SelectLevelWidget widget) {
		this.widget = widget;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View view, int position, long id) {
		LevelInfo level = widget.levels[position];
		widget.levelNameLabel.setText(level.title);
		// The upgrade notice shows for levels that need the upgrade and is hidden for all others.
		if(level.needsUpgrade) {
			widget.needUpgradeView.setVisibility(View.VISIBLE);
		} else {
			widget.needUpgradeView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public final void onNothingSelected(AdapterView parent) {
		// With nothing selected, hides the notice and empties the label; INVISIBLE keeps the
		// notice's space so the layout does not shift.
		widget.needUpgradeView.setVisibility(View.INVISIBLE);
		widget.levelNameLabel.setText("");
	}
}
