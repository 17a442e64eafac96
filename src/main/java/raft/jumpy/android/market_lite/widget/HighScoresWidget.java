/*
 * The high score screen. Each time it is shown, it resets to the top-scores scope and displays the
 * player's stored overall score. It puts the view into its loading state and starts a score
 * request, unless one is already running. The request's callback object is handed to the request
 * at construction; the loading flag is cleared through hideProgress and the list is displayed
 * through showList. Paging and scope buttons use click listeners built with this widget, and key
 * events go first to a FocusNavigator, then to ten-row list scrolling on left and right.
 */
package raft.jumpy.android.market_lite.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import raft.jumpy.ProgressListener;
import raft.jumpy.android.market_lite.Jumpy;
import raft.jumpy.android.market_lite.R;

public class HighScoresWidget extends LinearLayout {

	/**
	 * True between starting a request and hideProgress; stops a second request from starting while
	 * one is running.
	 */
	boolean loading = false;
	/**
	 * Reset to TOP every time the screen is shown; updateViews picks the toggle label from it.
	 */
	HighScoreScope scope = HighScoreScope.TOP;
	final ListView listView;
	final View progressView;
	final View errorView;
	final TextView showListButton;
	/**
	 * Created only outside edit mode, so it is null in the layout editor.
	 */
	com.scoreloop.client.android.core.a.t scoreRequest;
	final View firstPageButton;
	final View previousPageButton;
	final View lastPageButton;
	final View nextPageButton;
	

	private final FocusNavigator buttonNavigator = new FocusNavigator();
	private final OnClickListener showListListener = new HighScoresScopeToggleListener(this);
	private final OnClickListener firstPageListener = new HighScoresRefreshListener(this);
	private final OnClickListener lastPageListener = new HighScoresAddZeroListener(this);
	private final OnClickListener nextPageListener = new HighScoresResetListener(this);
	private final OnClickListener previousPageListener = new HighScoresClearListener(this);
	private final com.scoreloop.client.android.core.a.o requestListener = new HighScoresRequestCallback(this);
	
	private final TextView userScoreView;
	private Jumpy app;
	private ProgressListener listener;
	
	public final void setListener(ProgressListener listener) {
		this.listener = listener;
	}
	
	public HighScoresWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		// Focusable so that, after requestFocus on show, the widget itself receives key events.
		setFocusable(true);
		LayoutInflater.from(context).inflate(R.layout.high_scores, this, true);

		progressView = findViewById(R.id.highscores_progress);
		errorView = findViewById(R.id.highscores_error);
		listView = (ListView) findViewById(R.id.highscores_list);
		userScoreView = (TextView)findViewById(R.id.highscores_user_score);
		showListButton = (TextView)findViewById(R.id.highscores_show_list_button);
		showListButton.setOnClickListener(showListListener);
		this.firstPageButton = findViewById(R.id.highscores_first_page_button);
		this.previousPageButton = findViewById(R.id.highscores_previous_page_button);
		this.lastPageButton = findViewById(R.id.highscores_last_page_button);
		this.nextPageButton = findViewById(R.id.highscores_next_page_button);
		firstPageButton.setOnClickListener(firstPageListener);
		lastPageButton.setOnClickListener(lastPageListener);
		nextPageButton.setOnClickListener(nextPageListener);
		previousPageButton.setOnClickListener(previousPageListener);
		buttonNavigator.addItem((JButton)findViewById(R.id.highscores_show_list_button));
		buttonNavigator.addItem((JImageButton)findViewById(R.id.highscores_first_page_button));
		buttonNavigator.addItem((JImageButton)findViewById(R.id.highscores_previous_page_button));
		buttonNavigator.addItem((JImageButton)findViewById(R.id.highscores_next_page_button));
		buttonNavigator.addItem((JImageButton)findViewById(R.id.highscores_last_page_button));
		// In edit mode neither the application nor the request is set up.
		if(!isInEditMode()) {
			app = ((Jumpy)context.getApplicationContext());
			scoreRequest = new com.scoreloop.client.android.core.a.t(requestListener);
			
			// When the application's isOuya check holds, o() is called once on the new request,
			// before any n() load starts.
			if(app.isOuya())
				scoreRequest.o();
		}
	}
	/** The requested scores arrived or failed: a new request may start. */
	final void hideProgress() {
		loading = false;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == VISIBLE) {
			requestFocus();
			userScoreView.setText(String.valueOf(app.getPreferences().getOverallScore()));
			scope = HighScoreScope.TOP;
			buttonNavigator.clearSelection();
			updateViews();
			// Showing the screen again while a request runs reuses that request instead of
			// starting another.
			if (!loading) {
				loading = true;
				scoreRequest.n();
			}
			if(!isInEditMode()) {
				Jumpy app = (Jumpy)getContext().getApplicationContext();
				// The logo's visibility is recomputed on every show from the application setting.
				findViewById(R.id.scoreloop_icon).setVisibility(app.shouldDisplayScoreLoopLogo() ? VISIBLE : GONE);
				
			}
			
			// Opening this screen sends the overall score again if an earlier submission did not go through.
			if(app.getPreferences().isScoreDirty()) {
				app.getPreferences().saveHighscore();
			}
		}
	}
	/**
	 * Returns true when the navigator handled the key. Otherwise only the first, non-repeated left
	 * or right release scrolls the list by ten rows; repeats and other keys go to the default
	 * handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		if(!buttonNavigator.handleKeyEvent(keyCode, event)) {
			if(event.getRepeatCount() == 0) {
				switch(keyCode) {
				case KeyEvent.KEYCODE_DPAD_LEFT:
					scrollBy(-10);
					break;
					
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					scrollBy(+10);
					break;
				default:
					result = super.onKeyUp(keyCode, event);
					break;
				}
			} else {
				result = super.onKeyUp(keyCode, event);
			}
			
		}
		
		return result;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and reported as 1006 if a listener is set.
		boolean result = true;
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(listener != null) {
				listener.onProgress(1006);
			}
			break;
		
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		
		return result;
	}
	
	/**
	 * Puts the screen into its loading state, with only the progress view showing. Paging and
	 * toggle buttons are INVISIBLE, so they keep their space in the layout. The toggle text names
	 * the other scope: in TOP it offers "show me", in ME "show top". Any other scope value is an
	 * AssertionError.
	 */
	final void updateViews() {
		progressView.setVisibility(VISIBLE);
		errorView.setVisibility(GONE);
		listView.setVisibility(GONE);
		this.firstPageButton.setVisibility(INVISIBLE);
		this.previousPageButton.setVisibility(INVISIBLE);
		this.lastPageButton.setVisibility(INVISIBLE);
		this.nextPageButton.setVisibility(INVISIBLE);
		showListButton.setVisibility(INVISIBLE);
		switch (scope) {
		case TOP:
			showListButton.setText(getResources().getString(R.string.show_me_button));
			break;
		case ME:
			showListButton.setText(getResources().getString(R.string.show_top_button));
			break;
		default:
			throw new AssertionError(scope);
		}
	}
	
	// Shows the loaded list and the paging buttons the request allows
	final void showList() {
		progressView.setVisibility(GONE);
		errorView.setVisibility(GONE);
		listView.setVisibility(VISIBLE);
		// j() decides the last and next buttons, k() the first and previous buttons.
		boolean canGoForward = scoreRequest.j();
		boolean canGoBack = scoreRequest.k();
		this.firstPageButton.setVisibility(canGoBack ? VISIBLE : INVISIBLE);
		this.previousPageButton.setVisibility(canGoBack ? VISIBLE : INVISIBLE);
		this.lastPageButton.setVisibility(canGoForward ? VISIBLE : INVISIBLE);
		this.nextPageButton.setVisibility(canGoForward ? VISIBLE : INVISIBLE);
		showListButton.setVisibility(VISIBLE);
	}
	
	/**
	 * Steps ten rows from the edge being moved toward and clamps to the list bounds. Example:
	 * first visible row 3 with skip -10 gives -7, clamped to 0. Last visible row 40 with skip +10
	 * and 45 items gives 50, clamped to 44. It does nothing while the list is hidden.
	 */
	private void scrollBy(int skip) {
		if(listView.getVisibility() == VISIBLE) {
			int item = skip < 0 ? listView.getFirstVisiblePosition() : listView.getLastVisiblePosition();
			item += skip;
			if(item < 0) {
				item = 0;
			}
			if(item >= listView.getAdapter().getCount()) {
				item = listView.getAdapter().getCount() - 1;
			}
			listView.smoothScrollToPosition(item);
			
		}
	}
}
