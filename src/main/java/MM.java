import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: it shows the Game canvas full screen and starts its loop.
 */
public final class MM extends MIDlet {
    /** The MIDlet-Version attribute. */
    public static String version;
    private Game game;

    protected final void startApp() {
        if (game == null) {
            version = getAppProperty("MIDlet-Version");
            game = new Game(this);
            Display.getDisplay(this).setCurrent(game);
            new Thread(game).start();
        }
    }

    protected final void pauseApp() {
    }

    /** Stops the loop and ends the MIDlet. */
    public final void destroyApp(boolean unconditional) {
        game.running = false;
        notifyDestroyed();
    }
}
