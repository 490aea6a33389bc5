/*
 * Prints a dot every 10 ms and breaks the line after 20 dots (50 on Oracle) until stopProgress
 * clears the volatile running flag.
 */
package jdg.server;

public class Progress extends Thread
{
	private volatile boolean running = true;
	
	public void run()
	{
		int i = 0;
		int returnNum = 20;
		
		if( XmConfig.isOracle() )
			returnNum = 50;
		
		while( true )
		{
			if( i == returnNum )
			{
				System.out.println();
				i = 0;
			}
			if( !running )
				return;
			System.out.print(".");
			i++;
			
			try {
				Thread.sleep(10);
			}
			catch (InterruptedException e) {
			}
		}
	}
	
	public void stopProgress()
	{
		running = false;
	}
}
