/*
 * Turns hex text back into bytes, decrypts them with Bouncy Castle's IDEA engine behind a padded
 * block buffer, and reads the result as UTF-8.
 */
package xm.crypto.use;

import org.bouncycastle.crypto.engines.IDEAEngine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

import jdg.server.util.XmFunctionClass;

/**
 * The settings file's encoding: IDEA (ECB, PKCS#7 padding) with one fixed key, as hex text.
 */
public class XmIDEA
{
	private static final byte[] KEY = "DGServer.IDEAkey".getBytes();

	public static String decrypt( String hex ) throws Exception
	{
		byte[] in = XmFunctionClass.hexToBytes(hex);
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new IDEAEngine());
		cipher.init(false, new KeyParameter(KEY));

		// getOutputSize is only an upper bound; len counts the bytes left after doFinal strips the
		// padding, and only those become text.
		byte[] out = new byte[cipher.getOutputSize(in.length)];
		int len = cipher.processBytes(in, 0, in.length, out, 0);
		len += cipher.doFinal(out, len);
		return new String(out, 0, len, "UTF-8");
	}
}
