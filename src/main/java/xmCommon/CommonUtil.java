/*
 * Small static helpers that format dates, stack traces, SQL bind lists and column lists;
 * getBindVariables only forwards to XmFunctionClass.
 */
package xmCommon;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jdg.server.util.XmFunctionClass;

/**
 * Formatting helpers shared by the bundled libraries.
 */
public class CommonUtil
{
	public static String formatDateTime( String pattern, Date date )
	{
		// A new SimpleDateFormat is made on every call, because the class keeps mutable state and
		// must not be shared between threads.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * The stack trace as text.
	 */
	public static String ExtractExceptionString( Exception e )
	{
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	public static String getBindVariables( int count )
	{
		// A count of three gives "?, ?, ?" and a count of zero gives an empty string.
		return XmFunctionClass.getSqlBind(count);
	}

	/**
	 * The names joined by ", ".
	 */
	public static String getColumnNames( List names )
	{
		StringBuilder sb = new StringBuilder();
		// An empty list gives an empty string; each element is appended through String.valueOf, so
		// a null element appears as "null".
		for( int ix = 0; ix < names.size(); ix++ )
		{
			if( ix > 0 )
				sb.append(", ");
			sb.append(names.get(ix));
		}
		return sb.toString();
	}

	public static Timestamp utilDateToSqlTimeStamp( Date date )
	{
		return new Timestamp(date.getTime());
	}
}
