import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * One segment of the gull's lap, flown in 60 calls of BearCanvas.updateGull.
 */
public class GullPath
{
	private Vector3D step;
	private int rotationX, targetYaw, rotationZ, targetGull;
	
	/**
	 * @param step added to the gull's position on each call of the segment
	 * @param rotationX the X rotation
	 * @param targetYaw the heading the gull turns to, a multiple of 512 up to 4096
	 * @param rotationZ the bank (Z) rotation
	 * @param targetGull the gull action aimed for, 0 or 2
	 */
	public GullPath(Vector3D step,int rotationX,int targetYaw,int rotationZ,int targetGull)
	{
		this.step = step;
		this.rotationX = rotationX;
		this.targetYaw = targetYaw;
		this.rotationZ = rotationZ;
		this.targetGull = targetGull;
	}
	
	public int deltaX()
	{
		return step.x;
	}
	
	public int deltaY()
	{
		return step.y;
	}
	
	public int deltaZ()
	{
		return step.z;
	}
	
	public int rotationX()
	{
		return rotationX;
	}
	
	public int targetYaw()
	{
		return targetYaw;
	}
	
	public int rotationZ()
	{
		return rotationZ;
	}
	
	public int targetGull()
	{
		return targetGull;
	}
	
}
