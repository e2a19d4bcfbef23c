/**
 * The unit types' table, the screen size and each player's supply.
 */
public final class Stats {
    public static int screenWidth;
    public static int screenHeight;
    /** Per player; seven seats at the most. */
    public static final int[] supply = new int[7];
    /**
     * One row per unit type, named by texts 100 to 124; a type whose column 10 is 4 carries others.
     * No unit data ships with the game, so the rows are blank placeholders.
     */
    public static final byte[][] unitTypes = new byte[25][11];
}
