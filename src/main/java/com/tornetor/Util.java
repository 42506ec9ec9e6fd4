/*
 * Static helpers shared by the patch tasks. They cover reflective method calls, URL and path
 * joining, file and folder utilities, an MD5 file hash, an HTTP reachability check and a
 * foreground check. Parsers also pull the end version, level and language code out of pack file
 * names. The file and network helpers catch their failures and return null or false instead of
 * throwing.
 */
package com.tornetor;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Formatter;
import java.util.Locale;

public class Util
{
    public static Object Invoke(Object obj, String methodName, Object[] values)
    {
        // getMethods lists public methods only, inherited ones included. Each one with the name is
        // called in turn until a method with a return type runs, and its result is returned.
        Method[] methods = obj.getClass().getMethods();
        for (int i = 0; i < methods.length; i++)
        {
            if (methods[i].getName().equals(methodName))
            {
                // A null values array passes no arguments. Access and invocation errors are
                // printed and skipped, so the result stays null.
                try
                {
                    if (!methods[i].getReturnType().getName().equals("void"))
                        return methods[i].invoke(obj, values);
                    else
                        methods[i].invoke(obj, values);
                }
                catch (IllegalAccessException lae) { System.out.println("LAE : " + lae.getMessage()); }
                catch (InvocationTargetException ite) { System.out.println("ITE : " + ite.getMessage()); }
            }
        }
        return null;
    }

    public static String PathCombine(String... paths)
    {
        StringBuilder sb = new StringBuilder(512);
        sb.delete(0, sb.length());
        for (int i=0; i<paths.length; i++)
        {
            sb.append(paths[i]);
            sb.append("/");
        }
        sb.delete(sb.length() - 1, sb.length());
        return sb.toString().replaceAll("//", "/").replaceAll("http:/", "http://").replaceAll("https:/", "https://");
    }

    public static boolean CreateDirectory(File destFile)
    {
        boolean created = false;
        try
        {
            // Creates the parent folders of destFile, not destFile itself. A path with no parent
            // makes new File(null) throw, so the method returns false.
            File dir = new File(destFile.getParent());
            if( !dir.exists() )
                dir.mkdirs();
            created = dir.isDirectory();
        } catch(Exception e){ }
        return created;
    }

    public static boolean CreateDirectory(String filePath)
    {
        // The string is treated as a file path, so only its parent folders are created.
        return CreateDirectory(new File(filePath));
    }

    public static String GetFileString(String filePath)
    {
        try
        {
            BufferedReader br = new BufferedReader(new FileReader(filePath));
            String context = "";
            while(true)
            {
                String lineData = br.readLine();
                if(lineData == null)
                    break;
                // Every line, the last included, gets a CRLF ending, and the whole text is
                // lower-cased. An empty file gives an empty string and an unreadable one gives
                // null.
                context += lineData + "\r\n";
            }
            br.close();
            return context.toLowerCase(Locale.US);
        } catch (Exception e) { }
        return null;
    }

    public static String VersionToSting(float version)
    {
        int realData = (int)version;
        // A whole number drops its fraction: 3.0 gives "3", while 3.5 gives "3.5".
        return ((version - realData) == 0) ? Integer.toString(realData) : Float.toString(version);
    }

    public static String GetMD5(String filePath)
    {
        try
        {
            File file = new File(filePath);
            if(file.exists())
            {
                BufferedInputStream bis = new BufferedInputStream( new FileInputStream(file) );
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                // The digest is updated as the stream is read, so reading to the end is all the
                // hashing needs. The result is 32 lower-case hex digits, or null for a missing
                // file or any error.
                DigestInputStream dis = new DigestInputStream( bis, md5 );
                int blockSize = 1024*1024;
                byte[] buf = new byte[blockSize];
                while(dis.read(buf,0,1024) > -1) { }
                dis.close();
                byte[] hash = md5.digest();
                Formatter formatter = new Formatter();
                for (byte b : hash)
                    formatter.format("%02x", b);
                String hex = formatter.toString();
                formatter.close();
                return hex;
            }
            else
                return null;

        } catch(Exception e) { System.out.println(e.getMessage()); }
        return null;
    }

    public static double Round(double value, int n)
    {
        // Scales up, rounds half up, and scales back: Round(3.14159, 2) gives round(314.159) =
        // 314, then 3.14.
        return Math.round(Math.pow(10, n) * value) / Math.pow(10, n);
    }

    public static String MakeSendMesage(Object... datas)
    {
        StringBuilder sb = new StringBuilder(512);
        sb.delete(0, sb.length());
        for (int i = 0; i < datas.length; i++)
        {
            // Every item, the last included, is followed by a tab, so ("a", 1) gives a, tab, 1,
            // tab.
            sb.append(datas[i].toString());
            sb.append("\t");
        }
        return sb.toString();
    }

    public static boolean AppRunCheck(Context context, String packName)
    {
        // Android 5.0 and later list only the caller's own tasks, so only this app's own process
        // can tell whether it is in front.
        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(myProcess);
        // True only when this process is in the foreground and packName is this app's own package
        // name.
        return myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && packName.equals(context.getPackageName());
    }

    public static boolean IsVaildURL(String urlPath)
    {
        boolean result = false;
        HttpURLConnection conn = null;
        try
        {
            URL url = new URL(urlPath);
            conn = (HttpURLConnection)url.openConnection();
            conn.setConnectTimeout(1000 * 5); // five seconds
            conn.setReadTimeout(1000 * 5);
            conn.connect();
            int responseCode = conn.getResponseCode();
            conn.disconnect();

            // Only HTTP 200 counts as valid; any other code, a timeout or an exception gives
            // false.
            if(responseCode == HttpURLConnection.HTTP_OK)
                return true;
            else
                return false;
        }
        catch (Exception e) {
            if(conn != null)
                conn.disconnect();
            Logger.WriteLog(e.getMessage());
        }
        return result;
    }

    /**
     * Takes the end version from a pack file name: the part after the last '_',
     * cut before any ',' (split part), '[' (level) or '(' (language code).
     */
    public static float GetPackEndVersion(String fileName)
    {
        String removeExtension = fileName.toLowerCase(Locale.US).replace(".zip", "");
        // For example, res_1_2[0].zip loses .zip, keeps 2[0] after the last '_', and is cut at '['
        // to 2.0. Text that does not parse gives 0.
        String removeStartVersion = removeExtension.substring(removeExtension.lastIndexOf('_') + 1);
        String removeDivide = removeStartVersion;
        if(removeStartVersion.contains(","))
            removeDivide = removeStartVersion.substring(0, removeStartVersion.indexOf(','));
        String removeLevel = removeDivide;
        if(removeDivide.contains("["))
            removeLevel = removeDivide.substring(0, removeDivide.indexOf('['));
        String endver = removeLevel;
        if(removeLevel.contains("("))
            endver = removeLevel.substring(0, removeDivide.indexOf('('));
        float f = 0;
        try{ f = Float.parseFloat(endver); } catch(Exception e){}
        return f;
    }

    public static int GetPackLevel(String fileName)
    {
        int i = -1;
        String removeExtension = fileName.toLowerCase(Locale.US).replace(".zip", "");
        // Unlike the end version, this starts after the first '_': res_1_2[3],1.zip gives
        // 1_2[3],1, then 1_2[3], and the level 3. A name with no '[' gives -1.
        String removeStartVersion = removeExtension.substring(removeExtension.indexOf("_") + 1);
        String removeDivide = removeStartVersion;
        if(removeStartVersion.contains(","))
            removeDivide = removeStartVersion.substring(0, removeStartVersion.indexOf(","));
        if(removeDivide.contains("["))
        {
            String level = removeDivide.substring(removeDivide.indexOf("[") + 1, removeDivide.indexOf("]"));
            try{ i = Integer.parseInt(level); } catch(Exception e){}
        }
        return i;
    }

    public static int GetPackLangCode(String fileName)
    {
        int i = -1;
        String removeExtension = fileName.toLowerCase(Locale.US).replace(".zip", "");
        // Same steps with parentheses: lang_1_2(5).zip gives code 5, and a name with no '(' gives
        // -1.
        String removeStartVersion = removeExtension.substring(removeExtension.indexOf("_") + 1);
        String removeDivide = removeStartVersion;
        if(removeStartVersion.contains(","))
            removeDivide = removeStartVersion.substring(0, removeStartVersion.indexOf(","));
        if(removeDivide.contains("("))
        {
            String level = removeDivide.substring(removeDivide.indexOf("(") + 1, removeDivide.indexOf(")"));
            try{ i = Integer.parseInt(level); } catch(Exception e){}
        }
        return i;
    }

}
