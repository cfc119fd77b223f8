class TileAnimator {
    TileMap map;
    int phase;
    int frame;
    int count;
    int[] tileIds;
    int[] baseTiles;
    int[] rates;
    TileAnimator(TileMap m, int maxChange, int maxAdded) {
        map=m;
        phase=0;
        tileIds=new int[64];
        baseTiles=new int[64];
        rates=new int[64];
        frame=0;
        count=0;
        for (int a=1; a<=maxAdded; a++) {
            baseTiles[count]=a;
            // Animated tile ids are negative and map to base tiles 1..maxAdded in order.
            tileIds[count]=map.layer.createAnimatedTile(a);
            if (a<=maxChange) rates[count]=4; else rates[count]=2;
            count++;
        }
        // The loop names swap axes; y runs over columns and x over rows.
        for (int y=0; y<map.width; y++) {
            for (int x=0; x<map.height; x++) {
                int a=map.getCell(y,x);
                if (a>0 && a<=maxAdded) map.layer.setCell(y,x,tileIds[a-1]);
            }
        }
    }
    void advance() {
        // Frames advance once every three paints.
        phase=(phase+1)%3;
        if (phase==0) {
            frame++;
            for (int a=0; a<count; a++) {
                // Tiles up to maxChange cycle through 4 images, the rest through 2, starting at
                // their base tile.
                map.layer.setAnimatedTile(tileIds[a],baseTiles[a]+frame%rates[a]);
            }
        }
    }
    void onEvent(int kind, int data) {
    }
}
