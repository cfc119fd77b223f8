/*
 * Builds a TiledLayer from a tile image and a MapData grid by copying every cell, and keeps both
 * in step through setCell. getCell reads MapData, so it returns the stored tile id rather than any
 * animated id set on the layer. initAnimation must follow construction; it swaps cells holding ids
 * 1 to animatedTiles for animated tiles. paint draws at the scroll offset and then advances the
 * animation.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

class TileMap {
    MapData mapData;
    int width;
    int height;
    TileAnimator animator;
    Image tiles;
    TiledLayer layer;
    int tileWidth;
    int tileHeight;
    public TileMap(String tileSrc, int tileW, int tileH, int invisible, String mapSrc, int mapW, int mapH) {
        tiles=GameCanvasBase.loadImage(tileSrc);
        mapData=new MapData(mapSrc);
        layer=new TiledLayer(mapData.width,mapData.height,tiles,tileW,tileH);
        for (int x=0; x<mapData.width; x++) {
            for (int y=0; y<mapData.height; y++) {
                layer.setCell(x,y,mapData.getTile(x,y));
            }
        }
        tileWidth=tileW;
        tileHeight=tileH;
        width=mapData.width;
        height=mapData.height;
    }
    void onScroll(int x, int y) {
    }
    void initAnimation(int fourFrameTiles, int animatedTiles) {
        animator=new TileAnimator(this,fourFrameTiles,animatedTiles);
    }
    void animateTiles(int kind, int data) {
        if (animator!=null) animator.onEvent(kind,data);
    }
    void setCell(int x, int y, int t) {
        layer.setCell(x,y,t);
        // Writing both copies keeps getCell consistent with what is drawn.
        mapData.setTile(x,y,t);
    }
    int getCell(int x, int y) {
        return mapData.getTile(x,y);
    }
    public void paint(Graphics g, int sx, int sy) {
        // The scroll is applied by moving the layer the opposite way; a scroll of (40, 16) places
        // it at (-40, -16).
        layer.setPosition(-sx,-sy);
        layer.paint(g);
        // Animation is tied to paint calls, and TileAnimator changes frame only on every third
        // one.
        if (animator!=null) animator.advance();
    }
}
