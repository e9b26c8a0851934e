/*
 * Copies files between a directory and a zip archive using 2048-byte buffers. zipDirectory writes
 * each direct child of a directory as a top-level entry named after the file, without recursing
 * into subdirectories. unzip writes each archive entry into a destination directory, creating that
 * directory if needed. It rejects any entry whose canonical path falls outside the destination.
 * Each stream opened inside the copy loops is closed in a finally block.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
    
    static final int BUFFER_SIZE = 2048;

    public static void zipDirectory(File dir, String zipFileName) throws IOException {
        
    FileOutputStream dest = new FileOutputStream(zipFileName);
    ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
    File dirFile = dir;
        File[] files = dirFile.listFiles();
        FileInputStream fi = null;
        BufferedInputStream origin = null;
        byte data[] = new byte[BUFFER_SIZE];
        try {
            for (int i = 0; i < files.length; i++) {
                
                fi = new FileInputStream(files[i]);
                origin = new BufferedInputStream(fi, BUFFER_SIZE);
                try {
                    // Only the file name is used, so every entry sits at the archive root; for
                    // example, dir/a.txt becomes the entry a.txt.
                    String filePath = files[i].getName();
                    ZipEntry entry = new ZipEntry(filePath);
                    // putNextEntry also closes the previous entry, so no closeEntry call is needed
                    // between files.
                    out.putNextEntry(entry);
                    int count;
                    
                    // read returns -1 at end of file, and each chunk of up to 2048 bytes is
                    // written to the current entry.
                    while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                        out.write(data, 0, count);
                    }
                } finally {
                    origin.close();
                }
            }
        } finally {
            // Closing the ZipOutputStream writes the archive's central directory and closes the
            // underlying file stream.
            out.close();
        }
    }
    
    
    
    public static void unzip(File zipFile, File destDir) throws IOException {
 
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        BufferedInputStream is = null;
        ZipEntry entry;
        ZipFile zip = new ZipFile(zipFile);
        try {
            Enumeration<?> zipFileEntries = zip.entries();
            while (zipFileEntries.hasMoreElements()) {
                
                entry = (ZipEntry) zipFileEntries.nextElement();
                is = new BufferedInputStream(zip.getInputStream(entry));
                try {
                    int currentByte;
                    byte data[] = new byte[BUFFER_SIZE];
                    // The canonical path resolves ".." segments and links. The separator suffix
                    // stops a sibling such as /data/out2 from matching /data/out. For example, the
                    // entry ../x.txt under /data/out resolves to /data/x.txt and is rejected.
                    File destFile = new File(destDir, entry.getName());
                    // entries must not escape the target directory
                    if (!destFile.getCanonicalPath().startsWith(destDir.getCanonicalPath() + File.separator)) {
                        throw new IOException("Entry is outside of the target directory: " + entry.getName());
                    }
                    FileOutputStream fos = new FileOutputStream(destFile);
                    BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER_SIZE);
                    try {
                        while ((currentByte = is.read(data, 0, BUFFER_SIZE)) != -1) {
                            dest.write(data, 0, currentByte);
                        }
                        dest.flush();
                    } finally {
                        dest.close();
                    }
                } finally {
                    is.close();
                }
            }
        } finally {
            // The ZipFile is closed even when extracting an entry throws, so the archive is always
            // released.
            zip.close();
        }
    }
    
}
