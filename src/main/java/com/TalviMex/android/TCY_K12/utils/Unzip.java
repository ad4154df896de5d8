/*
 * Extracts a zip archive into a target directory, recreating the folder structure of its entries.
 * The constructor records the archive and target paths and creates the target; unzip then walks
 * the entries in order, skipping any whose resolved path falls outside the target. The target path
 * must end with a separator, because entry names are appended to it directly. Any exception stops
 * the walk and is only printed, so entries already written stay on disk.
 */
package com.TalviMex.android.TCY_K12.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unzip {

    private String _zipFile;
    private String _location;
    String [] splitString;

    public Unzip(String zipFile, String location) {
        _zipFile = zipFile;
        _location = location;

        _dirChecker(_location);
    }

    public void unzip() {
        ZipInputStream zin = null;
        try  {
            FileInputStream fin = new FileInputStream(_zipFile);
            BufferedInputStream bin = new BufferedInputStream(fin);
            zin = new ZipInputStream(bin);
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                // Entries that resolve outside the target, such as "../x", are skipped rather than
                // written.
                if (!isInsideLocation(ze.getName())) {
                    continue;
                }
                splitString =  ze.getName().split("/");

                // Create every parent directory of the entry
                String parentPath = _location;
                // For "a/b/c.txt" this creates <location>a/ and then <location>a/b/ before the
                // file is opened.
                for(int i=0;i<splitString.length-1;i++){
                    parentPath = parentPath + splitString[i] + "/";
                    _dirChecker(parentPath);
                }

                if(ze.isDirectory()) {

                }
                else {
                    FileOutputStream fout = new FileOutputStream(_location + ze.getName());
                    boolean written = false;
                    try {
                        byte[] buffer = new byte[2048];
                        BufferedOutputStream fos = new BufferedOutputStream(fout, buffer.length);
                        int size;
                        // read returns -1 at the end of the current entry, not at the end of the
                        // whole archive.
                        while ((size = zin.read(buffer, 0, buffer.length)) != -1) {
                            fos.write(buffer, 0, size);
                        }

                        fos.flush();
                        fos.close();
                        written = true;
                    } finally {
                        fout.close();
                        // If copying threw, the partly written file is deleted and the exception
                        // reaches the outer catch, ending extraction.
                        if (!written) {
                            new File(_location + ze.getName()).delete();
                        }
                    }
                }

            }
            fin.close();
            bin.close();
            zin.close();
            zin.close();

        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            // Also closes the stream when an exception skipped the closes above.
            CommonUtilities.closeQuietly(zin);
        }

    }

    /**
     * Canonical paths resolve ".." and symbolic links, so with target /data/out the entry "../x"
     * resolves to /data/x and is rejected. Appending the separator stops a sibling like /data/out2
     * from passing the prefix test. An IOException from resolution ends the whole extraction.
     */
    private boolean isInsideLocation(String entryName) throws IOException {
        String base = new File(_location).getCanonicalPath();
        String target = new File(_location + entryName).getCanonicalPath();
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    /**
     * mkdirs also creates missing parents. Its result is ignored, so a failure surfaces only when
     * a file is opened later.
     */
    private static void _dirChecker(String dir) {
        File f = new File(dir);

        if(!f.isDirectory()) {
            f.mkdirs();
        }
    }
}
