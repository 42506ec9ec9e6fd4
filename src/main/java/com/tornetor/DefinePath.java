package com.tornetor;

public class DefinePath {

	/**
	 * Every path builder returns an empty string while NPatchLauncher.Instance is null, so callers
	 * must handle "" rather than null.
	 */
	public static String URL_SystemInfo() {
		String path = "";
		if(NPatchLauncher.Instance != null)
			path = Util.PathCombine(NPatchLauncher.Instance.url_root, "pack", NPatchLauncher.Instance.infoFolderName, "systeminfo.txt");
		return path;
	}
	
	public static String URL_LangInfo() {
		String path = "";
		if(NPatchLauncher.Instance != null)
			path = Util.PathCombine(NPatchLauncher.Instance.url_root, "langpack", NPatchLauncher.Instance.infoFolderName, "langinfo.txt");
		return path;
	}
	
	/**
	 * Both pack types use the same file name and differ only in the "pack" or "langpack" root
	 * folder.
	 */
	public static String URL_FinalVersion(DefineEnum.PackType packType) {
		String path = "";
		if(NPatchLauncher.Instance != null)
		{
			switch(packType)
			{
			case RESOURCE:
				path = Util.PathCombine(NPatchLauncher.Instance.url_root, "pack", NPatchLauncher.Instance.infoFolderName, "final.version.txt");
				break;
			case LANG:
				path = Util.PathCombine(NPatchLauncher.Instance.url_root, "langpack", NPatchLauncher.Instance.infoFolderName, "final.version.txt");
				break;	
			}
		}
		return path;
	}

	public static String PatchLevel() {
		String path = "";
		if(NPatchLauncher.Instance != null)
			path = Util.PathCombine(NPatchLauncher.Instance.local_root, "patchlevel.ini");
		return path;	
	}
	
	public static String PrepatchedVersion() {
		String path = "";
		if(NPatchLauncher.Instance != null)
			path = Util.PathCombine(NPatchLauncher.Instance.local_root, "prepatchedversion.txt");
		return path;	
	}
	
	/**
	 * The level is part of the file name, for example level 3 gives patchedversion.3.txt under
	 * local_root.
	 */
	public static String PatchedVersion(int patchLevel) {
		String path = "";
		if(NPatchLauncher.Instance != null)
			path = Util.PathCombine(NPatchLauncher.Instance.local_root, "patchedversion." + patchLevel + ".txt");
		return path;
	}	
	
	/**
	 * For example, language code 2 gives patchedlangversion.2.txt.
	 */
	public static String LangPatchedVersion(int languageCode) {
		String path = "";
		if(NPatchLauncher.Instance != null)
			path = Util.PathCombine(NPatchLauncher.Instance.local_root, "patchedlangversion." + languageCode + ".txt");
		return path;
	}	
	
	public static String InstallDivision() {
		String path = "";
		if(NPatchLauncher.Instance != null)
			path = Util.PathCombine(NPatchLauncher.Instance.local_root, "installdivision.txt");
		return path;
	}
	
	/**
	 * Local pack files sit in a "pack" subfolder of local_root, mirroring the server layout.
	 */
	public static String LocalPackFile(String fileName) {
		String path = "";
		if(NPatchLauncher.Instance != null)
			path = Util.PathCombine(NPatchLauncher.Instance.local_root, "pack", fileName);
		return path;		
	}

	public static String LastPatchedDate() {
		String path = "";
		if(NPatchLauncher.Instance != null)
			path = Util.PathCombine(NPatchLauncher.Instance.local_root, "patcheddate.txt");
		return path;
	}
}
