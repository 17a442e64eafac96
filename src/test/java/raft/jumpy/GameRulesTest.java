/*
 * Plays the shipped levels headlessly. Each test sets input flags on the PlayerController and
 * steps Level.update. The GameListener counts completions, lost lives and game overs into events.
 * roll, pressUntil and jump are the movement steps, and peak measures the height of a jump. roll
 * is public and is also used by the baked mesh test.
 */
package raft.jumpy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peldanex.core.Vector3;
import java.io.IOException;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;

public class GameRulesTest {

    /**
     * Counts completions at 0, lost lives at 1 and game overs at 2. JUnit creates a new instance
     * for each test, so the counts start at zero.
     */
    private final int[] events = new int[3];

    @Before
    public void noIntro() {
        Settings.enabled = false;
    }

    private Level play(int number) throws IOException {
        Level level = new Level(LevelLoader.loadLevel(number, Locale.ENGLISH));
        level.setListener(new GameListener() {
            public void onComplete() { events[0]++; }
            public void onLifeLost() { events[1]++; }
            public void onGameOver() { events[2]++; }
        });
        return level;
    }

    private static Vector3 position(Level level) {
        // writePosition fills the given vector and returns it.
        return level.display.writePosition(new Vector3());
    }

    private static void update(Level level, int times) {
        for (int i = 0; i < times; i++) {
            level.update();
        }
    }

    /** Rolls the ball one tile along x or z (facing north) and lets it come to rest. */
    public static void roll(Level level, int dx, int dz) {
        PlayerController ball = level.display;
        Vector3 start = position(level);
        // Rounds the current coordinate to its tile and adds the step. For example, x at 1.04 with
        // dx 1 gives a target of 2.
        float target = dx != 0 ? Math.round(start.x) + dx : Math.round(start.z) + dz;
        for (int i = 0; i < 200; i++) {
            Vector3 p = position(level);
            // The sign of dx + dz (±1) keeps remaining positive while the target lies ahead and
            // makes it negative once the ball passes it.
            float remaining = (dx != 0 ? target - p.x : target - p.z) * (dx + dz);
            // Facing north, +x is back, -x is forward, +z is right and -z is left. Each flag is
            // released within 0.25 of the target.
            ball.movingBack = dx > 0 && remaining > 0.25f;
            ball.movingForward = dx < 0 && remaining > 0.25f;
            ball.movingRight = dz > 0 && remaining > 0.25f;
            ball.movingLeft = dz < 0 && remaining > 0.25f;
            level.update();
            // Returns only once the ball is near the target and stopped in x and z. After 200
            // updates it gives up without asserting.
            if (remaining <= 0.25f && ball.getVelocityX() == 0 && ball.getVelocityZ() == 0) {
                return;
            }
        }
    }

    /** Rolls towards +x (dx 1) or -x until the condition holds, then lets go. */
    private static void pressUntil(Level level, int dx, java.util.function.BooleanSupplier condition) {
        // The condition is checked before each update, so if it already holds, no update runs.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            level.display.movingBack = dx > 0;
            level.display.movingForward = dx < 0;
            level.update();
        }
        // Input is released even when the loop runs out, and the assert then reports the failure.
        level.display.clearInput();
        assertTrue(condition.getAsBoolean());
    }

    private static void jump(Level level) {
        // The request lasts for exactly one update.
        level.display.jumpRequested = true;
        level.update();
        level.display.jumpRequested = false;
    }

    /** @return the highest point (smallest y) the ball reaches in the given updates */
    private static float peak(Level level, int updates) {
        // A smaller y is higher, so the minimum is the peak.
        float top = Float.MAX_VALUE;
        for (int i = 0; i < updates; i++) {
            level.update();
            top = Math.min(top, position(level).y);
        }
        return top;
    }

    @Test
    public void everyShippedLevelParsesAndBuilds() throws IOException {
        LevelInfo[] list = LevelLoader.loadLevelList(Locale.ENGLISH);
        // The twelfth entry is level 12.
        assertEquals(13, list.length);
        for (LevelInfo info : list) {
            Board board = LevelLoader.loadLevel(info.levelNumber, Locale.ENGLISH);
            assertEquals(info.title, board.name);
            // Building a Level is the check, because any exception fails the test.
            new Level(board);
        }
        assertEquals("First Steps", list[0].title);
        assertEquals(12, list[11].levelNumber);
    }

    @Test
    public void diamondScoresAndTheExitOpensOnlyWithTheKey() throws IOException {
        Level level = play(1);
        // The first roll east collects the diamond, worth 10.
        roll(level, 1, 0);
        assertEquals(10, level.result.getItems());

        roll(level, 1, 0);
        roll(level, 0, 1);
        // On the exit without the key, 30 updates still do not complete the level.
        update(level, 30);
        assertFalse("exit is shut without the key", level.isCompleted());

        roll(level, 0, -1);
        roll(level, -1, 0);
        roll(level, -1, 0);
        roll(level, 0, 1);
        // The key raises the items from 10 to 60.
        assertEquals(60, level.result.getItems());
        roll(level, 0, -1);
        roll(level, 1, 0);
        roll(level, 1, 0);
        roll(level, 0, 1);

        assertTrue(level.isCompleted());
        assertEquals(1, events[0]);
        assertEquals(350, level.result.getAdditionalBonus());
        // The time bonus is 5 per whole second under 30, with elapsed in milliseconds and integer
        // division. For example, 12400 ms gives 12 seconds, and 5 * 18 = 90.
        assertEquals(5 * (30 - level.getElapsed() / 1000), level.result.getTimeBonus());
        // The score is the items plus the additional bonus plus the time bonus: 60 + 350 + that
        // bonus.
        assertEquals(60 + 350 + level.result.getTimeBonus(), level.result.getScore());
    }

    @Test
    public void fallingOffLosesALifeAndTheThirdLossFailsTheLevel() throws IOException {
        Level level = play(1);
        // Three falls, rolling west until the life count drops to 2, then 1, then 0. Each fall
        // gets up to 400 updates.
        for (int lives = 2; lives >= 0; lives--) {
            level.display.movingForward = true;
            for (int i = 0; i < 400 && level.getLives() > lives; i++) {
                level.update();
            }
            assertEquals(lives, level.getLives());
            update(level, 10);
            // Tile type 2 is where the ball reappears, and the message names it S.
            assertEquals("respawned on S", 2, level.getCurrentTile().type);
        }
        assertTrue(level.isFailed());
        assertEquals(3, events[1]);
        assertEquals(1, events[2]);
    }

    @Test
    public void aJumpStopsUnderTheNearestTileOrBoxAbove() throws IOException {
        // A purpose-built level resource, not one of the shipped levels.
        Level level = new Level(new LevelParser("/overhang", 1, Locale.ENGLISH).level);
        update(level, 10);
        jump(level);
        // the tile at elevation -1 has its lower side at -0.9, and the ball keeps 0.3 below it
        assertEquals(-0.6f, peak(level, 100), 1e-3f);
        assertEquals(-0.3f, position(level).y, 1e-3f);

        // The highest surface under (1, -0.3, 0) lies at y -2.
        assertEquals(-2, level.board.getHighestSurfaceAt(1, -0.3f, 0).y);
    }

    @Test
    public void jumperLaunchesTheBallHigh() throws IOException {
        Level level = play(5);
        // The jumper tile at (2,0). The two rolls east end on it.
        Tile jumper = level.board.getTiles(2, 0)[0];
        roll(level, 1, 0);
        roll(level, 1, 0);
        // The ball rests 0.3 above the jumper's upper bound, so the rise is measured from that
        // rest height.
        float rise = jumper.getUpperBound() - 0.3f - peak(level, 100);
        assertTrue("rises about 5.5: " + rise, rise > 5);
    }

    @Test
    public void lavaBurnsTheBall() throws IOException {
        Level level = play(7);
        roll(level, 0, 1);
        // The ball starting a jump is taken as its reaction to the lava. A life is gone 70 updates
        // later.
        pressUntil(level, 1, () -> level.display.isJumping());
        update(level, 70);
        assertEquals(2, level.getLives());
    }

    @Test
    public void glassGivesWayUnderTheBall() throws IOException {
        Level level = play(3);
        roll(level, 0, 1);
        roll(level, 1, 0);
        Tile glass = level.getCurrentTile();
        // Tile type 16. It is still closed on arrival, and its upper bound grows as it gives way.
        assertEquals(16, glass.type);
        assertFalse(glass.open);
        float surface = glass.getUpperBound();
        update(level, 30);
        assertTrue(glass.getUpperBound() > surface);
    }

    @Test
    public void teleporterMovesTheBallToTheOtherOne() throws IOException {
        Level level = play(6);
        roll(level, 1, 0);
        // Holds east until the transition starts, then steps until it ends at about (4,1).
        pressUntil(level, 1, () -> level.display.isTransitioning());
        while (level.display.isTransitioning()) {
            level.update();
        }
        Vector3 p = position(level);
        assertEquals(4, p.x, 0.1);
        assertEquals(1, p.z, 0.1);
        assertFalse("teleporters rest after a jump", level.getCurrentTile().open);
    }

    @Test
    public void anOpenMagnetShortensTheJump() throws IOException {
        Level level = play(9);
        jump(level);
        // A normal jump is measured from rest over 60 updates. The 30 updates after it let the
        // ball land.
        float normal = position(level).y - peak(level, 60);
        update(level, 30);
        roll(level, 1, 0);
        roll(level, 1, 0);
        Tile magnet = level.getCurrentTile();
        // Tile type 128. The loop waits until it is open before jumping.
        assertEquals(128, magnet.type);
        while (!magnet.open) {
            level.update();
        }
        jump(level);
        float onMagnet = position(level).y - peak(level, 40);
        // About 1.5 normally and 0.6 on the open magnet.
        assertEquals(1.5, normal, 0.1);
        assertEquals(0.6, onMagnet, 0.1);
    }

    @Test
    public void timedLavaKillsOnlyWhileItIsOn() throws IOException {
        Level level = play(10);
        roll(level, 1, 0);
        Tile lava = level.board.getTiles(2, 0)[0];
        // Waits for the lava to turn off before stepping on, then waits for it to turn on again.
        // One update later the ball jumps.
        while (lava.open) {
            level.update();
        }
        roll(level, 1, 0);
        update(level, 10);
        assertFalse("cool lava is safe", level.display.isJumping());
        while (!lava.open) {
            level.update();
        }
        level.update();
        assertTrue("hot lava burns", level.display.isJumping());
    }

    @Test
    public void malformedLevelsAreRefused() {
        for (String name : new String[] { "two_starts", "no_exit", "bad_character", "wrong_width" }) {
            try {
                new Level(new LevelParser("/malformed/" + name, 1, Locale.ENGLISH).level);
                // An AssertionError is not caught below, so accepting the level fails the test
                // under its own name.
                throw new AssertionError(name + " was accepted");
            } catch (IllegalArgumentException | IOException expected) {
            }
        }
    }
}
