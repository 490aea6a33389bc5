/*
 * Inserts every row of a list, each row an ArrayList of column values, into one table through a
 * single prepared INSERT, binding each column by its type code, and returns how many rows were
 * written. The execute-batch size is set to the row count plus one, so a connection with statement
 * batching queues all rows and sendBatch flushes them; other connections execute each row at once.
 * After a successful flush it commits and stops. If sendBatch fails, it moves the start index past
 * the sent rows and the failing one, prepares the INSERT again and retries. The caller's row list
 * is cleared on every exit.
 */
package syvoNex;

import java.io.StringReader;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import xmCommon.CommonUtil;
import xmCommon.WorkLog;

import pellaVex.ConnectionDB;

public class ArrayInsert	{

	public static final int	MAX_BATCH_SIZE = 1000;

	public static final byte FIELD_TYPE_STRING    = 0;
	public static final byte FIELD_TYPE_TIMESTAMP = 1;
	public static final byte FIELD_TYPE_INT       = 2;
	public static final byte FIELD_TYPE_LONG      = 3;
	public static final byte FIELD_TYPE_OBJECT	  = 4;	// object type

	public static int insertArrayVriables( ConnectionDB conn, String table_name, List rows, List field_type_list, WorkLog msg ) 
		throws SQLException
	{
		return insertArrayVriables( conn, table_name, rows, null, field_type_list, msg );
	}

	/**
	 * Array insert function(batch insert function)
	 * @param field_name_list : explanation for usage
	 * - null : insert without field_name list
	 * - not null : insert with field_name list
	 * FIELD_TYPE_STRING    : String values
	 * FIELD_TYPE_TIMESTAMP : Date values
	 * FIELD_TYPE_INT       : integer values
	 * FIELD_TYPE_LONG      : long values
	 */
	public static int insertArrayVriables( ConnectionDB conn, String table_name, List rows, List field_name_list, 
		List field_type_list, WorkLog msg ) throws SQLException
	{
		int process_count = 0;
		int insertStartIndex = 0;
		// The loop below runs only while rows remain, so an empty list returns 0 at once.
		int batch_size = rows.size();		
		ArrayList al;
		
		try {
			while( batch_size > insertStartIndex ){
				// Each pass, including a retry after a failed sendBatch, starts from a fresh
				// statement.
				conn.close_pstmt();
		
				try {
					int column_count = field_type_list.size();
					al = (ArrayList)rows.get(0);

					String ins_col_names = null;
					String bind_values = null;

					String sql = null;

					// Without field names the VALUES list must match the table's column order,
					// with column_count placeholders.
					if (field_name_list == null) {
						sql = "INSERT INTO " + table_name + "\n" +
							  " VALUES (" + CommonUtil.getBindVariables(column_count) + ")";
					}
					else {
						ins_col_names = CommonUtil.getColumnNames(field_name_list);
						bind_values = CommonUtil.getBindVariables(column_count);
						sql = "INSERT INTO " + table_name +"\n" +
							  "( " + ins_col_names + " ) VALUES ( " +  bind_values + " )" ;
					}

					conn.pstmt = conn.conn.prepareStatement(sql);

					// Worked example with 5 rows: this requests a batch of 6. Oracle queues all
					// five executeUpdate calls and sendBatch returns 5, giving 5. On DB2, each
					// executeUpdate returns 1, and sendBatch runs an empty JDBC batch that adds 0,
					// so the count is still 5.
					conn.setExecuteBatch(batch_size+1);

					Object field;

					for( int ix = insertStartIndex; ix < batch_size; ix++ ){
						StringReader sr = null;

						try	{
							// Column types are read at jx, but bind positions are jx+1.
							al = (ArrayList)rows.get(ix);

							for( int jx = 0; jx < column_count; jx++ ){
								field = al.get(jx);

								try	{
									switch(((Integer)field_type_list.get(jx)).intValue()){
										case FIELD_TYPE_STRING:
											if(field == null){
												conn.pstmt.setNull(jx+1, Types.VARCHAR);
											}
											else {
												// Strings of 2000 characters or more are bound as a
												// stream; the reader is closed in this row's finally
												// block.
												if(((String)field).length() >= 2000 ){
													sr = new StringReader((String)field);
													conn.pstmt.setCharacterStream(jx+1,sr,((String)field).length());
												}
												else{
													conn.pstmt.setString(jx+1,(String)field);
												}
											}

											break;
										case FIELD_TYPE_TIMESTAMP:
											if( field == null )
												conn.pstmt.setNull(jx+1, Types.TIMESTAMP);
											else
												conn.pstmt.setTimestamp(jx+1, CommonUtil.utilDateToSqlTimeStamp((Date)field) );
											break;
										case FIELD_TYPE_INT:
											if(field == null) {
												conn.pstmt.setNull(jx+1, Types.INTEGER);
											}
											else
												conn.pstmt.setObject(jx+1, field);
											break;
										case FIELD_TYPE_LONG:
											if(field == null) {
												conn.pstmt.setNull(jx+1, Types.NUMERIC);
											}
											else
												conn.pstmt.setObject(jx+1, field);
											break;
										default :
											// Any other type code binds null as an empty string
											// rather than SQL NULL.
											if(field == null)
												conn.pstmt.setObject( jx+1, "");
											else
												conn.pstmt.setObject( jx+1, field);
											break;
									}
								} catch (SQLException e) {
									msg.set_msg( "[ARRAY INSERT 1] " + e.getMessage() + "\n" + sql + "\n" + al +
										"\n[" + field_type_list.get(jx) + ":" + (jx+1) + "] " + field );
									// The binding detail is logged here; the rethrow sends control
									// to the row-level catch, which skips only this row.
									throw e;
								}
							}

							// Counts rows the driver reports as executed at once; rows that are
							// only queued are counted after sendBatch.
							process_count += conn.pstmt.executeUpdate();
						}
						catch (SQLException e) {
							// A failed row is logged and dropped, and the loop goes on with the
							// next row.
							msg.set_msg( "[ARRAY INSERT 2] " + e.getMessage() + "\n" + sql + "\n" + al );
						}
						finally
						{
							if(sr != null){
								sr.close();
								sr = null;
							}
						}
					}

					try
					{
						// Rows run at once were counted above; sendBatch counts the rows it sends.
						// On success only a positive count advances the index; either way the loop
						// ends at the break below.
						int update_count = conn.sendBatch();

						if( update_count > 0 ){
							process_count += update_count;
							insertStartIndex += update_count;
						}
					}
					catch (SQLException e) {
						int update_count = conn.pstmt.getUpdateCount();

						// Skips one more row than the driver reports as sent, so the retry starts
						// after the failing row. For example, with 5 rows and an update count of
						// 2, the next pass starts at index 3.
						insertStartIndex++;

						if( update_count > 0 ){
							process_count += update_count;
							insertStartIndex += update_count;
						}

						msg.set_msg( "[ARRAY INSERT 3] " + e.getMessage() + "\n" + sql );

						// Both finally blocks still run, committing and closing, before the next
						// pass prepares the statement again.
						continue;
					}
					finally
					{
						conn.commit();
						conn.close_pstmt();
					}

					break;		// DONE
				} catch (SQLException e) {
					// The new exception carries only the message, so callers get no vendor error
					// code from it for isStoppedDB.
					throw new SQLException( e.getMessage() );
				}
				finally {
					// This runs after the inner finally, so a completed pass commits and closes
					// twice; the second call finds nothing to close.
					conn.commit();
					conn.close_pstmt();
				}
			}
		}
		finally {
			// The caller's list is emptied on success and on failure alike.
			rows.clear();
		}

		return process_count;
	}
}
