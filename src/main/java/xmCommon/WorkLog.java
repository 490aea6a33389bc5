/*
 * Prefixes each message with the local time as yyyy-MM-dd HH:mm:ss. writeMsg routes through
 * set_msg, so a subclass overriding set_msg captures both kinds of message.
 */
package xmCommon;

import java.util.Date;

/**
 * Writes one time-stamped line a message to standard output.
 */
public class WorkLog
{
	public void writeMsg( String step, String msg )
	{
		set_msg(step + " " + msg);
	}

	public void set_msg( String msg )
	{
		System.out.println("[" + CommonUtil.formatDateTime("yyyy-MM-dd HH:mm:ss", new Date()) + "] " + msg);
	}
}
