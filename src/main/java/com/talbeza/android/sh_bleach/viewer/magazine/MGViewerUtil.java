/*
 * Prepares and inspects the decrypted copies of encrypted content files. Each content path has a
 * companion named by replacing the file's extension with ".enc", and getBaseName builds that name.
 * prepareEncryptedFile first runs checkContent, which validates the companion only when the plain
 * file fails its signature check and was deleted, then asks the native layer to decrypt the
 * companion into the path. Results are the STATUS_ codes: 0 for success and 1 to 4 for the kinds
 * of failure.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGNativeManager;
import com.talbeza.android.sh_bleach.viewer.common.ContentCheckUtil$ContentCheckUtilForViewer;

import java.io.IOException;

public class MGViewerUtil {
    /**
     * Status codes returned by prepareEncryptedFile and checkContent.
     */
    public static int STATUS_OK = 0;
    public static int STATUS_COPY_FAILED = 1;
    public static int STATUS_CHECK_FAILED = 2;
    public static int STATUS_IO_ERROR = 3;
    public static int STATUS_NOT_FOUND = 4;

    private MGViewerUtil() {}

    public static int prepareEncryptedFile(String path, MGFileManager fileManager, MGContentsManager contentsManager, ContentCheckUtil$ContentCheckUtilForViewer contentCheckUtil, String deviceKey) {
        int statusCode = checkContent(path, fileManager, contentCheckUtil);
        if(statusCode == STATUS_OK) {
            String encFilePath = getBaseName(path);
            encFilePath = encFilePath + ".enc";
            // The license read for the current contents, the device key's bytes in the platform's
            // default charset, the .enc source and the target path go to the native decryptor;
            // false becomes STATUS_IO_ERROR.
            boolean success = MGNativeManager.decryptContentData(MGContentsManager.readLicenseFile(contentsManager.getCurrentContentsInfo().contentPath), deviceKey.getBytes(), encFilePath, path);
            if(success) {
                statusCode = STATUS_OK;
            } else {
                statusCode = STATUS_IO_ERROR;
            }
        }

        return statusCode;
    }

    /**
     * Returns STATUS_OK with no further checks when the path's signature is valid. Otherwise it
     * checks, in order, free space for the .enc file's size (STATUS_COPY_FAILED), the .enc
     * signature (STATUS_NOT_FOUND) and the content check (STATUS_CHECK_FAILED, or STATUS_IO_ERROR
     * when it throws); the first failure wins.
     */
    private static int checkContent(String path, MGFileManager fileManager, ContentCheckUtil$ContentCheckUtilForViewer contentCheckUtil) {
        int ret = STATUS_OK;
        String encFilePath = getBaseName(path);
        encFilePath = encFilePath + ".enc";
        boolean isStaleEncFileDeleted = clearStaleFile(path, fileManager);
        if(isStaleEncFileDeleted) {
            MGFileManager.deleteFileAndBackup(path);
            long fileSize = MGFileManager.getFileSize(encFilePath);
            boolean hasSpace = MGFileManager.hasSpaceFor(encFilePath, fileSize);
            if(!hasSpace) {
                ret = STATUS_COPY_FAILED;
            } else if(!fileManager.isSignatureValid(encFilePath)) {
                ret = STATUS_NOT_FOUND;
            } else {
                try {
                    boolean isOk = contentCheckUtil.checkContent(encFilePath);
                    if(!isOk) {
                        ret = STATUS_CHECK_FAILED;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ret = STATUS_IO_ERROR;
                }
            }
        }

        return ret;
    }

    /**
     * A path counts as encrypted when its ".enc" companion exists: "/d/s01.mp3" is encrypted when
     * "/d/s01.enc" is there, and prepareEncryptedFile decrypts it into the path itself.
     */
    public static boolean isEncryptedPath(String path, MGFileManager fileManager) {
        return path != null && path.lastIndexOf("/") != -1 && MGFileManager.fileExists(getBaseName(path) + ".enc");
    }

    /**
     * The path is deleted only while its .enc companion exists, so the encrypted source is kept
     * and a file without one is left alone.
     */
    public static void removeContent(String path) {
        String encFilePath = getBaseName(path);
        encFilePath = encFilePath + ".enc";
        boolean doesFileExist = MGFileManager.fileExists(encFilePath);
        if(doesFileExist) {
            MGFileManager.deleteFileAndBackup(path);
        }
    }

    /**
     * Returns true only when the path failed the signature check and was deleted.
     */
    public static boolean clearStaleFile(String path, MGFileManager mgFileManager) {
        boolean isClear = false;
        if(!mgFileManager.isSignatureValid(path)) {
            MGFileManager.deleteFileAndBackup(path);
            isClear = true;
        }

        return isClear;
    }

    /**
     * Only a dot after the last slash counts as an extension: "/d/s01.mp3" gives "/d/s01", while
     * "/d.x/s01" is returned whole. A path with no slash makes substring(-1) throw
     * StringIndexOutOfBoundsException; isEncryptedPath checks for a slash before calling this.
     */
    public static String getBaseName(String path) {
        String encFilePath = path;
        String fileNameOnly = encFilePath.substring(encFilePath.lastIndexOf("/"));
        if(fileNameOnly.lastIndexOf(".") != -1) {
            encFilePath = encFilePath.substring(0, encFilePath.lastIndexOf("."));
        }

        return encFilePath;
    }
}
