/*
 * Reads a tile map resource as three little-endian 16-bit values (width, height, and a third that
 * is read but not kept), followed by width*height tile bytes row by row. getTile and setTile index
 * cells as x+y*width. Reads outside the map return 0 and writes outside it are ignored.
 */
import java.io.IOException;
import java.io.InputStream;

class MapData {
    public int width;
    public int height;
    public byte[] cells;
    public MapData(String s) {
        try {
            int pos=0;
            int b=0;
            InputStream is=getClass().getResourceAsStream(s);
            width=is.read()+is.read()*256;
            height=is.read()+is.read()*256;
            b=is.read()+is.read()*256;
            cells=new byte[width*height];
            // read may return fewer bytes than asked, so it is repeated until the whole grid is
            // filled.
            while(pos<width*height) {
                pos+=is.read(cells,pos,width*height-pos);
            }
            is.close();
        } catch (IOException e) {
        }
    }
    public byte getTile(int x, int y) {
        if (x<0 || y<0 || x>=width || y>=height) return 0;
        else return cells[x+y*width];
    }
    public void setTile(int x, int y, int t) {
        if (x<0 || y<0 || x>=width || y>=height) return;
        else cells[x+y*width]=(byte)t;
    }
}
