/*
 * Walks the intro from a fresh start through states 2, 5, 6 and 7 to the title menu in state 3,
 * checking the welcome page's strings and the menu's wrapping cursor.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void theIntroLeadsThroughItsPagesToTheOptionsMenu() throws Exception {
        Phone.start();
        assertEquals(2, GameScreen.state);
        // String 144 is the welcome title, and the screen keeps it in loaded form.
        assertEquals("Welcome", ItemUtil.getString((short) 144));
        assertEquals(ItemUtil.loadString((short) 144), Game.screen.titleIds);
        assertEquals(ItemUtil.getString((short) 1), Phone.text());
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(5, GameScreen.state);
        Phone.press(Phone.FIRE);
        assertEquals(6, GameScreen.state);
        Phone.press(Phone.FIRE);
        assertEquals(7, GameScreen.state);
        Phone.press(Phone.FIRE);
        Phone.waitFor(3);
        ItemListScreen menu = (ItemListScreen) Game.screen;
        assertEquals(3, GameScreen.state);
        assertEquals("Play", ItemUtil.getString(menu.itemIds[0]));
        // up from the first entry wraps to the last, down wraps back
        Phone.press(Phone.UP);
        assertEquals(menu.itemIds.length - 1, menu.selected);
        // From the last entry, one DOWN wraps to 0 and a second reaches 1.
        Phone.press(Phone.DOWN, Phone.DOWN);
        assertEquals(1, menu.selected);
    }
}
