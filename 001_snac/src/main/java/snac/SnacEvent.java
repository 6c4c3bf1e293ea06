/*
 * Pairs a 32-bit identifier with a 16-bit count and moves both through binary streams, identifier
 * first; write narrows the long to int and so keeps its low 32 bits.
 */
package snac;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import util.JUtil;

public class SnacEvent implements SnacConstants
{

	private static final String MODULE = "SNAC";

	public long identifier;
	public int count;

	public SnacEvent(long identifier, int count)
	{
		this.identifier = identifier;
		this.count = count;
	}

	SnacEvent(DataInputStream input) throws IOException
	{
		identifier = JUtil.readU32(input);
		count = input.readUnsignedShort();
	}

	public void write(DataOutputStream output) throws IOException
	{
		output.writeInt((int) identifier);
		output.writeShort(count);
	}
}
