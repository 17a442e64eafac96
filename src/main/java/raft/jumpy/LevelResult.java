package raft.jumpy;

/**
 * Score of one level run: points of the items taken, the exit and all-items bonus, and the bonus
 * for the time left. The level adds to the fields as it is played.
 */
public final class LevelResult {

	int itemPoints;

	int bonus;

	int timeBonus;

	public final int getItems() {
		return itemPoints;
	}

	public final int getTimeBonus() {
		return timeBonus;
	}

	public final int getAdditionalBonus() {
		return bonus;
	}

	public final int getTotal() {
		// For example, 300 for items, 500 bonus and 120 for time give a total of 920.
		return itemPoints + bonus + timeBonus;
	}

	/** The level's score, as stored per level: the total. */
	public final int getScore() {
		return getTotal();
	}
}
