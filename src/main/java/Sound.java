import javax.microedition.media.Manager;

/**
 * Sounds the game's tones while the first option (sound) is on.
 */
public final class Sound {
    private long until;

    /** A tone does not restart while the last one still sounds. */
    public final void play(int id, int loops) {
        long now = System.currentTimeMillis();
        if (!GameScreen.options[0] || now < until) {
            return;
        }
        until = now + 400L * loops;
        try {
            Manager.playTone(72 + id, 400 * loops, 60);
        } catch (Exception e) {
        }
    }
}
