package hu.welrera.zone;

/**
 * <p>
 *  The general tree structure building interface. The zone system must handle this to organize its own structure.
 * </p>
 */
public interface TreeData
{
	/**
	 * <p>
	 *  To get this zone definer identifier name
	 * </p>
	 * @return zone unique identifier
	 */
	public String getName();
	/**
	 * <p>
	 *  Get its parent identifier name. This should return {@code null} if this object have no parent, the object root does not have parent but this is just a logical and not mandatory rule...
	 * </p>
	 * @return parent identifier name or {@code null} if instance has no parent
	 */
	public String getParentName();
}
