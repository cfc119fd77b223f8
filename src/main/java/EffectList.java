/**
 * Keeps up to capacity timed map cells in parallel arrays, and add ignores entries once the list
 * is full. Each entry's timer starts at 13. Each tick walks the live entries and counts their
 * timers down, adding one to the cell's tile value at timers 12, 8 and 4, so three steps in all.
 * At zero the cell is reset to 0, or in world 2 to the cell above it, and its level tile is
 * cleared. The entry is then removed by moving the last entry into its slot and revisiting that
 * slot. contains returns 1 or 0 by linear search.
 */
class EffectList {
    int capacity;
    int count;
    int[] xs, ys, timers;

    EffectList(int capacity) {
        this.capacity = capacity; xs = new int[capacity]; ys = new int[capacity];
        timers = new int[capacity];
        clear();
    }

    void add(int x, int y) {
        if (count < capacity) {
            xs[count] = x; ys[count] = y; timers[count] = 13; count++;
        }
    }

    int contains(int x, int y) {
        for (int i = 0; i < count; i++) {
            if (xs[i] == x && ys[i] == y)
                return 1;
        }
        return 0;
    }

    void clear() { count = 0; }

    void tick(GameScreen scr) {
        for (int i = 0; i < count; i++) {
            if (timers[i] > 0) {
                // advance the cell every fourth tick
                if ((timers[i] & 3) == 0) {
                    int tile = (scr.tileMap.getCell(xs[i], ys[i]) + 1);
                    scr.tileMap.setCell(xs[i], ys[i], tile);
                }
                timers[i]--;
            } else
             {
                // expired: restore the cell and swap the last entry into this slot
                count--;
                int tile = 0;
                if (scr.worldIndex == 2) {
                    tile = scr.tileMap.getCell(xs[i], ys[i] - 1);
                }
                scr.tileMap.setCell(xs[i], ys[i], tile);
                scr.levelData.setTile(xs[i], ys[i], 0);
                xs[i] = xs[count];
                ys[i] = ys[count];
                timers[i] = timers[count];
                i--;
            }
        }
    }
}
