/**
 * Silent sound object. create tries a media player only when the media Player class can be found
 * by name, and falls back to this object when that class is absent or the player reports itself
 * unavailable.
 */
class SoundBase {
    boolean enabled = true;
    boolean available = false;
    int loadedCount;

    void loadLevel(int level) {
    }

    void play(int i) {
    }

    void stop() {
    }

    int getPlaying() {
        return -1;
    }

	void setVolume(int volume) {}

    void setEnabled(boolean state) {
        enabled = state;
    }

    static SoundBase create() {
        try {
            Class.forName("javax.microedition.media.Player");
            SoundBase sound = new LevelSoundPlayer();
            if (sound.available) return sound;
        } catch (ClassNotFoundException c) {
        }
        return new SoundBase();
    }
}
