/*
 * Stand-in for the phone's 3D engine (com.mascotcapsule.micro3d.v3), which no registry serves.
 * A renderer that draws no figures or primitives: flush() fills the bound clip with one flat
 * colour, so each frame starts clean.
 */
package com.mascotcapsule.micro3d.v3;

import javax.microedition.lcdui.Graphics;

public class Graphics3D
{
	private static final int FLAT_COLOR = 0x4070a0;

	private Graphics target;

	public void bind(Graphics graphics)
	{
		target = graphics;
	}

	public void renderPrimitives(Texture texture, int x, int y, FigureLayout layout, Effect3D effect, int command,
			int numPrimitives, int[] vertices, int[] normals, int[] textureCoords, int[] colors)
	{
	}

	public void renderFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect)
	{
	}

	public void flush()
	{
		target.setColor(FLAT_COLOR);
		target.fillRect(target.getClipX(), target.getClipY(), target.getClipWidth(), target.getClipHeight());
	}

	public void release(Graphics graphics)
	{
		target = null;
	}
}
