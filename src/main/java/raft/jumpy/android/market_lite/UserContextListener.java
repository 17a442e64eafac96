/*
 * Callback for a user-context load that merges progress stored on the server into local
 * preferences, keeping the larger value each time so local progress never decreases. A failure is
 * only logged. On success, an upgraded flag marks the game upgraded once, and the max unlocked
 * level, the overall score and each level's score replace local values only when higher. Any
 * change causes one save, a refresh of the level locks and, if an activity instance exists, a
 * refresh of level selection. Feature unlocks are enforced after every success, changed or not.
 */
package raft.jumpy.android.market_lite;

import android.util.Log;

import java.util.Map;

final class UserContextListener implements com.scoreloop.client.android.core.a.o {
    final Jumpy game;

    UserContextListener(Jumpy game) {
        this.game = game;
    }

    @Override
    public final void a(com.scoreloop.client.android.core.a.i request, Exception error) {
        Log.w("SkyMaze3D", "load user context failed", error);
    }

    @Override
    public final void a(com.scoreloop.client.android.core.a.i request) {
        Log.v("SkyMaze3D", "load user context succeded");
        Map context = com.scoreloop.client.android.core.b.s.a().f().e();
        Log.v("SkyMaze3D", "context: " + context);
        GameOptions prefs = this.game.getPreferences();
        Integer maxUnlocked = (Integer)context.get("MAX_UNLOCKED_LEVEL");
        int lastUnlocked = prefs.getLastUnlockedLevel();
        Boolean upgraded = (Boolean)context.get("GAME_UPGRADED");
        boolean changed = false;
        if(upgraded != null && upgraded.booleanValue() && !prefs.isGameUpgraded()) {
            Log.v("SkyMaze3D", "updating local upgraded status to true");
            prefs.markGameUpgraded();
            this.game.onGameUpgraded();
            changed = true;
        }

        if(maxUnlocked != null && lastUnlocked < maxUnlocked.intValue()) {
            Log.v("SkyMaze3D", "updating local last unlocked level to " + maxUnlocked);
            prefs.setLastUnlockedLevel(maxUnlocked.intValue());
            // Raised before the loop below, so scores for levels newly unlocked by the server are
            // merged too.
            lastUnlocked = maxUnlocked.intValue();
            changed = true;
        }

        Integer overallScore = (Integer)context.get("OVERALL_SCORE");
        if(overallScore != null && prefs.getOverallScore() < overallScore.intValue()) {
            Log.v("SkyMaze3D", "updating local overall score to " + overallScore);
            prefs.setOverallScore(overallScore.intValue());
            changed = true;
        }

        // Checks keys LEVEL_0 through LEVEL_<lastUnlocked> inclusive; a missing key leaves that
        // level's local score unchanged.
        for(int level = 0; level <= lastUnlocked; ++level) {
            Integer levelScore;
            if((levelScore = (Integer)context.get("LEVEL_" + level)) != null && prefs.getLevelScore(level) < levelScore.intValue()) {
                Log.v("SkyMaze3D", "updating local level " + level + " score to " + levelScore);
                prefs.setLevelScore(level, levelScore.intValue());
                changed = true;
            }
        }

        if(changed) {
            prefs.saveOptions();
            this.game.updateLevelLocks();
            JumpyActivity activity;
            if((activity = JumpyActivity.getInstance()) != null) {
                Log.v("SkyMaze3D", "updating SelectLevelWidget");
                activity.refreshSelectLevel();
            }
        }

        this.game.enforceFeatureUnlocks();
    }
}
