package jdg.server;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A database of its own for a test on the PostgreSQL server of this machine, with the repository
 * base tables of stubs/, and a settings folder that points DGServer at it.
 */
public class TestDatabase
{
	public static final String URL = "jdbc:postgresql://127.0.0.1:5432/";

	public static Connection connect( String db ) throws SQLException
	{
		return DriverManager.getConnection(URL + db, "postgres", "postgres");
	}

	public static void create( String db ) throws Exception
	{
		// Dropping first clears a database left over from an aborted run, which would otherwise
		// make CREATE DATABASE fail.
		drop(db);
		// Creation and removal go through the postgres maintenance database, because a session
		// cannot create or drop the database it is connected to.
		try( Connection conn = connect("postgres"); Statement stmt = conn.createStatement() )
		{
			stmt.execute("CREATE DATABASE " + db);
		}
		try( Connection conn = connect(db); Statement stmt = conn.createStatement() )
		{
			// The whole script is sent as one string, and the PostgreSQL driver runs its
			// statements in turn.
			stmt.execute(new String(TestDatabase.class.getResourceAsStream("/repository.sql").readAllBytes(), "UTF-8"));
		}
	}

	public static void drop( String db ) throws SQLException
	{
		try( Connection conn = connect("postgres"); Statement stmt = conn.createStatement() )
		{
			// FORCE ends sessions still open on the database instead of failing.
			stmt.execute("DROP DATABASE IF EXISTS " + db + " WITH (FORCE)");
		}
	}

	/**
	 * Writes dir/conf/DGServer.xml with the given elements inside the settings and returns dir/conf,
	 * a folder to start DGServer in.
	 */
	public static File settings( File dir, String elements ) throws Exception
	{
		File conf = new File(dir, "conf");
		conf.mkdirs();
		Files.write(new File(conf, XmConfig.CONF_FILE_NAME).toPath(), ("<DGServer>" + elements + "</DGServer>").getBytes("UTF-8"));
		return conf;
	}

	public static String plain( String type, String db )
	{
		// Values are plain text, with no encrypt element.
		return "<database_type>" + type + "</database_type><database_ip>127.0.0.1</database_ip><database_port>5432</database_port>"
			+ "<database_sid>" + db + "</database_sid><database_user>postgres</database_user><database_password>postgres</database_password>";
	}
}
