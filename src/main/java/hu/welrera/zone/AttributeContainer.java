package hu.welrera.zone;

/**
 * <p>
 *  Containers that own a set of {@link ZoneAttributes ZoneAttributes} container implement this interface
 * </p>
 */
public interface AttributeContainer
{
	/**
	 * <p>
	 *  This function is intended to return with its private/local attribute container
	 * </p>
	 * @return attributes container
	 */
	public ZoneAttributes getAttributes();
}
