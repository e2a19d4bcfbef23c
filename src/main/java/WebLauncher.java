/**
 * Asks the platform to open a fixed page when enabled is set, returning false if disabled or the
 * request throws.
 */
public final class WebLauncher
{
    public static boolean enabled = false;

    public static final boolean openWebPage()
    {
        if (!enabled) {
            return false;
        }
        try {
            return Game.midlet.platformRequest("http://wap.studio.example/game/index.wml");
        } catch (Exception e) {
        }
        return false;
    }
}
