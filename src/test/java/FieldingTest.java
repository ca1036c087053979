import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

/**
 * The player pitches in the top of the first inning until the computer batter puts the ball in
 * play, lets the fielders play it out without a key, and checks that the next batter finds the
 * runners on the bases where the play left them, with the play's runs and outs on the scoreboard.
 */
public class FieldingTest {
    @Test
    public void theNextBatterFindsTheRunnersWhereThePlayLeftThem() throws Exception {
        GameCanvas game = GameDriver.start();
        GameDriver.startFriendlyMatch();
        // A play runs past the trial's 100 frames, so pay through the real purchase screen first.
        GameDriver.pay();
        GameDriver.waitForState(1, 5000);
        assertEquals(1, game.lastAction); // the player's side fields first

        int runners = 0, outs = 0, runs = 0;
        int[][] end = null;
        long deadline = System.currentTimeMillis() + 180000;
        while (end == null) {
            assertTrue("no ball in play", System.currentTimeMillis() < deadline);
            if (GameCanvas.gameState == 2) {
                runners = 0;
                for (int base = 1; base <= 3; base++) {
                    runners += game.lanes[base].frameId == -1 ? 0 : 1;
                }
                outs = game.subMenuIndex;
                runs = game.selectedRow;
                end = watchPlay(game);
            } else if (GameCanvas.gameState == 1 && GameCanvas.levelIndex == 0 && GameCanvas.selectedItem != 2
                    && GameCanvas.selectedItem != 0) {
                // '5' ends the wait before a pitch, picks the middle cell and throws.
                GameDriver.digit('5');
            } else {
                Thread.sleep(10);
            }
        }
        assertEquals(game.selectedRow, game.scoreTable[0][0]);
        runs = game.selectedRow - runs;
        if (game.subMenuIndex == 3) { // the play's out ended the half-inning
            GameDriver.waitForState(28, 5000);
            centreFielderTakesOverFromAResetInfielder(game);
            return;
        }
        GameDriver.waitUntil(() -> GameCanvas.gameState == 1 && GameCanvas.selectedItem == 5, 5000, "the next batter");
        int standing = 0;
        for (int base = 1; base <= 3; base++) {
            boolean stood = false;
            for (int[] runner : end) {
                stood |= runner[0] != -1 && runner[1] == 1000 * base && runner[2] == 1000 * base;
            }
            assertEquals("base " + base, stood ? 1000 * base : -1, game.lanes[base].frameId);
            if (stood) {
                assertEquals("base " + base, 1000 * base, game.lanes[base].offsetY);
                standing++;
            }
        }
        assertEquals(-1, game.lanes[0].frameId);
        // Every runner and the batter scored, was put out or stands on a base.
        assertEquals(runners + 1, runs + game.subMenuIndex - outs + standing);
        centreFielderTakesOverFromAResetInfielder(game);
    }

    /**
     * An infielder (piece 2) sent 176 past home after a ball hit to centre (angle 90) is reset, and
     * the ball passes to the centre fielder, piece 7: with no piece pending, and with a pending
     * infielder (piece 3) that is reset too. Out of play, so no frame runs the pieces meanwhile.
     */
    private static void centreFielderTakesOverFromAResetInfielder(GameCanvas game) throws Exception {
        Method handleBossHit = GameCanvas.class.getDeclaredMethod("handleBossHit", int.class);
        Field lastAngle = GameCanvas.class.getDeclaredField("lastAngle");
        handleBossHit.setAccessible(true);
        lastAngle.setAccessible(true);
        lastAngle.setInt(game, 90);
        game.tickCount = 134;
        game.sequence = 100;
        for (int pending : new int[] {99, 3}) {
            game.pieces[2].speedX = 2;
            game.pieces[3].speedX = 2;
            game.comboCount = 2;
            game.pauseTimer = pending;
            handleBossHit.invoke(game, 2);
            assertEquals("pending " + pending, 7, game.comboCount);
        }
    }

    /**
     * Follows a play until it leaves state 2 and returns each lane's frameId, offsetX and offsetY
     * as last seen in it, or null when the ball went foul.
     */
    private static int[][] watchPlay(GameCanvas game) throws Exception {
        int[][] last = new int[4][];
        boolean foul = false;
        while (GameCanvas.gameState == 2) {
            foul |= GameCanvas.levelIndex == 10;
            int[][] seen = new int[4][];
            for (int i = 0; i < 4; i++) {
                seen[i] = new int[] {game.lanes[i].frameId, game.lanes[i].offsetX, game.lanes[i].offsetY};
            }
            if (GameCanvas.gameState == 2) {
                last = seen;
            }
            Thread.sleep(5);
        }
        return foul ? null : last;
    }
}
