/*
 * Stand-in for the phone's 3D engine (com.mascotcapsule.micro3d.v3), which no registry serves.
 * A vector of three fixed-point components.
 */
package com.mascotcapsule.micro3d.v3;

public class Vector3D
{
	public int x, y, z;

	public Vector3D(int x, int y, int z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
