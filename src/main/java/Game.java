import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The one canvas. It runs the frame loop in its own thread, paints the popup screen shown or else
 * GameScreen, maps key codes to actions and fills its two reused popup screens.
 */
public final class Game extends Canvas implements Runnable {
    public static Game instance;
    public static MM midlet;
    public static Sound sound;
    public static int tick;
    public static int animStep;
    /** Runs 0 to 48 and back to 0; the pulses use |24 - animTick|. */
    public static int animTick;
    public static int arrowFrame;
    public static boolean painting;
    public static boolean busy;
    /** Set when a popup closes, so the next frame clears what it leaves behind. */
    public static boolean redrawPending;
    /** 4 when a turn is to begin on the next frame. */
    public static byte nextState;
    /** 0 in the menus, 1 in play. */
    public static byte screenMode;
    public static byte tileset;
    public static byte inputState;
    public static boolean hasSavedGame;
    public static int progress;
    public static int progressMax;
    public static short barLabelId;
    public static boolean languageSelectable;
    public static int zoneCount;
    public static int freeCredits;
    public static int paidCredits;
    public static int defaultPaidCredits;
    /** The extra action that closes a popup (language setting 308). */
    public static int popupClose;
    /** An extra cancel action; nothing sets it, and no key maps to it. */
    public static int keyClear = -2;
    /** The popup shown, or null. */
    public static BaseScreen screen;
    private static final ItemListScreen menu = new ItemListScreen();
    private static final TextScreen message = new TextScreen();
    public boolean running = true;

    public Game(MM owner) {
        instance = this;
        midlet = owner;
        GameScreen.canvas = this;
        BaseScreen.keyMap = this;
        sound = new Sound();
        setFullScreenMode(true);
    }

    public final void run() {
        while (running) {
            long start = System.currentTimeMillis();
            synchronized (this) {
                tick++;
                if (++animTick > 48) {
                    animTick = 0;
                }
                arrowFrame++;
                if ((tick & 1) == 0) {
                    animStep++;
                }
                if (nextState == 4) {
                    nextState = 0;
                    beginTurn();
                }
            }
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(Math.max(10, 100 - (System.currentTimeMillis() - start)));
            } catch (InterruptedException e) {
            }
        }
    }

    protected final synchronized void paint(Graphics g) {
        // A closed popup leaves its image behind, and in play the map view is cleared under a new
        // popup (the game has no map renderer).
        if (redrawPending || screenMode == 1 && screen != null && screen.fullRedraw) {
            redrawPending = false;
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        if (screen != null) {
            screen.paint(g);
        } else {
            GameScreen.paint(g);
        }
    }

    protected final synchronized void keyPressed(int keyCode) {
        if (screen != null) {
            screen.select(keyCode);
        } else if (GameScreen.state >= 5 && GameScreen.state <= 7) {
            GameScreen.update();
        }
    }

    /**
     * 0 left soft key, 1 right soft key, 2 up, 3 down, 4 left, 5 right, 6 #, 7 key 1 (page up), 8 *,
     * 9 key 3 (page down), 10 fire or key 5; -1 for any other key.
     */
    public final int toAction(int keyCode) {
        switch (keyCode) {
            case -6: return 0;
            case -7: return 1;
            case KEY_NUM2: return 2;
            case KEY_NUM8: return 3;
            case KEY_NUM4: return 4;
            case KEY_NUM6: return 5;
            case KEY_POUND: return 6;
            case KEY_NUM1: return 7;
            case KEY_STAR: return 8;
            case KEY_NUM3: return 9;
            case KEY_NUM5: return 10;
            default: break;
        }
        switch (getGameAction(keyCode)) {
            case UP: return 2;
            case DOWN: return 3;
            case LEFT: return 4;
            case RIGHT: return 5;
            case FIRE: return 10;
            default: return -1;
        }
    }

    /** Reads the stored options and whether a game is saved; the title screen calls it once. */
    public final void init() {
        for (int i = 0; i < GameMap.typeNames.length; i++) {
            GameMap.typeNames[i] = ItemUtil.getString((short) (100 + i));
        }
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("option", false);
            byte[] data = rs.getRecord(1);
            for (int i = 0; i < GameScreen.options.length; i++) {
                GameScreen.options[i] = data[i] == 1;
            }
            Config.vibration = GameScreen.options[1];
            Config.adaptive = GameScreen.options[2];
            for (int id = 2; id <= 5; id++) {
                hasSavedGame |= rs.getRecord(id) != null;
            }
        } catch (Exception e) {
            // no store yet: the default options stand and no game is saved
        } finally {
            Engine.close(rs);
        }
    }

    /** Enters play for the game Engine has just set up or loaded; a new game has no save slot yet. */
    public final void restart(boolean resumed) {
        if (!resumed) {
            Engine.saveSlot = 0;
        }
        screenMode = 1;
        setState((byte) 4);
    }

    /** The loop carries the state out on its next frame, once the caller's screen is done. */
    public static final void setState(byte state) {
        nextState = state;
    }

    private static void beginTurn() {
        GameMap.currentPlayer = (byte) ((GameMap.turn - 1) % GameMap.playerCount);
        // a seat's id is its number
        GameMap.activePlayer = GameMap.currentPlayer;
        byte p = GameMap.activePlayer;
        showMessage((byte) 24, null, (short) 134, new Object[] { new Integer(GameMap.level), new Integer(GameMap.turn),
                new Integer(p + 1), new Integer(GameMap.playerCount), new Integer(Stats.supply[p]), new Integer(GameMap.ammo[p]),
                new Integer(GameMap.fuel[p]) }, new short[] { 95 }, (short) 133);
    }

    public static final void showMenu(byte type, int[] selection, short[] items, short[] title, byte softKeyCount) {
        fillMenu(type, selection, items, title, softKeyCount);
        show(menu);
    }

    /** Mode 1 list; it works on a copy of checked, so a cancel leaves the caller's array as it was. */
    public static final void showCheckMenu(byte type, boolean multiSelect, int[] selection, short[] items, int[][] sprites,
            Object[][] data, boolean[] checked, short titleId, byte softKeyCount) {
        fillMenu(type, selection, items, ItemUtil.loadString(titleId), softKeyCount);
        menu.mode = 1;
        menu.multiSelect = multiSelect;
        menu.itemSprites = sprites;
        menu.itemData = data;
        if (checked != null) {
            menu.checked = new boolean[checked.length];
            System.arraycopy(checked, 0, menu.checked, 0, checked.length);
        }
        show(menu);
    }

    private static void fillMenu(byte type, int[] selection, short[] items, short[] title, byte softKeyCount) {
        menu.reset();
        menu.mode = 0;
        menu.type = type;
        menu.selection = selection;
        menu.itemIds = items;
        menu.titleIds = title;
        menu.softKeyCount = softKeyCount;
    }

    public static final void showMessage(byte type, int[] selection, short textId, Object[] args, short[] softKeys, short titleId) {
        message.reset();
        message.selection = selection;
        showText(type, textId, args, softKeys, titleId);
    }

    /** A message placed by its insets: x and its pair, y and its pair. */
    public static final void showPanel(byte type, byte x, byte xPair, byte y, byte yPair, short textId, short[] softKeys, short titleId) {
        message.reset();
        message.leftInset = x;
        message.rightInset = xPair;
        message.topInset = y;
        message.bottomInset = yPair;
        showText(type, textId, null, softKeys, titleId);
    }

    private static void showText(byte type, short textId, Object[] args, short[] softKeys, short titleId) {
        message.type = type;
        message.setText(textId, args);
        message.softKeys = softKeys;
        message.setTitleIds(titleId);
        show(message);
    }

    private static void show(BaseScreen s) {
        s.computeLayout();
        screen = s;
    }

    /**
     * The screen shown is done: it is handed on with its type and result. The handler's answer true
     * means it has shown the next screen or keeps this one; false closes this one.
     */
    public static final void goBack() {
        BaseScreen s = screen;
        if (s.type == 24) {
            // the turn report closes: the game is saved and the options menu returns
            Engine.save();
            hasSavedGame = true;
            screenMode = 0;
            GameScreen.showOptionsMenu();
            return;
        }
        if (screenMode == 0 && s.type == 2 && GameScreen.state == 2) {
            // the intro message leads to the intro pages
            GameScreen.state = 5;
            tick = 0;
        } else if (GameScreen.handleEvent(s)) {
            return;
        }
        screen = null;
        redrawPending = true;
    }
}
