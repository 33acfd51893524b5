package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/** 手机文件操作类 */
public final class FileUtil {
    /** 判断手机是否支持文件连接接口 */
    public static boolean supportsFileConnection() {
        // Support is denied when the version property is missing, empty, the literal text "null",
        // or "false" in any letter case.
        String version = System.getProperty("microedition.io.file.FileConnection.version");
        if (version == null || version.equals("") || version.equals("null")
                || version.toLowerCase().equals("false")) {
            return false;
        }
        return true;
    }

    /**
     * 列出给定路径下的所有目录和文件名
     * 
     * @param path 路径，"/" 表示列出所有根目录
     * @return 文件名的数组
     */
    public static String[] listFiles( String path ) {
        FileConnection fc = null;
        Enumeration e = null;
        /* 用于保存某一目录下目录和文件的字符串集合
         */
        Vector v = new Vector();
        try {
            // Only "/" lists the roots, and that list gets no up-level entry. Any other path gets
            // the up-level entry first, then its children. A path that is not a directory returns
            // just that one entry.
            if ("/".equals(path)) {
                e = FileSystemRegistry.listRoots();
            } else {
                fc = (FileConnection) Connector.open("file://localhost" + path, Connector.READ);
                if (fc.isDirectory()) {
                    e = fc.list();
                }
                v.addElement("\u4e0a\u4e00\u7ea7..");
            }
            if (e != null) {
                while (e.hasMoreElements()) {
                    /* 将当前文件夹下的所有文件和目录名，添加到Vector的尾部。
                     */
                    v.addElement((String) e.nextElement());
                }
            }
            if (fc != null) {
                // Closing here and again in finally is tolerated, because the second close sits in
                // its own try/catch.
                fc.close();
            }
        } catch (SecurityException ex) {
            /* 安全异常交由调用方处理
             */
            throw ex;
        } catch (IOException ioe) {
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException ioe) {
                }
            }
        }
        // The result is never null. After an IOException it holds whatever had been collected,
        // possibly only the up-level entry.
        String files[] = new String[v.size()];
        v.copyInto(files);
        return files;
    }

    public static byte[] readFile( String path ) {
        FileConnection fc = null;
        InputStream fis = null;
        byte[] buffer = null;
        try {
            fc = (FileConnection) Connector.open("file://localhost" + path, Connector.READ);
            if (fc.exists()) {
                fis = fc.openInputStream();
                // The buffer is sized from fileSize, cast to int, and readFully fills it
                // completely or throws. A path that does not exist leaves buffer null.
                buffer = new byte[(int) fc.fileSize()];
                new DataInputStream(fis).readFully(buffer);
            }
        } catch (SecurityException ex) {
            /* 安全异常交由调用方处理
             */
            throw ex;
        } catch (IOException ioe) {
            // A read failure returns null, the same as a missing file, so callers cannot tell the
            // two apart.
            buffer = null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ioe) {
                }
            }
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException ioe) {
                }
            }
        }
        return buffer;
    }
}
