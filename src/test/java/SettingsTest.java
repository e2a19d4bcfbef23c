/*
 * Edits the seven settings checkboxes through key presses and checks where each value ends up.
 * Cancel drops the edits. Confirm copies them into GameScreen.options, sets the vibration and
 * adaptive flags and writes record 1 of the option store as one byte per setting, which init reads
 * back. The sound test shows that the first setting gates Sound.play.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The settings list: 256 sound, 257 vibration, 258 adaptive and four more. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.toOptionsMenu();
    }

    @Test
    public void aCancelKeepsTheSettingsAsTheyWere() throws Exception {
        Phone.choose(1, 20);
        // FIRE toggles entry 0 from true to false, DOWN moves on, and FIRE toggles entry 1 from
        // false to true.
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertArrayEquals(new boolean[] { false, true, false, true, false, true, true }, ((ItemListScreen) Game.screen).checked);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(3);
        assertArrayEquals(new boolean[] { true, false, false, true, false, true, true }, GameScreen.options);
        assertFalse(Config.vibration);
    }

    @Test
    public void bConfirmStoresTheSettings() throws Exception {
        Phone.choose(1, 20);
        // The list reopens from the stored values, so toggling entries 1, 2 and 3 turns false,
        // false, true into true, true, false.
        Phone.press(Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(3);
        boolean[] set = { true, true, true, false, false, true, true };
        assertArrayEquals(set, GameScreen.options);
        assertTrue(Config.vibration && Config.adaptive);
        RecordStore rs = RecordStore.openRecordStore("option", false);
        assertArrayEquals(new byte[] { 1, 1, 1, 0, 0, 1, 1 }, rs.getRecord(1));
        rs.closeRecordStore();
    }

    @Test
    public void cTheStoredSettingsReturnAtTheNextStart() throws Exception {
        // Clearing the values first shows that init is what restores them.
        for (int i = 0; i < GameScreen.options.length; i++) {
            GameScreen.options[i] = false;
        }
        Config.vibration = Config.adaptive = false;
        Game.instance.init();
        assertArrayEquals(new boolean[] { true, true, true, false, false, true, true }, GameScreen.options);
        assertTrue(Config.vibration && Config.adaptive);
    }

    @Test
    public void dSoundPlaysOnlyWhileTheFirstSettingIsOn() throws Exception {
        // until is private, so it is read through reflection; a play that sounds moves it into the
        // future.
        java.lang.reflect.Field until = Sound.class.getDeclaredField("until");
        until.setAccessible(true);
        Object before = until.get(Game.sound);
        GameScreen.options[0] = false;
        Game.sound.play(0, 1);
        assertEquals(before, until.get(Game.sound));
        GameScreen.options[0] = true;
        Game.sound.play(0, 1);
        assertTrue((Long) until.get(Game.sound) > System.currentTimeMillis());
    }
}
