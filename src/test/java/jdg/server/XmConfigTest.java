/*
 * Writes settings with encrypt set and hex-encoded values, then loads them through setConfData. It
 * checks that the fields come out as plain values and that a connection opens with them.
 */
package jdg.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XmConfigTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void encryptedSettingsAreDecryptedAndConnect() throws Exception
	{
		// 127.0.0.1, 5432 and postgres, IDEA-encrypted as hex
		TestDatabase.settings(tmp.getRoot(), "<encrypt>true</encrypt><database_type>postgres</database_type>"
			+ "<database_ip>D2210904BD4EA8E1311CA57918B9C80F</database_ip><database_port>BEFB78A129F170CA</database_port>"
			+ "<database_sid>A53A58E7819736A44033B8CF7FEBA0F9</database_sid><database_user>A53A58E7819736A44033B8CF7FEBA0F9</database_user>"
			+ "<database_password>A53A58E7819736A44033B8CF7FEBA0F9</database_password>");
		XmConfig.setConfData(tmp.getRoot().getPath());

		assertTrue(XmConfig.encrypt);
		assertEquals("127.0.0.1", XmConfig.database_ip);
		// The port arrives as an int, not text.
		assertEquals(5432, XmConfig.database_port);
		assertEquals("postgres", XmConfig.database_user);
		try( Connection conn = XmCommon.getConnection() )
		{
			assertTrue(conn.isValid(5));
		}
	}
}
