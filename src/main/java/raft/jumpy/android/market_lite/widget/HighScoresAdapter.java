/*
 * Binds a list of score entries to rows inflated from high_score_entry. Each entry fills three
 * text views. The row whose entry.i() equals s.a().f() gets the highlight background and text
 * color, and every other row gets a transparent background and the regular text color. Rows are
 * display-only.
 */
package raft.jumpy.android.market_lite.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import raft.jumpy.android.market_lite.R;

final class HighScoresAdapter extends ArrayAdapter<com.scoreloop.client.android.core.b.o> {

    final HighScoresWidget widget;

    public HighScoresAdapter(HighScoresWidget widget, Context context, List<com.scoreloop.client.android.core.b.o> scores) {
        super(context, R.layout.high_score_entry, scores);
        this.widget = widget;
    }

    /**
     * Together with isEnabled, this marks every row as disabled, so the list treats none of them
     * as clickable or selectable.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so highlight colors
        // never carry over from a reused row.
        final View view = LayoutInflater.from(this.getContext()).inflate(R.layout.high_score_entry, null);
        final com.scoreloop.client.android.core.b.o entry = this.getItem(position);

        // Initialize views
        final TextView rankView = (TextView) view.findViewById(R.id.highscores_entry_rank);
        final TextView playerNameView = (TextView) view.findViewById(R.id.highscores_entry_player_name);
        final TextView scoreView = (TextView) view.findViewById(R.id.highscores_entry_info);

        // Fill in content
        rankView.setText(String.valueOf(entry.g()));
        playerNameView.setText(entry.i().h());
        // Shown through intValue(), so the value is printed as a whole number.
        scoreView.setText(String.valueOf(entry.h().intValue()));

        // Highlight current player
        boolean isMe = entry.i().equals(com.scoreloop.client.android.core.b.s.a().f());

        // background
        view.setBackgroundColor(isMe ? this.widget.getResources().getColor(R.color.highscores_highlight_bg) : Color.TRANSPARENT);

        // foreground
        int color = this.widget.getResources().getColor((isMe ? R.color.highscores_highlight_text : R.color.highscores_regular_text));
        // One color is applied to all three text views, so a highlighted row is tinted as a whole.
        rankView.setTextColor(color);
        playerNameView.setTextColor(color);
        scoreView.setTextColor(color);

        return view;
    }
}
