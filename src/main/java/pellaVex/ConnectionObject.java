/*
 * Pairs a ConnectionDB with a flag marking whether it is in use.
 */
package pellaVex;

class ConnectionObject	{
	public ConnectionDB connection = null;
	public boolean inUse = false;

	public ConnectionObject( ConnectionDB c, boolean useFlag )	{
		this.connection = c;
		this.inUse = useFlag;
	}
}
