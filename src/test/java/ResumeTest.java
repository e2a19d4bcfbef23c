/*
 * Checks the title menu's resume entry: it is absent until a game has been left, and after that
 * its list shows one labelled entry per saved game. Each resumed game must bring back its own
 * level, turn, report and objects. The tests run in name order, so each builds on the saves made
 * before it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Title menu entry 255 and its list of saved games. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ResumeTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.toOptionsMenu();
    }

    @Test
    public void aWithNoSaveTheEntryIsAbsent() throws Exception {
        Phone.choose(0, 7);
        // Without a save the menu holds three entries, so index 3, used later to open the list,
        // exists only once a game has been saved.
        assertEquals(3, ((ItemListScreen) Game.screen).itemIds.length);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(3);
    }

    @Test
    public void bALeftGameResumesAsItWas() throws Exception {
        PlayTest.campaign();
        PlayTest.code('1');
        PlayTest.code(Phone.LEFT);
        PlayTest.code(Phone.UP);
        // UP changes the turn, so the test waits for the running game again before leaving, which
        // saves it.
        Phone.waitFor(24);
        Phone.leave();
        resume(0, 1, "Level 1, turn 5", "Level 1%Turn 5%Player 1 of 4%Supply 100000%", 1);
    }

    @Test
    public void cCancelReturnsToTheTitleMenu() throws Exception {
        Phone.choose(0, 7);
        Phone.choose(3, 23);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(7);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(3);
    }

    @Test
    public void dTwoSavedGamesEachResumeTheirOwn() throws Exception {
        Phone.choose(0, 7);
        // Entry 2 instead of 0 starts a different game, which the list labels level 3, turn 1 and
        // which has no objects.
        Phone.choose(2, 8);
        Phone.choose(0, 9);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(24);
        Phone.leave();
        resume(0, 2, "Level 1, turn 5", "Level 1%Turn 5%", 1);
        resume(1, 2, "Level 3, turn 1", "Level 3%Turn 1%", 0);
        // a resumed game is saved to its own slot again
        resume(0, 2, "Level 1, turn 5", "Level 1%Turn 5%", 1);
    }

    /** Resumes the saved game at the index of the list, checks its label, report and objects, and leaves it. */
    private static void resume(int index, int saved, String label, String report, int objects) throws Exception {
        Phone.choose(0, 7);
        Phone.choose(3, 23);
        ItemListScreen list = (ItemListScreen) Game.screen;
        assertEquals(saved, list.itemIds.length);
        // The label is built from the entry's id and data, so it is compared as encoded text.
        assertArrayEquals(ItemUtil.encodeString(label), ItemUtil.formatString(list.itemIds[index], list.itemData[index]));
        Phone.choose(index, 24);
        // Only the start of the report is compared, so each call checks as much as it needs; a
        // shorter text makes substring throw and fails the test.
        assertEquals(report, Phone.text().substring(0, report.length()));
        assertEquals(objects, GameMap.objects.size());
        Phone.leave();
    }
}
