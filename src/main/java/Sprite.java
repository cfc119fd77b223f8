/*
 * Enemy sprites whose positions are fixed point with 14 fraction bits. x>>14 is in map units,
 * where a tile is 8 wide, and drawing doubles that into screen pixels. update moves each kind and
 * draw picks an animation frame from the kind, facing, dying state and ticker. Kinds 1 and 3 walk
 * and turn at walls or edges, kind 2 stands facing the player and fires aimed shots, and kind 10
 * alternates between walking and a pause with a straight shot. Each kind acts only within 150 map
 * units horizontally of the player, and a dying sprite falls until it is well below the player.
 */
import javax.microedition.lcdui.Graphics;

//active: 0=inactive, 1=active
class Sprite {
    int active;
    int kind;
    int x;
    int y;
    /**
     * Per-update step in fixed point. Kind 2 keeps only its sign, -1 or 1, to record which way it
     * faces.
     */
    int velocityX;
    int velocityY;
    int dying;
    /**
     * Updates left until the next shot.
     */
    int timer;
    /**
     * Updates the firing pose of kind 2 still shows.
     */
    int cooldown;
    SpriteSheet renderer;
    public Sprite(SpriteSheet p) {
        active=0;
        renderer=p;
    }
    /**
     * 24576 is 1.5 map units per update and 16384 is 1 unit. A timer of 25 delays the first shot.
     */
    public void spawn(int u, int v, int type) {
        active=1;
        x=u;
        y=v;
        kind=type;
        velocityX=0;
        velocityY=0;
        switch(kind) {
        case 1:
            velocityX=24576;
            break; //walking
        case 2:
            timer=25;
            break;
        case 3:
            velocityX=24576;
            break;
        case 10:
            velocityX=16384;
            timer=25;
            break;
        }
    }
    /**
     * Example: x = 1638400 gives 1638400*2>>14 = 200, and with a scroll of 150 u becomes 50.
     * ticker is added straight to the walking frame numbers, while dying frames use ticker%2.
     */
    void draw(Graphics g, GameScreen scr, int mScrollX, int mScrollY, int ticker) {
        if (active==0) return;
        int u=x*2>>14;
        int v=y*2>>14;
        u-=mScrollX;
        v-=mScrollY;
        // Skipped when the anchor is 15 px or more past either side, at or above the top edge, or
        // 48 px or more below the bottom.
        if (u<=-15 || u>=scr.width+15 || v<=0 || v>=scr.height+48) return;
        int f=0;
        switch(kind) {
        case 1:
            if (dying!=0) f=32+ticker%2;
            else {if (velocityX>0) f=29+ticker; else f=26+ticker;}
            break;
        case 2:
            if (dying!=0) f=38+ticker%2;
            else {
                if (cooldown>0) f=35;
                else f=34;
                // +2 moves to the right-facing pair of frames.
                if (velocityX>0) f+=2;
            }
            break;
        case 3:
            if (dying!=0) f=24+ticker%2;
            else {if (velocityX>0) f=21+ticker; else f=18+ticker;}
            break;
        case 10:
            if (dying!=0) f=16+ticker%2;
            else {
                // Below 10 the timer is in its pause and shoot phase, when update does not move
                // the sprite, so a standing frame is drawn.
                if (timer<10) {if (velocityX>0) f=14; else f=11;}
                else {if (velocityX>0) f=13+ticker; else f=10+ticker;}
            }
            break;
        }
        renderer.drawFrame(g,u,v,f);
    }
    void update(MapData map, Player2 p, GameScreen scr) {
        if (active==0) return;
        switch(kind) {
        case 1: //walking
        {
            if (dying!=0) {
                y+=velocityY;
                velocityY+=14000;
                // Gravity adds 14000 per update. The sprite is freed once it is 150 map units
                // below the player.
                if (y>p.y+2457600) active=0;
            } else {
                int dx=x-p.x;
                // 2457600 is 150<<14, so a sprite more than 150 map units away horizontally stays
                // still.
                if (dx>=2457600 || dx<=-2457600) break;
                x+=velocityX;
                int tx;
                // Probes 9 units ahead in the direction of travel; for example, x>>14 = 100 moving
                // right gives column 109/8 = 13. The sprite turns if that column holds tile 4 at
                // body height, or if the tile below it is neither 4 nor 15.
                if (velocityX>0) tx=((x>>14)+9)/8;
                else tx=((x>>14)-9)/8;
                int ty=((y-2)>>14)/8;
                if (map.getTile(tx,ty)==4) {
                    velocityX=-velocityX;
                } else {
                    byte tile=map.getTile(tx,ty+1);
                    if (tile!=4 && tile!=15) {
                        velocityX=-velocityX;
                    }
                }
            }
            break;
        }
        case 2:
        {
            if (dying!=0) {
                y+=velocityY;
                velocityY+=14000;
                if (y>p.y+2457600) active=0;
            } else {
                int dx=x-p.x;
                int dy=y-p.y;
                int ax,ay;
                if (dx>0) ax=dx; else ax=-dx;
                if (dy>0) ay=dy; else ay=-dy;
                if (ax>=2457600 || ay>=2457600) break;
                // Faces the player; since kind 2 never adds velocityX to x, it does not move.
                if (dx>0) velocityX=-1; else velocityX=1;
                if (timer>0) timer--; else {
                    int b=dx>>14;
                    int c=dy>>14;
                    // only shoots when the player is more to the side than above or below, and b
                    // (dx in map pixels, rounded down) is not 0
                    if (ay<ax && b!=0) {
                        // Example: with the player 20 units right and 10 below, b = -20 and c =
                        // -10, so d = 30. The shot velocity is then b = 43690 and c = 21845.
                        int d=0;
                        if (b>0) d+=b; else d-=b;
                        if (c>0) d+=c; else d-=c;
                        // Direction scaled to a total of 65536 by Manhattan length; d is nonzero
                        // since b is.
                        b=-(b*(1<<16)/d);
                        c=-(c*(1<<16)/d);
                        // The muzzle sits 6 units toward the facing side and 8 units up.
                        scr.fireProjectile(x+velocityX*98304,y-131072,b,c,1);
                        // The next shot comes 45 to 79 updates later.
                        timer=45+scr.nextRandom()%35;
                        cooldown=6;
                    }
                }
                if (cooldown>0) cooldown--;
            }
            break;
        }
        case 3: //walking
        {
            if (dying!=0) {
                y+=velocityY;
                velocityY+=14000;
                if (y>p.y+2457600) active=0;
            } else {
                int dx=x-p.x;
                if (dx>=2457600 || dx<=-2457600) break;
                x+=velocityX;
                int tx;
                if (velocityX>0) tx=((x>>14)+9)/8;
                else tx=((x>>14)-9)/8;
                int ty=((y-2)>>14)/8;
                if (map.getTile(tx,ty)==4) {
                    velocityX=-velocityX;
                } else {
                    byte tile=map.getTile(tx,ty+1);
                    if (tile!=4 && tile!=15) {
                        velocityX=-velocityX;
                    }
                }
            }
            break;
        }
        case 10:
        {
            if (dying!=0) {
                y+=velocityY;
                velocityY+=14000;
                if (y>p.y+2457600) active=0;
            } else {
                int dx=x-p.x;
                if (dx>=2457600 || dx<=-2457600) break;
                // Counts down from a reload of 45 to 79. The sprite walks while timer is at least
                // 10, fires once at 5, stands still otherwise, and reloads at 0.
                timer--;
                if (timer<=0) timer=45+scr.nextRandom()%35;
                else if (timer==5) {
                    int b;
                    if (velocityX>0) b=32768; else b=-32768;
                    // A horizontal shot of 2 map units per update toward the facing side, starting
                    // 6 units up.
                    scr.fireProjectile(x+velocityX*5,y-98304,b,0,1);
                } else if (timer>=10) {
                    x+=velocityX;
                    int tx;
                    if (velocityX>0) tx=((x>>14)+9)/8;
                    else tx=((x>>14)-9)/8;
                    int ty=((y-2)>>14)/8;
                    if (map.getTile(tx,ty)==4) {
                        velocityX=-velocityX;
                    } else {
                        byte tile=map.getTile(tx,ty+1);
                        if (tile!=4 && tile!=15) {
                            velocityX=-velocityX;
                        }
                    }
                }
            }
            break;
        }
        }
    }
}
