import org.microemu.app.Headless;

/**
 * Starts the game once per test class on the headless emulator and drives it as a user does:
 * key codes into the Game canvas, then the screen it shows.
 */
public final class Phone {
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, STAR = 42, POUND = 35;

    /** Starts MM and waits for the intro message. */
    public static void start() throws Exception {
        Headless.main(new String[] { "--rms", "memory", "--propertiesjad", "target/game.jad", "--appclassloader", "system", "MM" });
        waitFor(2);
    }

    public static void press(int... keys) throws Exception {
        for (int key : keys) {
            Game.instance.keyPressed(key);
            Thread.sleep(30);
        }
    }

    /** Waits up to 10 seconds for a popup of the type (-1: none), two frames past it. */
    public static void waitFor(int type) throws Exception {
        for (int i = 0; i < 100 && (Game.screen == null ? -1 : Game.screen.type) != type; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(200);
        if ((Game.screen == null ? -1 : Game.screen.type) != type) {
            throw new AssertionError("no screen of type " + type + ", state " + GameScreen.state);
        }
    }

    /** From the intro message through the three intro pages to the options menu. */
    public static void toOptionsMenu() throws Exception {
        press(SOFT_LEFT);
        waitFor(-1);
        press(FIRE, FIRE, FIRE);
        waitFor(3);
    }

    /** OK on the report or message shown, back to the options menu. */
    public static void leave() throws Exception {
        press(SOFT_LEFT);
        waitFor(3);
    }

    /** Presses down n times, then fire, and waits for the screen of the type. */
    public static void choose(int n, int type) throws Exception {
        for (int i = 0; i < n; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitFor(type);
    }

    /** The text of the message shown, % for a line break. */
    public static String text() throws Exception {
        java.lang.reflect.Field glyphs = TextScreen.class.getDeclaredField("glyphs");
        java.lang.reflect.Field charset = ItemUtil.class.getDeclaredField("charset");
        glyphs.setAccessible(true);
        charset.setAccessible(true);
        StringBuffer s = new StringBuffer();
        for (short g : (short[]) glyphs.get(Game.screen)) {
            s.append(((String) charset.get(null)).charAt(g));
        }
        return s.toString();
    }
}
