package com.rentavo.moment.camera.control;

import com.icatch.wificam.a.a.aa;
import com.icatch.wificam.a.a.ab;
import com.icatch.wificam.a.a.y;
import com.icatch.wificam.a.b.j;
import com.rentavo.moment.camera.settings.ResultState;
import com.rentavo.moment.camera.global.App.GlobalInfo;

/**
 * Holds no handle of its own: the caller passes the file operation object into every call. It has
 * no private constructor, unlike the other singletons here.
 */
public class CameraFileOps {
   private static CameraFileOps instance;

    public static CameraFileOps getInstance() {
        if(instance == null) {
            instance = new CameraFileOps();
        }
        return instance;
    }

    /**
     * Three outcomes. NORMAL when the call returns true; ABNORMAL only when ab is thrown; FALSE
     * for a false return or any other caught exception. GlobalInfo.debugMode is passed as the
     * third argument.
     */
    public ResultState downloadFile(com.icatch.wificam.a.g fileOperation, com.icatch.wificam.a.b.b fileDst, j fileDownloadListener) {
            ResultState result = ResultState.FALSE;
        try {
            if (fileOperation.a(fileDst, fileDownloadListener, GlobalInfo.debugMode)) {
                result = ResultState.NORMAL;
            } else {
                result = ResultState.FALSE;
            }
        } catch (y e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.c e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.j e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.h e) {
            e.printStackTrace();
        } catch (ab e) {
            result = ResultState.ABNORMAL;
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Same outcome mapping as downloadFile, but selects files by type rather than by a
     * destination.
     */
    public ResultState downloadFileByType(com.icatch.wificam.a.g fileOperation,com.icatch.wificam.a.b.h type,j fileDownloadListener) {
        ResultState result = ResultState.FALSE;
        try {
            if (fileOperation.a(type, fileDownloadListener,  GlobalInfo.debugMode)) {
                result = ResultState.NORMAL;
            } else {
                result = ResultState.FALSE;
            }
        } catch (y e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.c e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.j e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.h e) {
            e.printStackTrace();
        } catch (ab e) {
            result = ResultState.ABNORMAL;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A caught exception reads as the file not existing.
     */
    public boolean checkFileExists(com.icatch.wificam.a.g fileOperation) {
        boolean result = false;
        try {
            result = fileOperation.a();
        } catch (y e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.c e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.j e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A caught exception reads as not full, so a failed check never blocks a caller.
     */
    public boolean isStorageFull(com.icatch.wificam.a.g fileOperation) {
        boolean result = false;
        try {
            result = fileOperation.d();
        } catch (y e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.c e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.j e) {
            e.printStackTrace();
        } catch (aa e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns 0 both for a real count of zero and when the call throws. Count, size and duration
     * each call b() separately, so reading all three takes three calls.
     */
    public int getFileCount(com.icatch.wificam.a.g fileOperation) {
        int count = 0;
        try {
            count = fileOperation.b().c();

        } catch (y e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.c e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.j e) {
            e.printStackTrace();
        } catch (aa e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 0 on failure, indistinguishable from an empty file.
     */
    public int getFileSize(com.icatch.wificam.a.g fileOperation) {
        int size = 0;
        try {
            size = fileOperation.b().d();
        } catch (y e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.c e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.j e) {
            e.printStackTrace();
        } catch (aa e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 0 on failure, indistinguishable from a zero-length recording.
     */
    public int getFileDuration(com.icatch.wificam.a.g fileOperation) {
        int time = 0;
        try {
            time = fileOperation.b().b();
        } catch (y e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.c e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.j e) {
            e.printStackTrace();
        } catch (aa e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * null on failure; callers must null-check.
     */
    public com.icatch.wificam.a.b.a getFileInfo(com.icatch.wificam.a.g fileOperation) {
        com.icatch.wificam.a.b.a fileInfo = null;
        try {
            fileInfo = fileOperation.c();
        } catch (y e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.c e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.j e) {
            e.printStackTrace();
        } catch (aa e) {
            e.printStackTrace();
        }
        return fileInfo;
    }


}
