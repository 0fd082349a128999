/*
 * Stand-in for the phone's 3D engine (com.mascotcapsule.micro3d.v3), which no registry serves.
 * A directional and an ambient light; the stand-in renderer does no shading.
 */
package com.mascotcapsule.micro3d.v3;

public class Light
{
	public Light(Vector3D direction, int directionalIntensity, int ambientIntensity)
	{
	}
}
