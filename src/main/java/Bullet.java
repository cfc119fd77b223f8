import javax.microedition.lcdui.Graphics;

class Bullet 
{
    int active = 0;
    int x, y, dx, dy;
    int type;
    int lifetime;
    SpriteSheet sprite;

    public Bullet(SpriteSheet sprite) 
    {
		this.sprite = sprite;
    }

    void launch(int x, int y, int dx, int dy, int type) 
    {
		active = 1;
		this.x = x;
		this.y = y;
		this.dx = dx;
		this.dy = dy;
		this.type = type;
		// The bullet lives for at most 45 updates.
		lifetime = 45;
    }

    void update(MapData tilemap) 
    {
    	if (active == 0) return;

		// On the expiring update the bullet still moves once more.
		lifetime--;
		if (lifetime <= 0) active = 0;

		x += dx;
		y += dy;

		// A thrown can (type 0) arcs, its dy growing each update; an enemy's shot flies straight.
		if (type == 0) dy += 3000;

		// positions are fixed point with 14 fractional bits; tiles are 8 units wide
		if (tilemap.getTile((x>>14)/8, (y>>14)/8) == 4) active = 0;
    }

    void render(Graphics g, int cameraX, int cameraY, int animFrame) 
    {
    	if (active == 0) return;

		// Doubling before the shift converts world units to screen pixels at twice the scale.
		int screenX = (x * 2 >> 14) - cameraX;
		int screenY = (y * 2 >> 14) - cameraY + 4;

		if (type == 0)
			sprite.drawFrame(g, screenX, screenY, 40 + animFrame);
		else
			sprite.drawFrame(g, screenX, screenY, 44);
    }
}
