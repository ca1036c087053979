import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

public class LeagueTest {
    @Test
    public void wonMatchesAdvanceTheBracketAndKeepThePlayersTeam() throws Exception {
        GameCanvas game = GameDriver.start();
        GameDriver.digit('6'); // 超级联赛
        GameDriver.press(GameDriver.CONFIRM);
        GameDriver.digit('6'); // team 1
        GameDriver.press(GameDriver.CONFIRM);
        assertEquals(110, GameCanvas.gameState);
        Field lineupField = GameCanvas.class.getDeclaredField("flagCounts");
        lineupField.setAccessible(true);
        int[] lineup = (int[]) lineupField.get(game);
        assertEquals(1, lineup[0]);
        assertEquals(lineup[1], game.batterId);

        winMatch(game);
        assertEquals(2, GameCanvas.continueCount);
        // Each first-round winner's two lines are lit: the player's (slot 0) and the picked slots'.
        int p = game.batterId == lineup[2] ? 0 : 1, q = GameCanvas.codes[0] - 4, r = GameCanvas.codes[1] - 6;
        assertArrayEquals(new byte[] {0, 2, (byte) (4 + p), (byte) (6 + p), (byte) (8 + q), (byte) (10 + q),
                (byte) (12 + r), (byte) (14 + r), 16, 17, 18, 19, -1, -1}, GameCanvas.flags);
        assertEquals(1, game.countryRight);
        assertEquals(1, (game.batterId == lineup[2] ? 1 : 0) + (game.batterId == lineup[3] ? 1 : 0));

        winMatch(game);
        assertEquals(3, GameCanvas.continueCount);
        assertEquals(20, GameCanvas.flags[12]);
        int pick = GameCanvas.flags[13] - 22; // the half of the right side drawn in yellow
        assertEquals(4 + 2 * pick, GameCanvas.codes[pick] & ~1);
        assertEquals(lineup[GameCanvas.codes[pick]], game.batterId);
        assertEquals(1, game.countryRight);
    }

    /**
     * From the league screen: 3 innings, the player's side scores one run in the bottom of the
     * first, and each half ends through the game's own finishHalfTurn; confirm on the result.
     */
    private static void winMatch(GameCanvas game) throws Exception {
        Method addScore = GameCanvas.class.getDeclaredMethod("addScore", int.class);
        Method finishHalf = GameCanvas.class.getDeclaredMethod("finishHalfTurn");
        Field active = GameCanvas.class.getDeclaredField("active");
        addScore.setAccessible(true);
        finishHalf.setAccessible(true);
        active.setAccessible(true);
        GameDriver.press(GameDriver.CONFIRM);
        GameDriver.press(GameDriver.CONFIRM);
        for (int half = 0; half < 5; half++) { // top 1 .. top 3
            GameDriver.waitUntil(() -> GameCanvas.gameState == 1 && isActive(active, game), 20000, "play");
            if (half == 1) {
                addScore.invoke(game, 1);
            }
            finishHalf.invoke(game);
            if (half < 4) {
                GameDriver.press(GameDriver.CONFIRM); // scoreboard
            }
        }
        assertEquals(34, GameCanvas.gameState); // the home side leads after the top of the third
        GameDriver.waitUntil(() -> game.subMode >= 5, 5000, "the result count");
        GameDriver.press(GameDriver.CONFIRM);
        assertEquals(110, GameCanvas.gameState);
    }

    private static boolean isActive(Field active, GameCanvas game) {
        try {
            return active.getBoolean(game);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
