/*
 * Loads a sprite sheet image plus a data file of 16-bit little-endian values: the frame count,
 * cell width and cell height, then six values per frame. drawFrame uses these values to clip and
 * position one frame of the shared image.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SpriteSheet
{
	/* how big a cell is */
	public short cellWidth;
	public short cellHeight;
                              
	short frameCount;
	short[] frameX;
	short[] frameY;
	short[] trimX;
	short[] trimY;
	short[] clipWidth;
	short[] clipHeight;

	/* the image containing the frames */
	Image image;

	SpriteSheet(String imageFileName, String dataFileName)
	{
		image = GameCanvasBase.loadImage(imageFileName);

		try
		{
			InputStream in = getClass().getResourceAsStream(dataFileName);
			// Each value is two bytes with the low byte first, so bytes 10 and 1 give 10 + 256 =
			// 266.
			frameCount = (short)(in.read() + in.read() * 256);
			cellWidth = (short)(in.read() + in.read() * 256);
			cellHeight = (short)(in.read() + in.read() * 256);

			frameX = new short[frameCount];
			frameY = new short[frameCount];
			trimX = new short[frameCount];
			trimY = new short[frameCount];
			clipWidth = new short[frameCount];
			clipHeight = new short[frameCount];

			for (int i = 0; i < frameCount; i++)
			{
				frameX[i] = (short)(in.read() + in.read() * 256);
				frameY[i] = (short)(in.read() + in.read() * 256);
				trimX[i] = (short)(in.read() + in.read() * 256);
				trimY[i] = (short)(in.read() + in.read() * 256);
				clipWidth[i] = (short)(in.read() + in.read() * 256);
				clipHeight[i] = (short)(in.read() + in.read() * 256);
			}
			in.close();
		}
		catch (IOException ex) {}
	}
	
	/* draw a frame on the canvas */
	void drawFrame(Graphics gc, int x, int y, int frame)
	{
		x += frameX[frame];
		y += frameY[frame];
		
                // Moving left by half the cell width and up by the full cell height leaves the
                // given point at the bottom centre of the cell.
                x = x -(cellWidth/2);
                y = y-cellHeight;

		// The clip limits drawing to this frame's rectangle. The whole image is then drawn shifted
		// back by the trim offsets, so only this frame's pixels land inside the clip.
		gc.setClip(x, y,clipWidth[frame], clipHeight[frame]);

		x -= trimX[frame];
		y -= trimY[frame];

		gc.drawImage(image, x, y, 0);
	}
}
