/**
 * Loads seven MIDI clips into slots 0-6 in call order. play redirects slot 2 to slot 6, which
 * holds the same pickup clip.
 */
class LevelSoundPlayer extends SoundPlayer {
    void loadLevel(int lev) {
        releaseAll();
        loadSound("/snd/dc.mid", "audio/midi");
        loadSound("/snd/levelend.mid", "audio/midi");
        loadSound("/snd/pickup.mid", "audio/midi");
        loadSound("/snd/throw.mid", "audio/midi");
        loadSound("/snd/die.mid", "audio/midi");
        loadSound("/snd/monster_die.mid", "audio/midi");
        loadSound("/snd/pickup.mid", "audio/midi");
    }

    void play(int i) {
        if (i==2) i=6;
        super.play(i);
    }
}
