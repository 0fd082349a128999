/*
 * Stand-in for the phone's 3D engine (com.mascotcapsule.micro3d.v3), which no registry serves.
 * Render settings; the stand-in renderer does not apply them.
 */
package com.mascotcapsule.micro3d.v3;

public class Effect3D
{
	public void setShadingType(int shadingType)
	{
	}

	public void setSphereTexture(Texture sphereTexture)
	{
	}

	public void setLight(Light light)
	{
	}

	public void setTransparency(boolean transparency)
	{
	}
}
