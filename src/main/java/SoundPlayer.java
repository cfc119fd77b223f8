/*
 * Holds up to 8 prefetched media players in slots filled in loadSound call order, and plays one
 * sound at a time from a background thread. play only stores the slot in pending. run, polling
 * every 100 ms, stops any started player, rewinds the requested one and starts it. Two play calls
 * before run picks them up keep only the last request. releaseAll empties the slots before a new
 * set is loaded.
 */
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

class SoundPlayer extends SoundBase implements Runnable {
	Player[] players;
	VolumeControl[] volumes;
	int pending;

	SoundPlayer() {
		available = true;
		players = new Player[8];
		volumes = new VolumeControl[8];
		pending = -1;
		loadedCount = 0;
		// The playback thread starts here and never ends.
		new Thread(this).start();
	}

	protected void loadSound(String name, String type) {
		if (loadedCount < 8) {
			try {
				InputStream s = getClass().getResourceAsStream(name);
				players[loadedCount] = Manager.createPlayer(s, type);
				if (players[loadedCount] != null) {
					try {
						players[loadedCount].realize();
					} catch (Exception e) {
					}
					try {
						players[loadedCount].prefetch();
					} catch (Exception e) {
					}
					// The volume control may be null, and setVolume skips such slots.
					volumes[loadedCount] = (VolumeControl) ((Controllable) players[loadedCount]).getControl("VolumeControl");
				}
			} catch (Exception e) {
			}
			// Counted even when loading failed, so slot numbers keep matching the call order. A
			// failed slot stays null and play ignores it.
			loadedCount++;
		}
	}

	protected void releaseAll() {
		// Dropping pending keeps run from starting a slot that is being closed.
		pending = -1;
		loadedCount = 0;
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null) {
				try {
					players[i].stop();
				} catch (Exception e) {
				}
				try {
					players[i].close();
				} catch (Exception e) {
				}
				players[i] = null;
			}
		}
	}

	void setVolume(int volume) {
		for (int i = 0; i < loadedCount; i++) {
			if (players[i] != null && volumes[i] != null) {
				volumes[i].setLevel(volume);
			}
		}
	}

	void play(int i) {
		if (enabled) {
			if (i < loadedCount && players[i] != null) {
				pending = i;
			}
		}
	}

	void stop() {
		for (int i = 0; i < players.length; i++) {
			try {
				if (players[i] != null) {
					players[i].stop();
				}
			} catch (Exception e) {
			}
		}
	}

	int getPlaying() {
		for (int i = 0; i < loadedCount; i++) {
			if (players[i] != null && players[i].getState() == Player.STARTED) {
				return i;
			}
		}
		return -1;
	}

	public void run() {
		for (; ; ) {
			if (pending > -1) {
				for (int i = 0; i < loadedCount; i++) {
					if (players[i] != null && players[i].getState() == Player.STARTED) {
						try {
							players[i].stop();
						} catch (Exception e) {
						}
					}
				}
				try {
					// Rewinding makes a repeated sound start from the beginning rather than from
					// where it stopped.
					players[pending].setMediaTime(0);
				} catch (Exception e) {
				}
				try {
					players[pending].start();
				} catch (Exception e) {
				}
				pending = -1;
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}
			} else {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
		}
	}
}
