/*
 * Stand-in for the phone's 3D engine (com.mascotcapsule.micro3d.v3), which no registry serves.
 * Projection and transform of what is drawn with it; the stand-in renderer does not project.
 */
package com.mascotcapsule.micro3d.v3;

public class FigureLayout
{
	public void setPerspective(int near, int far, int fieldOfView)
	{
	}

	public void setCenter(int centerX, int centerY)
	{
	}

	public void setAffineTrans(AffineTrans trans)
	{
	}
}
