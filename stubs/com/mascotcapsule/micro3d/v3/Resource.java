/*
 * Stand-in for the phone's 3D engine (com.mascotcapsule.micro3d.v3), which no registry serves.
 * Reads the bytes of a texture, figure or action resource, as the engine does when it loads one.
 */
package com.mascotcapsule.micro3d.v3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

class Resource
{
	static byte[] read(String path) throws IOException
	{
		InputStream in = Resource.class.getResourceAsStream(path);
		if (in == null)
		{
			throw new IOException("Resource not found: " + path);
		}
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
		finally
		{
			in.close();
		}
	}
}
