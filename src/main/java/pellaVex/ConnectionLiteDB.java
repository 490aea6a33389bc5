/*
 * Base for file-based connections: adds a database file name that subclasses may use when building
 * conn_url.
 */
package pellaVex;

public abstract class ConnectionLiteDB extends ConnectionDB {
	protected  String	db_file_name = null;
	
	public void setDBFileName( String db_file_name ) {
		this.db_file_name = db_file_name;
	}
	
	public String getDBFileName(){
		return this.db_file_name;
	}

	protected void finalize()
		throws Throwable
	{
		super.finalize();
	}
}
