/*
 * Wraps a native reader from the "ndatareader" library, and every public method forwards to a
 * native counterpart along with the handle in ptr_this. Data is loaded with OpenFile or LoadFrom,
 * then moved through by section or by line, and rows or key values are read at the current
 * position, all held on the native side.
 */
package tornetor.io.ndatareader;

public class NDataReader
{
	/**
	 * Native handle, 0 until the constructor assigns it; every forwarded call passes it.
	 */
	private long ptr_this = 0;
	
	static
	{
		// Runs once when the class loads; if the library cannot be found, an UnsatisfiedLinkError
		// is thrown and no instance can be made.
		System.loadLibrary("ndatareader");
	}
	
	public NDataReader()
	{
		super();
		ptr_this = NdataReader_N();
	}
	
	public boolean OpenFile(String szFilePath)
	{
		return OpenFile_N(ptr_this, szFilePath);
	}
	
	public boolean LoadFrom(String strContext)
	{
		return LoadFrom_N(ptr_this, strContext);
	}
	
	public boolean BeginSection(String szSectionKey)
	{
		return BeginSection_N(ptr_this, szSectionKey);
	}
	
	public boolean GetNextSection()
	{
		return GetNextSection_N(ptr_this);
	}
	
	public boolean IsEndOfSection()
	{
		return IsEndOfSection_N(ptr_this);
	}
	
	public boolean ReadElementDatas()
	{
		return ReadElementDatas_N(ptr_this);
	}
	
	public NDataRow GetCurrentRow()
	{
		return GetCurrentRow_N(ptr_this);
	}
	
	public void FirstLine()
	{
		FirstLine_N(ptr_this);
	}
	
	public int NextLine()
	{
		return NextLine_N(ptr_this);
	}
	
	public int NextDataLine()
	{
		return NextDataLine_N(ptr_this);
	}
	
	public String ReadKeyData(String keyName)
	{
		return ReadKeyData_N(ptr_this, keyName);
	}
	
	/**
	 * The garbage collector calls this at an unpredictable time, passing the handle to finalize_N.
	 */
	@Override
	public void finalize()
	{
		finalize_N(ptr_this);
	}
	
	private native long NdataReader_N();
	private native boolean OpenFile_N(long ptr, String szFilePath);
	private native boolean LoadFrom_N(long ptr, String szContext);
	private native boolean BeginSection_N(long ptr, String szSectionKey);
	private native boolean GetNextSection_N(long ptr);
	private native boolean IsEndOfSection_N(long ptr);
	
	private native boolean ReadElementDatas_N(long ptr);
	private native NDataRow GetCurrentRow_N(long ptr);
	
	private native void FirstLine_N(long ptr);
	private native int NextLine_N(long ptr);
	private native int NextDataLine_N(long ptr);
	
	private native String ReadKeyData_N(long ptr, String keyName);
	
	private native void finalize_N(long ptr);
}
