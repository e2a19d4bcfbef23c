/**
 * The second and third options as the game reads them.
 */
public final class Config {
    public static boolean vibration;
    public static boolean adaptive;
}
