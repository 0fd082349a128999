/*
 * Stand-in for the phone's 3D engine (com.mascotcapsule.micro3d.v3), which no registry serves.
 * Loads the texture's bitmap; the stand-in renderer does not draw it.
 */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

public class Texture
{
	private byte[] data;

	public Texture(String path, boolean forModel) throws IOException
	{
		data = Resource.read(path);
	}

	public void dispose()
	{
		data = null;
	}
}
