/*
 * Wraps a native row handle made in the constructor; GetColumn reads a column string by index.
 */
package tornetor.io.ndatareader;

public class NDataRow
{
	private long ptr_this = 0;
	
	public NDataRow()
	{
		super();
		ptr_this = NDataRow_N();
	}
	
	public String GetColumn(int index)
	{
		return GetColumn_N(ptr_this, index);
	}
	
	private native long NDataRow_N();
	private native String GetColumn_N(long ptr, int column);
}
