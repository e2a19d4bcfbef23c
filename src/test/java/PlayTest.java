/*
 * Drives a campaign with simulated key presses and checks each debug code against the shared
 * static game state. The tests run in name order, a to g, and each depends on what earlier ones
 * left: the two placed objects, the selection and the stocks carry over until the game is saved
 * and left, and the last test starts a fresh campaign.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The turn report's debug commands, each behind seven presses of *. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.toOptionsMenu();
        campaign();
    }

    /**
     * Starts a new campaign from the options menu; ResumeTest waits for the same 24 when a saved
     * game opens.
     */
    static void campaign() throws Exception {
        Phone.choose(0, 7);
        Phone.choose(0, 9);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(24);
    }

    static void code(int key) throws Exception {
        Phone.press(Phone.STAR, Phone.STAR, Phone.STAR, Phone.STAR, Phone.STAR, Phone.STAR, Phone.STAR, key);
    }

    @Test
    public void aKeyOnePlacesAnObjectAtTheCursor() throws Exception {
        code('1');
        code('1');
        assertEquals(2, GameMap.objects.size());
        MapObject first = (MapObject) GameMap.objects.elementAt(0);
        assertEquals(GameMap.columns >> 1, first.posX);
        assertEquals(GameMap.rows >> 1, first.posY);
        // the first stands on open ground, the second where the first stands
        assertEquals(19, first.type);
        assertEquals(23, ((MapObject) GameMap.objects.elementAt(1)).type);
        assertEquals(1, ((java.util.Vector) GameMap.typeMap.get("Camp")).size());
    }

    @Test
    public void bPoundSelectsAndStarCounts() throws Exception {
        code(Phone.POUND);
        assertEquals(2, GameMap.unitCount);
        assertEquals(new Byte((byte) 19), GameMap.selected.elementAt(0));
        code(Phone.STAR);
        assertTrue(Phone.text(), Phone.text().endsWith("%[2%]2"));
    }

    @Test
    public void cLeftAndRightFillTheStocks() throws Exception {
        code(Phone.LEFT);
        code(Phone.RIGHT);
        assertEquals(100000, Stats.supply[0]);
        assertEquals(100000, GameMap.ammo[0]);
        assertEquals(10000, GameMap.fuel[0]);
    }

    @Test
    public void dAWrongKeyStartsTheCodeAgain() throws Exception {
        // Six stars and then DOWN break the code, so the next star counts as the first of a new
        // seven and '1' comes too early to place a third object.
        Phone.press(Phone.STAR, Phone.STAR, Phone.STAR, Phone.STAR, Phone.STAR, Phone.STAR, Phone.DOWN, Phone.STAR, '1');
        assertEquals(2, GameMap.objects.size());
    }

    @Test
    public void eUpSkipsToThePlayersNextTurn() throws Exception {
        code(Phone.UP);
        // Gives the turn change time to take effect before the turn is read.
        Thread.sleep(300);
        // The report's Player 1 of 4 and Turn 5 fit 1 + playerCount with four players.
        assertEquals(1 + GameMap.playerCount, GameMap.turn);
        assertEquals("Level 1%Turn 5%Player 1 of 4%Supply 100000%Ammo 100000%Fuel 10000", Phone.text());
    }

    @Test
    public void fOkSavesTheGameAndReturnsToTheMenu() throws Exception {
        // Leaving stores the game in record 2 of the option store, while SettingsTest finds the
        // settings in record 1.
        Phone.leave();
        assertEquals(0, Game.screenMode);
        assertTrue(Game.hasSavedGame);
        RecordStore rs = RecordStore.openRecordStore("option", false);
        assertNotNull(rs.getRecord(2));
        rs.closeRecordStore();
    }

    @Test
    public void gUpWithNoObjectsStopsAtTurn23() throws Exception {
        campaign();
        code(Phone.UP);
        assertEquals(23, GameMap.turn);
    }
}
