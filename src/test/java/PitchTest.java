import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * One pitch thrown by the player (top half, lastAction 1) and one thrown by the computer to the
 * player (bottom half, lastAction 0). The bottom half needs three outs first, so the test pays past
 * the trial through the real purchase screen, as PaidPurchaseTest does.
 */
public class PitchTest {
    private static GameCanvas game;

    @Test
    public void thePlayerPitchesAndThenBatsAgainstTheComputersPitch() throws Exception {
        game = GameDriver.start();
        GameDriver.startFriendlyMatch();
        GameDriver.waitUntil(() -> game.optionIndex == 11, 5000, "the top of the first inning");

        // Player pitches wide of the zone: the count moves by one strike (swing) or one ball.
        pitchWide();
        assertEquals(1, game.lastAction);
        assertNotEquals(0, game.keyState[4]); // the centre cell ('5') is an allowed pitch
        GameDriver.waitUntil(() -> GameCanvas.levelIndex != 0, 5000, "the pitch's banner");
        assertTrue(GameCanvas.levelIndex == 1 || GameCanvas.levelIndex == 2);
        assertEquals(1, game.menuIndex + game.selectedCol);

        GameDriver.pay();

        // Wide pitches until three outs end the top half; the scoreboard (28) leads to the bottom.
        while (game.lastAction == 1) {
            GameDriver.waitUntil(() -> GameCanvas.gameState == 28 || ready(), 30000, "the next pitch");
            if (GameCanvas.gameState == 28) {
                GameDriver.press(GameDriver.CONFIRM);
                GameDriver.waitUntil(() -> GameCanvas.gameState == 1 && game.lastAction == 0, 5000, "the bottom half");
            } else {
                pitchWide();
                GameDriver.waitUntil(() -> GameCanvas.levelIndex != 0 || GameCanvas.gameState != 1, 5000, "the result");
                GameDriver.waitUntil(() -> GameCanvas.levelIndex == 0, 5000, "the banner to end");
            }
        }
        assertEquals(13, game.optionIndex);

        // The computer pitches; '5' swings just before the ball reaches the plate.
        GameDriver.waitUntil(() -> GameCanvas.selectedItem == 0 && GameCanvas.pageIndex == 2
                && game.playerX > 0 && game.playerX >= game.scoreIndex - 1, 30000, "the computer's pitch");
        int strikes = game.menuIndex;
        GameDriver.digit('5');
        GameDriver.waitUntil(() -> GameCanvas.levelIndex != 0 || GameCanvas.gameState == 2, 5000, "the swing's result");
        // A swing never makes a ball: it is a strike or foul, or a hit on to fielding.
        assertTrue(GameCanvas.gameState == 2 || game.menuIndex == strikes + 1);
    }

    private static boolean ready() {
        return GameCanvas.gameState == 1 && GameCanvas.levelIndex == 0 && game.subMenuIndex < 3
                && (GameCanvas.selectedItem == 1 || GameCanvas.selectedItem == 5);
    }

    /**
     * Any key ends the wait (item 5), '5' picks the centre pitch (item 3), a held '1' aims to the
     * top-left corner (42,56), out of reach of the bat, and '5' throws.
     */
    private static void pitchWide() throws Exception {
        GameDriver.waitUntil(PitchTest::ready, 10000, "the pitch selection");
        for (int tries = 0; tries < 5 && GameCanvas.selectedItem != 3; tries++) {
            GameDriver.digit('5');
        }
        assertEquals(3, GameCanvas.selectedItem);
        org.microemu.DisplayAccess display = org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed('1');
        Thread.sleep(700);
        display.keyReleased('1');
        assertEquals(42, game.centerX);
        GameDriver.digit('5');
        assertEquals(64, game.centerX); // shoot threw and recentred the aim
    }
}
