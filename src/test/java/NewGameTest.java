/*
 * Starts a new game from the options menu for each title-menu mode and checks the first turn
 * report (type 24) that follows. One emulator run serves the whole class. After each test, leave
 * presses OK on the report, which saves the game and brings back the options menu (type 3), where
 * the next test begins.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The title menu lists 252 (mode 1), 254 (mode 0) and 253 (mode 11). */
public class NewGameTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.toOptionsMenu();
    }

    /** From the player panel to the first turn's report, which shows the level and the players. */
    private static void play(int mode, int level, int players) throws Exception {
        // The player panel is titled with the level's name, text 275 + level - 1, so level 1 shows
        // text 275.
        assertEquals(ItemUtil.loadString((short) (275 + level - 1)), Game.screen.titleIds);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(24);
        assertEquals(mode, GameMap.gameMode);
        assertEquals(level, GameMap.level);
        assertEquals(players, GameMap.playerCount);
        assertEquals(1, Game.screenMode);
        assertEquals(1, GameMap.turn);
        assertTrue(GameMap.objects.isEmpty());
        // The report's lines are split by %, and the first three show the level, the turn and the
        // player's seat out of the count.
        assertTrue(Phone.text(), Phone.text().startsWith("Level " + level + "%Turn 1%Player 1 of " + players + "%"));
    }

    @After
    public void leave() throws Exception {
        Phone.leave();
    }

    @Test
    public void campaignStartsAtTheLevelOfItsData() throws Exception {
        // The first options entry (245, play) opens the title menu (type 7), and its first entry
        // (252) leads to the player panel (type 9).
        Phone.choose(0, 7);
        Phone.choose(0, 9);
        play(1, 1, GameMap.players.length);
    }

    @Test
    public void challengeStartsAtTheLevelOfItsData() throws Exception {
        Phone.choose(0, 7);
        // The third title entry (253, mode 11) opens a type 8 list, and its second entry leads to
        // level 3.
        Phone.choose(2, 8);
        Phone.choose(1, 9);
        play(11, 3, GameMap.players.length);
    }

    @Test
    public void customBattleTakesThePlayersAndLevelChosen() throws Exception {
        Phone.choose(0, 7);
        Phone.choose(1, 8);
        Phone.choose(0, 6);
        assertEquals(5, ((ItemListScreen) Game.screen).itemIds.length);
        Phone.choose(2, 5);
        Phone.choose(3, 9);
        play(0, 4, 5);
        // A new game lays out a columns by rows grid, and every tile is 4, the placeable bit.
        assertEquals(GameMap.columns, GameMap.flags.length);
        assertEquals(4, GameMap.flags[0][0]);
    }
}
