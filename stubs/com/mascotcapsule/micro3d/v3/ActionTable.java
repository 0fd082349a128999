/*
 * Stand-in for the phone's 3D engine (com.mascotcapsule.micro3d.v3), which no registry serves.
 * Loads an action file. The placeholder files hold no frame data, so every action has the same
 * length, long enough for every frame trigger of the game to fall inside it.
 */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

public class ActionTable
{
	static final int ACTION_LENGTH = 32000000;

	private byte[] data;

	public ActionTable(String path) throws IOException
	{
		data = Resource.read(path);
	}

	public int getNumFrames(int action)
	{
		return ACTION_LENGTH;
	}

	public void dispose()
	{
		data = null;
	}
}
