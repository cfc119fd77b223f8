class TileAnimator {
    TileMap map;
    int phase;
    int frame;
    int count;
    int[] tileIds;
    int[] baseTiles;
    int[] rates;
    TileAnimator(TileMap m, int fourFrameTiles, int animatedTiles) {
        map=m;
        phase=0;
        tileIds=new int[64];
        baseTiles=new int[64];
        rates=new int[64];
        frame=0;
        count=0;
        for (int a=1; a<=animatedTiles; a++) {
            baseTiles[count]=a;
            // Animated tile ids are negative and map to base tiles 1..animatedTiles in order.
            tileIds[count]=map.layer.createAnimatedTile(a);
            if (a<=fourFrameTiles) rates[count]=4; else rates[count]=2;
            count++;
        }
        for (int x=0; x<map.width; x++) {
            for (int y=0; y<map.height; y++) {
                int a=map.getCell(x,y);
                if (a>0 && a<=animatedTiles) map.layer.setCell(x,y,tileIds[a-1]);
            }
        }
    }
    void advance() {
        // Frames advance once every three paints.
        phase=(phase+1)%3;
        if (phase==0) {
            frame++;
            for (int a=0; a<count; a++) {
                // Tiles up to fourFrameTiles cycle through 4 images, the rest through 2, starting
                // at their base tile.
                map.layer.setAnimatedTile(tileIds[a],baseTiles[a]+frame%rates[a]);
            }
        }
    }
    void onEvent(int kind, int data) {
    }
}
