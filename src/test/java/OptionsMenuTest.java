/*
 * Tries each options menu entry on one emulator run. The tests run in name order, so
 * zExitEndsTheMidlet comes last. Each test leaves the options menu (type 3) shown for the next
 * one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Entries of the options menu: 245 play, 247 settings, 248 help, 249 intro, 246 about, 250 web, 251 exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionsMenuTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.toOptionsMenu();
    }

    @Test
    public void aboutShowsTheVersionFromTheJad() throws Exception {
        // Index 4 is entry 246, about, which shows a type 2 message.
        Phone.choose(4, 2);
        assertEquals("1.0.0", MM.version);
        assertTrue(Phone.text(), Phone.text().startsWith("Version 1.0.0%"));
        Phone.leave();
    }

    @Test
    public void helpScrollsByLinesAndPages() throws Exception {
        Phone.choose(2, 2);
        TextScreen help = (TextScreen) Game.screen;
        assertTrue(help.scrollable);
        Phone.press(Phone.DOWN, Phone.DOWN);
        assertEquals(2, help.selected);
        Phone.press('3');
        assertEquals(2 + help.cellCount, help.selected);
        // This starts at 2 + cellCount. UP gives 1 + cellCount, one page up gives 1, and a second
        // page up stops at 0.
        Phone.press(Phone.UP, '1', '1');
        assertEquals(0, help.selected);
        // paging past the end stops at the last page
        for (int i = 0; i < 10; i++) {
            Phone.press('3');
        }
        assertEquals(help.maxValue - help.cellCount, help.selected);
        Phone.press(Phone.FIRE);
        Phone.waitFor(3);
    }

    @Test
    public void introShowsTheMessageAndPagesAgain() throws Exception {
        Phone.choose(3, 2);
        assertEquals(2, GameScreen.state);
        Phone.toOptionsMenu();
    }

    @Test
    public void webLinkKeepsTheMenuWhenThePhoneDeclines() throws Exception {
        assertTrue(WebLauncher.enabled);
        BaseScreen menu = Game.screen;
        Phone.choose(5, 3);
        // The phone declines to open the link, so the same menu stays, holding the chosen text id.
        assertSame(menu, Game.screen);
        assertEquals(new Short((short) 250), menu.result);
    }

    @Test
    public void zExitEndsTheMidlet() throws Exception {
        // The cursor still rests on the web entry from the test before, so one DOWN reaches 251,
        // exit.
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertFalse(Game.instance.running);
        int tick = Game.tick;
        // 300 ms is three 100 ms frames, and tick stays the same because the loop has stopped.
        Thread.sleep(300);
        assertEquals(tick, Game.tick);
    }
}
