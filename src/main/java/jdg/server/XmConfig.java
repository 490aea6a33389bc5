/*
 * Holds process-wide settings in static fields: fixed JDBC driver and URL pieces, plus database
 * connection values loaded from conf/DGServer.xml under a base path. The static initializer sets
 * defaults, and setConfData parses the XML and overwrites them. The encrypt element is read first
 * because it decides whether the five connection values pass through XmIDEA.decrypt. The is*
 * predicates read database_type, so they reflect the file only after setConfData has run.
 */
package jdg.server;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import xm.crypto.use.XmIDEA;

public class XmConfig {	

	/**
	 * getVersion joins these as title, then major, a dot and minor, so the tail reads 160713.02.
	 */
	public static final String DATAGATHER_TITLE = "DataGather for MaxGauge 5.3.2_";
	public static final int DATAGATHER_MAJOR = 160713;
	public static final String DATAGATHER_MINOR = "02";

	public static final String JDBC_ORACLE_DRIVER 					 = "oracle.jdbc.driver.OracleDriver";	
	public static final String JDBC_ORACLE_THINCLIENT_URL_HEADER 	 = "jdbc:oracle:thin:@";
	public static final String JDBC_ORACLE_THINCLIENT_URL_DELIM  	 = ":";	
	public static final String JDBC_ORACLE_PROGRAM_NAME 			 = "MaxGauge, DataGather#";

	public static final String JDBC_POSTGRESQL_DRIVER  			= "org.postgresql.Driver";
	public static final String JDBC_POSTGRESQL_URL_HEADER 		= "jdbc:postgresql://";
	public static final String JDBC_POSTGRESQL_URL_DELIM1  		= ":";
	public static final String JDBC_POSTGRESQL_URL_DELIM2  		= "/";
	public static final String JDBC_POSTGRESQL_APP_NAME1		= "?ApplicationName=";
	public static final String JDBC_POSTGRESQL_APP_NAME2		= "DataGather (";
	public static final String JDBC_POSTGRESQL_APP_NAME3		= ") - Sample Repository Server";
	
    public static final String JDBC_TIBERO_DRIVER                   = "com.tmax.tibero.jdbc.TbDriver";
    public static final String JDBC_TIBERO_THINCLIENT_URL_HEADER     = "jdbc:tibero:thin:@";
    public static final String JDBC_TIBERO_THINCLIENT_URL_DELIM      = ":";

	/**
	 * Looked up as <base path>/conf/DGServer.xml by setConfData.
	 */
	public static final String CONF_FILE_NAME			= "DGServer.xml";
	/**
	 * Starts with ".", so it resolves against the process working directory, not against
	 * conf_path.
	 */
	public static final String DG_ACT_FILE				= "."+File.separator+"dg.act";

	//Database
	public static String database_type;
	/**
	 * The static block gives these no default, so they stay null or 0 until setConfData reads
	 * them.
	 */
	public static String database_ip;
	public static int database_port;
	public static String database_sid;
	public static String database_user;
	public static String database_password;

	//partitioning
	public static boolean partitioned;
	/**
	 * For PostgreSQL, setConfData forces partitioned to true whatever the file says.
	 */
	public static boolean compress_partition;

	// standalone 
	public static String conf_path;
	
	//It's Database IP, Port, SID, etc... Information encryption options
	public static boolean encrypt;

	static {
		// Defaults used when setConfData is never called or an optional element is missing.
		database_type 			= "postgres";

		//partitioning
		partitioned				= true;
		compress_partition      = true;

		// standalone 
		conf_path               = "..";

		//encrypt
		encrypt =  false;
	}

	/**
	 * With the default conf_path of "..", this reads ../conf/DGServer.xml.
	 */
	public static void setConfData() {
		setConfData(conf_path);
	}

	public static void setConfData(String path) {
		NodeList data_node = null;	
		Node item = null;
		// For example, path "/opt/dg" on a Unix system gives "/opt/dg/conf/DGServer.xml".
		String conf_xml = path + File.separator + "conf" + File.separator + CONF_FILE_NAME;    

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// no external entities in the configuration file
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new File(conf_xml));

			// Merges adjacent text nodes, so getFirstChild below returns an element's whole text.
			doc.getDocumentElement().normalize();

			try {
				// Each lookup takes the first element with that tag anywhere in the document. If
				// the element is missing, item is null and the exception falls to the default.
				// Text other than "true" (in any case) yields false.
				data_node = doc.getElementsByTagName("encrypt");
				item = data_node.item(0);
				encrypt = Boolean.valueOf(item.getFirstChild().getNodeValue().trim());
			} catch (Exception e) {
				encrypt = false;
			}
			
			try {
				data_node = doc.getElementsByTagName("database_type");
				item = data_node.item(0);
				database_type = item.getFirstChild().getNodeValue().trim();
			} catch (Exception e) {
				database_type = "postgres";
			}
			
			// Every connection value below has no catch of its own. A missing element or bad value
			// jumps to the outer catch, so partition and compress_partition are then not read.
			if (encrypt) {
				data_node = doc.getElementsByTagName("database_ip");
				item = data_node.item(0);
				database_ip = XmIDEA.decrypt(item.getFirstChild().getNodeValue().trim());

				data_node = doc.getElementsByTagName("database_port");
				item = data_node.item(0);
				// The port text is decrypted before parsing, so a non-numeric result throws
				// NumberFormatException.
				database_port = Integer.parseInt(XmIDEA.decrypt(item.getFirstChild().getNodeValue().trim()));

				data_node = doc.getElementsByTagName("database_sid");
				item = data_node.item(0);
				database_sid = XmIDEA.decrypt(item.getFirstChild().getNodeValue().trim());

				data_node = doc.getElementsByTagName("database_user");
				item = data_node.item(0);
				database_user = XmIDEA.decrypt(item.getFirstChild().getNodeValue().trim());

				data_node = doc.getElementsByTagName("database_password");
				item = data_node.item(0);
				database_password = XmIDEA.decrypt(item.getFirstChild().getNodeValue().trim());
			} else {
				data_node = doc.getElementsByTagName("database_ip");
				item = data_node.item(0);
				database_ip = item.getFirstChild().getNodeValue().trim();

				data_node = doc.getElementsByTagName("database_port");
				item = data_node.item(0);
				database_port = Integer.parseInt(item.getFirstChild().getNodeValue().trim());

				data_node = doc.getElementsByTagName("database_sid");
				item = data_node.item(0);
				database_sid = item.getFirstChild().getNodeValue().trim();

				data_node = doc.getElementsByTagName("database_user");
				item = data_node.item(0);
				database_user = item.getFirstChild().getNodeValue().trim();

				data_node = doc.getElementsByTagName("database_password");
				item = data_node.item(0);
				database_password = item.getFirstChild().getNodeValue().trim();
			}

			try {
				data_node = doc.getElementsByTagName("partition");
				item = data_node.item(0);
				partitioned = Boolean.parseBoolean(item.getFirstChild().getNodeValue().trim());
				
				// Relies on database_type having been set above. A file value of "false" only
				// takes effect for non-PostgreSQL types.
				if (isPostgresql()) {
					partitioned = true;
				}
			} catch (Exception e) {
				partitioned = true;
			}

            try {
                data_node = doc.getElementsByTagName("compress_partition");
                item = data_node.item(0);
                compress_partition = Boolean.parseBoolean(item.getFirstChild().getNodeValue().trim());
            } catch (Exception e) {
                compress_partition = true;
            }
		
		} catch (Exception e) {e.printStackTrace();}
	}

	public static boolean isOracle() {
		return database_type.equalsIgnoreCase("oracle");
	}

	public static boolean isPostgresql() { 
		// Matching ignores case, and both "postgres" and "postgresql" count.
		return (database_type.equalsIgnoreCase("postgres") || database_type.equalsIgnoreCase("postgresql"));
	}

    public static boolean isTibero() {
        return (database_type.equalsIgnoreCase("tibero"));
    }

	public static String getVersion() { 
		return DATAGATHER_TITLE+DATAGATHER_MAJOR+"."+DATAGATHER_MINOR;
	}
}
