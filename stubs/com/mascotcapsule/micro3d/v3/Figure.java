/*
 * Stand-in for the phone's 3D engine (com.mascotcapsule.micro3d.v3), which no registry serves.
 * Loads a model; the stand-in renderer does not draw it, so textures and posture are not kept.
 */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

public class Figure
{
	private byte[] data;

	public Figure(String path) throws IOException
	{
		data = Resource.read(path);
	}

	public void setTexture(Texture texture)
	{
	}

	public void setTexture(Texture[] textures)
	{
	}

	public void setPosture(ActionTable actions, int action, int frame)
	{
	}

	public void dispose()
	{
		data = null;
	}
}
