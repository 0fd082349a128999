/*
 * Stand-in for the phone's 3D engine (com.mascotcapsule.micro3d.v3), which no registry serves.
 * A 3x4 affine transform in fixed point, where 4096 stands for 1.0 and a full turn is 4096.
 */
package com.mascotcapsule.micro3d.v3;

public class AffineTrans
{
	private static final int ONE = 4096;

	public int m00, m01, m02, m03;
	public int m10, m11, m12, m13;
	public int m20, m21, m22, m23;

	public void setIdentity()
	{
		set(ONE, 0, 0, 0, 0, ONE, 0, 0, 0, 0, ONE, 0);
	}

	public void rotationX(int angle)
	{
		int c = cos(angle), s = sin(angle);
		set(ONE, 0, 0, 0, 0, c, -s, 0, 0, s, c, 0);
	}

	public void rotationY(int angle)
	{
		int c = cos(angle), s = sin(angle);
		set(c, 0, s, 0, 0, ONE, 0, 0, -s, 0, c, 0);
	}

	public void rotationZ(int angle)
	{
		int c = cos(angle), s = sin(angle);
		set(c, -s, 0, 0, s, c, 0, 0, 0, 0, ONE, 0);
	}

	/** this = this * right */
	public void mul(AffineTrans right)
	{
		mul(this, right);
	}

	/** this = left * right */
	public void mul(AffineTrans left, AffineTrans right)
	{
		AffineTrans a = left, b = right;
		set(dot(a.m00, a.m01, a.m02, b.m00, b.m10, b.m20), dot(a.m00, a.m01, a.m02, b.m01, b.m11, b.m21),
				dot(a.m00, a.m01, a.m02, b.m02, b.m12, b.m22), dot(a.m00, a.m01, a.m02, b.m03, b.m13, b.m23) + a.m03,
				dot(a.m10, a.m11, a.m12, b.m00, b.m10, b.m20), dot(a.m10, a.m11, a.m12, b.m01, b.m11, b.m21),
				dot(a.m10, a.m11, a.m12, b.m02, b.m12, b.m22), dot(a.m10, a.m11, a.m12, b.m03, b.m13, b.m23) + a.m13,
				dot(a.m20, a.m21, a.m22, b.m00, b.m10, b.m20), dot(a.m20, a.m21, a.m22, b.m01, b.m11, b.m21),
				dot(a.m20, a.m21, a.m22, b.m02, b.m12, b.m22), dot(a.m20, a.m21, a.m22, b.m03, b.m13, b.m23) + a.m23);
	}

	/**
	 * A view transform for a camera at position looking along look, with up as the upward
	 * direction: the camera looks down its negative z axis.
	 */
	public void lookAt(Vector3D position, Vector3D look, Vector3D up)
	{
		double[] z = unit(-look.x, -look.y, -look.z);
		double[] x = unit(up.y * z[2] - up.z * z[1], up.z * z[0] - up.x * z[2], up.x * z[1] - up.y * z[0]);
		double[] y = {z[1] * x[2] - z[2] * x[1], z[2] * x[0] - z[0] * x[2], z[0] * x[1] - z[1] * x[0]};
		double[][] rows = {x, y, z};
		int[] m = new int[12];
		for (int r = 0; r < 3; r++)
		{
			m[r * 4] = (int) Math.round(rows[r][0] * ONE);
			m[r * 4 + 1] = (int) Math.round(rows[r][1] * ONE);
			m[r * 4 + 2] = (int) Math.round(rows[r][2] * ONE);
			m[r * 4 + 3] = (int) -Math.round(rows[r][0] * position.x + rows[r][1] * position.y + rows[r][2] * position.z);
		}
		set(m[0], m[1], m[2], m[3], m[4], m[5], m[6], m[7], m[8], m[9], m[10], m[11]);
	}

	private void set(int a00, int a01, int a02, int a03, int a10, int a11, int a12, int a13,
			int a20, int a21, int a22, int a23)
	{
		m00 = a00; m01 = a01; m02 = a02; m03 = a03;
		m10 = a10; m11 = a11; m12 = a12; m13 = a13;
		m20 = a20; m21 = a21; m22 = a22; m23 = a23;
	}

	private static int dot(int a0, int a1, int a2, int b0, int b1, int b2)
	{
		return (int) (((long) a0 * b0 + (long) a1 * b1 + (long) a2 * b2) >> 12);
	}

	private static double[] unit(double x, double y, double z)
	{
		double length = Math.sqrt(x * x + y * y + z * z);
		return new double[] {x / length, y / length, z / length};
	}

	private static int sin(int angle)
	{
		return (int) Math.round(Math.sin(angle * 2 * Math.PI / ONE) * ONE);
	}

	private static int cos(int angle)
	{
		return (int) Math.round(Math.cos(angle * 2 * Math.PI / ONE) * ONE);
	}
}
